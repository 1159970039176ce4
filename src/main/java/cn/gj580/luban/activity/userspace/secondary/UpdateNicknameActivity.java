/*
 * Edits either the nickname or the real name, chosen by whether the "isRealName" extra equals
 * "isRealName". save returns the trimmed text through the received intent: "realName" with result
 * code 103, or "nickname" with 102. It needs a current user with user information: initData runs
 * only when that exists, and onResume finishes the screen when it does not.
 */
package cn.gj580.luban.activity.userspace.secondary;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.gj580.luban.bean.User;

import org.gj580.luban.BaseActivity;
import org.gj580.luban.R;

/**
 * 更改昵称界面，用来实现更改用户的昵称功能
 *
 */
public class UpdateNicknameActivity extends BaseActivity {

	private TextView uptate_nickname_save;
	private TextView nickname_txt;
	private EditText uptate_nickname_edit;
	private TextView uptate_nickname_return;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_update_nickname);
		intent = getIntent();
		updateNicknameFinId();

		updateNicknameInitView();

		// Without user information, the fields keep their layout text and onResume then closes the
		// screen.
		if (app().getCurrentUser() != null && app().getCurrentUser().getUserInformation() != null) {
			initData();
		}

	}

	@Override
	protected void onResume() {
		// finish is requested before super.onResume, so the activity still resumes once and then
		// closes.
		if (app().getCurrentUser() == null || app().getCurrentUser().getUserInformation() == null) {
			UpdateNicknameActivity.this.finish();
		}
		super.onResume();
	}

	private void updateNicknameInitView() {
		View.OnClickListener nicknameClick = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.uptate_nickname_return:
					UpdateNicknameActivity.this.finish();
					break;
				case R.id.uptate_nickname_save:
					save();
					break;
				default:
					break;
				}
			}
		};
		uptate_nickname_save.setOnClickListener(nicknameClick);
		uptate_nickname_return.setOnClickListener(nicknameClick);
	}

	private void updateNicknameFinId() {
		uptate_nickname_save = (TextView) findViewById(R.id.uptate_nickname_save);
		uptate_nickname_return = (TextView) findViewById(R.id.uptate_nickname_return);
		uptate_nickname_edit = (EditText) findViewById(R.id.uptate_nickname_edit);
		nickname_txt = (TextView) findViewById(R.id.nickname_txt);
	}

	private void initData() {
		User.AssociatedInformation information = app().getCurrentUser().getUserInformation();
		String isRealName = intent.getStringExtra("isRealName");
		// Real-name mode leaves the box empty, while nickname mode pre-fills the current nickname.
		if ("isRealName".equals(isRealName)) {
			nickname_txt.setText("真实姓名");
			uptate_nickname_edit.setHint("请输入真实姓名");
		} else {
			uptate_nickname_edit.setText(information.getNickname());
			nickname_txt.setText("昵称");
			uptate_nickname_edit.setHint("请输入昵称");
		}
	}

	private void save() {
		// Input is trimmed, so "  " counts as empty and " 小王 " is compared as "小王".
		String nickname = uptate_nickname_edit.getText().toString().trim();
		String isRealName = intent.getStringExtra("isRealName");
		// In real-name mode any non-empty text is accepted without comparing it to stored data.
		if ("isRealName".equals(isRealName)) {
			if (!TextUtils.isEmpty(nickname)) {
				intent.putExtra("realName", nickname);
				setResult(103, intent);
				finish();
			} else {
				Toast.makeText(UpdateNicknameActivity.this, "请输入你的真实姓名", Toast.LENGTH_SHORT).show();
			}
		} else if (app().getCurrentUser().getUserInformation().getNickname() == null) {
			 if (!TextUtils.isEmpty(nickname)) {
				intent.putExtra("nickname", nickname);
				setResult(102, intent);
				finish();
			} else {
				Toast.makeText(UpdateNicknameActivity.this, "请输入你需要修改的昵称", Toast.LENGTH_SHORT).show();
			}
		} else if (app().getCurrentUser().getUserInformation().getNickname().equals(nickname)|| TextUtils.isEmpty(nickname)) {
			Toast.makeText(UpdateNicknameActivity.this, "请输入你需要修改的昵称", Toast.LENGTH_SHORT).show();

		} else {

			// Reached only for a non-empty name that differs from the stored one; the caller reads
			// it under "nickname" with code 102.
			intent.putExtra("nickname", nickname);
			setResult(102, intent);
			finish();

		}

	}

}
