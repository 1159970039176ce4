/*
 * Runs a form for applying to become an advanced company user: a company-type toggle, name,
 * founding date, contact, phone, profile and two pictures (business licence and qualification
 * certificate). onCreate binds the views, wires one shared click listener, then queries the server
 * for this user's application with applyResult 2. If a record comes back, initDataEnd fills the
 * form and locks it. Pictures are picked through CameraPopupWindow and the static Bimp lists,
 * which both slots share; the pictures field tells the handler which slot a result belongs to.
 * Submitting validates the fields, uploads both pictures, then sends the form with the returned
 * uuids and closes on success.
 */
package cn.gj580.luban.activity.userspace;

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
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.gj580.luban.activity.ProductorBigPictureActivity;
import cn.gj580.luban.bean.ApplyAdvUser;
import cn.gj580.luban.photo.Bimp;
import cn.gj580.luban.tools.DateTools;
import cn.gj580.luban.tools.NormalTools;
import cn.gj580.luban.tools.UploadFileList;
import cn.gj580.luban.tools.UploadImage;
import cn.gj580.luban.ui.CameraPopupWindow;
import cn.gj580.luban.ui.CameraView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.Date;
import java.util.List;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeniorUserActivity extends BaseActivity {

	// 返回
	private TextView mReturn;
	// 头部装饰(装修公司)
	private TextView mIconDecorationCompany;
	// 时间图标
	private TextView mIconCalendar;
	// 建筑图标
	private TextView mIconConstructionCompany;
	// 提交
	private TextView mSubmit;
	// 装修公司 布局
	private LinearLayout decorationCompany_LLayout;
	// 施工队伍 布局
	private LinearLayout constructionCompany_LLayout;
	//施工队伍
	private TextView mConstructionCompany;
	/**
	 * Label of the decoration-company option; decorationCompanyInfo recolours it together with its
	 * icon when the selection flips.
	 */
	private TextView mDecorationCompany;
	//设计公司名称 
	private EditText seniorUserName_edit;
	//成立时间
	private TextView mCalendar;
	//联系人
	private EditText seniorUser_contacts_edit;
	//手机号码
	private EditText seniorUser_phone_edit;
	//公司简介
	private EditText companyProfile_user_edit;
	// 营业执照 相机控件
	private CameraView user_business_camera;
	// 从业资质证书 相机控件
	private CameraView user_qualification_camera;
	// 营业执照
	private NetworkImageView user_business_imBtn;
	// 从业资质证书
	private NetworkImageView user_qualification_imBtn;

	/**
	 * One listener serves every clickable view and dispatches on the view id. Both company layouts
	 * call the same toggle, and the selected layout is left unclickable, so only the unselected
	 * one can fire and select itself.
	 */
	private View.OnClickListener cListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.seniorUser_return:// 返回
				finish();
				break;
			case R.id.decorationCompany_LLayout:// 装修公司
				decorationCompanyInfo();
				break;
			case R.id.constructionCompany_LLayout:// 设计公司
				decorationCompanyInfo();
				break;
			case R.id.seniorUserCalendar_txt:// 时间选择器 
				showCalendar();
				break;
			case R.id.user_business_camera:// 营业执照 加号
				// Set before opening the picker so the handler stores the returned picture in slot
				// 0 (licence); 2 routes it to slot 1 (certificate).
				pictures=1;
				businessPictures();
				break;
			case R.id.user_business_imBtn:
				pictures=1;
				businessPictures();
				break;
			case R.id.user_qualification_camera:// 从业资质证书 加号
				pictures=2;
				qualificationPictures();
				break;
			case R.id.user_qualification_imBtn:
				pictures=2;
				qualificationPictures();
				break;
			case R.id.seniorUserSubmit_txt:// 提交
				submitApply();
				break;
			}
		}
	};

	//弹出框是用于判断  营业执照还是证书   1 为营业
	private int pictures;
	//弹出框 用于图片
	private CameraPopupWindow businessPopupWindow;
	//弹出框 用于证书
	private CameraPopupWindow qualificationPopupWindow;
	//成立日期
	private Date mDate;
	
	//图片路径与上传后的 uuid
	private String[] picuresDrr = new String[2];
	/**
	 * Index 0 holds the licence uuid and index 1 the certificate uuid, both read from the upload
	 * responses just before the form request is built.
	 */
	private String[] picuresUuid = new String[2];

	// 时间选择器
	private DatePickerDialog dialog;
	/**
	 * The order matters: findID must fill the fields before initView uses them, and initData
	 * starts the lookup whose result may lock the already wired form.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_senior_user);
		setProgressType(true);
		findID();
		initView();
		initData();
	}
	// 关联ID
	private void findID() {
		mReturn = (TextView) findViewById(R.id.seniorUser_return);
		// 图表 (装修公司)
		mIconDecorationCompany = (TextView) findViewById(R.id.decorationCompany_icon_txt);
		//公式时间图标
		mIconCalendar = (TextView) findViewById(R.id.seniorUser_icon_calendarTxt);
		// 图表(设计公司)
		mIconConstructionCompany = (TextView) findViewById(R.id.constructionCompany_icon_txt);
		//提交申请点击
		mSubmit = (TextView) findViewById(R.id.seniorUserSubmit_txt);
		// 装修公司
		decorationCompany_LLayout = (LinearLayout) findViewById(R.id.decorationCompany_LLayout);
		// 施工队伍
		constructionCompany_LLayout = (LinearLayout) findViewById(R.id.constructionCompany_LLayout);
		//施工队伍 控件
		mConstructionCompany = (TextView) findViewById(R.id.constructionCompany_txt);
		mDecorationCompany = (TextView) findViewById(R.id.decorationCompany_txt);
		//设计公司名称 
		seniorUserName_edit= (EditText) findViewById(R.id.seniorUserName_edit);
		//成立时间
		mCalendar = (TextView) findViewById(R.id.seniorUserCalendar_txt);
		//联系人
		seniorUser_contacts_edit= (EditText) findViewById(R.id.seniorUser_contacts_edit);
		//手机号码
		seniorUser_phone_edit= (EditText) findViewById(R.id.seniorUser_phone_edit);
		//公司简介
		companyProfile_user_edit= (EditText) findViewById(R.id.companyProfile_user_edit);
		//营业执照
		user_business_camera= (CameraView) findViewById(R.id.user_business_camera);
		//从业资质证书
		user_qualification_camera= (CameraView) findViewById(R.id.user_qualification_camera);
		//营业执照 网络图片控件
		user_business_imBtn= (NetworkImageView) findViewById(R.id.user_business_imBtn);
		//从业资质证书 网络图片控件
		user_qualification_imBtn= (NetworkImageView) findViewById(R.id.user_qualification_imBtn);
	}

	// 监听初始化
	private void initView() {
		// 获取矢量图标
		Typeface tf = NormalTools.getIconTypeface(this);
		// 设置到图片中
		mIconCalendar.setTypeface(tf);
		mIconDecorationCompany.setTypeface(tf);
		mIconConstructionCompany.setTypeface(tf);
		mReturn.setTypeface(tf);
		//返回点击
		mReturn.setOnClickListener(cListener);
		//提交申请 点击
		mSubmit.setOnClickListener(cListener);
		//装修公司 点击
		decorationCompany_LLayout.setOnClickListener(cListener);
		//设计公司 点击
		constructionCompany_LLayout.setOnClickListener(cListener);
		//默认点击装修公司
		decorationCompanyInfo();
		// Attaches the phone-format watcher once; it stays active for the life of the activity.
		judgePhoneFormat();
		//点击 成立时间
		mCalendar.setOnClickListener(cListener);
		//点击 营业执照
		user_business_camera.setOnClickListener(cListener);
		//点击 从业资质证书
		user_qualification_camera.setOnClickListener(cListener);
		//点击 营业执照 图片
		user_business_imBtn.setOnClickListener(cListener);
		//点击  从业资质证书 图片
		user_qualification_imBtn.setOnClickListener(cListener);
	}
	//检测 手机号码 格式
	private void judgePhoneFormat() {
		// Only afterTextChanged does work; the other two callbacks are empty.
		seniorUser_phone_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			   // Checks only once at least 11 characters are present, and again on every later
			   // edit, so a 12-character entry is checked too. The focusable test skips the check
			   // once initDataEnd has locked the field.
			   if(s.length()>=11&&seniorUser_phone_edit.isFocusable()){
				   if(!NormalTools.regularJudge(s.toString())){
					   NormalTools.toastHint(getApplicationContext(), "您输入的手机号格式不正确，请重新输入...");
				   }
			   }
			}
		});
	}

	//网络请求结束 
	private void initDataEnd(JSONObject json){
		try {
			// Uses only the first element of the response's data array; a missing or empty array
			// throws, the catch below prints it, and the form stays editable.
			final ApplyAdvUser apply=ApplyAdvUser.parseJSONObject(json.getJSONArray("data").getJSONObject(0));
			//公司名称
			seniorUserName_edit.setText(apply.getMingCheng());
			//公司成立时间
			mCalendar.setText(DateTools.getTimeToDay(apply.getStartDate()));
			//设计联系人
			seniorUser_contacts_edit.setText(apply.getContact());
			//公司简介
			companyProfile_user_edit.setText(apply.getGongSiJianJie());
			//判断用户类型
			decorationCompany_LLayout.setClickable(apply.getUserType()==2);
			decorationCompanyInfo();
			// Both layouts are then made unclickable, so the loaded company type can no longer be
			// changed.
			decorationCompany_LLayout.setClickable(false);
			constructionCompany_LLayout.setClickable(false);
			//申请审核状态
			mSubmit.setBackgroundColor(Color.GRAY);
			mSubmit.setText("申请审核中...");
			// The submit button is disabled while the existing application is shown as pending
			// review.
			mSubmit.setClickable(false);
			//名称字段
			seniorUserName_edit.setFocusable(false);
			//成立时间
			mCalendar.setClickable(false);
			// Clearing the listener as well as the clickable flag keeps the date picker from
			// opening on the locked form.
			mCalendar.setOnClickListener(null);
			//联系人 字段
			seniorUser_contacts_edit.setFocusable(false);
			//手机号字段
			seniorUser_phone_edit.setFocusable(false);
			// Set after the field is made unfocusable, so the watcher's focusable test skips the
			// format hint for the loaded number.
			seniorUser_phone_edit.setText(apply.getPhone());
			//  公司简介 字段
			companyProfile_user_edit.setFocusable(false);
			//设置 图片
			user_business_imBtn.setImageUrl(apply.getLicense(), app().getImageLoader());
			user_qualification_imBtn.setImageUrl(apply.getZhengShu(), app().getImageLoader());
			// Replaces cListener on both image views, so a tap now opens the uploaded picture in
			// the big-picture screen instead of the picker.
			View.OnClickListener l=new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(SeniorUserActivity.this, ProductorBigPictureActivity.class);
					switch (v.getId()) {
					case R.id.user_business_imBtn:
						intent.putExtra("imag", new String[]{apply.getLicense()});
						break;
					// Any view other than the licence image falls here, which in practice is the
					// certificate image.
					default:
						intent.putExtra("imag", new String[]{apply.getZhengShu()});
						break;
					}
					startActivity(intent);
				}
			};
			//点击 营业执照 图片
			user_business_imBtn.setOnClickListener(l);
			//点击  从业资质证书 图片
			user_qualification_imBtn.setOnClickListener(l);
			//显示图片
			user_business_imBtn.setVisibility(View.VISIBLE);
			user_qualification_imBtn.setVisibility(View.VISIBLE);
			//隐藏 加号
			user_business_camera.setVisibility(View.GONE);
			user_qualification_camera.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	// 装修公司 ,施工队伍 效果转换
	private void decorationCompanyInfo() {
		// 当之前的控件时可点击，则图标不可点击，显示可点击效果
		if (decorationCompany_LLayout.isClickable()) {
			decorationCompany_LLayout.setClickable(false);
			mDecorationCompany.setTextColor(getResources().getColor(
					R.color.Click_box));
			mIconDecorationCompany.setTextColor(getResources().getColor(
					R.color.Click_box));
			decorationCompany_LLayout.setBackgroundDrawable(getResources()
					.getDrawable(
							R.drawable.shape_senior_user_backgroud_true));
			constructionCompany_LLayout
					.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.shape_senior_user_backgroud_false));
			// The unselected option's text and icon are drawn in translucent white.
			mIconConstructionCompany.setTextColor(Color.parseColor("#60ffffff"));
			mConstructionCompany.setTextColor(Color.parseColor("#60ffffff"));
			constructionCompany_LLayout.setClickable(true);
		} else {
			constructionCompany_LLayout.setClickable(false);
			mConstructionCompany.setTextColor(getResources().getColor(
					R.color.Click_box));
			mIconConstructionCompany.setTextColor(getResources().getColor(
					R.color.Click_box));
			constructionCompany_LLayout
					.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.shape_senior_user_backgroud_true));
			decorationCompany_LLayout.setBackgroundDrawable(getResources()
					.getDrawable(
							R.drawable.shape_senior_user_backgroud_false));
			mIconDecorationCompany.setTextColor(Color.parseColor("#60ffffff"));
			mDecorationCompany.setTextColor(Color.parseColor("#60ffffff"));
			decorationCompany_LLayout.setClickable(true);
		}

	}

	// 设置日历插件 ,弹出框
	@SuppressWarnings("deprecation")
	private void showCalendar() {
		// The dialog is built once and reused, so its start date comes from mDate or the current
		// time at first open; later opens show whatever the dialog last held.
		if (dialog == null) {
			DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					//如果选择的时间大于当前时间，不允许选择  否则判断通过
					Date date=new Date(year-1900,monthOfYear,dayOfMonth);
					// Midnight of today is never later than now, so today is accepted and only
					// future days are refused.
					if(date.getTime()>System.currentTimeMillis()){
						Toast.makeText(getApplicationContext(),
								"成立时间不能在未来",Toast.LENGTH_SHORT).show();
					}else{
						mDate=date;
						// The month is shown one-based: monthOfYear 0 is displayed as 1.
						mCalendar.setText(year + "/"
								+ (monthOfYear + 1) + "/" + dayOfMonth);
						Log.i(getClass().getSimpleName(),
								DateTools.readDateToIso(date));
					}
				}
			};
			//如果为 空，从当前时间开始（mDate 仍为空，直到真的选了日期）
			Date start = mDate == null ? new Date() : mDate;
			dialog = new DatePickerDialog(this, callBack, start.getYear()+1900,
					start.getMonth(), start.getDate());
		}
		dialog.show();
	}
	//营业执照
	private void businessPictures() {
		// Bimp is static and shared by both picture slots, so it is reset or restored before each
		// popup: limited to one picture, cleared when this slot is empty, otherwise given back
		// this slot's path.
		Bimp.maxLimit=1;
		 if(picuresDrr[0]==null){
			Bimp.bmp.clear();
			Bimp.drr.clear();
		}else{
			// set(0, …) is only valid on a non-empty list, which is why the size is checked first.
			if(picuresDrr[0]!=null&&Bimp.drr.size()>0){
				Bimp.drr.set(0, picuresDrr[0]);
			}
		}
		if (businessPopupWindow == null) {
			// Created lazily on the first tap and anchored to the plus view, then reused.
			businessPopupWindow = new CameraPopupWindow(user_business_camera);
		}
		businessPopupWindow.show();
	}

	// 从业资质证书
	private void qualificationPictures() {
		// Same preparation as businessPictures, but for slot 1.
		Bimp.maxLimit=1;
		if(picuresDrr[1]==null){
			Bimp.bmp.clear();
			Bimp.drr.clear();
		}else{
			if(picuresDrr[1]!=null&&Bimp.drr.size()>0){
				Bimp.drr.set(0, picuresDrr[1]);
			}
		}
		if (qualificationPopupWindow == null) {
			qualificationPopupWindow = new CameraPopupWindow(
					user_qualification_camera);
		}
		qualificationPopupWindow.show();
	}

	@Override
	protected void onResume() {
		// Hands the handler to Bimp; handleMessage below reads Bimp's lists when a message
		// arrives.
		Bimp.loading(handler);
		super.onResume();
	}

	@Override
	protected void onDestroy() {//程序结束 清理缓存
		Bimp.clearCache();
		super.onDestroy();
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Routes the result by the slot chosen last; while pictures is still 0 nothing is
			// updated.
			if(pictures==1){
				// An empty Bimp list means the picture was removed: the plus view is shown again
				// and the slot's path is cleared.
				if (Bimp.bmp.size() <1) {
					user_business_camera.setVisibility(View.VISIBLE);
					user_business_imBtn.setVisibility(View.GONE);
					picuresDrr[0]=null;
				} else {
					// With maxLimit 1 there is normally one bitmap; the stored path is always
					// drr.get(0).
					for (Bitmap mp : Bimp.bmp) {
						user_business_imBtn.setImageBitmap(mp);
						user_business_imBtn.setVisibility(View.VISIBLE);
						picuresDrr[0]=Bimp.drr.get(0);
						user_business_camera.setVisibility(View.GONE);
					}
				}
			}else if(pictures==2){
				if (Bimp.bmp.size() <1) {
					user_qualification_camera.setVisibility(View.VISIBLE);
					user_qualification_imBtn.setVisibility(View.GONE);
					picuresDrr[1]=null;
				} else {
					for (Bitmap mp : Bimp.bmp) {
						user_qualification_imBtn.setImageBitmap(mp);
						user_qualification_imBtn.setVisibility(View.VISIBLE);
						picuresDrr[1]=Bimp.drr.get(0);
						user_qualification_camera.setVisibility(View.GONE);
					}
				}
			}
			super.handleMessage(msg);
		}
	};
	//提交申请
	private void submitApply() {
		// mDate is only set by the date picker callback, so it is checked first.
		if(mDate==null){
			Toast.makeText(this, "成立时间不能为空，请选择...",Toast.LENGTH_SHORT).show();
		}else{
			String fullName=seniorUserName_edit.getText().toString().trim();
			String time=DateTools.readDateToIso(mDate);
			String contacts=seniorUser_contacts_edit.getText().toString().trim();
			String phone=seniorUser_phone_edit.getText().toString().trim();
			String companyProfile=companyProfile_user_edit.getText().toString().trim();
			if(TextUtils.isEmpty(fullName)){
				Toast.makeText(this, "公司全称不能为空，请输入...",Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(time)){
				Toast.makeText(this, "公司成立时间不能为空，请选择...",Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(contacts)){
				Toast.makeText(this, "联系人不能为空，请输入...",Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(phone)){
				Toast.makeText(this, "手机号码不能为空，请输入...",Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(companyProfile)){
				Toast.makeText(this, "公司简介不能为空，请输入...",Toast.LENGTH_SHORT).show();
			}else{
				if(!TextUtils.isEmpty(fullName)&&!TextUtils.isEmpty(time)&&!TextUtils.isEmpty(contacts)&&!TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(companyProfile)){
					// A clickable construction layout means decoration is selected, sent as type
					// 2; otherwise construction is selected and sent as type 3.
					if(constructionCompany_LLayout.isClickable()){
						//装修公司
						networkRequests(2,fullName,time,contacts,phone,companyProfile);
					}else{
						//设计公司
						networkRequests(3,fullName, time, contacts, phone, companyProfile);
					}
				}
			}
		}
	}
	
	// 初始化数据
	private void initData() {
		// Asks for applyAdvUser records owned by the current user with applyResult 2, the same
		// value submission writes, which finds a pending application.
		JSONObject jo = new JSONObject();
		try {
			jo.put("modelType", "applyAdvUser");
			JSONObject dropdow = new JSONObject();
			dropdow.put("applyResult", 2);
			jo.put("dropdown", dropdow);
			JSONObject _owner = new JSONObject();
			_owner.put("_owner", app().getSessionToken().getUserID());
			jo.put("oneUser", _owner);
			jo.put("sessionID", app().getSessionToken().getSessionID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Tag 11 routes the response to initDataEnd in requestSuccess.
		startRequest(Config.SEARCH_DATA, jo,true, 11);
	}
	//提交申请
	private void networkRequests(int companyType,String fullName,String time,String contacts,String phone,String companyProfile) {
		// Nothing is sent yet; the form request is started only after both pictures have uploaded.
		uploadPictures(companyType,fullName,time,contacts,phone, companyProfile);
	}
	
	@Override
	protected void requestSuccess(JSONObject result, int tag) {
		// Tag 0 is the form submission, which closes the screen; tag 11 is the initial lookup.
		switch (tag) {
		case 0:
			Toast.makeText(this,
					"提交成功",Toast.LENGTH_SHORT).show();
			finish();
			break;
		case 11:
			initDataEnd(result);
			Log.i(getClass().getSimpleName(), result.toString());
			break;

		default:
			break;
		}
	}
	// 图片上传
	private void uploadPictures(final int companyType,final String fullName,final String time,final String contacts,final String phone,final String companyProfile) {
		// Both picture paths are required; if either is missing only a hint is shown.
		if(picuresDrr[0]!=null&&picuresDrr[1]!=null){
			setProgressText("提交申请中");
			showProgress();
			UploadFileList upFl = new UploadFileList() {

				@Override
				protected void sendFinish(List<String> results,
						int fileNotFoundCount) {
					// Needs at least two results, both non-null; index 0 is read as the licence
					// and index 1 as the certificate.
					if (results.size() > 1 && results.get(0) != null&&results.get(1)!=null) {
						Log.i(getClass().getSimpleName(), results.get(0));
						try {
							// Each uuid is read from data.uuid of its upload response; malformed
							// JSON falls to the catch, which shows the failure hint and hides the
							// progress.
							picuresUuid[0] = new JSONObject(results.get(0))
									.getJSONObject("data").getString("uuid");
							picuresUuid[1] = new JSONObject(results.get(1))
									.getJSONObject("data").getString("uuid");
							// The request carries the text fields under one, the picture uuids as
							// one-element arrays under arrayModel, and the type and status under
							// dropdown.
							JSONObject jo = new JSONObject();
							try {
								jo.put("modelType", "applyAdvUser");
								JSONObject one = new JSONObject();
								one.put("mingCheng", fullName);
								one.put("startDate", time);
								one.put("contact", contacts);
								one.put("phone", phone);
								one.put("gongSiJianJie", companyProfile);
								jo.put("one", one);
								JSONObject arrayModel=new JSONObject();
								//营业执照
								JSONArray license=new JSONArray();
								license.put(picuresUuid[0]);
								arrayModel.put("license", license);
								//从业证书
								JSONArray zhengShu=new JSONArray();
								zhengShu.put(picuresUuid[1]);
								arrayModel.put("zhengShu", zhengShu);
								jo.put("arrayModel", arrayModel);
								JSONObject dropdown = new JSONObject();
								// companyType is 2 or 3 from submitApply; applyResult 2 matches
								// the filter initData searches by.
								dropdown.put("userType", companyType);
								dropdown.put("applyResult", 2);
								jo.put("dropdown", dropdown);
								// 在加入 sessionID 之前记录，避免会话凭据进入日志
								Log.i(getClass().getSimpleName(), jo.toString());
								jo.put("sessionID", app().getSessionToken().getSessionID());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Tag 0 makes requestSuccess show the success toast and finish.
							startRequest(Config.EVALUATE, jo,
									true, 0);
						} catch (JSONException e) {
							Toast.makeText(getApplicationContext(),
									"图片资料上传失败", Toast.LENGTH_SHORT).show();
							dismissProgress();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"图片资料上传失败", Toast.LENGTH_SHORT).show();
						dismissProgress();
					}
				}
			};
			// The licence is added first and the certificate second, the same order in which
			// sendFinish reads results at indices 0 and 1.
			UploadImage upi = new UploadImage(picuresDrr[0]);
			upFl.addUpload(upi);
			UploadImage upi1 = new UploadImage(picuresDrr[1]);
			upFl.addUpload(upi1);
			upFl.start();
		}else{
			Toast.makeText(getApplicationContext(), "请选择图片资料",Toast.LENGTH_SHORT).show();
		}
	}
}
