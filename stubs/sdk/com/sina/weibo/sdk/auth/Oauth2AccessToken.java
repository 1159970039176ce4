// Stand-in for the Weibo SDK's sign-in token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private String uid;
	private String token;
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		if (values != null) {
			t.uid = values.getString("uid");
			t.token = values.getString("access_token");
			String expiresIn = values.getString("expires_in");
			if (expiresIn != null) {
				t.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
			}
		}
		return t;
	}

	public boolean isSessionValid() {
		return token != null && uid != null && System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}
}
