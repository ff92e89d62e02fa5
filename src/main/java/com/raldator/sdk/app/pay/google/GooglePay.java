/*
 * Runs a Google Play in-app purchase for an order made by the SDK's server and reports the
 * finished purchase back to that server. googlePay posts the order request, and initGooglePay
 * registers the SKUs and connects GoogleBillingUtil with mOnMyGoogleBillingListener. Once SKU
 * details arrive, the first in-app SKU is bought. A completed purchase is then posted, with
 * mOrderid and the purchase data, to the notifyUrl callback, and the reply goes to the listener
 * given to the constructor. mOrderid and notifyUrl must be set through their setters before a
 * purchase completes. release detaches the listener and ends the billing connection.
 */
package com.raldator.sdk.app.pay.google;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.raldator.sdk.app.Iinterface.INetListener;
import com.raldator.sdk.app.PayActivity;
import com.raldator.sdk.app.RaldaTorSDK;
import com.raldator.sdk.app.api.LoginAPI;
import com.raldator.sdk.app.util.ChannelUtil;
import com.raldator.sdk.app.util.ConfigUtil;
import com.raldator.sdk.app.util.UserInfo;
import com.raldator.sdk.googlebilling.GoogleBillingUtil;
import com.raldator.sdk.googlebilling.OnGoogleBillingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GooglePay {

    private final String TAG ="GooglePay";
    private GoogleBillingUtil googleBillingUtil;
    private Activity mActivity;
    /**
     * The api and listener held in these fields serve only the purchase report in
     * onPurchaseSuccess; googlePay and checkPayResult use the instances passed to them.
     */
    private LoginAPI api ;
    private ConfigUtil cfg;
    private INetListener listener;
    /**
     * mOrderid is the server order number sent as orderno; notifyUrl is the base that the purchase
     * report path is appended to.
     */
    private String mOrderid,notifyUrl;

    public GooglePay(final Activity  activity, LoginAPI api, ConfigUtil cfg, INetListener listener) {
        mActivity = activity;
        this.api=api;
        this.cfg=cfg;
        this.listener=listener;
    }

    public  String getmOrderid() {
        return mOrderid;
    }

    public  void setmOrderid(String mOrderid) {
        this.mOrderid = mOrderid;
    }
    public  void setNotifyUrl(String notifyUrl) {
        this.notifyUrl=notifyUrl;
    }

    /**
     * 商户服务端发起创建订单接口
     */
    public void googlePay(LoginAPI api, Map<String, String> map, INetListener listener) {
        // PAY_REQUEST_CODE marks the order-creation reply; CHECK_ORDER_STU is shared by the result
        // query and the purchase callback.
        api.post("/pay", map, false, listener, PayActivity.PAY_REQUEST_CODE, mActivity);
    }


    /**
     * setSkus and the acknowledge flag are set before getInstance and build, so the SKU list is in
     * place when the billing connection is built. Only in-app SKUs are given; the subscription
     * list is null.
     */
    public void initGooglePay(String[] arrGoogle) {
        GoogleBillingUtil.setSkus(arrGoogle, null);//设置商品ID，必须要事先
        GoogleBillingUtil.setIsAutoAcknowledgePurchase(true);//内购商品，消耗了以后是否需要确认完成，一般都是的
        googleBillingUtil = GoogleBillingUtil.getInstance()
                .addOnGoogleBillingListener(mActivity, mOnMyGoogleBillingListener)
                .build(mActivity);
    }


    /**
     * 查询结果接口
     */
    public void checkPayResult(LoginAPI api, Map<String, String> map, final INetListener listener) {
        api.post("/pay/order", map, false, listener, PayActivity.CHECK_ORDER_STU, mActivity);
    }


    /**
     * Only logs the count: -1 is treated as a failed query, 0 as no active subscription, and any
     * other value as the number of active subscriptions.
     */
    private void checkSubs() {
        int size = googleBillingUtil.getPurchasesSizeSubs(mActivity);
        switch (size) {
            case 0:
                Log.d(TAG,"有效订阅数:0(无有效订阅)");

                break;
            case -1:
                Log.d(TAG,"有效订阅数:-1(查询失败)");

                break;
            default:
                Log.d(TAG,"有效订阅数:" + size + "(具备有效订阅)");
        }
    }


    private OnGoogleBillingListener mOnMyGoogleBillingListener = new OnGoogleBillingListener() {
        @Override
        public void onSetupSuccess(boolean isSelf) {
            super.onSetupSuccess(isSelf);
            Log.d(TAG,"内购服务初始化完成");
            // Runs after setup succeeds, so the util has a connection to query.
            checkSubs();

        }
        // Acts only when isSelf is true. An empty result shows a toast and no purchase starts.
        @Override
        public void onQuerySuccess(String skuType, List<SkuDetails> skuDetails, boolean isSelf) {
            if (!isSelf)
            {
                return;
            }
            // The summary text is only logged; it has no effect on the purchase.
            StringBuffer sb = new StringBuffer();
            sb.append("查询商品信息成功,数量=" + skuDetails.size()+"\n");
            Log.d(TAG,sb.toString());
            if (skuDetails.size()<=0)
            {
                Toast.makeText(RaldaTorSDK.getContext(), "商品金额过大，无法支付", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the SKU at position 0 is bought; when several SKUs are returned, the rest are
            // only listed in the log text built here.
            for (int i = 0; i < skuDetails.size(); i++) {
                sb.append(String.format(Locale.getDefault(), "%s , %s", skuDetails.get(i).getSku(), skuDetails.get(i).getPrice()));
                if (i != skuDetails.size() - 1) {
                    sb.append("\n");
                }
            }
            //准备支付
            googleBillingUtil.purchaseInApp(mActivity, googleBillingUtil.getInAppSkuByPosition(0));
            Log.d(TAG,sb.toString());
        }
        @Override
        public boolean onPurchaseSuccess(Purchase purchase, boolean isSelf) {
            StringBuffer sb = new StringBuffer();
            // Any state other than PURCHASED, such as pending, is only logged, and the method
            // still returns true.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                sb.append("购买成功:");
                // Without both the server order number and a Play order id the report cannot pair
                // them, so the method returns false before posting anything.
                if (mOrderid == null || purchase.getOrderId() == null) {
                    return false;
                }
                // allData packs every purchase field, including the token, the original JSON and
                // the signature, as comma-joined key=value text, so the server receives the full
                // receipt in one field.
                String allData = "OrderId=" + purchase.getOrderId() + ",PackageName=" + purchase.getPackageName()
                        + ",Sku=" + purchase.getSku() + ",PurchaseTime=" + purchase.getPurchaseTime()
                        + ",PurchaseToken=" + purchase.getPurchaseToken() + ",DeveloperPayload="
                        + purchase.getDeveloperPayload() + ",OriginalJson=" + purchase.getOriginalJson()
                        + ",PurchaseState=" + purchase.getPurchaseState() + ",Signature=" + purchase.getSignature();
                Map<String, String> map = new HashMap<>();
                // uid and token come from the stored login in cfg and go to the callback endpoint
                // next to the order numbers.
                map.put("uid", UserInfo.getUserid(cfg));
                map.put("token", UserInfo.getToken(cfg));
                map.put("orderno", mOrderid);
                map.put("trade_no", purchase.getOrderId());
                map.put("allData", allData);
                // 拼接allData 请求服务器
                if ("1.0.0".equals(ChannelUtil.getVersionName())
                        || "1.0.1".equals(ChannelUtil.getVersionName())
                        || "1.0.2".equals(ChannelUtil.getVersionName())
                        || "1.0.3".equals(ChannelUtil.getVersionName())) {
                    // Version names 1.0.0 to 1.0.3 use api.post to "/callback/…"; every other
                    // version uses googlePost to "/callbacks/…". notifyUrl comes from setNotifyUrl;
                    // if it was never set, the string starts with "null".
                    api.post(notifyUrl + "/callback/gopay/type/orders.html", map, false, listener, PayActivity.CHECK_ORDER_STU, mActivity,true);
                } else {
                    api.googlePost(
                            notifyUrl + "/callbacks/gopay/type/orders.html",
                            map, false,
                            listener,
                            PayActivity.CHECK_ORDER_STU, mActivity,true);
                }
            }
            else {
                sb.append("暂未支付:");
            }
            sb.append(String.format(Locale.getDefault(), "%s \n",purchase.getSku()));
            Log.d(TAG,sb.toString());
            return true;
        }
        @Override
        public void onConsumeSuccess(String purchaseToken, boolean isSelf) {
            Log.d(TAG,"消耗商品成功:$purchaseToken");
        }
        @Override
        public void onAcknowledgePurchaseSuccess(boolean isSelf) {
            Log.d(TAG,"确认购买商品成功");
        }

        @Override
        public void onBillingServiceDisconnected() {
            super.onBillingServiceDisconnected();
        }

        @Override
        public void onFail(GoogleBillingUtil.GoogleBillingListenerTag tag, int resultCode, boolean isSelf) {
            Log.d(TAG,"操作失败:tag=${" + tag.name()+"responseCode="+resultCode);
        }

        @Override
        public void onError(GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isSelf) {
            Log.d(TAG,"发生错误:tag=" + tag.name());
        }

        @Override
        public boolean onRecheck(String skuType, Purchase purchase, boolean isSelf) {
            Log.d(TAG,"检测到未处理的订单($skuType):${purchase.sku}()");
            return true;
        }
    };
    /**
     * mActivity is cleared first, so after release any later googlePay or purchase call would pass
     * a null activity.
     */
    public void release()
    {
        mActivity=null;
        if (googleBillingUtil != null)
        {
            //移除监听
            googleBillingUtil.onDestroy(null);
            GoogleBillingUtil.endConnection();
        }
    }
}
