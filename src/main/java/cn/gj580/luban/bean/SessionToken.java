/*
 * Keeps a login session's user id, session id, expiry in seconds and type, plus an absolute end
 * time in milliseconds that isValid checks against the clock. toJsonObject and parseJSONObject
 * write and read the same five keys, and a stored "endTime" replaces the one recomputed by the
 * constructor, so a reloaded token keeps its first deadline.
 */
package cn.gj580.luban.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionToken implements Serializable
{
	private static final long serialVersionUID = 2336546100354800446L;
	private String userID;
	private String sessionId;
	private int expiry;
	private String type;
	private long endTime;

	public SessionToken(String userID, String sessionId, int expiry, String type)
	{
		super();
		this.userID = userID;
		this.sessionId = sessionId;
		this.expiry = expiry;
		this.type = type;
		// expiry is in seconds
		this.endTime = System.currentTimeMillis() + expiry * 1000L;

	}

	public long getEndTime()
	{
		return endTime;
	}

	public boolean isValid()
	{
		// True only while the current time is strictly before endTime.
		return (this.endTime - System.currentTimeMillis()) > 0;
	}

	public String getUserID()
	{
		return userID;
	}

	public String getSessionID()
	{
		return sessionId;
	}

	/**
	 * JSON转sessionToken
	 */
	public static SessionToken parseJSONObject(JSONObject jo)
	{

		try
		{
			// userID, sessionID, expiry and type are all required; any missing one prints the
			// stack trace and the method returns null.
			String userID = jo.getString("userID");
			String sessionId = jo.getString("sessionID");
			int expiry = jo.getInt("expiry");
			String type = jo.getString("type");
			SessionToken token = new SessionToken(userID, sessionId, expiry,
					type);

			try
			{
				// When "endTime" is absent the end time stays at now plus expiry, as set by the
				// constructor.
				long l = jo.getLong("endTime");
				token.endTime = l;
			} catch (JSONException e1)
			{
			}
			return token;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * sessionToken转JSON
	 */
	public JSONObject toJsonObject()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userID", userID);
		map.put("sessionID", sessionId);
		map.put("expiry", expiry);
		map.put("type", type);
		// Storing endTime is what lets parseJSONObject restore the first deadline instead of
		// restarting the expiry.
		map.put("endTime", endTime);
		return new JSONObject(map);
	}

}
