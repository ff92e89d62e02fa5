package com.caldario.u3d;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.caldario.and.ActManager;

/**
 * Splash laid over the whole game activity while the channel initialises: the drawable
 * raldator_splash (looked up by name) on black, or black alone when the app has no such drawable.
 */
public final class Spatter
{
	private static Spatter instance = null;
	
	private ImageView splashView = null;
	private Activity splashActivity = null;
	
	public static synchronized Spatter getInstance()
	{
		if(instance == null)
			instance = new Spatter();
		return instance;
	}
	
	private Spatter()
	{
	}
	
	/**
	 * Call on the UI thread. A null activity means the game's current activity. Does nothing when
	 * a splash is already shown or there is no activity.
	 */
	public void ShowSplash(Activity activity)
	{
		if(activity == null)
			activity = ActManager.getActivity();
		if(activity == null || splashView != null)
			return;
		
		ImageView view = new ImageView(activity);
		view.setBackgroundColor(Color.BLACK);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int id = activity.getResources().getIdentifier("raldator_splash", "drawable", activity.getPackageName());
		if(id != 0)
			view.setImageResource(id);
		// Clickable, so that touches do not reach the game below.
		view.setClickable(true);
		activity.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		splashView = view;
		splashActivity = activity;
	}
	
	/**
	 * Takes the splash away on the UI thread; does nothing when none is shown.
	 */
	public void DeleteSplash()
	{
		final ImageView view = splashView;
		final Activity activity = splashActivity;
		if(view == null || activity == null)
			return;
		splashView = null;
		splashActivity = null;
		
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ViewParent parent = view.getParent();
				if(parent instanceof ViewGroup)
					((ViewGroup)parent).removeView(view);
			}
		});
	}
}
