package com.caldario.issue;

import android.app.Activity;
import android.util.Log;

import com.caldario.and.ActManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Channel settings, read once from the key=value file CFG_FILE in the app's assets, through the
 * game's activity. Missing keys read as "".
 */
public final class CfgHelper
{
	public static final String CFG_FILE = "wgchannel.cfg";
	
	private static Properties config = null;
	private static String initData = "";
	
	private CfgHelper()
	{
	}
	
	private static synchronized Properties load()
	{
		if(config != null)
			return config;
		
		final Activity act = ActManager.getActivity();
		// Without the game's activity the assets cannot be read yet; the next call tries again.
		if(act == null)
		{
			Log.e("CfgHelper", "No activity yet, can not read " + CFG_FILE);
			return new Properties();
		}
		
		Properties p = new Properties();
		InputStream in = null;
		try
		{
			in = act.getAssets().open(CFG_FILE);
			p.load(new InputStreamReader(in, "UTF-8"));
		}
		catch(IOException e)
		{
			Log.e("CfgHelper", "Can not read " + CFG_FILE + ": " + e.getMessage());
		}
		finally
		{
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(IOException ignored){}
			}
		}
		config = p;
		return config;
	}
	
	public static String getConfig(String key)
	{
		String value = load().getProperty(key);
		return value == null ? "" : value.trim();
	}
	
	public static String getChannelID()
	{
		return getConfig("channelid");
	}
	
	public static String getAgentID()
	{
		return getConfig("agentid");
	}
	
	public static String getChannelInitUrl()
	{
		return getConfig("initurl");
	}
	
	/** The init data the game hands back through reserve (y_initCallback); "" until then. */
	public static String getInitData()
	{
		return initData;
	}
	
	public static void setInitData(String data)
	{
		initData = data == null ? "" : data;
	}
}
