// Stand-in for the QQ profile service: answers the nickname of the account a token was granted for, on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {
	/** access token -> nickname of the signed-in account. */
	private static final Map<String, String> PROFILES = new HashMap<String, String>();

	private final QQToken token;
	private final Handler main = new Handler(Looper.getMainLooper());

	/** Used by the sign-in stand-in when it grants a token. */
	public static synchronized void register(String accessToken, String nickname) {
		PROFILES.put(accessToken, nickname);
	}

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final String nickname;
		final boolean known;
		synchronized (UserInfo.class) {
			known = token != null && token.isSessionValid() && PROFILES.containsKey(token.getAccessToken());
			nickname = known ? PROFILES.get(token.getAccessToken()) : null;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!known) {
					listener.onError(new UiError(100030, "token invalid", null));
					return;
				}
				try {
					JSONObject info = new JSONObject();
					info.put("ret", 0);
					info.put("nickname", nickname == null ? "" : nickname);
					info.put("gender", "");
					info.put("figureurl_qq_2", "");
					listener.onComplete(info);
				} catch (JSONException e) {
					listener.onError(new UiError(-4, e.getMessage(), null));
				}
			}
		});
	}
}
