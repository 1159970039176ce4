/*
 * Sends feedback text from the signed-in user and offers a tap-to-call service number. The click
 * listener either finishes the screen, calls NormalTools.callPhone for the phone row, or passes
 * the trimmed feedback to the private one-argument startRequest. That method validates the text
 * and builds the JSON body, then hands it to the base class's four-argument startRequest. The
 * success callback only shows a toast, and failures are ignored.
 */
package cn.gj580.luban.activity.userspace;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * 帮助与反馈
 */
public class HelpAndFeedback extends BaseActivity {
	
	/**
	 * 反馈信息(编辑框)
	 */
	private EditText feedback_edit;
	/**
	 * 返回
	 */
	private TextView help_return;
	/**
	 * 拨打电话
	 */
	private TextView helpPhone_txt;
	/**
	 * 电话号码
	 */
	private TextView callPhone_txt;
	/**
	 * 提交
	 */
	private TextView help_submit_txt;
	private LinearLayout helpPhone_LLayout;
	
	private View.OnClickListener cListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// No default branch: only the three registered views reach here, and any other id is
			// ignored.
			switch (v.getId()) {
				case R.id.help_return://返回点击事件
					finish();
					break;
				case R.id.helpPhone_LLayout://拨打电话
					NormalTools.callPhone(HelpAndFeedback.this);
					break;
				case R.id.help_submit_txt://提交
					startRequest(feedback_edit.getText().toString().trim());
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_help_and_feedback);
		findID();
		initView();
	}
	
	/**
	 * 寻找控件ID
	 */
	private void findID(){
		help_return = (TextView) findViewById(R.id.help_return);
		
		helpPhone_txt = (TextView) findViewById(R.id.helpPhone_txt);
		
		helpPhone_LLayout = (LinearLayout) findViewById(R.id.helpPhone_LLayout);
		
		callPhone_txt = (TextView) findViewById(R.id.callPhone_txt);
		
		help_submit_txt = (TextView) findViewById(R.id.help_submit_txt);
		
		feedback_edit = (EditText) findViewById(R.id.feedback_edit);
	}
	
	private void initView(){
		Typeface tf = NormalTools.getIconTypeface(this);
		help_return.setTypeface(tf);
		helpPhone_txt.setTypeface(tf);
		
		help_return.setOnClickListener(cListener);
		helpPhone_LLayout.setOnClickListener(cListener);
		help_submit_txt.setOnClickListener(cListener);
		
		// Shows the configured service number next to the call row.
		callPhone_txt.setText(Config.SERVICEPHONE);
	}
	
	private void startRequest(String feedback){
		// The text was trimmed by the caller, so whitespace-only input is rejected here as well.
		if(TextUtils.isEmpty(feedback)){//监测是否为空
			NormalTools.toastLongHint(getApplicationContext(), "帮助与反馈信息不能为空，请重新输入");
		}else{
			JSONObject jo = new JSONObject();
			try {
				JSONObject one = new JSONObject();
				one.put("neirong", feedback);
				jo.put("one", one);
				jo.put("modelType", "fanKui");
				// Session id, nickname and craftsman flag all come from app(); userType is 1 for a
				// craftsman and 0 otherwise.
				jo.put("sessionID", app().getSessionToken().getSessionID());
				jo.put("NiCheng",app().getCurrentUser().getUserInformation().getNickname());
				if(app().getCurrentUser().isCraftsman()){
					jo.put("userType", 1);
				}else{
					jo.put("userType", 0);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setProgressText("提交中");
			L.i("反馈>>" + feedback);
			// Tag 0 is not examined by either callback.
			startRequest(Config.EVALUATE, jo, true, 0);
		}
	}
	
	@Override
	protected void requestSuccess(JSONObject result, int tag) {
		// The edit box is not cleared and the screen stays open after success.
		NormalTools.toastLongHint(getApplicationContext(), "提交成功");
	}
	
	@Override
	protected void requestFaile(VolleyError error, int code, int tag) {
		
	}
}
