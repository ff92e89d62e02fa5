/*
 * Stand-in for Google Play Billing's com.android.billingclient.api.ConsumeParams: the purchase a
 * BillingClient.consumeAsync call consumes.
 */
package com.android.billingclient.api;

public class ConsumeParams {

    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * No check that a token was set; the real builder throws.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
