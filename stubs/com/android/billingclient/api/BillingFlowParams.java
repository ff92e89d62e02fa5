/*
 * Stand-in for Google Play Billing's com.android.billingclient.api.BillingFlowParams: the product
 * a BillingClient.launchBillingFlow call buys.
 */
package com.android.billingclient.api;

public class BillingFlowParams {

    private SkuDetails skuDetails;

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /**
         * No check that SkuDetails was set; the real builder throws.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
