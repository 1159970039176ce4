/*
 * Runs the screen where the signed-in user applies to become a company user: a company name,
 * founding date, contact, phone, profile, optional honors and two certificate images. On create it
 * asks the server for this user's existing application (request tag 11). If one comes back,
 * initDataEnd fills the form, locks it and opens the images in a full-size viewer. Submitting
 * checks the fields, uploads both images, then posts the form with the returned uuids (tag 1) and
 * goes back to MainActivity. Image picking shares static Bimp lists across both slots, so the
 * pictures field records which slot the handler fills after each pick.
 */
package cn.gj580.luban.activity.userspace.secondary;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.gj580.luban.activity.MainActivity;
import cn.gj580.luban.activity.ProductorBigPictureActivity;
import cn.gj580.luban.bean.ApplyAdvUser;
import cn.gj580.luban.photo.Bimp;
import cn.gj580.luban.tools.DateTools;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.tools.UploadFileList;
import cn.gj580.luban.tools.UploadImage;
import cn.gj580.luban.ui.CameraPopupWindow;
import cn.gj580.luban.ui.CameraView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import java.util.Date;
import java.util.List;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.L;
import org.gj580.luban.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyCorporation extends BaseActivity {

	private TextView cor_icon_calendarTxt, corporation_return,
			corporationSubmit_txt, corporationCalendar_txt;
	private EditText corporationName_edit, corporation_contacts_edit,
			corporation_phone_edit, companyProfile_edit, corporationHonor_edit;
	private CameraView businessCertificate_camera, qualificationCertificate_camera;
	private NetworkImageView businessCertificate_imBtn, qualificationCertificate_imBtn;
	private DatePickerDialog dialog;
	private CameraPopupWindow businessPopupWindow, qualificationPopupWindow;
	/**
	 * Which certificate slot the next Bimp result belongs to: 1 is the business license, 2 is the
	 * qualification certificate. It starts at 0, so a handler message that arrives before any
	 * image button is tapped changes nothing.
	 */
	private int pictures;
	/**
	 * Stays null until the user picks a date that is not in the future; submitApply refuses to
	 * submit while it is null. initDataEnd shows the server's date but leaves this null, which is
	 * harmless because it also locks the form.
	 */
	private Date mDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_type_corporation);
		// findID has to run before initView and initData, since both use the views it looks up;
		// initData sends the tag 11 lookup straight away.
		setProgressType(true);
		setProgressText("数据加载中");
		findID();
		initView();
		initData();
	}

	private void findID() {
		cor_icon_calendarTxt = (TextView) findViewById(R.id.cor_icon_calendarTxt);
		corporation_return = (TextView) findViewById(R.id.corporation_return);
		corporationSubmit_txt = (TextView) findViewById(R.id.corporationSubmit_txt);
		corporationName_edit = (EditText) findViewById(R.id.corporationName_edit);
		corporation_contacts_edit = (EditText) findViewById(R.id.corporation_contacts_edit);
		corporation_phone_edit = (EditText) findViewById(R.id.corporation_phone_edit);
		companyProfile_edit = (EditText) findViewById(R.id.companyProfile_edit);
		corporationHonor_edit = (EditText) findViewById(R.id.corporationHonor_edit);
		corporationCalendar_txt = (TextView) findViewById(R.id.corporationCalendar_txt);
		businessCertificate_camera = (CameraView) findViewById(R.id.businessCertificate_camera);
		qualificationCertificate_camera = (CameraView) findViewById(R.id.qualificationCertificate_camera);
		businessCertificate_imBtn = (NetworkImageView) findViewById(R.id.businessCertificate_imBtn);
		qualificationCertificate_imBtn = (NetworkImageView) findViewById(R.id.qualificationCertificate_imBtn);
	}

	private void initView() {
		Typeface tf = NormalTools.getIconTypeface(this);
		cor_icon_calendarTxt.setTypeface(tf);
		corporation_return.setTypeface(tf);
		// 判断手机格式是否正确
		judgePhoneFormat();
		corporation_return.setOnClickListener(cListener);
		corporationSubmit_txt.setOnClickListener(cListener);
		corporationCalendar_txt.setOnClickListener(cListener);
		businessCertificate_camera.setOnClickListener(cListener);
		qualificationCertificate_camera.setOnClickListener(cListener);
		businessCertificate_imBtn.setOnClickListener(cListener);
		qualificationCertificate_imBtn.setOnClickListener(cListener);
	}

	private void judgePhoneFormat() {
		corporation_phone_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Checks only once at least 11 characters are typed and only while the field is
				// focusable, so a number written by initDataEnd into the locked field raises no
				// toast.
				if (s.length() >= 11 && corporation_phone_edit.isFocusable()) {
					if (!NormalTools.regularJudge(s.toString())) {
						NormalTools.toastHint(getApplicationContext(),
								"您输入的手机号格式不正确，请重新输入...");
					}
				}
			}
		});
	}

	/**
	 * Tapping either the camera placeholder or the image button of a slot opens the same picker,
	 * after setting pictures so the handler knows which slot to update.
	 */
	View.OnClickListener cListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.corporation_return:
				finish();
				break;
			case R.id.corporationCalendar_txt:
				showCalendar();
				break;
			case R.id.businessCertificate_camera:
				pictures = 1;
				businessPictures();
				break;
			case R.id.businessCertificate_imBtn:
				pictures = 1;
				businessPictures();
				break;
			case R.id.qualificationCertificate_camera:
				pictures = 2;
				qualificationPictures();
				break;
			case R.id.qualificationCertificate_imBtn:
				pictures = 2;
				qualificationPictures();
				break;
			case R.id.corporationSubmit_txt:
				// 提交申请
				submitApply();
				break;
			}
		};
	};
	

	/**
	 * Asks the server for an earlier applyComanyUser record owned by the current user with
	 * applyResult 2; the tag 11 reply goes to initDataEnd. If building the JSON fails, the error
	 * is only logged and the request is still sent.
	 */
	private void initData() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("modelType", "applyComanyUser");
			JSONObject dropdown = new JSONObject();
			dropdown.put("applyResult", 2);
			jo.put("dropdown", dropdown);
			JSONObject _owner = new JSONObject();
			_owner.put("_owner", app().getSessionToken().getUserID());
			jo.put("oneUser", _owner);
			jo.put("sessionID", app().getSessionToken().getSessionID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startRequest(Config.SEARCH_DATA, jo, true, 11);
	}

	/**
	 * Uses only the first record in data. If data is empty, getJSONObject(0) throws, the catch
	 * logs it and the form stays editable for a new application.
	 */
	private void initDataEnd(JSONObject json) {
		try {
			JSONArray jsonArr = json.getJSONArray("data");
			final ApplyAdvUser apply = ApplyAdvUser
					.parseJSONObject(jsonArr.getJSONObject(0));
			corporationName_edit.setText(apply.getMingCheng());
			corporationCalendar_txt
					.setText(DateTools.getTimeToDay(apply.getStartDate()));
			corporation_contacts_edit.setText(apply.getContact());
			companyProfile_edit.setText(apply.getInfo());
			corporationHonor_edit.setText(apply.getRongYu());
			// Locks the form: submit is greyed and disabled, every edit field loses focus and the
			// calendar's listener is removed.
			corporationSubmit_txt.setBackgroundColor(Color.GRAY);
			corporationSubmit_txt.setText("申请审核中...");
			corporationSubmit_txt.setClickable(false);
			corporationName_edit.setFocusable(false);
			corporationCalendar_txt.setClickable(false);
			corporationCalendar_txt.setOnClickListener(null);
			corporation_contacts_edit.setFocusable(false);
			// The phone field is made unfocusable before its text is set, so the phone watcher
			// skips validating the stored number.
			corporation_phone_edit.setFocusable(false);
			companyProfile_edit.setFocusable(false);
			corporationHonor_edit.setFocusable(false);
			corporation_phone_edit.setText(apply.getPhone());
			businessCertificate_imBtn.setImageUrl(apply.getLicense(),
					app().getImageLoader());
			qualificationCertificate_imBtn.setImageUrl(apply.getZhengShu(),
					app().getImageLoader());
			// The business button shows the license URL; any other view, which here is only the
			// certificate button, shows the zhengShu URL.
			View.OnClickListener l = new View.OnClickListener() {// 点击查看申请书图片
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ApplyCorporation.this,
							ProductorBigPictureActivity.class);
					switch (v.getId()) {
					case R.id.businessCertificate_imBtn:
						String[] imag = new String[1];
						imag[0] = apply.getLicense();
						intent.putExtra("imag", imag);
						break;
					default:
						String[] imag2 = new String[1];
						imag2[0] = apply.getZhengShu();
						intent.putExtra("imag", imag2);
						break;
					}
					startActivity(intent);
				}
			};
			businessCertificate_imBtn.setOnClickListener(l);
			qualificationCertificate_imBtn.setOnClickListener(l);
			// The image buttons replace the camera placeholders, so the images can be viewed but
			// not picked again.
			businessCertificate_imBtn.setVisibility(View.VISIBLE);
			qualificationCertificate_imBtn.setVisibility(View.VISIBLE);
			businessCertificate_camera.setVisibility(View.GONE);
			qualificationCertificate_camera.setVisibility(View.GONE);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The date is checked first because readDateToIso needs mDate. After that, name, time,
	 * contacts, phone and profile must each be non-empty, and the first empty one gets its own
	 * toast. Honor is trimmed and may be empty.
	 */
	private void submitApply() {
		if (mDate == null) {
			Toast.makeText(this, "公司成立时间不能为空，请选择...", Toast.LENGTH_SHORT)
					.show();
		} else {
			String name = corporationName_edit.getText().toString();
			String time = DateTools.readDateToIso(mDate);
			String contacts = corporation_contacts_edit.getText().toString();
			String phone = corporation_phone_edit.getText().toString();
			String companyProfile = companyProfile_edit.getText().toString();
			String honor = corporationHonor_edit.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "公司全称不能为空，请输入...", Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(time)) {
				Toast.makeText(this, "公司的成立时间不能为空，请输入...",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(contacts)) {
				Toast.makeText(this, "联系人不能为空，请输入...", Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "手机号码不能为空，请输入...", Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(companyProfile)) {
				Toast.makeText(this, "公司简介不能为空，请输入...", Toast.LENGTH_SHORT)
						.show();
			} else if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(time)
					&& !TextUtils.isEmpty(contacts) && !TextUtils.isEmpty(phone)
					&& !TextUtils.isEmpty(companyProfile)) {
				networkRequests(name, time, contacts, phone, companyProfile,
						honor);
			}
		}
	}

	/**
	 * The dialog is built once and then reused, so its starting day is fixed when it is created:
	 * mDate if one was already chosen, otherwise today.
	 */
	private void showCalendar() {
		if (dialog == null) {
			DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// The old Date constructor counts years from 1900 and months from 0, so year Y
					// becomes Y-1900. The result is midnight of that day, which means picking
					// today passes the future check.
					Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
					if (date.getTime() > System.currentTimeMillis()) {
						Toast.makeText(getApplicationContext(), "成立时间不能在未来",
								Toast.LENGTH_SHORT).show();
					} else {
						mDate = date;
						// The label adds 1 because monthOfYear is zero-based: monthOfYear 0 is
						// shown as month 1.
						corporationCalendar_txt.setText(year + "/"
								+ (monthOfYear + 1) + "/" + dayOfMonth);
					}
				}
			};
			// 还没选过日期时从今天开始，mDate 仍为空，直到真的选了日期
			Date start = mDate == null ? new Date() : mDate;
			dialog = new DatePickerDialog(this, callBack,
					start.getYear() + 1900, start.getMonth(),
					start.getDate());
		}
		dialog.show();
	}

	/**
	 * Index 0 holds the business license path and index 1 the qualification certificate path;
	 * uploadPictures needs both to be non-null.
	 */
	private String[] picuresDrr = new String[2];// 提交选择的图片的路径
	private String[] picuresUuid = new String[2];// 从服务器返回的保存图片的标识

	/**
	 * Bimp's lists are static and shared by both slots. If this slot has no picture yet, they are
	 * cleared so the other slot's image does not show up. If it has one and drr is not empty, its
	 * saved path is put back at index 0. maxLimit 1 allows one image per slot.
	 */
	private void businessPictures() {
		Bimp.maxLimit = 1;
		if (picuresDrr[0] == null) {
			Bimp.bmp.clear();
			Bimp.drr.clear();
		} else if (picuresDrr[0] != null && Bimp.drr.size() > 0) {
			Bimp.drr.set(0, picuresDrr[0]);
		}
		if (businessPopupWindow == null) {
			businessPopupWindow = new CameraPopupWindow(businessCertificate_camera);
		}
		businessPopupWindow.show();
	}

	/**
	 * Works the same way as businessPictures, but for slot 2, the qualification certificate.
	 */
	private void qualificationPictures() {
		Bimp.maxLimit = 1;
		if (picuresDrr[1] == null) {
			Bimp.bmp.clear();
			Bimp.drr.clear();
		} else if (picuresDrr[1] != null && Bimp.drr.size() > 0) {
			Bimp.drr.set(0, picuresDrr[1]);
		}
		if (qualificationPopupWindow == null) {
			qualificationPopupWindow = new CameraPopupWindow(qualificationCertificate_camera);
		}
		qualificationPopupWindow.show();
	}

	/**
	 * Called after Bimp has been given this handler in onResume. It updates whichever slot
	 * pictures names. If there are no bitmaps, it brings the placeholder back and clears the saved
	 * path. Otherwise it shows the bitmap and stores drr index 0 as that slot's path.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pictures == 1) {
				if (Bimp.bmp.size() < 1) {
					businessCertificate_camera.setVisibility(View.VISIBLE);
					businessCertificate_imBtn.setVisibility(View.GONE);
					picuresDrr[0] = null;
				} else {
					for (Bitmap mp : Bimp.bmp) {
						businessCertificate_imBtn.setImageBitmap(mp);
						businessCertificate_imBtn.setVisibility(View.VISIBLE);
						picuresDrr[0] = Bimp.drr.get(0);
						businessCertificate_camera.setVisibility(View.GONE);
					}
				}
			} else if (pictures == 2) {
				if (Bimp.bmp.size() < 1) {
					qualificationCertificate_camera.setVisibility(View.VISIBLE);
					qualificationCertificate_imBtn.setVisibility(View.GONE);
					picuresDrr[1] = null;
				} else {
					for (Bitmap mp : Bimp.bmp) {
						qualificationCertificate_imBtn.setImageBitmap(mp);
						qualificationCertificate_imBtn
								.setVisibility(View.VISIBLE);
						picuresDrr[1] = Bimp.drr.get(0);
						qualificationCertificate_camera.setVisibility(View.GONE);
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		// The handler is handed over again on every resume, which is how picks made in other
		// screens reach handleMessage.
		Bimp.loading(handler);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Bimp's state is static, so its cache is cleared here.
		Bimp.clearCache();
		super.onDestroy();
	}

	/**
	 * Both slots need a picture, otherwise the progress dialog is closed and the user is asked to
	 * choose images. sendFinish reads a data.uuid from each upload result, taking result 0 as the
	 * license and result 1 as the certificate, in the order they were added below. Only after both
	 * are read is the form posted with tag 1.
	 */
	private void uploadPictures(final String name, final String time,
			final String contacts, final String phone,
			final String companyProfile, final String honor) {
		if (picuresDrr[0] != null && picuresDrr[1] != null) {
			UploadFileList upFl = new UploadFileList() {
				@Override
				protected void sendFinish(List<String> results,
						int fileNotFoundCount) {
					if (results.size() > 1 && results.get(0) != null
							&& results.get(1) != null) {
						L.i(getClass().getSimpleName(), results.get(0).toString());
						try {
							picuresUuid[0] = new JSONObject(results.get(0))
									.getJSONObject("data").getString("uuid");
							picuresUuid[1] = new JSONObject(results.get(1))
									.getJSONObject("data").getString("uuid");
							JSONObject jo = createJSONObject(name, time,
									contacts, phone, companyProfile, honor);
							startRequest(Config.EVALUATE, jo, true,
									1);
						} catch (JSONException e) {
							Toast.makeText(getApplicationContext(), "图片资料上传失败",
									Toast.LENGTH_SHORT).show();
							// A reply without data.uuid ends up here, with the same toast and
							// dismissal as a failed upload.
							dismissProgress();
						}
					} else {
						dismissProgress();
						Toast.makeText(getApplicationContext(), "图片资料上传失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			};
			UploadImage upi = new UploadImage(picuresDrr[0]);
			upFl.addUpload(upi);
			UploadImage upi1 = new UploadImage(picuresDrr[1]);
			upFl.addUpload(upi1);
			upFl.start();
		} else {
			dismissProgress();
			Toast.makeText(getApplicationContext(), "请选择图片资料", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * The text fields go under one. Each uuid is wrapped in a one-element array under arrayModel.
	 * dropdown applyResult 2 matches the filter initData queries with. A JSON error is logged and
	 * the object built so far is returned.
	 */
	private JSONObject createJSONObject(String name, String time,
			String contacts, String phone, String companyProfile, String honor) {
		JSONObject jo = new JSONObject();
		try {
			JSONObject one = new JSONObject();
			one.put("contact", contacts);
			one.put("phone", phone);
			one.put("startDate", time);
			one.put("info", companyProfile);
			one.put("mingCheng", name);
			if (honor != null)
				one.put("rongYu", honor);
			JSONObject arrayModel = new JSONObject();
			JSONArray license = new JSONArray(); // 营业执照编号
			license.put(picuresUuid[0]);
			arrayModel.put("license", license);
			JSONArray zhengShu = new JSONArray(); // 资质证书编号
			zhengShu.put(picuresUuid[1]);
			arrayModel.put("zhengShu", zhengShu);
			JSONObject dropdown = new JSONObject();
			dropdown.put("applyResult", 2);
			jo.put("modelType", "applyComanyUser");
			jo.put("sessionID", app().getSessionToken().getSessionID());
			jo.put("dropdown", dropdown);
			jo.put("one", one);
			jo.put("arrayModel", arrayModel);
			L.i("ApplyCorporation", one.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * The progress dialog is shown before uploading; each failure path in uploadPictures closes it
	 * again.
	 */
	private void networkRequests(String name, String time, String contacts,
			String phone, String companyProfile, String honor) {
		setProgressText("资料提交中");
		showProgress();
		// 第一步上传图片
		uploadPictures(name, time, contacts, phone, companyProfile, honor);
	}

	/**
	 * Tag 11 is the lookup sent from onCreate, and tag 1 is the final form post sent from
	 * uploadPictures.
	 */
	@Override
	protected void requestSuccess(JSONObject result, int tag) {
		L.i(getClass().getSimpleName(), result.toString());
		switch (tag) {
		case 11:
			initDataEnd(result);
			break;
		case 1:
			// 第二步，提交数据并跳到首页
			Toast.makeText(getApplicationContext(), "申请资料提交成功", Toast.LENGTH_SHORT)
					.show();
			// Reuses the intent that started this screen, retargeted at MainActivity, so any
			// extras it carries go along.
			Intent in = getIntent();
			in.setClass(getApplicationContext(), MainActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(in);
			finish();
			break;
		}
	}

	/**
	 * Failures only show a toast for the matching tag; other tags are ignored.
	 */
	@Override
	protected void requestFaile(VolleyError error, int code, int tag) {
		switch (tag) {
		case 11:
			NormalTools.toastHint(getApplicationContext(), "数据加载失败");
			break;
		case 1:
			NormalTools.toastHint(getApplicationContext(), "申请失败，请您重新提交申请...");
			break;
		}
	}
}
