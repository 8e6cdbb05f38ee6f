// Stand-in for Google Play Billing 2.x (com.android.billingclient:billing): consume callback.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
