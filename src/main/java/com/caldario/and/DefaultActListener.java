package com.caldario.and;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Listener for the game activity's callbacks, handed on by ActManager. Every method does nothing
 * here; subclasses override the ones they need.
 */
public class DefaultActListener
{
	public void onCreate(Bundle savedInstanceState)
	{
	}
	
	public void onDestroy()
	{
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	}
	
	/**
	 * Returns true when the key is used up, so that later listeners do not see it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}
}
