/*
 * Runs Google Play Billing purchases for the app: build connects the shared BillingClient, checks
 * owned in-app purchases and queries the products named by setSkus; purchaseInApp fetches one
 * product and opens the billing flow. Finished purchases arrive in MyPurchasesUpdatedListener,
 * which consumes in-app products and acknowledges subscriptions once the owning listener says they
 * are handled. Listeners are keyed by activity class name, and currentTag, set by build and
 * purchaseInApp, picks the owner of purchase updates, which carry no caller of their own. Failures
 * reach every listener through onFail with a response code, or through onError when the client is
 * not connected.
 */
package com.raldator.sdk.googlebilling;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play 内购 over one BillingClient, one instance for the app. setSkus names the products
 * before build; each activity adds its listener, and every event goes to all listeners, with
 * isSelf true for the listener of the activity that started the step. Where listeners answer
 * (onRecheck, onPurchaseSuccess), the answer of that activity's listener counts.
 */
public class GoogleBillingUtil {

    /**
     * Static, so they hold across activities; setSkus must run before build for the product query
     * to include them.
     */
    private static String[] inAppSKUS = new String[]{};
    private static String[] subsSKUS = new String[]{};
    /**
     * Only applies to subscription purchases; in-app products are consumed instead.
     */
    private static boolean isAutoAcknowledgePurchase = true;

    private static final GoogleBillingUtil mGoogleBillingUtil = new GoogleBillingUtil();
    /**
     * Static and built from the application context, so it outlives any one activity;
     * endConnection clears it.
     */
    private static BillingClient mBillingClient;

    /**
     * Keyed by activity class name: two live instances of one activity class share one entry, the
     * later listener replacing the earlier. HashMap order, so listeners hear events in no set
     * order.
     */
    private final Map<String, OnGoogleBillingListener> onGoogleBillingListenerMap = new HashMap<>();
    // The BillingClient hands the purchases of a billing flow to this listener
    private final PurchasesUpdatedListener purchasesUpdatedListener = new MyPurchasesUpdatedListener();
    // The activity that built or bought last: purchase updates belong to it
    private String currentTag;

    public enum GoogleBillingListenerTag {
        /**
         * The step that failed, passed to onFail and onError.
         */
        SETUP, QUERY, PURCHASE, CONSUME, ACKNOWLEDGE
    }

    private GoogleBillingUtil() {
    }

    /**
     * 设置商品ID (in-app and subscription); null stands for none.
     */
    public static void setSkus(String[] inAppSKUS, String[] subsSKUS) {
        // null becomes an empty array so later Arrays.asList and length checks need no null test.
        GoogleBillingUtil.inAppSKUS = inAppSKUS == null ? new String[]{} : inAppSKUS;
        GoogleBillingUtil.subsSKUS = subsSKUS == null ? new String[]{} : subsSKUS;
    }

    /**
     * true: a handled subscription purchase is acknowledged at once.
     */
    public static void setIsAutoAcknowledgePurchase(boolean isAutoAcknowledgePurchase) {
        GoogleBillingUtil.isAutoAcknowledgePurchase = isAutoAcknowledgePurchase;
    }

    public static GoogleBillingUtil getInstance() {
        return mGoogleBillingUtil;
    }

    public GoogleBillingUtil addOnGoogleBillingListener(Activity activity, OnGoogleBillingListener listener) {
        // Replaces any listener already stored for the same activity class.
        onGoogleBillingListenerMap.put(getTag(activity), listener);
        return this;
    }

