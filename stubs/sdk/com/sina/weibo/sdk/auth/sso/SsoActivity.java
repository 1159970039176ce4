// Stand-in for the Weibo sign-in screen: answers at once with the result SsoHandler.authorize put in its intent.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SsoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent answer = new Intent().putExtras(getIntent());
		setResult(getIntent().hasExtra("access_token") ? RESULT_OK : RESULT_CANCELED, answer);
		finish();
	}
}
