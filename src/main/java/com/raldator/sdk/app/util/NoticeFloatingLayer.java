/*
 * Shows the HTML text in the static mNotice as a centered overlay window and removes it when the
 * layout's button is tapped. Construction does the showing, so mNotice must be set before an
 * instance is created.
 */
package com.raldator.sdk.app.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

public class NoticeFloatingLayer {
	private View mPopView;
	private WindowManager mWindowManager;
	
	/**
	 * Shared by all instances; while it is null the constructor adds no window and leaves both
	 * view fields null.
	 */
	public static String mNotice = null;
	
	@SuppressWarnings("deprecation")
	public NoticeFloatingLayer(Context context) {
		
		if(mNotice != null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mPopView = inflater.inflate(Util.getIdByName(context, "layout", "raldator_notice"), null);
			TextView tv = mPopView.findViewById(Util.getIdByName(context, "id", "raldator_notice_tv"));
			tv.setText(Html.fromHtml(mNotice));
			mPopView.findViewById(Util.getIdByName(context, "id", "raldator_notice_btn")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			});
			mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);

			lp.gravity = Gravity.CENTER;
			mWindowManager.addView(mPopView, lp);
		}
	}
	
	private void close() {
		try {
			// Exceptions are swallowed, so removing a view that is already detached, as on a
			// second tap, does nothing.
			mWindowManager.removeViewImmediate(mPopView);
		} catch (Exception e) {
		}
	}
}
