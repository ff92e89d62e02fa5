package com.caldario.issue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's JSON (pay and role data), read by key. Missing keys and unparsable JSON read as "".
 */
public final class UserInfo
{
	private JSONObject js;
	
	public UserInfo(String json)
	{
		try
		{
			js = new JSONObject(json);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			js = new JSONObject();
		}
	}
	
	private String get(String key)
	{
		return js.optString(key, "");
	}
	
	public String getProductName()
	{
		return get("productName");
	}
	
	public String getZoneID()
	{
		return get("zoneID");
	}
	
	public String getRoleName()
	{
		return get("roleName");
	}
	
	public String getRoleLevel()
	{
		return get("roleLevel");
	}
	
	public String getRoleID()
	{
		return get("roleID");
	}
	
	public String getZoneName()
	{
		return get("zoneName");
	}
}
