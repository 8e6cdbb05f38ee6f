// Stand-in for Google Play Billing 2.x (com.android.billingclient:billing): the store's side, holding the
// products and the player's purchases. Every public method here is for tests only: a purchase flow ends
// unpaid, as when the player backs out, unless a test said the next purchase is paid or pending.
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class PlayStore {

    private static final Map<String, SkuDetails> sProducts = new LinkedHashMap<>();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();
    private static Integer sNextState;
    private static Purchase sLastConsumed;

    private PlayStore() {
    }

    /** Tests only: lists a product. */
    public static synchronized void addProduct(String sku, String title, String description, String price,
                                               long priceAmountMicros, String currencyCode) {
        sProducts.put(sku, new SkuDetails(sku, title, description, price, priceAmountMicros, currencyCode));
    }

    /** Tests only: the next purchase flow ends paid, or pending when pending is true. */
    public static synchronized void payNext(boolean pending) {
        sNextState = pending ? 2 : 0;
    }

    /** Tests only: pending payments go through. */
    public static synchronized void completePending() {
        for (Purchase purchase : new ArrayList<>(sOwned.values())) {
            sOwned.put(purchase.getPurchaseToken(), withState(purchase.getOriginalJson(), 0));
        }
    }

    /** Tests only: the last consumption is lost, so that purchase is owned again. */
    public static synchronized void restoreLastConsumed() {
        sOwned.put(sLastConsumed.getPurchaseToken(), sLastConsumed);
    }

    static synchronized List<SkuDetails> products(List<String> skus) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : skus) {
            if (sProducts.containsKey(sku)) {
                list.add(sProducts.get(sku));
            }
        }
        return list;
    }

    static synchronized boolean owns(String sku) {
        for (Purchase purchase : sOwned.values()) {
            if (purchase.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    static synchronized List<Purchase> owned() {
        return new ArrayList<>(sOwned.values());
    }

    /** The purchase a flow ends with, or null when the player backs out. */
    static synchronized Purchase buy(String packageName, String sku, String accountId) {
        if (sNextState == null) {
            return null;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        // Google Play order IDs look like GPA.1234-5678-9012-34567; this one is GPA. followed by a
        // single plain number.
        data.put("orderId", "GPA." + Math.abs(new Random().nextLong()));
        data.put("packageName", packageName);
        data.put("productId", sku);
        data.put("purchaseTime", System.currentTimeMillis());
        data.put("purchaseToken", UUID.randomUUID().toString());
        data.put("obfuscatedAccountId", accountId);
        Purchase purchase = withState(new JSONObject(data).toString(), sNextState);
        sNextState = null;
        sOwned.put(purchase.getPurchaseToken(), purchase);
        return purchase;
    }

    /** Consumes a paid purchase; false when the token is not owned or not paid yet. */
    static synchronized boolean consume(String purchaseToken) {
        Purchase purchase = sOwned.get(purchaseToken);
        if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return false;
        }
        sLastConsumed = sOwned.remove(purchaseToken);
        return true;
    }

    // The stand-in holds no signing key: the signature is a digest of the data.
    private static Purchase withState(String json, int state) {
        try {
            String data = new JSONObject(json).put("purchaseState", state).toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
            return new Purchase(data, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
