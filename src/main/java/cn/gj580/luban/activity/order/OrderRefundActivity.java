/*
 * Collects a refund or rectification request for one order and sends it to the server as an order
 * update. The order arrives through the application's shared data slot. Chosen images live in
 * Bimp's static lists: they are cleared when the screen opens and when it is destroyed, and they
 * are redrawn in onResume through the handler. On submit, the input is checked and the button
 * disabled. Each image is then uploaded through UploadFileList, and the returned uuids go into
 * sendUpdate. sendUpdate posts Config.UPDATE, and requestSuccess copies the sent statuses onto the
 * local order before closing.
 */
package cn.gj580.luban.activity.order;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gj580.luban.bean.OrderInformation;
import cn.gj580.luban.photo.Bimp;
import cn.gj580.luban.tools.LuBanFormatTools;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.tools.UploadFileList;
import cn.gj580.luban.tools.UploadImage;
import cn.gj580.luban.ui.CameraPopupWindow;

import java.util.List;

import org.gj580.luban.BaseActivity;
import org.gj580.luban.Config;
import org.gj580.luban.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退款 / 整改 / 售后：订单在 LuBanApplication.data 中传入（AllOrderBaseAdapter 打开）。
 * 选择整改(订单状态 7)或退款(订单状态 4，填退款金额)，写问题描述，可附至多 3 张图片；
 * 图片先上传，再以 postUpdate 更新订单。验收时点“不合格”进入的，同时记为验收不合格(施工状态 6、验收状态 1)。
 */
public class OrderRefundActivity extends BaseActivity {

