/*
 * Runs one Google Play in-app purchase from product lookup through consumption and server
 * verification, and can resume one left pending in shared preferences. Callers start with
 * setIabData for a new purchase or checkLast to resume, and both go through initData, which builds
 * the shared BillingClient and then either connects or queries product details at once. The SKU
 * listener either launches the billing flow or, when resuming, queries owned purchases. A matching
 * purchase is saved, consumed, then sent to the payment verify API, whose result reaches the
 * registered PurchaseCallback. All flow state lives in instance fields of the singleton, so a
 * second flow started before the first completes overwrites it.
 */
package com.fenranix.auth.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.util.Base64;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenranix.auth.LoadingDialog;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.event.LogEventManager;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.PurchaseCallback;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.model.callback.ProductInfo;
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.SharedPreferencesUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {

    /**
     * Created lazily by getInstance; every caller shares this one object and its flow fields.
     */
    private static BillingManager instance = null;
    /**
     * Static and shared; built once by initBillingClient and set back to null by finish, so the
     * next initData builds a fresh client.
     */
    private static BillingClient billingClient;
    private Activity mActivity;
    private IabModel mIabModel;
    private SkuDetails mSkuDetails;
    private Info mInfo;
    private Purchase mPurchase;
    private LoadingDialog loadingDialog;
    /**
     * True for flows started by checkLast. It makes the SKU listener call queryPurchase instead of
     * launching the billing flow, and it stops callVerifyApi from showing the loading dialog.
     */
    private Boolean isCheckLast = false;

    private BillingManager() {
    }

    public static BillingManager getInstance() {

        // The outer test skips the lock once the instance exists; the inner test stops two threads
        // that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferencesUtils mSharedPreferencesUtils;
    /**
     * Set by consumePurchase just before consuming, then merged into the purchase JSON by
     * setDeveloperPayload, so it holds the payload of the latest consumption.
     */
    private String developerPayload;
    private Logger mLogger = new Logger();
    private PurchaseCallback purchaseCallback;

    public void setPurchaseCallbackListener(PurchaseCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    /**
     * Success is reported only from the verify API success callback.
     */
    private void noticePurchaseCallback() {
        if (purchaseCallback != null) {
            purchaseCallback.onSuccess();
        }
    }

    /**
     * Every failure raised inside this class uses code "-1".
     */
    public void noticePurchaseCallback(String code, String message, Activity activity) {
        if (purchaseCallback != null) {
            purchaseCallback.onFail(new ErrorInfo(code, message, activity));
        }
    }

    public void setIabData(Activity activity, IabModel iabModel) {

        mLogger.showLog(2, "setIabData");

        // Reset so a previous checkLast cannot leave the SKU listener in query-only mode.
        isCheckLast = false;
        mSharedPreferencesUtils =
                new SharedPreferencesUtils(activity.getApplicationContext());
        initData(activity, iabModel);

    }

    public void checkLast(Activity activity) {

        mLogger.showLog(2, "checkLastPurchase");

        isCheckLast = true;
        mSharedPreferencesUtils =
                new SharedPreferencesUtils(activity.getApplicationContext());
        // The stored value is the IabModel JSON written by saveIabModel; clearIabModel writes an
        // empty string, which means nothing is pending.
        final String lastPurchase = mSharedPreferencesUtils.getPurchaseIabModel();
        if (lastPurchase.isEmpty()) {
            mLogger.showLog(2, "lastPurchase is Empty");
            return;
        }
        IabModel model = getModel(lastPurchase);
        initData(activity, model);

    }


    private void initData(Activity activity, IabModel iabModel) {
        initBillingClient(activity);
        this.mActivity = activity;
        this.mIabModel = iabModel;
        mLogger.showLog(2, "initData mIabModel= " + iabModel.toString());

        // A true result means a connection was started and the SKU query will run from
        // onBillingSetupFinished; false means the client is already ready, so it is queried now.
        if (!connectToPlayBillingService()) {
            querySkuDetails();
        }

    }

    /**
     * Dismisses any loading dialog and ends the connection; nulling the client makes the next
     * initData build a new one.
     */
    public void finish() {
        dismiss();
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }

    }

    private void initBillingClient(Activity activity) {
        // Only built while null, so the listener and application context stay fixed until finish.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .enablePendingPurchases()
                    .setListener(mPurchasesUpdatedListener)
                    .build();
            mLogger.showLog(2, "init BillingClient");
        }

    }

    private Boolean connectToPlayBillingService() {

        // startConnection is asynchronous; its outcome arrives in mBillingClientStateListener.
        if (!billingClient.isReady()) {
            billingClient.startConnection(mBillingClientStateListener);
            return true;
        }
        return false;
    }


    private void querySkuDetails() {
        //取得商品詳細資訊
        List<String> skuList = new ArrayList<>();
        // Only the model's own product ID is queried, as an in-app (non-subscription) item; the
        // answer goes to mSkuDetailsResponseListener.
        skuList.add(mIabModel.getProductId());
        SkuDetailsParams.Builder skuParams = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(skuParams.build(), mSkuDetailsResponseListener);
    }

    private void queryPurchase() {
        //取得已購
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        // A null list leaves the saved model alone; an empty list clears it, so checkLast will not
        // try to resume again.
        if (purchasesResult.getPurchasesList() != null) {
            if (purchasesResult.getPurchasesList().isEmpty()) {
                clearIabModel();
            } else {
                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                    handlePurchase(purchase);
                }
            }

        }
    }

    private boolean checkItem(Purchase item) {

        // Exact string match; purchases of any other product are ignored by handlePurchase.
        if (item.getSku().equals(mIabModel.getProductId())) {
            return true;
        } else {
            return false;
        }
    }

    private void handlePurchase(Purchase purchase) {

        if (checkItem(purchase)) {
            mPurchase = purchase;
            // Saved before consuming so that if the app stops before verification, checkLast can
            // find the product and resume.
            saveIabModel();

            // Pending purchases are not consumed; the caller gets a localized pending message and
            // the model stays saved for a later checkLast.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                consumePurchase(purchase.getPurchaseToken());
            } else {
                Resources resources = LocaleManager.getLocalizedResources(mActivity);
                noticePurchaseCallback("-1", resources.getString(R.string.text_in_app_purchase_pending), mActivity);
            }
        }
    }

    /**
     * Adds a developerPayload field to the purchase JSON returned by Google before it is sent for
     * verification.
     */
    private String setDeveloperPayload(String inappPurchaseData) {
        JSONObject purchaseJson = null;
        try {
            purchaseJson = new JSONObject(inappPurchaseData);
            purchaseJson.put("developerPayload", developerPayload);

        } catch (JSONException e) {
            mLogger.showLog(2, e.toString());
        }
        // If parsing fails, purchaseJson stays null and this returns the string "null".
        return String.valueOf(purchaseJson);

    }

    private void callVerifyApi(Purchase purchase) {
        mLogger.showLog(2, "callVerifyApi");
        String inappPurchaseData = purchase.getOriginalJson();
        String inappDataSignature = purchase.getSignature();
        String purchaseDataWithPayload = setDeveloperPayload(inappPurchaseData);

        mLogger.showLog(2, "inapp_data_signature = " + inappDataSignature);
        mLogger.showLog(2, "inapp_purchase_data = " + purchaseDataWithPayload);
        HashMap<String, String> params = new HashMap<>();
        // Seconds, not milliseconds: 1700000000123 ms divided by 1000 gives "1700000000".
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("platform", "G");
        params.put("account", mSharedPreferencesUtils.getDecryptAccount());
        params.put("game_id", mIabModel.getGameId());
        params.put("network", "w");
        params.put("product_id", mIabModel.getProductId());
        params.put("sid", mSharedPreferencesUtils.getSid());
        params.put("standalone", mIabModel.getStandAlone());
        params.put("to_account", mSharedPreferencesUtils.getDecryptAccount());
        params.put("extra", mIabModel.getExtra());
        //google 回傳
        params.put("inapp_purchase_data", purchaseDataWithPayload);
        params.put("inapp_data_signature", inappDataSignature);

        // The verify code is computed over the params present at this point, so any param added
        // after this line would not be covered by it.
        params.put("verify", EncryptionUtils.md5VerifyCode2(params));

        // The loading dialog appears only for user-started purchases; resume checks run without
        // it.
        if (!isCheckLast) {
            loadingDialog = DialogUtil.getLoadingDialog(mActivity,
                    LocaleManager.getLocalizedResources(mActivity).
                            getString(R.string.text_loading));
            checkAndShow(loadingDialog);
        }

        ApiComponent apiComponent = new ApiComponent(mActivity);
        apiComponent.callPaymentVerifyApi(params, new HttpCallBack() {
            @Override
            public void onSuccess(Object result) {

                dismiss();
                noticePurchaseCallback();

                mLogger.showLog(2, "verify success");
                mInfo = createPurchaseInfo();
                logPurchaseEvent(mInfo,params);
            }

            @Override
            public void onFail(String code, String msg) {
                dismiss();
                // Code "11" is only logged and the PurchaseCallback is not told; any other code is
                // reported as a failure.
                if(code.equals("11")){
                    //重複訂單
                    mLogger.showLog(0, "verify fail 重複訂單: "+msg);
                }else{
                    mLogger.showLog(0, "verify fail: "+msg);
                    noticePurchaseCallback("-1", "verify fail: "+msg, mActivity);
                }
            }
        });

    }

    /**
     * Reads mSkuDetails stored by the SKU listener, so it needs the SKU query of the same flow to
     * have succeeded.
     */
    private Info createPurchaseInfo() {
        Info info = new Info("purchase");

        ProductInfo productInfo = new ProductInfo();
        productInfo.setProductId(mIabModel.getProductId());
        productInfo.setProductTitle(mSkuDetails.getTitle());
        productInfo.setProductContent(mSkuDetails.getDescription());
        productInfo.setPrice(mSkuDetails.getPrice());
        productInfo.setPriceAmountMicros(mSkuDetails.getPriceAmountMicros());
        productInfo.setCurrencyCode(mSkuDetails.getPriceCurrencyCode());

        info.setProductInfo(productInfo);

        return info;
    }
    /**
     * The product ID, extra and sid come from the same params map sent to the verify API, so the
     * logged event matches the verified request.
     */
    private void logPurchaseEvent(Info info,HashMap<String, String> params){
        long price = info.getProductInfo().getPriceAmount();
        String currencyCode = info.getProductInfo().getCurrencyCode();
        String productId = params.get("product_id");
        String extra = params.get("extra");
        String sid = params.get("sid");
        LogEventManager logEventManager = new LogEventManager(mActivity);

        logEventManager.purchaseEvent(price,currencyCode,
                productId,extra,sid);
    }


    private void consumePurchase(String purchaseToken) {
        // A new payload is built for every consumption and kept in the field for callVerifyApi to
        // merge into the purchase JSON.
        developerPayload = createPayload();

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .setDeveloperPayload(developerPayload)
                .build();
        // The outcome arrives in mConsumeResponseListener, which starts verification.
        billingClient.consumeAsync(consumeParams, mConsumeResponseListener);
    }

    /**
     * Joins account, account again, sid, product ID and extra with "|", then appends "_" and the
     * time in milliseconds: with "a", "s", "p", "x" and 1000 this gives "a|a|s|p|x_1000" before
     * Base64.
     */
    private String createPayload() {
        String sendTime = String.valueOf(System.currentTimeMillis());
        String authPayload = mSharedPreferencesUtils.getDecryptAccount() + "|" +
                mSharedPreferencesUtils.getDecryptAccount() + "|" +
                mSharedPreferencesUtils.getSid() + "|" +
                mIabModel.getProductId() + "|" +
                mIabModel.getExtra() +
                "_" + sendTime;
        // Base64.DEFAULT wraps lines and ends the output with a newline.
        String payload = Base64.encodeToString(authPayload.getBytes(), Base64.DEFAULT);
        mLogger.showLog(2, "===>>>Payload: " + authPayload);
        return payload;
    }

    private void saveIabModel() {
        // The TypeToken gives Gson the IabModel type, so the same type is used for writing here
        // and reading in getModel.
        Type type = getIabModelType();
        Gson gson = new Gson();
        String json = gson.toJson(mIabModel, type);
        mSharedPreferencesUtils.setPurchaseIabModel(json);
    }

    private IabModel getModel(String json) {
        Type type = getIabModelType();
        Gson gson = new Gson();
        IabModel model = gson.fromJson(json,
                type);
        mLogger.showLog(2, "modelList: " + model.getProductId());
        return model;
    }

    private Type getIabModelType() {
        return new TypeToken<IabModel>() {
        }.getType();
    }

    private void clearIabModel() {
        mLogger.showLog(2, "clearIabModel");
        // An empty string is what checkLast treats as "nothing to resume".
        mSharedPreferencesUtils.setPurchaseIabModel("");
    }

    private void checkAndShow(Dialog dialog) {
        // Showing is skipped when the activity is gone or finishing, and the show call is posted
        // to the UI thread.
        if (mActivity != null && !mActivity.isFinishing()) {
            try {
                mActivity.runOnUiThread(dialog::show);
            } catch (Exception e) {
                mLogger.showLog(2, "show dialog crash");
            }
        }
    }

    private void dismiss() {
        // Exceptions from dismissing, for example after the activity was recreated, are logged and
        // swallowed.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            mLogger.showLog(2, "dismiss dialog crash because activity recreate: "+e.toString());
        }
    }


    private BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // On success this runs querySkuDetails, the step initData deferred while connecting.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // The BillingClient is ready.
                mLogger.showLog(2, "onBillingSetupFinished success");
                querySkuDetails();

            } else {
                //產品不支援IAP，取消流程
                mLogger.showLog(0, "onBillingSetupFinished fail: "+billingResult.getDebugMessage());
                // On setup failure the user sees a toast, but no PurchaseCallback is notified.
                Resources resources = LocaleManager.getLocalizedResources(mActivity);
                Toast.makeText(mActivity,
                        resources.getString(R.string.text_in_app_purchase_not_available),
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            //無限重連
            Boolean reconnect = connectToPlayBillingService();
            mLogger.showLog(2, "onBillingServiceDisconnected connectToPlayBillingService is " + reconnect);
        }
    };
    private SkuDetailsResponseListener mSkuDetailsResponseListener = new SkuDetailsResponseListener() {
        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            // Non-OK response codes end the flow here with no callback.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        // Only a SKU equal to the model's product ID continues; its details are
                        // kept for createPurchaseInfo.
                        if (skuDetails.getSku().equals(mIabModel.getProductId())) {
                            mSkuDetails = skuDetails;
                            if (isCheckLast) {
                                mLogger.showLog(2, "onSkuDetailsResponse queryPurchases");
                                queryPurchase();
                            } else {
                                mLogger.showLog(2, "onSkuDetailsResponse launchBillingFlow");
                                // The decrypted account is passed as the account ID of the
                                // purchase flow.
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setAccountId(mSharedPreferencesUtils.getDecryptAccount())
                                        .setSkuDetails(skuDetails)
                                        .build();
                                // The result of the purchase screen arrives in
                                // mPurchasesUpdatedListener.
                                billingClient.launchBillingFlow(mActivity, billingFlowParams);
                            }
                        }
                    }

                } else {
                    //給錯商品ID
                    mLogger.showLog(2, "QuerySkuDetailsAsync Response Fail :"+billingResult.getDebugMessage());
                    noticePurchaseCallback("-1", "QuerySkuDetailsAsync Response Fail",
                            mActivity);
                }

            }

        }
    };

    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            mLogger.showLog(2, "onPurchasesUpdated: "+billingResult.getDebugMessage());
            // OK sends each purchase to handlePurchase; codes without a case, such as a user
            // cancel, fall to default and notify nobody.
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    if (purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }
                    break;
                case BillingClient.BillingResponseCode.ERROR:
                    // A generic ERROR is reported to the caller as a cancellation.
                    noticePurchaseCallback("-1", "purchases canceled", mActivity);
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    // Looks up owned purchases so an earlier, unconsumed purchase of the product
                    // is consumed and verified through handlePurchase.
                    queryPurchase();
                    break;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    //無限重連
                    Boolean reconnect = connectToPlayBillingService();
                    mLogger.showLog(2, "onPurchasesUpdated connectToPlayBillingService is " + reconnect);
                    break;
                default:
                    break;
            }
        }
    };
    private ConsumeResponseListener mConsumeResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            mLogger.showLog(2, "onConsumeResponse: "+billingResult.getDebugMessage());
            // If consumption fails, the saved model stays in preferences, so a later checkLast can
            // retry.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Cleared before verification starts, so a failed verify call does not keep the
                // product marked as pending.
                clearIabModel();
                mLogger.showLog(2, "onConsumeResponse success PurchaseToken: " + purchaseToken);
                // This verifies mPurchase, the purchase that checkItem accepted and that was consumed.
                callVerifyApi(mPurchase);
            }
        }
    };

}
