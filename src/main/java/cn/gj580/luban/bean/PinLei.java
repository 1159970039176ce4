/*
 * Holds one category's uuid, name and owner; parseJSONObject reads the name from "one"."name" and
 * the uuid from the top level.
 */
package cn.gj580.luban.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PinLei implements Serializable
{

	private static final long serialVersionUID = 367059668715913276L;
	private String uuid;
	private String name;
	private String _owner;

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String get_owner()
	{
		return _owner;
	}

	public void set_owner(String _owner)
	{
		this._owner = _owner;
	}

	/**
	 * Returns null when "one"."name" is missing.
	 */
	public static PinLei parseJSONObject(JSONObject json)
	{
		PinLei pinLei = null;
		try
		{

			final String name = json.getJSONObject("one").getString("name");
			pinLei = new PinLei();
			pinLei.setName(name);
		} catch (JSONException e)
		{
		}

		try
		{
			final String uuid = json.getString("uuid");
			// The uuid is applied only when the name was found, so a record with a uuid but no
			// name still gives null.
			if (pinLei != null)
			{
				pinLei.setUuid(uuid);
			}
		} catch (JSONException e)
		{
		}
		return pinLei;

	}

	@Override
	public int hashCode()
	{

		// The hash comes from the name, not the uuid.
		return name.hashCode();
	}

}
