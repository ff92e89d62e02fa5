/*
 * Shows a full-screen web page over the game activity with a round, red-outlined close button in
 * the top-right corner, and tears it down again. open runs on the UI thread, closes any page
 * already shown and builds a fresh one through init. finish destroys the WebView, detaches the
 * layer and clears the shared static instance and the isopen flag. A listener registered when the
 * class loads uses the back key to step back through page history, and closes the viewer once
 * there is no history left.
 */
package com.caldario.and;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public final class WebViewerOnGame
{
	/**最后一次WebView是否打开*/
	public static Boolean isopen = false;
	public WebView webView;
	public RelativeLayout baseLayout;
	public Activity gameActivity;
	
	/**保存一下webViewInstance，以便调整退出*/
	public static WebViewerOnGame webViewInstance;
	
	/**
	 * Registered once when the class loads, so the handler serves whichever instance is current;
	 * it returns true only when a viewer exists and the key is back.
	 */
	static
	{
		ActManager.registerListener(new DefaultActListener()
		{
			public boolean onKeyDown(int keyCode, KeyEvent event)
			{
				if(webViewInstance!=null && webViewInstance.webView!=null)
				{
					if(keyCode == KeyEvent.KEYCODE_BACK)
					{
						if (webViewInstance.webView.canGoBack())
						{
	                        webViewInstance.webView.goBack();
	                        return true;
	                    } 
						else//关闭
                        {
	                        webViewInstance.finish();
                            return true;
                        }
					}
				}
				return false;
			}
		});
	}
	
	public static void open(final String url)
	{
		ActManager.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The previous page is torn down before a new one is built; finish nulls
				// webViewInstance, which is why the next check then creates a new object.
				if(isopen||webViewInstance!=null)
					webViewInstance.finish();

				if(webViewInstance==null)
					webViewInstance = new WebViewerOnGame();

				isopen = true;
				webViewInstance.init(url);
			}
		});
	}
	
	public void init(String url)
	{
		gameActivity = ActManager.getActivity();
		LinearLayout webLayout = new LinearLayout(gameActivity);
		LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		webParams.gravity = Gravity.CENTER_VERTICAL;
		webLayout.setOrientation(LinearLayout.VERTICAL);
		baseLayout = new RelativeLayout(gameActivity);
		baseLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		baseLayout.setBackgroundColor(Color.WHITE);
		baseLayout.addView(webLayout);
		GradientDrawable gd = new GradientDrawable();
		gd.setStroke(3, Color.parseColor("#FF0000"));
		gd.setShape(GradientDrawable.OVAL);
		Button button = new Button(gameActivity);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
			button.setBackground(gd);
		else
			button.setBackgroundDrawable(gd);
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		TextView close = new TextView(gameActivity);
		close.setGravity(Gravity.CENTER);
		close.setTextColor(Color.parseColor("#FF0000"));
		
		WindowManager wm = (WindowManager)gameActivity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		int height = outMetrics.heightPixels;
		// Button side is a thirteenth of the shorter screen side in integer pixels; on a 1080 by
		// 1920 screen that is 1080/13 = 83.
		int size = (width>height?height:width)/13;
		
		int textSize = 12;
		close.setText("X");close.setTextSize(textSize);
		button.setHeight(size);button.setWidth(size);
		close.setHeight(size);close.setWidth(size);
		// Grows the X one text-size step at a time from 12 until its drawn width reaches size/2.5;
		// with size 83 the loop stops at the first size whose X is at least 33.2 pixels wide.
		while(close.getPaint().measureText("X")<(size/2.5))
		{
			textSize++;
			close.setTextSize(textSize);
		}
		baseLayout.addView(close);
		baseLayout.addView(button);
		// The button only carries RelativeLayout params after addView; the text then gets the same
		// object, so both sit at the right edge with top and right margins of size/2, 41 for size
		// 83.
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) button.getLayoutParams();
		rl.setMargins(0, size/2, size/2, 0);
		rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		close.setLayoutParams(rl);

		// Built on the application context; every load bypasses the cache, with DOM storage and
		// JavaScript on.
		webView = new WebView(gameActivity.getApplicationContext());
		webView.setLayoutParams(webParams);
		webView.getSettings().setDomStorageEnabled(true);
		WebSettings s = webView.getSettings();
		s.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		s.setJavaScriptEnabled(true);
		
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				String weChat = "we"+"ix"+"in://wap/p"+"ay?";
				String aliPay = "alip"+"ays://";
				// Links with either of the two app schemes leave the WebView as a view intent; if
				// no app handles them the exception is swallowed and nothing loads.
				if(url.startsWith(weChat)||url.startsWith(aliPay))
				{
					try
					{
				        Intent intent = new Intent();
				        intent.setAction(Intent.ACTION_VIEW);
				        intent.setData(Uri.parse(url));
				        gameActivity.startActivity(intent);
			        }catch (ActivityNotFoundException ignored){}
				}
				else
				{
					// Any other link is reloaded by hand with the current page as Referer; the
					// header is left out while the WebView has no URL yet.
					Map<String,String> referer = new HashMap<String, String>();
					if(view.getUrl()!=null)
						referer.put("Referer", view.getUrl());
					view.loadUrl(url, referer);
				}
                // Returning true in both branches keeps the WebView from also loading the URL
                // itself.
                return true;
			}
		});
		
		webLayout.addView(webView);
		gameActivity.addContentView(baseLayout, webParams);
		webView.loadUrl(url);
	}
	
	public void finish()
	{
		// Each block skips once its field is null, so calling finish a second time only resets the
		// flag and the instance.
		if(webView!=null)
		{
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		if(baseLayout!=null)
		{
			baseLayout.removeAllViews();
			((ViewGroup)(baseLayout.getParent())).removeView(baseLayout);
			baseLayout = null;
		}
		isopen = false;
		webViewInstance = null;
	}
	
}
