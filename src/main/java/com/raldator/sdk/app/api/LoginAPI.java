/*
 * Builds the signed request parameters for the SDK's server calls, passes them to the shared
 * HttpImpl, and turns a login response into session state. Every post overload builds its
 * parameters first and then hands them to httpImpl. getHttpParams gathers device, game and caller
 * fields into one map, signs the map's values and sends the map encrypted. getGoogleHttpParams
 * does the same steps but sends the map as plain JSON. JsonLogin decrypts the token and spreads
 * the response fields over static fields of several classes, stored user info and the update
 * dialog.
 */
package com.raldator.sdk.app.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.lzy.okgo.model.HttpParams;
import com.raldator.sdk.app.GiftBagActivity;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.RaldatorXF;
import com.raldator.sdk.app.net.HttpImpl;
import com.raldator.sdk.app.util.ApiCrypter;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.LoginInfo;
import com.raldator.sdk.app.util.MD5Util;
import com.raldator.sdk.app.util.NoticeFloatingLayer;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONObject;

public class LoginAPI {
	/**
	 * Set once in the constructor from the HttpImpl singleton, so every LoginAPI shares one HTTP
	 * helper.
	 */
	private  HttpImpl httpImpl;

	public LoginAPI() {
		super();
		this.httpImpl = HttpImpl.getInstance();
	}

	/**
	 * Same as the seven-argument overload with isFullUrl fixed to false.
	 */
	public void post(String action, Map<String, String> data, boolean isShowDialog, INetListener listener, int requestCode, Context context) {
		this.httpImpl.post(action, getHttpParams(action, context, data), isShowDialog, listener, requestCode, context, false);
	}

	public void post(String action, Map<String, String> data, boolean isShowDialog, INetListener listener, int requestCode, Context context, boolean isFullUrl) {
		this.httpImpl.post(action, getHttpParams(action, context, data), isShowDialog, listener, requestCode, context, isFullUrl);
	}

	public void googlePost(String action, Map<String, String> data, boolean isShowDialog, INetListener listener, int requestCode, Context context, boolean isFullUrl) {
		this.httpImpl.post(action, getGoogleHttpParams(action, context, data), isShowDialog, listener, requestCode, context, isFullUrl);
	}

	/**
	 * Uses HttpImpl's shorter post overload, which takes no dialog or full-URL flag.
	 */
	public void post(String action, Map<String, String> data, INetListener listener, int requestCode, Context context) {
		this.httpImpl.post(action, getHttpParams(action, context, data), listener, requestCode, context);
	}
	

