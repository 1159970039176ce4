/*
 * Holds the access_token, openid and unionid from a WeChat token response. parseJSONObject is the
 * only code that fills the fields, and it builds an instance only when all three values are
 * present.
 */
package cn.gj580.luban.bean.weichat;

import org.json.JSONObject;

/**
 * 微信授权凭证(用授权码换取的 access_token 应答)
 */
public class WXBean {
	private String accessToken;
	private String openId;
	private String unionid;

	/**
	 * @return 应答缺少 access_token、openid 或 unionid(如 errcode 应答)时返回 null
	 */
	public static WXBean parseJSONObject(JSONObject jo) {
		// optString with a null fallback returns null for a missing key, and any missing value
		// makes the method return null.
		String token = jo.optString("access_token", null);
		String openId = jo.optString("openid", null);
		String unionid = jo.optString("unionid", null);
		if (token == null || openId == null || unionid == null) {
			return null;
		}
		WXBean wx = new WXBean();
		wx.accessToken = token;
		wx.openId = openId;
		wx.unionid = unionid;
		return wx;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public String getUnionid() {
		return unionid;
	}
}
