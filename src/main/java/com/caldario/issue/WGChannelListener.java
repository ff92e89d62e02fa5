package com.caldario.issue;

/**
 * The game's listener for the channel agent's events (see WGChannelAgent.setEventListener).
 */
public interface WGChannelListener
{
	void onInitialized(boolean multiAcc);//SDK初始化完成
	void onLogin(String info);//登录成功，用户相关数据
	void onLogout();//注销
	void onPayCallback(boolean success, String info);//缴费结果
	void onExit();//退出游戏
	void onReserve(String reserveJson);//保留的回调
}