	/**
	 * Returns a LoginInfo only when code is 200. Any other code shows the server's message and
	 * returns null. Any exception shows the generic login-failure string and returns null. This
	 * includes bad JSON, a missing data object (which throws NullPointerException at the first
	 * dataJson read) or a failing decrypt.
	 */
	public LoginInfo JsonLogin(Context context, String result) {
		try {
			JSONObject json = new JSONObject(result);
			JSONObject dataJson = json.optJSONObject("data");
			if(json.optInt("code") == 200){
				// The second argument is the reversed MD5 of game id plus device UUID. The third
				// is the 16 characters at indices 12 to 27 of the reversed MD5 of the SDK key.
				String token = ApiCrypter.decrypt(dataJson.optString("token"), new StringBuilder(MD5Util.MD5(RaldaTorSDK.mGame + Util.getUUID(context))).reverse().toString()
						, new StringBuilder(MD5Util.MD5(RaldaTorSDK.mKey)).reverse().toString().substring(12, 28));
				String uid = dataJson.optString("uid");
				String nick = dataJson.optString("nick");
				String notice = dataJson.optString("notice");
				String tips = dataJson.optString("tips");
				int vip = dataJson.optInt("vip");
				int yz = dataJson.optInt("yz");
				String yztime = dataJson.optString("yztime");
				// Static fields, so later screens read the values of the most recent successful
				// login.
				GiftBagActivity.vip = vip;
				GiftBagActivity.yz = yz;
				GiftBagActivity.yztime = yztime;
				// An empty notice leaves any earlier NoticeFloatingLayer.mNotice in place.
				if(!notice.equals("")){
					NoticeFloatingLayer.mNotice = notice;
				}
				String edition = dataJson.optString("edition");
				int version = dataJson.optInt("version");
				int force = dataJson.optInt("force");
				String download = dataJson.optString("download");
				int auth = dataJson.optInt("auth");
				JSONObject jsonInfo = dataJson.optJSONObject("info");
				// Persists nick, token and uid through ConfigUtil. The next three calls use
				// RaldaTorSDK.mActivity, so it must be set before a login response is parsed.
				UserInfo.setUserInfo(ConfigUtil.ins(context), nick, token, uid);
				RaldatorXF.onCreate(RaldaTorSDK.mActivity, yz, vip);
				RaldatorXF.hintUserInfo(RaldaTorSDK.mActivity, yz, vip,tips);
				RaldaTorSDK.updateDialog(RaldaTorSDK.mActivity, version, force, edition, download);
				return new LoginInfo(nick, token, uid, download, edition, version, force, auth, vip, yz, tips, jsonInfo);
			}else{
				String message = json.optString("message");
				ToastView.toastInfo(context, message);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastView.toastInfo(context, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_login_fail_hint")));
		}
		return null;
	}

	/**
	 * The result has three parameters: game in clear, sign (MD5 of the Base64 of all map values)
	 * and data (the encrypted JSON of the map).
	 */
	public static HttpParams getHttpParams(String action, Context context, Map<String, String> data) {
		HttpParams params = new HttpParams();
		params.put("game", RaldaTorSDK.mGame);

		// rand (0 to 9) chooses the map's key order and is itself put in the map and signed. For
		// example, keys "aps" and "time" iterate as aps, time when rand is 4, and as time, aps
		// when rand is 7.
		final int rand = (new Random()).nextInt(10);
		Map<String, String> map = new TreeMap<>(new Comparator<String>() {
			@Override public int compare(String a, String b) {
				return (rand % 2 == 0) ? a.compareTo(b) : b.compareTo(a);
			}
		});                        

		map.put("rand", String.valueOf(rand));



		String android_id = Util.getUUID(context);
		map.put("aps", "Google");
		map.put("device", android_id);
		map.put("isPhone", "1");
		map.put("imei", Util.getUUID(context));
		map.put("phoneModel", TextUtils.isEmpty(Build.BRAND) ? "" : Build.BRAND);
		map.put("model", TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL);
		map.put("androidVersion", TextUtils.isEmpty(Build.VERSION.RELEASE) ? "" : Build.VERSION.RELEASE);
		map.put("sdkVersion", RaldaTorSDK.getContext().getString(
				Util.getStringIdByName("raldator_sdk_version")));

		map.put("key", RaldaTorSDK.mKey);
		map.put("game", RaldaTorSDK.mGame);
		map.put("action", action);
		map.put("encrypt", "1");
		// Caller entries overwrite any default with the same key, such as device or model. "time"
		// is put afterwards, so a caller-supplied time is always replaced.
		if(data != null){
		map.putAll(data);
		}
		// Unix time in seconds.
		long timeClock = System.currentTimeMillis()/1000;
		map.put("time", String.valueOf(timeClock));

		// The signature input is the values alone, joined in the map's order with no keys or
		// separators. For example, the values "Google" and "1" become "Google1". Reordering or
		// renaming keys changes the sign.
		Iterator<String> ite = map.keySet().iterator();
		StringBuilder result = new StringBuilder();
		while (ite.hasNext()) {
			String key = ite.next();
			String val = map.get(key);
			result.append(val);
		}
		String retVal = result.toString();

		// Base64.DEFAULT wraps lines, so newlines are stripped before hashing.
		String retStr = Base64.encodeToString(retVal.getBytes(), Base64.DEFAULT).replace("\n", "");
		params.put("sign", MD5Util.MD5(retStr));
		// These three are removed only after signing. They are covered by the sign but left out of
		// data; action goes as the path argument and game as its own parameter.
		map.remove("action");
		map.remove("key");
		map.remove("game");
		String dataStr = new Gson().toJson(map);
		// Gson writes the TreeMap in its current iteration order. The encrypt arguments are the
		// MD5 of the key and the 16 characters at indices 8 to 23 of the MD5 of game.
		String ret = ApiCrypter.encrypt(dataStr, MD5Util.MD5(RaldaTorSDK.mKey), MD5Util.MD5(RaldaTorSDK.mGame).substring(8, 24));
		params.put("data", ret);
		Log.d("data", ret);
		return params;

	}

	//googlepost使用特殊处理
	public static HttpParams getGoogleHttpParams(String action, Context context, Map<String, String> data) {
		// Builds and signs the map exactly as getHttpParams does. The only difference is that data
		// is sent as unencrypted JSON.
		HttpParams params = new HttpParams();
		params.put("game", RaldaTorSDK.mGame);

		final int rand = (new Random()).nextInt(10);
		Map<String, String> map = new TreeMap<>(new Comparator<String>() {
			@Override public int compare(String a, String b) {
				return (rand % 2 == 0) ? a.compareTo(b) : b.compareTo(a);
			}
		});

		map.put("rand", String.valueOf(rand));



		String android_id = Util.getUUID(context);
		map.put("aps", "Google");
		map.put("device", android_id);
		map.put("isPhone", "1");
		map.put("imei", Util.getUUID(context));
		map.put("phoneModel", TextUtils.isEmpty(Build.BRAND) ? "" : Build.BRAND);
		map.put("model", TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL);
		map.put("androidVersion", TextUtils.isEmpty(Build.VERSION.RELEASE) ? "" : Build.VERSION.RELEASE);
		map.put("sdkVersion", RaldaTorSDK.getContext().getString(
				Util.getStringIdByName("raldator_sdk_version")));

		map.put("key", RaldaTorSDK.mKey);
		map.put("game", RaldaTorSDK.mGame);
		map.put("action", action);
		map.put("encrypt", "1");
		if(data != null){
			map.putAll(data);
		}
		long timeClock = System.currentTimeMillis()/1000;
		map.put("time", String.valueOf(timeClock));

		Iterator<String> ite = map.keySet().iterator();
		StringBuilder result = new StringBuilder();
		while (ite.hasNext()) {
			String key = ite.next();
			String val = map.get(key);
			result.append(val);
		}
		String retVal = result.toString();

		String retStr = Base64.encodeToString(retVal.getBytes(), Base64.DEFAULT).replace("\n", "");
		params.put("sign", MD5Util.MD5(retStr));
		map.remove("action");
		map.remove("key");
		map.remove("game");
		JSONObject json = new JSONObject(map);
		params.put("data", json.toString());
		return params;

	}
}
