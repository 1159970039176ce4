package cn.gj580.luban.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家
 */
public class ShangJia implements Serializable {
	private static final long serialVersionUID = -4734254193062595099L;
	private String Name;
	private String uuid;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public int hashCode() {
		return Name.hashCode();
	}

	/**
	 * Reads the uuid from oneModel.shangJia and the name from oneModel.shangJia.one. Each lookup
	 * has its own try block, so a missing name is logged and leaves the name null; without the
	 * uuid the result is null.
	 */
	public static ShangJia parseJSONObject(JSONObject tender) {
		String uuid = null;
		ShangJia shangJia = null;
		try {
			uuid = tender.getJSONObject("oneModel").getJSONObject("shangJia").getString("uuid");
			shangJia = new ShangJia();
			shangJia.setUuid(uuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String name = null;
		try {
			name = tender.getJSONObject("oneModel").getJSONObject("shangJia").getJSONObject("one")
					.getString("name");
			if (shangJia != null) {
				shangJia.setName(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shangJia;
	}
}
