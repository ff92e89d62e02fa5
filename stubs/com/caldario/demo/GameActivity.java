/*
 * Stand-in for the game: the example host activity. The real game and its engine are not in this
 * repository; this activity does only their part of the bridge: it hands its callbacks to
 * ActManager, gets the channel agent, prints the events the agent sends, initialises it, and has
 * one button each for login, pay, role report and logout.
 */
package com.caldario.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.caldario.and.ActManager;
import com.caldario.issue.WGChannelAgent;
import com.caldario.issue.WGChannelListener;

public class GameActivity extends Activity
{
	public static final String TAG = "GameActivity";
	
	/** View ids of the buttons, for whoever drives this activity. */
	public static final int ID_LOGIN = 1;
	public static final int ID_PAY = 2;
	public static final int ID_ROLE = 3;
	public static final int ID_LOGOUT = 4;
	
	public static final String PAY_JSON = "{\"productName\":\"60 Gold\",\"zoneID\":\"1\"}";
	public static final String PRODUCT_ID = "gold_60";
	public static final double PRODUCT_PRICE = 6.0;
	public static final String ROLE_JSON = "{\"roleName\":\"Hero\",\"roleLevel\":\"10\",\"roleID\":\"10001\",\"zoneID\":\"1\",\"zoneName\":\"Zone 1\"}";
	
	private WGChannelAgent agent;
	
	private static void print(String event)
	{
		System.out.println(TAG + ": " + event);
		Log.i(TAG, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(buildViews());
		
		ActManager.onCreate(this, savedInstanceState);
		agent = WGChannelAgent.getInstance();
		agent.setEventListener(new WGChannelListener()
		{
			@Override
			public void onInitialized(boolean multiAcc)
			{
				print("onInitialized " + multiAcc);
			}
			
			@Override
			public void onLogin(String info)
			{
				print("onLogin " + info);
			}
			
			@Override
			public void onLogout()
			{
				print("onLogout");
			}
			
			@Override
			public void onPayCallback(boolean success, String info)
			{
				print("onPayCallback " + success + " " + info);
			}
			
			@Override
			public void onExit()
			{
				print("onExit");
			}
			
			@Override
			public void onReserve(String reserveJson)
			{
				print("onReserve " + reserveJson);
			}
		});
		agent.ShowSplash();
		agent.initialize();
	}
	
	private View buildViews()
	{
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		addButton(layout, ID_LOGIN, "login", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				agent.login("{}");
			}
		});
		addButton(layout, ID_PAY, "pay", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				agent.pay("order" + System.currentTimeMillis(), PAY_JSON, PRODUCT_ID, PRODUCT_PRICE);
			}
		});
		addButton(layout, ID_ROLE, "report role", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				agent.reportLoginRole(ROLE_JSON);
			}
		});
		addButton(layout, ID_LOGOUT, "logout", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				agent.logout("{}");
			}
		});
		return layout;
	}
	
	private void addButton(LinearLayout layout, int id, String text, View.OnClickListener l)
	{
		Button button = new Button(this);
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(l);
		layout.addView(button, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	protected void onDestroy()
	{
		ActManager.onDestroy();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		ActManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ActManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(ActManager.onKeyDown(keyCode, event))
			return true;
		// The game itself decides about leaving when it hears onExit.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}
}
