// Stand-in for the QQ sign-in service: login answers "cancelled" through AuthActivity and onActivityResultData unless a test called grantNext.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	public static final int REQUEST_LOGIN = 11101;
	static final String KEY_RESPONSE = "key_response";

	private static String grantedOpenId;
	private static String grantedNickname;

	private final QQToken token = new QQToken();

	/** Test hook: the next login signs in as this QQ account. */
	public static void grantNext(String openId, String nickname) {
		grantedOpenId = openId;
		grantedNickname = nickname;
	}

	private Tencent() {
	}

	/**
	 * Both arguments are ignored here, unlike the QQ SDK, which uses appId to identify the app
	 * when signing in.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** Opens the sign-in screen; its answer comes back through onActivityResultData. */
	public int login(Activity activity, String scope, IUiListener listener) {
		Intent intent = new Intent(activity, AuthActivity.class);
		if (grantedOpenId != null) {
			String accessToken = UUID.randomUUID().toString().replace("-", "");
			UserInfo.register(accessToken, grantedNickname);
			try {
				JSONObject answer = new JSONObject();
				answer.put("ret", 0);
				answer.put("openid", grantedOpenId);
				answer.put("access_token", accessToken);
				answer.put("expires_in", "7776000");
				intent.putExtra(KEY_RESPONSE, answer.toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			grantedOpenId = null;
			grantedNickname = null;
		}
		activity.startActivityForResult(intent, REQUEST_LOGIN);
		return 0;
	}

	/** Hands a sign-in screen's answer to the listener; false for any other request. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != REQUEST_LOGIN) {
			return false;
		}
		String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
		if (resultCode != Activity.RESULT_OK || response == null) {
			listener.onCancel();
			return true;
		}
		try {
			listener.onComplete(new JSONObject(response));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, "bad answer", response));
		}
		return true;
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public QQToken getQQToken() {
		return token;
	}
}
