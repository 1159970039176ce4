/*
 * Shows one order so the customer can pay for it or cancel it. The order arrives through the
 * application's shared data slot and fills the customer, craftsman, work-date and status views,
 * and the craftsman or address record is fetched when it is missing. The pay button reloads the
 * craftsman and compares the order's work dates with the craftsman's busy dates. A clash opens the
 * calendar popup so the dates can be changed and saved; otherwise the payment-method popup opens.
 * Server calls go through startRequest with an integer tag, and requestSuccess or requestFaile
 * route each reply by that tag.
 */
package cn.gj580.luban.activity.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gj580.luban.activity.MainActivity;
import cn.gj580.luban.activity.pay.alipay.AliPay;
import cn.gj580.luban.activity.pay.unionpay.UnionPay;
import cn.gj580.luban.activity.pay.weixinpay.WeiXinPay;
import cn.gj580.luban.bean.Address;
import cn.gj580.luban.bean.Craftsman;
import cn.gj580.luban.bean.OrderInformation;
import cn.gj580.luban.tools.DateTools;
import cn.gj580.luban.tools.LuBanFormatTools;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.ui.BottomPopupWindow;
import cn.gj580.luban.ui.ConfirmDialog;
import cn.gj580.luban.ui.LuBanCalendar;
import cn.gj580.luban.ui.LuBanProgressDailog;
import cn.gj580.luban.ui.MyImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Date;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.L;
import org.gj580.luban.LuBanApplication;
import org.gj580.luban.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderGoPay extends BaseActivity {
	private TextView cancelBtn, textBack, distence, address, gongJiangPhone;
	TextView orderStation, detalAddress, hPrice, teitTotal, tel, textOderNuber, textCreteData, workYear, completeNuber,
			amount, textaddress, complete, workType, textWorker, lastTime, distense, textWorkdata;
	EditText textCustomer;
	private Button goPay, confirbtn;
	private LinearLayout linearLayout;
	private LuBanCalendar calandarView;
	MyImageView imageView;
	RatingBar textorder;
	TextView textpay, textconstruction;
	private TextView datePopupTitle;
	BottomPopupWindow bottonPopupWindow;
	private RelativeLayout textCheck;
	private BottomPopupWindow datePopup;
	View mView;

	float amuont = 0;
	private int orderStatu;
	private LuBanProgressDailog mDailog;
	Intent intent;
	/**
	 * Read from the "sureChange" extra, with 0 as the default. In finish, 1 sets
	 * goMainActivityAction to "notifiOrder" and 2 restarts MainActivity with a cleared task. A
	 * successful cancel or payment raises 0 to 1 but leaves 2 unchanged.
	 */
	private int sureChange;
	private OrderInformation orderInformation;
	/**
	 * The work dates currently saved for the order. A confirmed calendar edit replaces them before
	 * its update request is sent, and requestFaile restores them from checkDateBack if that
	 * request fails.
	 */
	String[] selectDates;
	private String[] checkDateBack;
	/**
	 * Set to -1 only by the pay button, which tells craftsInfoLoadEnd to run the busy-date check.
	 * That check resets it to 0 and counts the clashes, and the date popup shows the count.
	 */
	int isConfictData;

	/**
	 * Shared by the back button, the pay button and the date row; initView registers it on all
	 * three.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.order_evaluate_back://返回
					finish();
					break;
				case R.id.bottom_btn://去支付
					// The -1 marker sets this reload apart from the one started by initView, where
					// the field is still 0 and the clash check is skipped.
					isConfictData = -1;
					loadCraftmanInfo();
					break;
				case R.id.selector_time_limit_relative://选择时间
					showDatePopup();
					break;
			}

		}
	};
	/**
	 * The dialog is created once and reused. Later calls only show it if it is hidden, and 15 *
	 * 1000 passes 15000 together with the timeout message.
	 */
	private void showDailog() {
		if (mDailog == null) {
			mDailog = new LuBanProgressDailog(OrderGoPay.this, "正在为您提交..");
			mDailog.setCancelable(false);
			mDailog.setDurentTime(15 * 1000, "支付拉取超时");
		}
		if (!mDailog.isShowing()) {
			mDailog.show();
		}
	}

	/**
	 * Does nothing when the dialog was never created or is already hidden, so any payment callback
	 * can call it.
	 */
	private void dismissDailog() {
		if (mDailog != null && mDailog.isShowing()) {
			mDailog.dismiss();
		}
	}
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = getLayoutInflater().inflate(
				R.layout.activity_go_pay, null);
		setContentView(mView);
		intent = getIntent();
		sureChange = intent.getIntExtra("sureChange", 0);
		// The slot is cleared right after reading, so later readers of app().data do not see this
		// order. The cast throws if the slot holds some other type.
		orderInformation = (OrderInformation) app().data;
		app().data = null;
		findView();
		// With no order the screen closes at once. finish still applies the sureChange handling,
		// because intent and sureChange are set above.
		if (orderInformation == null) {
			finish();
		} else {
			initView();
		}
	}

	/**
	 * Must run before initView and before any request reply arrives, since both write into these
	 * view fields. Views that show icon glyphs get the icon typeface.
	 */
	@SuppressLint("CutPasteId")
	private void findView() {
		amount = (TextView) findViewById(R.id.activity_go_pay_amount);
		imageView = (MyImageView) findViewById(R.id.list_order_img);
		Typeface icon = NormalTools.getIconTypeface(getApplicationContext());
		textBack = (TextView) findViewById(R.id.order_evaluate_back);//返回按钮
		textBack.setTypeface(icon);
		textBack.setVisibility(View.VISIBLE);
		TextView textView = (TextView) findViewById(R.id.activity_order_evaluate_back);//title
		textView.setText("支付工费");

		// The three step markers start with the pay step highlighted (shape_bank_card2) and the
		// other two plain. setOrderStatu and setShiGongStatution later move the highlight.
		textpay = (TextView) findViewById(R.id.activity_go_pay);
		textpay.setBackgroundResource(R.drawable.shape_bank_card2);
		textpay.setTypeface(icon);
		textconstruction = (TextView) findViewById(R.id.activity_go_pay_consturction);
		textconstruction.setTypeface(icon);
		textconstruction.setBackgroundResource(R.drawable.shape_bank_card);
		complete = (TextView) findViewById(R.id.activity_go_pay_complete);
		complete.setTypeface(icon);
		complete.setBackgroundResource(R.drawable.shape_bank_card);

		address = (TextView) findViewById(R.id.activity_go_pay_address);
		gongJiangPhone = (TextView) findViewById(R.id.activity_gong_jiang_phone);
		address.setTypeface(icon);
		TextView textLook = (TextView) findViewById(R.id.activity_go_pay_look);

		textLook.setTypeface(icon);

		distence = (TextView) findViewById(R.id.activity_go_pay_lubiao_distense_address);
		distence.setTypeface(icon);

		textCustomer = (EditText) findViewById(R.id.activity_go_pay_customer);
		tel = (TextView) findViewById(R.id.activity_oder_tel);

		detalAddress = (TextView) findViewById(R.id.activity_detal_address);
		textWorker = (TextView) findViewById(R.id.list_order_worker_name);
		hPrice = (TextView) findViewById(R.id.list_order_data_price);
		workYear = (TextView) findViewById(R.id.list_order_work_type);
		textaddress = (TextView) findViewById(R.id.list_oder_work_data);
		distense = (TextView) findViewById(R.id.activity_go_pay_distance);
		textorder = (RatingBar) findViewById(R.id.order_information_stating);
		completeNuber = (TextView) findViewById(R.id.confirm_comple_number);
		textCheck = (RelativeLayout) findViewById(R.id.selector_time_limit_relative);
		textWorkdata = (TextView) findViewById(R.id.activity_refund_work_data);
		workType= (TextView) findViewById(R.id.activity_h_price);
		teitTotal = (TextView) findViewById(R.id.activity_go_pay_total);
		orderStation  = (TextView)findViewById(R.id.activity_order_station);
		textOderNuber = (TextView) findViewById(R.id.activity_go_pay_oder_number);
		textCreteData = (TextView) findViewById(R.id.order_create_data);
		cancelBtn = (TextView) findViewById(R.id.activity_cancel);
		goPay = (Button) findViewById(R.id.bottom_btn);
		distence= (TextView)findViewById(R.id.activity_go_pay_lubiao_distense_address);
		address = (TextView) findViewById(R.id.activity_go_pay_address);
		linearLayout = (LinearLayout) findViewById(R.id.activity_order_go_pay_linear);

		lastTime = (TextView) findViewById(R.id.activity_last_time);
		lastTime.setTypeface(icon);
	}

	/**
	 * Also runs again after a successful date save (tag 78). Each run rewrites every view,
	 * re-registers the listeners and may start the address and craftsman requests again.
	 */
	private void initView() {
		tel.setText(orderInformation.getDianHua());
		textCustomer.setText(orderInformation.getRealName());
		textCustomer.setFocusable(false);
		detalAddress.setText(orderInformation.getDiZhi());
		if(orderInformation.getAddress() == null){
			addressLoad();
		}

		// The craftsman is fetched when only its id is known, and fetched again when the held
		// record's distance reads 0.
		if (orderInformation.getCraftsman() == null && !TextUtils.isEmpty(orderInformation.getCraftsmanId())){
			loadCraftmanInfo();
		}else if(orderInformation.getCraftsman() != null && orderInformation.getCraftsman().getDistance() == 0){
			loadCraftmanInfo();
		}
		showCraftmanInfo();
		// selectDates points at the order's own date array. With three dates the label reads the
		// start text followed by "起,共3天".
		selectDates = orderInformation.getYongGongRiQi();
		textWorkdata.setText(orderInformation.getJutiYongGongRiQi() + "起,共"
				+ selectDates.length + "天");
		// Order status is applied first and construction status second. For construction states 3
		// to 6 the second call therefore decides the highlight and hides the pay and cancel
		// buttons.
		setOrderStatu(orderInformation);
		setShiGongStatution(orderInformation);
		amount.setText(orderInformation.getAmount());
		teitTotal.setText(orderInformation.getRealPayAmount());
		textOderNuber.setText("订单编号：" + orderInformation.getOrderNO());
		textCreteData
				.setText("创建时间：" + orderInformation.get_insertDate());
		goPay.setText("马上去支付");
		goPay.setOnClickListener(listener);
		textBack.setOnClickListener(listener);
		// Only CONFIRM sends the cancel request. It passes the clicked dialog button to
		// cancelOrder, which keeps that button unclickable until the reply arrives.
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfirmDialog confirmDialog = new ConfirmDialog(OrderGoPay.this, new ConfirmDialog.OnClickListener() {
					@Override
					public void onClick(View v, ConfirmDialog dialog) {
						switch (v.getId()) {
							case ConfirmDialog.CANCLE:
								dialog.dismiss();
								break;
							case ConfirmDialog.CONFIRM:
								dialog.dismiss();
								cancelOrder(v);
								break;
						}
					}
				});
				confirmDialog.show();

			}
		});
		textCheck.setOnClickListener(listener);
	}

	/**
	 * Asks SEARCH_ORDER for the "gongJiang" record with the craftsman's uuid. Tag 123 routes the
	 * reply to craftsInfoLoadEnd.
	 */
	private void loadCraftmanInfo(){

		JSONObject jr = new JSONObject();
		try{
			jr.put("modelType", "gongJiang");
			jr.put("uuid", orderInformation.getCraftsmanId());
		}catch(JSONException e){
			e.printStackTrace();
		}
		Log.i(getClass().getSimpleName(), jr + "");
		setProgressText("正在同步数据");
		startRequest(Config.SEARCH_ORDER, jr, true, 123);

	}

	/**
	 * Keeps only the first element of "data". An empty or missing array throws JSONException,
	 * which is caught and printed, so the craftsman and isConfictData stay as they were.
	 */
	private void craftsInfoLoadEnd(JSONObject json){
		Log.i(getClass().getSimpleName(), json + "");
		try {
			orderInformation.setCraftsman(Craftsman.parseJSONObject(json.getJSONArray("data").getJSONObject(0)));
			showCraftmanInfo();
			if(isConfictData == -1){
				isConfictData = 0;
				Craftsman craftsman = orderInformation.getCraftsman();
				if(craftsman != null){
					// Joins the work dates as "d1,d2," and counts each busy date found as a
					// substring. For example, work dates A and B with busy dates B and C give
					// "A,B,", which contains only B, so the count is 1 and the date popup opens
					// with a hint.
					StringBuilder stringBuilder = new StringBuilder();
					for(String str : orderInformation.getYongGongRiQi()){
						stringBuilder.append(str + ",");
					}
					String ygStr = stringBuilder.toString();
					if(craftsman.getMangLuRiQi() != null)
						for(String m : craftsman.getMangLuRiQi()){
							if(ygStr.contains(m))
								isConfictData += 1;
						}
					// With no clashes the payment-method popup opens. This is the only path to it,
					// so payment always starts with a craftsman loaded.
					if(isConfictData > 0){
						showDatePopup();
						NormalTools.toastHint(getApplicationContext(), "对不起，您所选择的工期被别人抢先邀约，请修改工期！");
					} else
						createPopupWindow();
				} else
					NormalTools.toastHint(getApplicationContext(), "工匠信息异常");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fills the craftsman card when a craftsman is attached. The price labels follow
	 * getYongGongFangShi: 1 uses getPricePerDayStr, 3 uses getPricePerAreaStr and 2 uses
	 * getPricePerTimeStr, while any other value leaves both labels unchanged.
	 */
	private void showCraftmanInfo(){
		Craftsman workman = orderInformation.getCraftsman();
		if (workman != null) {
			gongJiangPhone.setText(workman.getPhoneNumber());
			textWorker.setText(workman.getContact());
			switch (orderInformation.getYongGongFangShi()){
				case 1 :
					hPrice.setText("工时价:" + workman.getPricePerDayStr());
					workType.setText("按工时" + workman.getPricePerDayStr());
					break;
				case 3:
					hPrice.setText("工量价:" + workman.getPricePerAreaStr());
					workType.setText("按工量" + workman.getPricePerAreaStr());
					break;
				case 2:
					hPrice.setText("工次价:" + workman.getPricePerTimeStr());
					workType.setText("按工次" + workman.getPricePerTimeStr());
					break;
		     }
			workYear.setText("工龄：" + workman.getWorkYears() + "年");
			textaddress.setText(workman.getAddress());
			textorder.setRating(workman.getStars());
			distense.setText(workman.getDistanceStr());
			completeNuber.setText("完成"+workman.getOrdersFinished()+"订单");
				if(orderInformation.getCraftsman() != null){
					imageView.setImageUrl(orderInformation.getCraftsman().getGongJiangPhoto(), LuBanApplication.getAppInstance().getImageLoader());
				}else{
					imageView.setImageResource(R.drawable.default_user_icon);
				}
		}
	}

	/**
	 * Requests the "address" record by the order's address id and session id. Tag 122 routes the
	 * reply to addressInfoLoadEnd.
	 */
	private void addressLoad(){
		JSONObject jr = new JSONObject();
		try{
			jr.put("modelType", "address");
			jr.put("uuid", orderInformation.getAddressId());
			jr.put("sessionID", app().getSessionToken().getSessionID());
		}catch(JSONException e){
			e.printStackTrace();
		}

		Log.i(getClass().getSimpleName(), "address " + orderInformation.getAddressId());
		startRequest(Config.SEARCH_ORDER, jr, false, 122);
	}

	/**
	 * Like the craftsman reply, only the first element of "data" is used. An empty array ends in
	 * the caught JSONException and leaves the address unset.
	 */
	private void addressInfoLoadEnd(JSONObject json){
		Log.i(getClass().getSimpleName(), json + "");
		try {
			orderInformation.setAddress(Address.parseJSONObject(json.getJSONArray("data").getJSONObject(0)));
			showAddressInfo();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites the address line only once an Address object is attached. The text still comes from
	 * getDiZhi.
	 */
	private void showAddressInfo(){
		if(orderInformation.getAddress() != null){
			detalAddress.setText(orderInformation.getDiZhi());
		}
	}

	/**
	 * States 3, 4 and 5 move the highlight to the construction step, hide pay and cancel, and show
	 * the clock glyph followed by DateTools.getShiGongTime of the work dates in orange. State 6
	 * highlights the completion step. Any other value changes nothing.
	 */
	private void setShiGongStatution(OrderInformation orderInformation) {
		switch (orderInformation.getShiGongStatus()) {
			case 3:
			case 4:
			case 5:
				textpay.setBackgroundResource(R.drawable.shape_bank_card);
				textconstruction.setBackgroundResource(R.drawable.shape_bank_card2);
				goPay.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				lastTime.setText(getResources().getString(R.string.main_btm_clock) + DateTools.getShiGongTime(orderInformation.getYongGongRiQi()));
				lastTime.setTextColor(getResources().getColor(R.color.main_orenge));
				break;
			case 6:
				textconstruction.setBackgroundResource(R.drawable.shape_bank_card);
				textpay.setBackgroundResource(R.drawable.shape_bank_card);
				complete.setBackgroundResource(R.drawable.shape_bank_card2);
				goPay.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Only status 2 and unmatched values keep the pay and cancel buttons visible, and both
	 * highlight the pay step. Statuses 1 and 3 to 9 set their label and hide both buttons.
	 */
	private void setOrderStatu(OrderInformation orderInformation) {
		switch (orderInformation.getOrderStatus()) {
			case 2:
				orderStation.setText("待支付");
				textpay.setBackgroundResource(R.drawable.shape_bank_card2);
				break;
			case 1:
				orderStation.setText("已付款");
				goPay.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				break;
			case 3:
				orderStation.setText("已取消");
				goPay.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				break;
			case 4:
				orderStation.setText("已申请退款");
				goPay.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				break;
			case 5:
				orderStation.setText("已退款");
				goPay.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				break;
			case 6:
				orderStation.setText("退款申请被拒绝");
				goPay.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				break;
			case 7:
				orderStation.setText("已申请整改");
				goPay.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				break;
			case 8:
				orderStation.setText("已同意整改");
				goPay.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				break;
			case 9:
				orderStation.setText("已拒绝整改");
				goPay.setVisibility(View.GONE);
				cancelBtn.setVisibility(View.GONE);
				break;
			default:
				textpay.setBackgroundResource(R.drawable.shape_bank_card2);
				break;
		}
	}

	/** 工匠的日价；工匠资料还没取到时，按订单现在的金额和天数（days 天）算 */
	private int pricePerDay(int days) {
		if (orderInformation.getCraftsman() != null) {
			return orderInformation.getCraftsman().getPricePerDay();
		}
		// For example, a net amount of 30000 over 3 days gives 10000. Zero days returns 0 instead
		// of dividing by zero.
		return days > 0 ? orderInformation.getNetAmountInt() / days : 0;
	}

	/**
	 * The popup is built on the first call and reused afterwards. Every call reloads the calendar
	 * from the order's current dates and, for status 2, from the craftsman's busy dates.
	 */
	private void showDatePopup(){
		if (datePopup == null) {
			datePopup = new BottomPopupWindow(textCheck,
					R.layout.layout_select_craft_date_popupwindow) {

				private View confirm;
				private TextView dimiss;
				private TextView dayNumber;

				@Override
				protected void onCreate() {
					dimiss = (TextView) findViewById(R.id.popup_dismiss);
					Typeface tf = NormalTools
							.getIconTypeface(getApplicationContext());
					dimiss.setTypeface(tf);
					confirm = findViewById(R.id.selcet_confirm);
					calandarView = (LuBanCalendar) findViewById(R.id.calendar_view);
					dayNumber = (TextView) findViewById(R.id.need_day);
					datePopupTitle = (TextView) findViewById(R.id.select_date_title);
					datePopupTitle.setText("查看用工日期");
					calandarView.setmOnDateCheckedChangeListener(new LuBanCalendar.OnDateCheckedChangeListener() {

						@Override
						public void OnCheckedChangeListener(int number) {
							// Recounts clashes for the current selection with the same substring
							// test used in craftsInfoLoadEnd. Only status 2 shows the clash count
							// next to the day count.
							int num = 0;
							String[] daies = calandarView.getCheckDaies();
							StringBuilder stringBuilder = new StringBuilder();
							for(String str : daies){
								stringBuilder.append(str + ",");
							}
							String ygStr = stringBuilder.toString();
							if(orderInformation.getCraftsman() != null && orderInformation.getCraftsman().getMangLuRiQi() != null)
								for(String m : orderInformation.getCraftsman().getMangLuRiQi()){
									if(ygStr.contains(m))
										num += 1;
								}
							if (orderInformation.getOrderStatus() != 2)
								dayNumber.setText(number + "天");
							else
								dayNumber.setText(number + "天" + " 冲突" + num + "天");
						}
					});

					// When the order is not awaiting payment, the calendar marks days with "工" in
					// blue with the indicator on. The initial clash count shown for status 2 is
					// the isConfictData value from the last check.
					if (orderInformation.getOrderStatus() != 2) {
						calandarView.setCheckText("工");
						calandarView.setIndicator(true);
						calandarView.setCheckTextColor(Color.BLUE);
						dayNumber.setText(orderInformation.getYongGongRiQi().length + "天");
					} else{
						dayNumber.setText(orderInformation.getYongGongRiQi().length + "天" + " 冲突" + isConfictData + "天");
					}

					confirm.setOnClickListener(popClick);
					dimiss.setOnClickListener(popClick);

					getContentView().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});

					super.onCreate();
				}

				private View.OnClickListener popClick = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
							case R.id.popup_dismiss:
								dismiss();
								break;

							// Refuses to close while any selected day matches a busy date. An
							// unchanged selection then closes the popup without sending anything.
							case R.id.selcet_confirm:
								String[] daies = calandarView.getCheckDaies();
								StringBuilder stringBuilder = new StringBuilder();
								for(String str : daies){
									stringBuilder.append(str + ",");
								}

								String ygStr = stringBuilder.toString();
								/*
								 * 判斷是否选着了忙露日期
								 * */
								if(orderInformation.getCraftsman() != null && orderInformation.getCraftsman().getMangLuRiQi() != null)
									for(String m : orderInformation.getCraftsman().getMangLuRiQi()){
										if(ygStr.contains(m)){
											NormalTools.toastHint(getApplicationContext(), "您还未处理完工期冲突时间");
											return;
										}
									}
								dismiss();
								//判断是否正常保存
								if(selectDates != null && selectDates.length == daies.length){
									int isEquals = 0;
									for(String d : selectDates){
										boolean exit = false;
										for(String dd : daies){
											if(d != null && d.equals(dd)){
												exit = true;
												break;
											}
										}
										if(exit){
											isEquals += 1;
										}
									}

									// 如果开放时间不变，就不再保存数了
									if(isEquals == selectDates.length){
										break;
									}
								}
								// The old dates are parked here before the switch, so requestFaile
								// can put them back if the update fails.
								checkDateBack = selectDates;
								selectDates = daies;
								// An empty selection sends no request.
								if(daies != null && daies.length > 0){
									//保存订单数据
									JSONObject json = new JSONObject();
									try {
										json.put("modelType", "order");
										json.put("uuid", orderInformation.getUuid());
										json.put("sessionID", app().getSessionToken().getSessionID());
										JSONObject one = new JSONObject();
										one.put("days", selectDates.length);
										orderInformation.setDays(selectDates.length);
										// Only way 1 recomputes the money, and the day price is
										// looked up with the old day count. With no craftsman, a
										// net amount of 30000 over 3 old days and 4 new days gives
										// 10000 per day, so 40000 net, yongJin (int)(40000*0.05f)
										// = 2000 and amount 42000.
										if(orderInformation.getYongGongFangShi() == 1){
											int amount = selectDates.length
													* pricePerDay(checkDateBack.length);
											one.put("netAmount", amount);
											one.put("yongJin", (int) (amount * 0.05f));
											one.put("amount",	(int) (amount + amount * 0.05f));
											orderInformation.setNetAmount(amount);
											orderInformation.setYongJin((int) (amount * 0.05f));
											orderInformation.setAmount((int) (amount + amount * 0.05f));
										}
										// The local order is changed before the server answers;
										// requestFaile undoes this on failure.
										orderInformation.setYongGongRiQi(daies);
										/*
										 * 自动修改订单状态为待支付
										 * */
										JSONObject dropdow = new JSONObject();
										dropdow.put("orderStatus", 2);
										json.put("dropdown", dropdow);


										json.put("one",one);
										JSONObject array = new JSONObject();
										JSONArray riqi = new JSONArray();
										for(String d : selectDates){
											riqi.put(d);
										}
										array.put("yongGongRiQi", riqi);
										json.put("array", array);
										setProgressText("订单更新中");
										L.i(OrderGoPay.class.getSimpleName(), "" + one + array);
										// Tag 78 sends the reply to requestSuccess or
										// requestFaile, which refresh the screen or roll back.
										startRequest(Config.UPDATE, json, true, 78);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								break;
						}
					}
				};
			};
		}

		// calandarView is assigned inside the popup's onCreate, so the filling below relies on
		// that having run once the popup is shown.
		datePopup.show();
		// Cleared first so a reused popup shows only the order's current dates and not an earlier
		// selection.
		calandarView.clearCheckDaies();
		for (String d : orderInformation.getYongGongRiQi()) {
			Date day = DateTools.parseISOStringTime(d);
			if(day != null)
				calandarView.addCheckDay(day);
		}

		// Busy days are marked only while the order awaits payment and a craftsman with busy dates
		// is loaded.
		if (orderInformation.getOrderStatus() == 2 && orderInformation.getCraftsman() != null && orderInformation.getCraftsman().getMangLuRiQi() != null) {
			if (isConfictData > 0) {
				datePopupTitle.setText("请重新选择冲突的用工日期");
			}
			for(String m : orderInformation.getCraftsman().getMangLuRiQi()){
				Date d = DateTools.parseISOStringTime(m);
				if(d != null)
					calandarView.addManLuDay(d);
			}
		}

		calandarView.notifiDateChange();
	}

	/**
	 * Sends orderStatus 3 for the order straight through the Volley queue, so requestSuccess and
	 * requestFaile never see this reply. Code 1 marks the order cancelled locally, raises
	 * sureChange from 0 to 1 (2 is kept) and closes the screen. Any other code, a parse error or a
	 * network error shows a toast, and each path makes v clickable again.
	 */
	private void cancelOrder(final View v) {
		v.setClickable(false);
		JSONObject json = new JSONObject();
		try {
			json.put("modelType", "order");
			JSONObject dropdown = new JSONObject();
			dropdown.put("orderStatus", 3);
			json.put("dropdown", dropdown);
			json.put("uuid", orderInformation.getUuid());
			json.put("sessionID", app().getSessionToken().getSessionID());
			L.i("Order", "cancel" + orderInformation.getUuid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = Config.UPDATE;
		Request<JSONObject> req = new JsonObjectRequest(url, json,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getInt("code") == 1) {
								orderStatu = response.getInt("code");
								orderInformation.setOrderStatus(3);
								if(sureChange != 2)
									sureChange = 1;
								finish();

							} else {
								Toast.makeText(OrderGoPay.this, "取消失败",Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(OrderGoPay.this, "取消失败",Toast.LENGTH_SHORT).show();
						}
						L.i("OrderGoPay", response + "");
						v.setClickable(true);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.w("AllOrderBaseAdapter", error.getCause() + " "
								+ error.getMessage());
						Toast.makeText(OrderGoPay.this, "网络异常",
								Toast.LENGTH_SHORT).show();
						v.setClickable(true);
					}
				});
		LuBanApplication.getAppInstance().addToRequestQueue(req);
		LuBanApplication.getAppInstance().getRequestQueue().start();
		if (orderStatu == 1) {
			cancelBtn.setText("已取消");
		}
	}

	/**
	 * Built once. cheid stays 0 until a radio button is chosen, and confirm accepts any non-zero
	 * value. The background is darkened to 0.7 on every show.
	 */
	private void createPopupWindow() {
		if (bottonPopupWindow == null) {
			bottonPopupWindow = new BottomPopupWindow(mView,
					R.layout.activity_go_pay_popupwindow) {
				private TextView popdismiss;
				private RadioGroup radioGroup;
				private TextView total;

				int cheid = 0;
				@Override
				protected void onCreate() {
					getContentView().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
					findView();
					inite();
				}

				protected void findView() {
					total = (TextView) findViewById(R.id.total_monery);
					popdismiss = (TextView) findViewById(R.id.activity_go_pay_dismiss);
					popdismiss.setTypeface(NormalTools
							.getIconTypeface(getApplicationContext()));
					confirbtn = (Button) findViewById(R.id.oreder_activity_confirm);
					radioGroup = (RadioGroup) findViewById(R.id.select_pay);
				}

				protected void inite() {
					confirbtn.setOnClickListener(click);
					popdismiss.setOnClickListener(click);
					total.setText(orderInformation.getAmount());
					amuont = orderInformation.getAmountInt();
					radioGroup.setOnCheckedChangeListener(onItemClickListener);
				}

				private View.OnClickListener click = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
							case R.id.activity_go_pay_dismiss:
								dismiss();
								break;
							case R.id.oreder_activity_confirm:
								// The confirm button is disabled before the choice is checked, so
								// a second tap meets a disabled button. The no-choice branch
								// re-enables it at once, and goToPay re-enables it along each
								// payment path.
								confirbtn.setClickable(false);
								confirbtn.setEnabled(false);
								if (cheid != 0) {
									goToPay(radioGroup.getCheckedRadioButtonId(), confirbtn);
								} else {
									NormalTools.toastHint(OrderGoPay.this, "请选择支付方式");
									confirbtn.setClickable(true);
									confirbtn.setEnabled(true);
								}
								break;
						}
					}
				};

				RadioGroup.OnCheckedChangeListener onItemClickListener = new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps the three radio ids to 1, 2 and 3. The value is only compared with
						// 0; goToPay receives the radio id itself.
						switch (checkedId) {
							case R.id.radio_wei_xin:
								cheid = 1;
								break;
							case R.id.radio_zhi_fu_bao:
								cheid = 2;
								break;
							case R.id.radio_yin_lian:
								cheid = 3;
								break;
						}
					}
				};
			};
		}
		bottonPopupWindow.setOutsideBackgroudToDark(this, 0.7f);
		bottonPopupWindow.show();
	}

	@Override
	protected void requestSuccess(JSONObject result, int tag) {
		// Tags 123, 122 and 78 are the ones passed to startRequest by the craftsman load, the
		// address load and the date save.
		switch(tag){
			case 123 : //工匠信息加载结束
				craftsInfoLoadEnd(result);
				break;
			case 122 : //地址信息加载结束
				addressInfoLoadEnd(result);
				break;
			case 78 : //保存订单结束
				// Redraws the whole screen from the updated order, then rewrites the date label
				// through DateTools.getTimeToMonthAndRi. selectDates is non-empty here, because an
				// empty selection never sends tag 78.
				initView();
				textWorkdata.setText(DateTools.getTimeToMonthAndRi(selectDates[0]) + "起,共" + selectDates.length + "天");
				isConfictData = 0;
				L.i(getClass().getSimpleName(), result + "");
				break;
		}
	}

	@Override
	protected void requestFaile(VolleyError volleyError, int code, int tag) {
		switch(tag){
			case 78 : //保存订单出错
				L.i(getClass().getSimpleName(), "订单数据修改失败。");
				// The day price is taken before the rollback, while the order still holds the new
				// dates. Continuing the example of 4 new days and a net amount of 40000, it gives
				// 10000, and 3 restored days then give net 30000, yongJin 1500 and amount 31500.
				int pricePerDay = pricePerDay(orderInformation.getYongGongRiQi().length);
				//恢复数据
				selectDates = checkDateBack;
				checkDateBack = null;
				orderInformation.setDays(selectDates.length);
				orderInformation.setYongGongRiQi(selectDates);

				if(orderInformation.getYongGongFangShi() == 1){
					int amount = selectDates.length * pricePerDay;
					orderInformation.setNetAmount(amount);
					orderInformation.setYongJin((int) (amount * 0.05f));
					orderInformation.setAmount((int) (amount + amount * 0.05f));
				}
				break;
			case 123 :
				// Clears a pending -1 marker, so the clash check does not run on a later craftsman
				// reload that the pay button did not start.
				isConfictData = 0;
				break;
		}
	}

	/**
	 * status is the checked radio id. WeChat shows the progress dialog and re-enables the button
	 * at once, and its onFail only hides the dialog. Alipay shows no dialog and re-enables the
	 * button on both outcomes. UnionPay shows the dialog, re-enables the button on failure, and
	 * reports its result through onActivityResult.
	 */
	private void goToPay(int status, Button btn) {
		Log.i("OrderGoPay", "订单编号:" + orderInformation.getOrderNO() + "订单Uuid:"
				+ orderInformation.getUuid());
		switch (status) {
			case R.id.radio_wei_xin:
				showDailog();
				btn.setClickable(true);
				btn.setEnabled(true);
				WeiXinPay wPay = new WeiXinPay(this) {
					@Override
					protected void onSuccess() {
					}

					@Override
					protected void onFail() {
						dismissDailog();
					}
				};
				wPay.pay(app().getSessionToken().getUserID(), orderInformation.getUuid(), orderInformation.getAmountInt());

				break;
			case R.id.radio_zhi_fu_bao:
				AliPay mPay = new AliPay(this) {
					@Override
					protected void onSuccess() {
						onPaySuccess();
						btn.setClickable(true);
						btn.setEnabled(true);
					}

					@Override
					protected void onFail() {
						btn.setClickable(true);
						btn.setEnabled(true);
					}
				};

				// getAmountInt is divided by 100 before formatting; for example, 31500 becomes
				// 315.0 and is passed to formatNumber. getCraftsman() is non-null here because the
				// pay popup opens only after a craftsman was loaded.
				mPay.setOrderInfo(orderInformation.getCraftsman().getContact(),
						"工匠约请支付", LuBanFormatTools.formatNumber(orderInformation.getAmountInt() / 100f),
						orderInformation.getOrderNO());
				mPay.pay();
				break;
			case R.id.radio_yin_lian:
				showDailog();
				UnionPay uPay = new UnionPay(this) {
					@Override
					protected void onFail() {
						dismissDailog();
						btn.setClickable(true);
						btn.setEnabled(true);
					}
				};
				uPay.pay(app().getSessionToken().getUserID(), orderInformation.getUuid(), orderInformation.getAmountInt());
				break;

		}
	}

	/**
	 * For sureChange 2 the launching intent is reused with FLAG_ACTIVITY_CLEAR_TASK to open
	 * MainActivity, and "goToOrder" is set for it. For 1 only the action "notifiOrder" is left for
	 * the main screen.
	 */
	@Override
	public void finish() {
		if (sureChange == 1) {
			app().goMainActivityAction = "notifiOrder";
		} else if(sureChange == 2){
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClass(this, MainActivity.class);
			app().goMainActivityAction = "goToOrder";
			startActivity(intent);
		}
		L.i("orderFragement", sureChange + app().goMainActivityAction);
		super.finish();
	}

	@Override
	protected void onResume() {
		// Either value hides the progress dialog, and the action is cleared so that the same
		// result is handled only once.
		if ("cancle pay".equals(app().goMainActivityAction) || "fail pay".equals(app().goMainActivityAction)) {
			dismissDailog();
			app().goMainActivityAction = null;
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reads "pay_result". A success with "result_data" depends on verify of its "data" and
		// "sign", while a success without it counts as paid. "cancel" re-enables confirm and
		// returns without a message. A malformed "result_data" or an unknown result leaves msg
		// empty, which falls into the failure dialog.
		if (data != null) {
			String msg = "";
			String payResult = data.getExtras().getString("pay_result");
			if (payResult.equalsIgnoreCase("success")) {
				if (data.hasExtra("result_data")) {
					String result = data.getExtras().getString("result_data");
					JSONObject resultJson = null;
					try {
						resultJson = new JSONObject(result);
						String sign = resultJson.getString("sign");
						String dataOrg = resultJson.getString("data");
						boolean ret = verify(dataOrg, sign, "00");
						if (ret) {
							msg = "支付成功！";
						} else {
							msg = "支付失败！";
						}
					} catch (JSONException e) {
					}
				} else {
					msg = "支付成功！";
				}
			} else if (payResult.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (payResult.equalsIgnoreCase("cancel")) {
				dismissDailog();
				if (confirbtn != null) {
					confirbtn.setClickable(true);
					confirbtn.setEnabled(true);
				}
				return;
			}
			if ("支付成功！".equals(msg)) {
				onPaySuccess();
			} else {
				dismissDailog();
				if (confirbtn != null) {
					confirbtn.setClickable(true);
					confirbtn.setEnabled(true);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("支付结果通知");
				builder.setMessage(msg);
				builder.setInverseBackgroundForced(true);
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	// 未做验签，始终返回 true
	private boolean verify(String msg, String sign64, String mode) {
		return true;
	}

	/**
	 * The order is marked paid (1) with construction status 3, and sureChange goes to 1, only when
	 * sureChange is not 2. In both cases the screen then closes through finish.
	 */
	private void onPaySuccess() {
		Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
		if(sureChange != 2){
			orderInformation.setOrderStatus(1);
			orderInformation.setShiGongStatus(3);
			sureChange = 1;
		}
		finish();

	}
}
