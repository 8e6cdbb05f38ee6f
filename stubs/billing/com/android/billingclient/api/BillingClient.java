// Stand-in for Google Play Billing 2.x (com.android.billingclient:billing): the client, dealing with the
// PlayStore stand-in and answering on the main looper. The store sells only in-app products.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * Always reports OK on the next main-looper turn and never calls onBillingServiceDisconnected,
     * unlike the library, which binds to the Play service and can fail or disconnect.
     */
    public void startConnection(BillingClientStateListener listener) {
        mHandler.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "connected"));
        });
    }

    public void endConnection() {
        mReady = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> list = PlayStore.products(params.getSkusList());
        mHandler.post(() -> listener.onSkuDetailsResponse(
                new BillingResult(BillingResponseCode.OK, list.size() + " products"), list));
    }

    /**
     * Ignores the activity and settles the purchase at once, returning the final code; the library
     * returns OK once its flow starts and reports a cancel only to the listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        boolean owned = PlayStore.owns(sku);
        Purchase purchase = owned ? null : PlayStore.buy(mContext.getPackageName(), sku, params.getAccountId());
        BillingResult result = owned
                ? new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "item already owned")
                : purchase == null ? new BillingResult(BillingResponseCode.USER_CANCELED, "user canceled")
                : new BillingResult(BillingResponseCode.OK, "purchased");
        List<Purchase> purchases = purchase == null ? null : Collections.singletonList(purchase);
        mHandler.post(() -> mListener.onPurchasesUpdated(result, purchases));
        return result;
    }

    /**
     * skuType is ignored, and the result has no response code, unlike the library's
     * PurchasesResult.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(PlayStore.owned());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        BillingResult result = PlayStore.consume(token)
                ? new BillingResult(BillingResponseCode.OK, "consumed")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
        mHandler.post(() -> listener.onConsumeResponse(result, token));
    }

    public static class Builder {

        private final Context mContext;
        private PurchasesUpdatedListener mListener;
        private boolean mPendingPurchases;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder enablePendingPurchases() {
            mPendingPurchases = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            if (!mPendingPurchases) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(mContext, mListener);
        }
    }
}