	private OrderInformation order;
	/**
	 * This one field drives both the tick marks on screen and the dropdown.orderStatus value that
	 * is sent, so the two cannot disagree. Only setType writes it.
	 */
	private int orderStatus = 7; // 7 申请整改，4 申请退款
	private TextView rectificationHook, refundHook;
	private View moneyLayout;
	private EditText money, describe;
	private LinearLayout pictures;
	private CameraPopupWindow cameraPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_refund);
		order = (OrderInformation) app().data;
		// The slot is cleared at once so a later screen cannot pick up this order again. When
		// nothing was passed, the screen closes before any view is wired.
		app().data = null;
		if (order == null) {
			finish();
			return;
		}
		// Bimp is static, so images left over from another screen are dropped here. The limit is
		// set before the camera or album can be opened, so both obey this screen's cap.
		Bimp.clearCache();
		Bimp.maxLimit = Config.ORDER_REFUND_UPLOAD_LIMIT;
		TextView back = (TextView) findViewById(R.id.order_evaluate_back);
		back.setTypeface(NormalTools.getIconTypeface(getApplicationContext()));
		back.setOnClickListener(click);
		rectificationHook = (TextView) findViewById(R.id.activity_rectification_Hook);
		refundHook = (TextView) findViewById(R.id.activity_refund_money_Hook);
		moneyLayout = findViewById(R.id.order_refund_money_e);
		money = (EditText) findViewById(R.id.activity_eit_refund_money);
		describe = (EditText) findViewById(R.id.activity_problem_describle);
		pictures = (LinearLayout) findViewById(R.id.refund_add_picture);
		findViewById(R.id.activity_refund_rectification).setOnClickListener(click);
		findViewById(R.id.activity_refund_money).setOnClickListener(click);
		pictures.setOnClickListener(click);
		findViewById(R.id.oreder_activity_comment_button).setOnClickListener(click);
		// Starts in rectification mode, matching the field's default.
		setType(7);
	}

	private void setType(int status) {
		orderStatus = status;
		rectificationHook.setVisibility(status == 7 ? View.VISIBLE : View.INVISIBLE);
		refundHook.setVisibility(status == 4 ? View.VISIBLE : View.INVISIBLE);
		// The money row uses GONE so it takes no space in rectification mode. The tick marks use
		// INVISIBLE so the layout keeps its place.
		moneyLayout.setVisibility(status == 4 ? View.VISIBLE : View.GONE);
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_evaluate_back:
				finish();
				break;
			case R.id.activity_refund_rectification:
				setType(7);
				break;
			case R.id.activity_refund_money:
				setType(4);
				break;
			case R.id.refund_add_picture:
				// The popup is built on first use and reused, so later taps reopen the same
				// window.
				if (cameraPopup == null) {
					cameraPopup = new CameraPopupWindow(pictures);
				}
				cameraPopup.show();
				break;
			case R.id.oreder_activity_comment_button:
				submit(v);
				break;
			}
		}
	};

	private void submit(final View btn) {
		// Checks run in a fixed order: money first, and only in refund mode, then the description.
		// Nothing is sent until both pass.
		final String text = describe.getText().toString().trim();
		int amount = 0;
		if (orderStatus == 4) {
			try {
				amount = LuBanFormatTools.fromatFloatPriceInt(Float.parseFloat(money.getText().toString()));
			} catch (NumberFormatException e) {
				// Empty or non-numeric input becomes 0, and the check below rejects it with the
				// same hint as a zero amount.
				amount = 0;
			}
			if (amount <= 0) {
				NormalTools.toastHint(getApplicationContext(), getString(R.string.oder_activity_refund_hit_money));
				return;
			}
			// The converted amount is compared with order.getAmountInt(), so both must be in the
			// same integer unit. The message shows the display amount.
			if (amount > order.getAmountInt()) {
				NormalTools.toastHint(getApplicationContext(), "退款金额不能超过订单金额" + order.getAmount());
				return;
			}
		}
		if (TextUtils.isEmpty(text)) {
			NormalTools.toastHint(getApplicationContext(), getString(R.string.oder_activity_refund_hit_describe));
			return;
		}
		// The button stays disabled until requestSuccess closes the screen, or until requestFaile
		// or a failed upload parse turns it back on.
		btn.setEnabled(false);
		setProgressText("正在提交");
		showProgress();
		final int refund = amount;
		// With no images, nothing is uploaded and an empty tuPian array is sent.
		if (Bimp.drr.isEmpty()) {
			sendUpdate(refund, text, new JSONArray());
			return;
		}
		UploadFileList upload = new UploadFileList() {
			@Override
			protected void sendFinish(List<String> results, int fileNotFoundCount) {
				// Each upload result must be JSON with data.uuid. Uuids keep the order of results.
				// If any one result is malformed, the whole submit stops, and the progress and
				// button are restored.
				JSONArray uuids = new JSONArray();
				try {
					for (String r : results) {
						uuids.put(new JSONObject(r).getJSONObject("data").getString("uuid"));
					}
				} catch (Exception e) {
					dismissProgress();
					btn.setEnabled(true);
					Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
					return;
				}
				sendUpdate(refund, text, uuids);
			}
		};
		// Bimp.drr holds only paths that Bimp.loading managed to decode.
		for (String path : Bimp.drr) {
			upload.addUpload(new UploadImage(path));
		}
		upload.start();
	}

	/**
	 * Builds the update body from the order uuid, session, chosen status, description and picture
	 * uuids. A JSONException is only printed, and the request is sent anyway.
	 */
	private void sendUpdate(int refund, String text, JSONArray pictureUuids) {
		JSONObject json = new JSONObject();
		try {
			json.put("modelType", "order");
			json.put("uuid", order.getUuid());
			json.put("sessionID", app().getSessionToken().getSessionID());
			JSONObject dropdown = new JSONObject();
			dropdown.put("orderStatus", orderStatus);
			// An order in construction status 4 or 5 is also marked as failed inspection.
			// requestSuccess repeats this same check, so the two must change together.
			if (order.getShiGongStatus() == 4 || order.getShiGongStatus() == 5) {
				// 验收不合格
				dropdown.put("shiGongStatus", 6);
				dropdown.put("yanShouStatus", 1);
			}
			json.put("dropdown", dropdown);
			JSONObject one = new JSONObject();
			one.put("wenTiMiaoShu", text);
			// tuiKuanJinE is sent only in refund mode. Rectification sends the description alone.
			if (orderStatus == 4) {
				one.put("tuiKuanJinE", refund);
			}
			json.put("one", one);
			JSONObject arrayModel = new JSONObject();
			arrayModel.put("tuPian", pictureUuids);
			json.put("arrayModel", arrayModel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Tag 1 is passed, though requestSuccess does not look at the tag.
		startRequest(Config.UPDATE, json, true, 1);
	}

	@Override
	protected void requestSuccess(JSONObject result, int tag) {
		// Applies the same status changes to the local order object that were sent to the server.
		order.setOrderStatus(orderStatus);
		if (order.getShiGongStatus() == 4 || order.getShiGongStatus() == 5) {
			order.setShiGongStatus(6);
			order.setYanShouStatus(1);
		}
		// Leaves the "notifiOrder" action on the application object for the main activity to read.
		app().goMainActivityAction = "notifiOrder";
		Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected void requestFaile(com.android.volley.VolleyError error, int code, int tag) {
		// Only the button is turned back on here, so the user can submit again.
		findViewById(R.id.oreder_activity_comment_button).setEnabled(true);
	}

	@Override
	protected void onResume() {
		// Runs each time the screen comes back from the camera or album. The handler gets a
		// message only when the selection actually changed.
		Bimp.loading(handler);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Clearing also bumps Bimp's generation, so a decode still in flight cannot refill the
		// lists after this screen is gone.
		Bimp.clearCache();
		super.onDestroy();
	}

	/** 选图后显示缩略图，排在“+”之前 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Removes every child except the last, the "+" view, then rebuilds the thumbnails from
			// Bimp.bmp at indexes 0..n-1 so they stay in front of it. For example, 3 old
			// thumbnails plus "+" give 4 children, and views 0 to 2 are removed.
			pictures.removeViews(0, pictures.getChildCount() - 1);
			int size = NormalTools.dip2px(getApplicationContext(), 64);
			int i = 0;
			for (Bitmap b : Bimp.bmp) {
				ImageView image = new ImageView(OrderRefundActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setImageBitmap(b);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				// Each square is 64dp, with a right gap of one eighth of that (8dp).
				lp.rightMargin = size / 8;
				pictures.addView(image, i++, lp);
			}
		}
	};
}
