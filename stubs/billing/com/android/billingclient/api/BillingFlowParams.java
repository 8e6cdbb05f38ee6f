// Stand-in for Google Play Billing 2.x (com.android.billingclient:billing): what a purchase flow buys, for whom.
package com.android.billingclient.api;

public class BillingFlowParams {

    private String mAccountId;
    private SkuDetails mSkuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Both getters are package-private in this stub, unlike the library, where they are public.
     */
    String getAccountId() {
        return mAccountId;
    }

    SkuDetails getSkuDetails() {
        return mSkuDetails;
    }

    public static class Builder {

        private final BillingFlowParams mParams = new BillingFlowParams();

        public Builder setAccountId(String accountId) {
            mParams.mAccountId = accountId;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mParams.mSkuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return mParams;
        }
    }
}
