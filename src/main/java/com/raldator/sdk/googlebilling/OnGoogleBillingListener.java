package com.raldator.sdk.googlebilling;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Events of GoogleBillingUtil. isSelf is true for the listener of the activity that started the
 * step the event belongs to.
 */
public abstract class OnGoogleBillingListener {

    /** 内购服务连接成功 */
    public void onSetupSuccess(boolean isSelf) {
    }

    /** 查询商品信息成功 */
    public abstract void onQuerySuccess(String skuType, List<SkuDetails> list, boolean isSelf);

    /** 购买结果; true: the purchase is handled, consume (or acknowledge) it */
    public abstract boolean onPurchaseSuccess(Purchase purchase, boolean isSelf);

    /** 消耗商品成功 */
    public abstract void onConsumeSuccess(String purchaseToken, boolean isSelf);

    /** 确认购买成功 */
    public abstract void onAcknowledgePurchaseSuccess(boolean isSelf);

    /** 服务断开 */
    public void onBillingServiceDisconnected() {
    }

    /** Google Play answered a step with an error code. */
    public abstract void onFail(GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, boolean isSelf);

    /** A step could not run (the billing client is not connected). */
    public abstract void onError(GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isSelf);

    /** 检测到未消耗的已购商品; true: consume it */
    public abstract boolean onRecheck(String skuType, Purchase purchase, boolean isSelf);
}
