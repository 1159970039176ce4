/*
 * Resets a forgotten password in two server round trips: the send-code button posts the phone
 * number, and the reply's FuJiaMa value is kept and later sent back together with the typed SMS
 * code and the new password. A single click listener routes the return, send-code and submit
 * views, and replies come back through requestSuccess and requestFaile, told apart by tag 101 for
 * the code request and 110 for the reset. After a code is sent, the send button is disabled while
 * a 60-second countdown runs through the activity's handler, one message per second.
 */
package cn.gj580.luban.activity.userspace;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.gj580.luban.tools.NormalTools;

import com.android.volley.VolleyError;

import org.gj580.luban.Config;
import org.gj580.luban.BaseActivity;
import org.gj580.luban.L;
import org.gj580.luban.R;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ForgetPWActivity extends BaseActivity{
	
	private EditText forget_mobilePhone_edit;//电话号码
	private EditText forget_password_edit;//密码
	private Button btn_register_sendCode;//获取验证码
	private Button btn_register_submit;//提交
	private TextView forget_return;//返回
	private EditText forget_phoneCode_edit;//手机验证码
	/**
	 * 验证码请求返回的附加码，重置密码时回传
	 */
	private String FuJiaMa;
	/**
	 * 验证剩余时间
	 */
	private int sendTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_forget_password);
		init();
	
	}
	private void init() {
		forget_mobilePhone_edit = (EditText) findViewById(R.id.forget_mobilePhone_edit);
		forget_password_edit = (EditText) findViewById(R.id.forget_password_edit);
		btn_register_sendCode = (Button) findViewById(R.id.forget_sendCode_btn);
		btn_register_submit = (Button) findViewById(R.id.forget_submit_btn);
		btn_register_sendCode.setOnClickListener(registerClick);
		btn_register_submit.setOnClickListener(registerClick);
		forget_return = (TextView) findViewById(R.id.forget_return);
		Typeface iconfont = NormalTools.getIconTypeface(getApplicationContext());
		forget_return.setTypeface(iconfont);
		forget_return.setOnClickListener(registerClick);
		forget_phoneCode_edit = (EditText) findViewById(R.id.forget_phoneCode_edit);
	}
	/**
	 * Shared by the return, send-code and submit views; the phone number is read on every click
	 * but only the send-code branch uses it.
	 */
	private View.OnClickListener registerClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			String phoneNuber = forget_mobilePhone_edit.getText().toString().trim();
			switch (v.getId()) {
			case R.id.forget_return:
				finish();
				break;
				case R.id.forget_sendCode_btn:
					acquireVerificationCode(phoneNuber);
				break;
				case R.id.forget_submit_btn:
					acquireUserinfo();
					break;
					default:
						break;
			}
			
		}
		
	};
	/**
	 * 检查填写的信息，通过后提交重置密码请求
	 */
	private void acquireUserinfo(){
		String phoneNuber = forget_mobilePhone_edit.getText().toString().trim();
		String password = forget_password_edit.getText().toString().trim();
		String code = forget_phoneCode_edit.getText().toString().trim();
		// Only the first empty field is toasted, checked in the order phone, password, code; the
		// block below sends the reset only when all three are non-empty and
		// NormalTools.regularJudge accepts the phone number.
		if(TextUtils.isEmpty(phoneNuber)){
			NormalTools.toastHint(getApplicationContext(),"请输入手机号码");
		}else if(TextUtils.isEmpty(password)){
			NormalTools.toastHint(getApplicationContext(),"请输入密码");
		}else if(TextUtils.isEmpty(code)){
			NormalTools.toastHint(getApplicationContext(),"请输入验证码");
		}
		if(!TextUtils.isEmpty(phoneNuber) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(code)){
			if(NormalTools.regularJudge(phoneNuber)){
				resetRequest(phoneNuber,password,code);
			}else{
				NormalTools.toastHint(getApplicationContext(),"手机号码格式不正确");
			}
		}
	}
	/**
	 * 请求验证码
	 */
	private void acquireVerificationCode(String phoneNuber){
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("phoneNumber", phoneNuber);
			L.i("验证js",jsonRequest.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		// Tag 101 routes the reply to the code branches of requestSuccess and requestFaile.
		startRequest(Config.VERIFICATION_CODE, jsonRequest, false, 101);
	}
	@Override
	protected void requestSuccess(JSONObject result, int tag) {
		switch (tag) {
//		验证码请求成功
		case 101:
			NormalTools.toastHint(getApplicationContext(), "验证码已发出请注意查收！");
			try {
				// Kept for resetRequest, which sends it back; if the reply lacks this key the
				// JSONException skips setButtonCannotClick, so the button stays clickable and no
				// countdown starts.
				FuJiaMa = result.getString("FuJiaMa");
				setButtonCannotClick();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// A failed reset (tag 110) falls to the default branch in requestFaile, so only this
		// success path gives feedback.
		case 110:
			NormalTools.toastHint(getApplicationContext(), "密码重置成功");
			finish();
			break;

		default:
			break;
		}

	}
	@Override
	protected void requestFaile(VolleyError error, int code, int tag) {
		switch (tag) {
//		验证码请求失败
		case 101:
			NormalTools.toastHint(getApplicationContext(), "sorry!验证码发送失败！");
			break;
			default:
				break;
		}
	}
	/**
	 * 设置控件不可点
	 */
	private void setButtonCannotClick(){
		// Starts the countdown: the first tick is posted 1000 ms later, and each message 1101 in
		// handleMessage lowers sendTime and reposts itself while time remains.
		sendTime = 60;
		btn_register_sendCode.setClickable(false);
		btn_register_sendCode.setEnabled(false);
		btn_register_sendCode.setBackgroundColor(Color.GRAY);
		// Concatenating with "" passes text; setText(int) would treat the number as a string
		// resource id.
		btn_register_sendCode.setText(sendTime+"");
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {	
				mHandler.sendEmptyMessage(1101);			
			}
		}, 1000);
		
	}
	@Override
	protected void handleMessage(android.os.Message msg) {
		
		switch (msg.what) {
		case 1101:
			// Trace: 60 becomes 59 on the first tick and is shown; after the 60th tick sendTime is
			// 0, so the else branch restores the button and no further tick is posted.
			sendTime--;
			if(sendTime>0){
				btn_register_sendCode.setText(sendTime+"");
				mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {									
							mHandler.sendEmptyMessage(1101);
							
						}
					}, 1000);
				}else{
					// Restores the label, the Click_box colour and clickability that
					// setButtonCannotClick changed.
					btn_register_sendCode.setText(getString(R.string.my_register_send_verifcation));
					btn_register_sendCode.setBackgroundColor(getResources().getColor(R.color.Click_box));
					btn_register_sendCode.setClickable(true);
					btn_register_sendCode.setEnabled(true);
				}
			
			break;
		default:
			break;
		}
	}
	/**
	 * 重置密码请求
	 * @param phoneNumber
	 * @param password
	 * @param code
	 */
	private void resetRequest(String phoneNumber,String password,String code){
		JSONObject jsonRequest = new JSONObject();
		
		try {
			JSONObject phone = new JSONObject();
			// The phone number is nested under stringAttributes, while password, FuJiaMa and
			// yanZhengMa sit at the top level of the request.
			phone.put("PhoneNumber", phoneNumber);
			jsonRequest.put("stringAttributes", phone);
			jsonRequest.put("password", password);
			jsonRequest.put("FuJiaMa", FuJiaMa);
			jsonRequest.put("yanZhengMa",code);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		L.i("重置密码js",phoneNumber);
		// Tag 110 sends the reply to the success branch that closes this screen.
		startRequest(Config.RESETPASSWORD, jsonRequest, true, 110);
	}
}
