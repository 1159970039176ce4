// Stand-in for the QQ sign-in screen: answers at once with the result Tencent.login put in its intent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AuthActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent answer = new Intent().putExtras(getIntent());
		setResult(getIntent().hasExtra(Tencent.KEY_RESPONSE) ? RESULT_OK : RESULT_CANCELED, answer);
		finish();
	}
}
