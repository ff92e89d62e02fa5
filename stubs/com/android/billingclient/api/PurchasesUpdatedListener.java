/*
 * Stand-in for Google Play Billing's com.android.billingclient.api.PurchasesUpdatedListener: the
 * BillingClient hands it the purchases a billing flow made. The stand-in store completes no
 * purchase, so nothing here ever calls it with one.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
