package com.caldario.and;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the game's current activity and hands the activity's callbacks on to the registered
 * listeners, in the order they registered. The game's activity calls these from its own callbacks.
 */
public final class ActManager
{
	private static Activity activity = null;
	private static boolean created = false;
	private static Bundle savedState = null;
	private static final CopyOnWriteArrayList<DefaultActListener> listeners = new CopyOnWriteArrayList<DefaultActListener>();
	
	private ActManager()
	{
	}
	
	public static Activity getActivity()
	{
		return activity;
	}
	
	/**
	 * A listener that registers after the activity was created (the game usually asks for the
	 * agent later) still hears onCreate, at once.
	 */
	public static void registerListener(DefaultActListener l)
	{
		if(l==null||!listeners.addIfAbsent(l))
			return;
		if(created)
			l.onCreate(savedState);
	}
	
	public static void onCreate(Activity act, Bundle savedInstanceState)
	{
		activity = act;
		savedState = savedInstanceState;
		created = true;
		for(DefaultActListener l : listeners)
			l.onCreate(savedInstanceState);
	}
	
	public static void onDestroy()
	{
		created = false;
		savedState = null;
		for(DefaultActListener l : listeners)
			l.onDestroy();
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for(DefaultActListener l : listeners)
			l.onActivityResult(requestCode, resultCode, data);
	}
	
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		for(DefaultActListener l : listeners)
			l.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * The key goes on to the next listener only while each one returns false. Returns true when a
	 * listener used it up.
	 */
	public static boolean onKeyDown(int keyCode, KeyEvent event)
	{
		for(DefaultActListener l : listeners)
		{
			if(l.onKeyDown(keyCode, event))
				return true;
		}
		return false;
	}
}
