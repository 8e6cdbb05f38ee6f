// Stand-in for Google Play Billing 2.x (com.android.billingclient:billing): which purchase to consume.
// The stand-in store keeps no developer payload.
package com.android.billingclient.api;

public class ConsumeParams {

    private String mPurchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static class Builder {

        private final ConsumeParams mParams = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            return this;
        }

        public ConsumeParams build() {
            return mParams;
        }
    }
}
