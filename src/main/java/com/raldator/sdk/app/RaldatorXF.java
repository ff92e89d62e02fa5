/*
 * Static controller for a floating button and the user-center page it leads to. onCreate builds
 * one FloatingLayer on its first call and ignores later calls until onDestroy clears mContext;
 * tapping the button opens GiftBagActivity for a result. FloatClick posts the user's uid, token
 * and a type to "/website". On code 200, it opens RaldatorWebViewActivity in the gift layout as
 * the user center (flag 4) with the returned url. setFloat dereferences floatingLayer, so onCreate
 * must have run first.
 */
package com.raldator.sdk.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.FloatingLayer;
import com.raldator.sdk.app.util.NoticeFloatingLayer;
import com.raldator.sdk.app.util.ToastView;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.app.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 浮标用户中心操作类
 */
public class RaldatorXF {

    /**
     * Doubles as the "already created" marker checked by onCreate and reset by onDestroy.
     */
    private static Context mContext;
    private static FloatingLayer floatingLayer;

    /**
     * Request code for both launches below; RaldatorWebViewActivity sends
     * RESULT_CODE_SWITCH_ACCOUNT back when the user switches account.
     */
    public static int REQUEST_CODE_SWITCH_ACCOUNT = 500;
    public static int RESULT_CODE_SWITCH_ACCOUNT = 600;

    public static void onCreate(final Activity activity, int yz, int vip) {
        if (mContext == null) {
            mContext = activity.getApplicationContext();
            floatingLayer = new FloatingLayer(mContext, yz, vip);
            floatingLayer.show(activity);
            floatingLayer.setListener(new FloatingLayer.FloatingLayerListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onClose() {

                }

                @Override
                public void onClick() {
                    // The activity captured at creation is the one that receives the result.
                    if (mContext != null && activity != null) {
                        floatingLayer.setXFIcon(false);
                        activity.startActivityForResult(new Intent(mContext, GiftBagActivity.class),
                                REQUEST_CODE_SWITCH_ACCOUNT);
                    }
                }

            });

        }

    }

    //浮标用户中心点击
    public static void FloatClick(String type) {
        // Credentials come from the config of RaldaTorSDK.mActivity, which must be set before this
        // runs.
        ConfigUtil mConfig = ConfigUtil.ins(RaldaTorSDK.mActivity);
        Map<String, String> params = new HashMap<>();
        params.put("uid", UserInfo.getUserid(mConfig));
        params.put("token", UserInfo.getToken(mConfig));
        params.put("type", type);
        INetListener mINetListener = new INetListener() {
            @Override
            public void Success(int what, String result) {

                try {
                    // Expects {"code":200,"data":{"url":...}}. A 200 without data, or a non-200
                    // without "message", throws and ends in the generic request-failure toast.
                    JSONObject objRS = new JSONObject(result);
                    JSONObject data = objRS.optJSONObject("data");
                    if (objRS.optInt("code") == 200) {
                        Intent intent = new Intent(mContext, RaldatorWebViewActivity.class);
                        intent.putExtra("isGift", true);
                        intent.putExtra("flag", 4);
                        intent.putExtra("url", data.optString("url"));
                        RaldaTorSDK.mActivity.startActivityForResult(intent, REQUEST_CODE_SWITCH_ACCOUNT);
                    } else {//显示错误提醒
                        String msg = objRS.getString("message");
                        ToastView.toastInfo(mContext, msg);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ToastView.toastInfo(RaldaTorSDK.mActivity, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_request_fail")));
                }
            }

            @Override
            public void Error(int what) {
                ToastView.toastInfo(RaldaTorSDK.mActivity, RaldaTorSDK.getContext().getString(Util.getStringIdByName("str_network_intgerruption_and_check__hint")));
            }
        };
        LoginAPI loginAPI = new LoginAPI();
        loginAPI.post("/website", params, true, mINetListener, 0, RaldaTorSDK.mActivity);
    }

    public static void setFloat(int vip, int yz) {
        floatingLayer.setXFIcon(vip, yz);
    }

    /**
     * Only resets mContext when a layer exists; the old floatingLayer object is kept until a later
     * onCreate replaces it.
     */
    public static void onDestroy() {
        if (floatingLayer != null) {
            floatingLayer.close();
            mContext = null;
        }
    }

    /**
     * Uses the plain hint only when both vip and yz are 0 and the VIP-styled hint otherwise; the
     * NoticeFloatingLayer is built for its side effect and not kept.
     */
    public static void hintUserInfo(Activity activity, int yz, int vip, String tips) {
        if (vip == 0 && yz == 0) {
            ToastView.toastHint(activity, tips);
        } else {
            ToastView.toastHintVip(activity, tips);
        }
        new NoticeFloatingLayer(activity);
    }
}
