/*
 * parseJSONObject ignores its argument and returns null for every input.
 */
package cn.gj580.luban.bean;

import org.json.JSONObject;

public class BeanLuBan {

	public static BeanLuBan parseJSONObject(JSONObject jsonObject) {
		return null;
	}

}
