/*
 * Stand-in for Google Play Billing's com.android.billingclient.api.AcknowledgePurchaseParams: the
 * purchase a BillingClient.acknowledgePurchase call acknowledges.
 */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * No check that a token was set; the real builder throws.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
