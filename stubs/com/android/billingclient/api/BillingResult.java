/*
 * Stand-in for Google Play Billing's com.android.billingclient.api.BillingResult: the response
 * code (BillingClient.BillingResponseCode) and debug message of one billing call.
 */
package com.android.billingclient.api;

public class BillingResult {

    private int responseCode;
    private String debugMessage = "";

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingResult billingResult = new BillingResult();

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            billingResult.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            billingResult.debugMessage = debugMessage;
            return this;
        }

        /**
         * Returns its own object, so later setters change built results; the real builder copies.
         */
        public BillingResult build() {
            return billingResult;
        }
    }
}