    /**
     * Connects to Google Play; once connected (or when already connected) the owned purchases are
     * checked and the in-app products queried.
     */
    public GoogleBillingUtil build(Activity activity) {
        final String tag = getTag(activity);
        // Makes this activity the owner of later purchase updates too.
        currentTag = tag;
        // Created once with the updates listener; later builds reuse it.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(purchasesUpdatedListener)
                    .build();
        }
        // Already connected: the inventory is checked again, but onSetupSuccess is not sent a
        // second time.
        if (mBillingClient.isReady()) {
            queryInventory(tag);
            return this;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Connection failed: every listener gets onFail with SETUP and the response code,
                // and no query runs.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    fail(GoogleBillingListenerTag.SETUP, billingResult.getResponseCode(), tag);
                    return;
                }
                for (Map.Entry<String, OnGoogleBillingListener> entry : listeners()) {
                    entry.getValue().onSetupSuccess(entry.getKey().equals(tag));
                }
                // Runs on the billing callback once setup succeeds.
                queryInventory(tag);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing reconnects here; the client stays non-null but not ready, so the next
                // build calls startConnection again and other calls report onError.
                for (Map.Entry<String, OnGoogleBillingListener> entry : listeners()) {
                    entry.getValue().onBillingServiceDisconnected();
                }
            }
        });
        return this;
    }

    /**
     * Owned in-app purchases not yet consumed go to onRecheck (true: consume), then the in-app
     * products set by setSkus are queried (onQuerySuccess).
     */
    private void queryInventory(final String tag) {
        // Not connected: onError with QUERY, and neither owned purchases nor products are queried.
        if (!isReady()) {
            error(GoogleBillingListenerTag.QUERY, tag);
            return;
        }
        // Synchronous query of owned in-app purchases.
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesResult.getPurchasesList() != null) {
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                // Pending purchases are skipped; only PURCHASED ones can be consumed.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                boolean consume = false;
                for (Map.Entry<String, OnGoogleBillingListener> entry : listeners()) {
                    boolean isSelf = entry.getKey().equals(tag);
                    // Every listener sees the purchase, but only the building activity's answer is
                    // kept.
                    boolean answer = entry.getValue().onRecheck(BillingClient.SkuType.INAPP, purchase, isSelf);
                    if (isSelf) {
                        consume = answer;
                    }
                }
                // When the building activity has no listener, consume stays false and the purchase
                // is left owned.
                if (consume) {
                    consumeAsync(purchase.getPurchaseToken(), tag);
                }
            }
        } else {
            // A failed purchases query is reported, but the product query below still runs.
            fail(GoogleBillingListenerTag.QUERY, purchasesResult.getResponseCode(), tag);
        }

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(inAppSKUS))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        // Answers arrive later on the billing callback; a failure reports QUERY with the response
        // code.
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                    fail(GoogleBillingListenerTag.QUERY, billingResult.getResponseCode(), tag);
                    return;
                }
                for (Map.Entry<String, OnGoogleBillingListener> entry : listeners()) {
                    entry.getValue().onQuerySuccess(BillingClient.SkuType.INAPP, list, entry.getKey().equals(tag));
                }
            }
        });
    }

    /**
     * 购买内购商品: the product's details are fetched, then Google Play's billing flow opens. Its
     * purchases come back through the BillingClient's PurchasesUpdatedListener.
     */
    public void purchaseInApp(final Activity activity, String skuId) {
        final String tag = getTag(activity);
        // Lets MyPurchasesUpdatedListener treat this activity as the buyer.
        currentTag = tag;
        if (!isReady()) {
            error(GoogleBillingListenerTag.PURCHASE, tag);
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(skuId))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK || list == null) {
                    fail(GoogleBillingListenerTag.PURCHASE, responseCode, tag);
                } else if (list.isEmpty()) {
                    fail(GoogleBillingListenerTag.PURCHASE, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, tag);
                } else if (!isReady()) {
                    error(GoogleBillingListenerTag.PURCHASE, tag);
                } else {
                    // Only one product was asked for, so the first entry is it.
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build();
                    BillingResult result = mBillingClient.launchBillingFlow(activity, flowParams);
                    // OK only means the flow opened; the purchase result comes to
                    // MyPurchasesUpdatedListener, while any other code, such as for an item
                    // already owned, is reported here.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        fail(GoogleBillingListenerTag.PURCHASE, result.getResponseCode(), tag);
                    }
                }
            }
        });
    }

    /**
     * The in-app product set at position by setSkus; null when there is none.
     */
    public String getInAppSkuByPosition(int position) {
        // With three products, positions 0 to 2 give a product, and 3 or -1 give null.
        if (position >= 0 && position < inAppSKUS.length) {
            return inAppSKUS[position];
        }
        return null;
    }

    /**
     * 有效订阅数; -1 when the query fails or the client is not connected.
     */
    public int getPurchasesSizeSubs(Activity activity) {
        if (!isReady()) {
            return -1;
        }
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesResult.getPurchasesList() != null) {
            // Counts every subscription purchase the query returns, whatever its state.
            return purchasesResult.getPurchasesList().size();
        }
        return -1;
    }

    private void consumeAsync(String purchaseToken, final String tag) {
        if (!isReady()) {
            error(GoogleBillingListenerTag.CONSUME, tag);
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // On success every listener gets onConsumeSuccess with the token, and the product can then
        // be bought again.
        mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    fail(GoogleBillingListenerTag.CONSUME, billingResult.getResponseCode(), tag);
                    return;
                }
                for (Map.Entry<String, OnGoogleBillingListener> entry : listeners()) {
                    entry.getValue().onConsumeSuccess(purchaseToken, entry.getKey().equals(tag));
                }
            }
        });
    }

    private void acknowledgePurchase(String purchaseToken, final String tag) {
        if (!isReady()) {
            error(GoogleBillingListenerTag.ACKNOWLEDGE, tag);
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // On success every listener gets onAcknowledgePurchaseSuccess; failures report ACKNOWLEDGE
        // with the code.
        mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    fail(GoogleBillingListenerTag.ACKNOWLEDGE, billingResult.getResponseCode(), tag);
                    return;
                }
                for (Map.Entry<String, OnGoogleBillingListener> entry : listeners()) {
                    entry.getValue().onAcknowledgePurchaseSuccess(entry.getKey().equals(tag));
                }
            }
        });
    }

    /**
     * Each purchase goes to onPurchaseSuccess; when the answer is true a PURCHASED in-app product
     * is consumed, and a subscription, with auto-acknowledge, acknowledged.
     */
    private class MyPurchasesUpdatedListener implements PurchasesUpdatedListener {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            // The owner is whichever activity last called build or purchaseInApp, read when the
            // update arrives.
            String tag = currentTag;
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                // Any non-OK code, a user cancel included, reaches onFail with PURCHASE and that
                // code.
                fail(GoogleBillingListenerTag.PURCHASE, billingResult.getResponseCode(), tag);
                return;
            }
            for (Purchase purchase : list) {
                boolean handled = false;
                for (Map.Entry<String, OnGoogleBillingListener> entry : listeners()) {
                    boolean isSelf = entry.getKey().equals(tag);
                    boolean answer = entry.getValue().onPurchaseSuccess(purchase, isSelf);
                    if (isSelf) {
                        // Only the owner's answer decides; without an owner listener the purchase
                        // is left alone.
                        handled = answer;
                    }
                }
                // Pending purchases are reported to onPurchaseSuccess but neither consumed nor
                // acknowledged.
                if (!handled || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                // A sku listed among the subscription products is acknowledged; any other sku,
                // even one named in neither array, is consumed.
                if (Arrays.asList(subsSKUS).contains(purchase.getSku())) {
                    // Already acknowledged purchases are not acknowledged twice.
                    if (isAutoAcknowledgePurchase && !purchase.isAcknowledged()) {
                        acknowledgePurchase(purchase.getPurchaseToken(), tag);
                    }
                } else {
                    consumeAsync(purchase.getPurchaseToken(), tag);
                }
            }
        }
    }

    /**
     * Removes the activity's listener; null removes every listener.
     */
    public void onDestroy(Activity activity) {
        // Also the way to drop the listeners of all activities at once.
        if (activity == null) {
            onGoogleBillingListenerMap.clear();
        } else {
            onGoogleBillingListenerMap.remove(getTag(activity));
        }
    }

    /**
     * 断开连接; the next build connects again.
     */
    public static void endConnection() {
        if (mBillingClient != null) {
            // The client is dropped, so the next build creates a new one and connects it.
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    private static boolean isReady() {
        return mBillingClient != null && mBillingClient.isReady();
    }

    private List<Map.Entry<String, OnGoogleBillingListener>> listeners() {
        // A copy, so a listener may add or remove listeners while an event is being sent.
        return new ArrayList<>(onGoogleBillingListenerMap.entrySet());
    }

    /**
     * fail carries a Google Play response code; error is used when the client is not connected and
     * there is none.
     */
    private void fail(GoogleBillingListenerTag billingTag, int responseCode, String tag) {
        for (Map.Entry<String, OnGoogleBillingListener> entry : listeners()) {
            entry.getValue().onFail(billingTag, responseCode, entry.getKey().equals(tag));
        }
    }

    private void error(GoogleBillingListenerTag billingTag, String tag) {
        for (Map.Entry<String, OnGoogleBillingListener> entry : listeners()) {
            entry.getValue().onError(billingTag, entry.getKey().equals(tag));
        }
    }

    private static String getTag(Activity activity) {
        // The class name, not the instance, so a recreated activity finds its stored listener
        // again.
        return activity.getClass().getName();
    }
}
