/*
 * Base for channel agents. It creates the single agent the game talks to and turns channel results
 * into calls on one WGChannelListener. getInstance loads the class named by the cname config
 * entry, falls back to DefaultWGChannelAgent, and registers the agent for activity callbacks.
 * Subclasses supply login, logout, initialize and pay, and report back through the protected
 * trigger methods. reserve carries extra JSON messages keyed by y_type in both directions.
 */
package com.caldario.issue;

import android.util.Log;
import android.view.KeyEvent;

import com.caldario.and.ActManager;
import com.caldario.and.DefaultActListener;
import com.caldario.and.WebViewerOnGame;
import com.caldario.u3d.Spatter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WGChannelAgent extends DefaultActListener
{
	private static WGChannelAgent instance = null;
	
	/**
	 * The agent is built and registered with ActManager on the first call only; later calls return
	 * the same object.
	 */
	public static WGChannelAgent getInstance()
	{
		if(instance == null)
		{
            try
            {
               final String className = CfgHelper.getConfig("cname");
               // An empty name goes straight to the default. A null name, an unknown class, a
               // failed newInstance or a class that is not a WGChannelAgent throws inside the try,
               // and each of these also ends with the default agent.
               if(className.length()>0)
               {
            	   final Class<?> type = Class.forName(className);
					if(type!=null)
					{
						Log.i("WGChannelAgent", "Create the WGChannelAgent:" + className);
						instance = (WGChannelAgent) type.newInstance();
					}
               }
            }
            catch(Exception e)
            {
	           final String ex = e.getMessage();
	           Log.e("WGChannelAgent", ex);
            }
            
            if(instance == null)
            { 	
            	Log.i("WGChannelAgent", "Can not find the agent_class, create the default.");
            	instance = new DefaultWGChannelAgent();
            }
            
            ActManager.registerListener(instance);
		}
		
		return instance;
	}
	
	/**
	 * Every trigger method checks this for null, so events raised before setEventListener are
	 * dropped.
	 */
	private WGChannelListener eventListener = null;
	
	public void setEventListener(WGChannelListener l)
	{
		eventListener = l;
	}
	
	public final void ShowSplash()
	{
		ActManager.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Spatter.getInstance().ShowSplash(null);
			}
		});
	}
	
	public final void DeleteSplash()
	{
		Spatter.getInstance().DeleteSplash();
	}

	public final String getChannelID()
	{
		return CfgHelper.getChannelID();
	}
	
	public final String getAgentID()
	{
		return CfgHelper.getAgentID();
	}
	
	public String getInitUrl()
	{
		return CfgHelper.getChannelInitUrl();
	}
	
	public String getInitData()
	{
		return CfgHelper.getInitData();
	}

	public String getOutLog()
	{
		String ret = CfgHelper.getConfig("lg");
		// A missing or empty lg entry reads as "0".
		if(ret==null||ret.equals(""))
			ret = "0";
		return ret;
	}
	
	public abstract void login(String extraJson);//用户登录操作
	public abstract void logout(String extraJson);//注销操作
	public abstract void initialize();//SDK初始化
	public abstract void pay(String cpOrderId, String extraJson, String productId, double productPrice);//缴费
	
	public void reportCreateRole(String createRoleJson) {}//创建角色
	public void reportLoginRole(String loginRoleJson){}//登入角色
	public void reportLevelUp(String levelUpJson){}//级别
	public void reportEnterZone(String enterZoneJson){}//进入区域
	public void reportLogoutRole(String logoutRoleJson){}//注销角色
	public void gameCommunity(String json){}//进入游戏社区
	public void customerService(){}//进入客服中心
	public void customerService(String json){}//进入客服中心（附带数据）
	public void bindPhone(){}//绑定手机
	/**
	 * The default "false" makes a y_isBindPhone request answer with y_status false.
	 */
	public String isBindPhone(){return "false";}//是否绑定手机
	public void reserveCallback(String json){}//保留的回调函数
	public void loginCallback(String json){}//登录回调

	public void onExit()
	{
		triggerExitEvent();
	}

	public void triggerReserveIsBindPhone(boolean isBindPhone)
	{
		try
		{
			JSONObject js = new JSONObject();
			js.put("y_type", "y_isBindPhone");
			js.put("y_status",isBindPhone);
			triggerReserveEvent(js.toString());
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void triggerReserveBindPhoneResult(boolean isBind)
	{
		try
		{
			JSONObject js = new JSONObject();
			js.put("y_type", "y_onBindPhone");
			js.put("y_status",isBind);
			triggerReserveEvent(js.toString());
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public final void reserve(String reserveJson)
	{
		try
		{
			// A body that fails to parse, or a known type whose data field is missing, throws
			// JSONException and is passed whole to reserveCallback; a body with no y_type is
			// ignored.
			JSONObject js = new JSONObject(reserveJson);
			if(js.has("y_type"))
			{
				String type = js.getString("y_type");
				switch(type)
				{
				case "y_initCallback":
					CfgHelper.setInitData(js.getString("data"));
					break;
				case "y_loginCallback":
					loginCallback(js.getString("data"));
					break;
				case "y_onBindPhone":
					bindPhone();
					break;
				case "y_onKef":
					customerService();
					// Customer service is opened without data first, then again with data when the
					// message has it.
					if(js.has("data"))
						customerService(js.getString("data"));
					break;
				case "y_isBindPhone":
					String status = isBindPhone();
					// Only the strings "true" and "false" produce a reply; any other value from
					// isBindPhone sends nothing.
					if(status.equals("false")||status.equals("true"))
						triggerReserveIsBindPhone(!status.equals("false"));
					break;
					// Unknown types go to reserveCallback with the original text.
					default: 	reserveCallback(reserveJson);break;
				}
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			reserveCallback(reserveJson);
		}
	}
	
	protected final void triggerReserveEvent(String reserveJson)
	{
		if(reserveJson!=null&&eventListener!=null)
			eventListener.onReserve(reserveJson);
	}
	
	/*************protects*****************/
	
	protected final void triggerInitializedEvent(boolean multiAcc)
	{
		if(eventListener!=null)
			eventListener.onInitialized(multiAcc);
			
		// The splash is removed even when no listener is set.
		DeleteSplash();
	}
	
	protected final void triggerLoginEvent(String info)//用户相关信息数据返回
	{
		if(info!=null&&eventListener!=null)
			eventListener.onLogin(info);
	}
	
	protected final void triggerLogoutEvent()//注销返回
	{
		if(eventListener != null)
			eventListener.onLogout();
	}
	
	protected final void triggerPayEvent(boolean success, String info, String productId, JSONObject ext)//pay 数据由此出
	{
		if(eventListener!=null)
		{
			// The order and product ids are written into ext, so a caller's object comes back
			// changed; with ext null and ids "A1" and "p1" the listener gets
			// {"y_sOID":"A1","y_productID":"p1"}.
			if(ext==null)
				ext = new JSONObject(); //特殊返回数据
			
			try
			{
				ext.put("y_sOID", info);
				ext.put("y_productID", productId);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			
			eventListener.onPayCallback(success, ext.toString());
		}
	}
	
	protected final void triggerExitEvent()
	{
		if(eventListener != null)
			eventListener.onExit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// While the web viewer is open the back key raises no exit event here, and the key is
			// never marked as handled.
			if(!WebViewerOnGame.isopen)
				onExit();
		}
		return false;
	}


}
