// Stand-in for the QQ SDK's sign-in token.
package com.tencent.connect.auth;

public class QQToken {
	private String openId;
	private String accessToken;
	private long expiresAt;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** expiresIn: seconds, as the sign-in answer gives it. */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}
}
