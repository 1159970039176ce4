/*
 * Holds a brand's uuid, name, owner and a string array; parseJSONObject fills only the uuid and
 * name, leaving owner and the array unset. Its hash is based on the name.
 */
package cn.gj580.luban.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// 品牌信息
public class PinPai implements Serializable
{

	private static final long serialVersionUID = 1092162480918306358L;

	private String pinPaiUuid;
	private String pinPaiName;
	private String _owner;
	private String[] pinPailei;

	public String[] getPinPailei()
	{
		return pinPailei;
	}

	public void setPinPailei(String[] pinPailei)
	{
		this.pinPailei = pinPailei;
	}

	public String get_owner()
	{
		return _owner;
	}

	public void set_owner(String _owner)
	{
		this._owner = _owner;
	}

	public String getPinPaiUuid()
	{
		return pinPaiUuid;
	}

	public void setPinPaiUuid(String pinPaiUuid)
	{
		this.pinPaiUuid = pinPaiUuid;
	}

	public String getPinPaiName()
	{
		return pinPaiName;
	}

	public void setPinPaiName(String pinPaiName)
	{
		this.pinPaiName = pinPaiName;
	}

	@Override
	public int hashCode()
	{
		// Hashing by name means two brands with the same name but different uuids share a hash.
		return pinPaiName.hashCode();
	}

	/**
	 * Returns null when "uuid" is missing.
	 */
	public static PinPai parseJSONObject(JSONObject json)
	{
		// Unlike PinLei, the top-level "uuid" decides whether an object is built; "one"."name" is
		// optional and leaves the name null when absent.
		PinPai pinPai = null;
		try
		{

			final String uuid = json.getString("uuid");
			pinPai = new PinPai();
			pinPai.setPinPaiUuid(uuid);
		} catch (JSONException e)
		{
		}
		try
		{
			final String name = json.getJSONObject("one").getString("name");
			if (pinPai != null)
			{
				pinPai.setPinPaiName(name);
			}
		} catch (JSONException e)
		{
		}
		return pinPai;

	}

}
