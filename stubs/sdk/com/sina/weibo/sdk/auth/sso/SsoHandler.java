// Stand-in for the Weibo sign-in service: authorize answers "cancelled" through SsoActivity and authorizeCallBack unless a test called grantNext.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
	public static final int REQUEST_CODE_SSO_AUTH = 32973;

	private static String grantedUid;

	private final Activity activity;
	private WeiboAuthListener listener;

	/** Test hook: the next authorize signs in as this Weibo account. */
	public static void grantNext(String uid) {
		grantedUid = uid;
	}

	public SsoHandler(Activity activity, String appKey) {
		this.activity = activity;
	}

	/** Opens the sign-in screen; its answer comes back through authorizeCallBack. */
	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		Intent intent = new Intent(activity, SsoActivity.class);
		if (grantedUid != null) {
			intent.putExtra("uid", grantedUid);
			intent.putExtra("access_token", UUID.randomUUID().toString().replace("-", ""));
			intent.putExtra("expires_in", "157679999");
			grantedUid = null;
		}
		activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
	}

	/** Hands the sign-in screen's answer to the listener given to authorize. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
			return;
		}
		WeiboAuthListener l = listener;
		listener = null;
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
			l.onComplete(data.getExtras());
		} else {
			l.onCancel();
		}
	}
}
