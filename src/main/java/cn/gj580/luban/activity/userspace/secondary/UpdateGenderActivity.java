/*
 * Lets the user pick a gender and hands it back to the caller. The "sex" extra preselects a button
 * (0 man, 1 woman, anything else none). A later change puts the new value into the received
 * intent, returns result code 100 and finishes. isRsume stays false until preselection is done, so
 * the programmatic check() does not immediately close the screen.
 */
package cn.gj580.luban.activity.userspace.secondary;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.gj580.luban.tools.NormalTools;

import org.gj580.luban.BaseActivity;
import org.gj580.luban.R;

public class UpdateGenderActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private TextView gender_return;
	private RadioGroup gender_check_group;
	private RadioButton gander_man_rtn;
	private RadioButton gander_woman_rtn;
	Intent intent;
	/**
	 * False while genderInitView calls check(), which fires onCheckedChanged; set true afterwards
	 * so only user taps return a result.
	 */
	boolean isRsume = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_update_gender);
		intent = getIntent();
		genderInitId();
		genderInitView();
	}

	private void genderInitView() {
		Typeface iconTf = NormalTools.getIconTypeface(this);
		gender_return.setTypeface(iconTf);

		gender_return.setOnClickListener(genderClick);
		gender_check_group.setOnCheckedChangeListener(this);
		// The -1 default means a caller that sends no "sex" extra gets no preselected button.
		int sex = intent.getIntExtra("sex", -1);
		if (sex == 0) {
			gender_check_group.check(R.id.gander_man_rtn);
		}
		if (sex == 1) {
			gender_check_group.check(R.id.gander_woman_rtn);
		}
		isRsume = true;
	}

	private void genderInitId() {
		gender_return = (TextView) findViewById(R.id.gender_return);
		gender_check_group = (RadioGroup) findViewById(R.id.gender_check_group);
		gander_man_rtn = (RadioButton) findViewById(R.id.gander_man_rtn);
		gander_woman_rtn = (RadioButton) findViewById(R.id.gander_woman_rtn);
	}

	private View.OnClickListener genderClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.gender_return:
				finish();
				break;

			default:
				break;
			}
			
		}
	};
	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// An id matching neither button leaves sex at 0.
		int sex = 0;
		switch (checkId) {
		case R.id.gander_man_rtn:
			sex = 0;
			break;
		case R.id.gander_woman_rtn:
			sex = 1;
			break;
		}
		if (isRsume) {
			// The incoming intent is reused as result data, so any other extras it carried go back
			// to the caller as well.
			intent.putExtra("sex", sex);
			setResult(100, intent);
			finish();
		}
	}

}
