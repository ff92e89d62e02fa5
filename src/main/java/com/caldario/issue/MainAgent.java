/*
 * Maps the channel agent's calls onto RaldaTorSDK. Login, logout, pay and role reports go out to
 * the SDK, and the SDK's login info comes back through triggerLoginEvent. The SDK's switch-account
 * screen result becomes a logout event, and a granted permission request 1 starts login again.
 */
package com.caldario.issue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.caldario.and.ActManager;
import com.raldator.sdk.app.Iinterface.ILoginListener;
import com.raldator.sdk.app.Iinterface.IPayListener;
import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.RaldatorXF;

/**
 * Agent for the RaldaTor SDK. initialize reports success at once because the SDK is initialised in
 * onCreate.
 */
final class MainAgent extends WGChannelAgent
{
	//SDK初始化
	@Override
	public void initialize()
	{
		// The argument reaches the listener's onInitialized as multiAcc, and the base method also
		// removes the splash.
		triggerInitializedEvent(true);
	}
	//用户登录操作
	@Override
	public void login(String extraJson)
	{
		// Only success is forwarded: the SDK's info string goes to the game unchanged, and
		// triggerLoginEvent drops a null one.
		RaldaTorSDK.startLogin(new ILoginListener() {

			@Override
			public void Success(String info) {
				Log.e("raldatorDemo", "info==>" + info);
				triggerLoginEvent(info);//成功之后返回用户相关数据 
			}

		});

	}
	//用于调用游戏渠道方法注销操作
	@Override
	public void logout(String extraJson)
	{
		RaldaTorSDK.exitLogin(ActManager.getActivity());
		// The logout event is raised straight after the SDK call, without waiting for any SDK
		// result.
		triggerLogoutEvent();
	}
	//充值交易过程
	@Override
	public void pay(String cpOrderId, String extraJson, String productId, double productPrice)
	{

		// The price is sent as Java's double text, so 6 becomes "6.0" and 0.99 stays "0.99".
		String money = String.valueOf(productPrice);
		UserInfo uf = new UserInfo(extraJson);

		// Both result callbacks only log, so this agent raises no pay event to the game.
		RaldaTorSDK.startPay(ActManager.getActivity(), new IPayListener() {

			@Override
			public void success() {
				Log.e("raldatorDemo", "支付成功");
			}

			@Override
			public void error() {
				Log.e("raldatorDemo", "支付失败");

			}

		},true, productId, uf.getProductName(), money, cpOrderId, uf.getZoneID());

	}

	//提交角色数据
	public void submitExtraData(String reportType, String roleJson)
	{


		UserInfo uf = new UserInfo(roleJson);
		// The role level must be an integer string; anything else makes Integer.parseInt throw
		// NumberFormatException out of the report call.
		RaldaTorSDK.uploadRole(ActManager.getActivity(), uf.getRoleName(), uf.getZoneID(), Integer.parseInt(uf.getRoleLevel()), uf.getRoleID(), uf.getZoneName());


	}

	@Override
	public void reportCreateRole(String createRoleJson)
	{
		// Create, login and level-up reports all go through submitExtraData, with codes 0, 1 and
		// 2.
		submitExtraData("0", createRoleJson);
	}

	public void reportLoginRole(String loginRoleJson)
	{
		submitExtraData("1", loginRoleJson);
	}

	public void reportLevelUp(String levelUpJson)
	{
		submitExtraData("2", levelUpJson);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		//友讯的SDK初始化
		RaldaTorSDK.init(ActManager.getActivity());

	}

	@Override
	public void onDestroy()
	{
		RaldatorXF.onDestroy();
	}

	@Override
	public void onExit()
	{

	}

	//切换帐号后通知游戏注销
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("raldatorDemo","onActivityResultonActivityResult"+resultCode);
		// Both codes must match; any other result from the SDK's switch-account screen is ignored.
		if (requestCode == RaldatorXF.REQUEST_CODE_SWITCH_ACCOUNT &&  resultCode == RaldatorXF.RESULT_CODE_SWITCH_ACCOUNT) {
			triggerLogoutEvent();

		}



	}

	//权限处理
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


		// When permission request 1 is granted, login runs again. A refusal ends the process. A
		// dismissed request gives empty results and does neither.
		if (requestCode == 1 && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				RaldaTorSDK.startLogin(new ILoginListener() {

					@Override
					public void Success(String info) {
						Log.e("raldatorDemo", "info==>" + info);
						triggerLoginEvent(info);//成功之后返回用户相关数据
					}

				});


			} else { // 拒绝授权就直接退出游戏

				System.exit(0);
			}


		}
	}
}
