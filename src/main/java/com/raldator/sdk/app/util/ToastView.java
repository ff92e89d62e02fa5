/*
 * Shows short messages in three styles: a centered custom Toast rate-limited through the shared
 * mTime timestamp, and two Crouton banners on an activity that differ only in the layout inflated.
 * Each inflates a layout looked up by name and writes the text into its TextView.
 */
package com.raldator.sdk.app.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class ToastView {
	//防止Toast过于频繁,如果在两秒之内连续显示toast则屏蔽掉之后的Toast
	private static long mTime;
	public static void toastInfo(Context context,String info) {
		long currentTime=System.currentTimeMillis();
		// mTime starts at 0, so the first call shows. If one is shown at 10000 ms, a call at 11500
		// is dropped and one at 12001 shows. Dropped calls do not move mTime.
		if(currentTime-mTime>2000){
			LayoutInflater toastLayout = LayoutInflater.from(context);
			View layout = toastLayout.inflate(Util.getIdByName(context, "layout", "raldator_toast"), null);
			TextView textView = layout.findViewById(Util.getIdByName(context, "id", "raldator_toast_tv"));
			textView.setText(info);
			Toast mToast = new Toast(context);
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.setView(layout);
			mToast.setGravity(Gravity.CENTER,0,0);
			mToast.show();
			mTime=currentTime;
		}
	}
	
	public static void toastHint(Activity ac,String info) {
		// The application context is used only to inflate the view; the Crouton itself is bound to
		// the activity passed in and is not rate-limited.
		Context context = ac.getApplicationContext();
		LayoutInflater toastLayout = LayoutInflater.from(context);
		View layout = toastLayout.inflate(Util.getIdByName(context, "layout", "raldator_account_hint"), null);
		TextView textView = layout.findViewById(Util.getIdByName(context, "id", "raldator_account_hint_tv"));
		textView.setText(info);
		Crouton.make(ac, layout).show();
	}
	
	public static void toastHintVip(Activity ac,String info) {
		Context context = ac.getApplicationContext();
		LayoutInflater toastLayout = LayoutInflater.from(context);
		View layout = toastLayout.inflate(Util.getIdByName(context, "layout", "raldator_account_hit_vip"), null);
		// Both Crouton layouts share this TextView id.
		TextView textView = layout.findViewById(Util.getIdByName(context, "id", "raldator_account_hint_tv"));
		textView.setText(info);
		Crouton.make(ac, layout).show();
	}
}
