/*
 * Displays the activity_user_switchover_address layout and nothing more: onCreate only calls the
 * base class and sets that content view.
 */
package cn.gj580.luban.activity.userspace;

import android.os.Bundle;

import org.gj580.luban.BaseActivity;
import org.gj580.luban.R;

public class SwitchoverAddressActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_switchover_address);
	}
}
