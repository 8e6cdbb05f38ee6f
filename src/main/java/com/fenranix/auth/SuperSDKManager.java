/*
 * Static fields set here are read elsewhere. initialize stores the game id, the game key that
 * signs every request, and the logger, so it must run before login, sid or purchase calls.
 * instance must first have been given the game's activity, because initialize casts mContext to
 * Activity. startLogin reads the stored login type and auto-login flag to choose a silent re-login
 * or the login screen, and logout clears only that flag. Screens reach the game through the static
 * mSuperSDKCallback, which startLogin and showGuestBinding each replace.
 */
package com.fenranix.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.fenranix.auth.activity.LoginMainActivity;
import com.fenranix.auth.activity.WecanLoginCenterActivity;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.manager.AutoLoginApiManager;
import com.fenranix.auth.billing.BillingManager;
import com.fenranix.auth.event.LogEventManager;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.PurchaseCallback;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.signIn.SignInManager;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.utils.WecanUtil;

import java.util.UUID;

/**
 * The SDK's entry point for the game: init, login, logout, guest binding, member center, sid,
 * purchase and events. The screens read the static fields.
 */
public class SuperSDKManager {
    /**
     * Extra name sent with the value true by showGuestBinding; the receiving screen must look it
     * up under this same string.
     */
    private static final String EXTRA_REGISTER_PAGE = "extra_register_pge";

    /**
     * Null until initialize runs, so startLogin, logout and sendSidToServer, which all log,
     * require initialize first.
     */
    public static Logger mLogger;
    /**
     * The callback the SDK screens report to. startLogin sets the caller's own callback and
     * showGuestBinding sets a wrapper; each call replaces the one before.
     */
    public static SuperSDKCallback mSuperSDKCallback;
    /**
     * gameID, gameKey and screenOrientation are copied in by initialize. gameKey is appended to
     * every request's signature string in EncryptionUtils.md5VerifyCode2.
     */
    public static String gameID;
    public static String gameKey;
    public static int screenOrientation;

    private static SuperSDKManager sInstance;
    /**
     * Replaced on every instance call, so it always holds the latest caller's context. initialize
     * casts it to Activity, and sendSidToServer uses it for preferences and the request.
     */
    private Context mContext;

    private SuperSDKManager() {
    }

    /**
     * One instance; it keeps the latest context handed in (the game's activity).
     */
    public static SuperSDKManager instance(Context context) {
        if (sInstance == null) {
            sInstance = new SuperSDKManager();
        }
        // This runs on later calls too. Passing an application context here before initialize
        // would make the Activity cast in initialize throw ClassCastException.
        sInstance.mContext = context;
        return sInstance;
    }

    /**
     * The first argument is unused; context must be the game's activity.
     */
    @SuppressWarnings("deprecation")
    public void initialize(int type, String gameId, String gameKey, int screenOrientation) {
        SuperSDKManager.gameID = gameId;
        SuperSDKManager.gameKey = gameKey;
        SuperSDKManager.screenOrientation = screenOrientation;
        // A fresh Logger is made on each initialize. The switch and level it obeys are static, so
        // setLogEnable and setLogLevel work whether called before or after this.
        mLogger = new Logger();

        // No advertising library: a random id made once stands for the device.
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(mContext);
        // getGoogleAAID returns "" when nothing was ever stored, so the id is created on first
        // launch and reused after that. SharedPreferencesUtils.clear keeps it.
        if (StringUtils.isEmpty(sharedPreferencesUtils.getGoogleAAID())) {
            sharedPreferencesUtils.setGoogleAAID(UUID.randomUUID().toString());
        }
        // Published on WecanUtil.googleAAID as well as stored in preferences.
        WecanUtil.googleAAID = sharedPreferencesUtils.getGoogleAAID();

        // The app id comes from the manifest's com.facebook.sdk.ApplicationId.
        FacebookSdk.sdkInitialize(mContext.getApplicationContext());
        // Finishes a purchase that was paid but left unfinished (pending, or cut off before consuming).
        BillingManager.getInstance().checkLast((Activity) mContext);
        // Level 2 is info.
        mLogger.showLog(2, "initialize gameId = " + gameId + ", device id = " + WecanUtil.googleAAID);
    }

    public void setLogEnable(boolean enable) {
        Logger.sEnable = enable;
    }

    public void setLogLevel(int level) {
        // Compared against android.util.Log priorities, not the 0 to 3 levels. Passing Log.WARN
        // (5) hides info and debug but keeps warnings and errors.
        Logger.sLevel = level;
    }

    /**
     * Logs in again with the stored login when auto-login is on, else opens the login screen.
     */
    public void startLogin(Context context, SuperSDKCallback superSDKCallback) {
        // Set before the branch, so both the silent re-login and the login screen report to this
        // callback.
        mSuperSDKCallback = superSDKCallback;
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context);
        // "" when no login has been stored.
        String loginType = sharedPreferencesUtils.getLoginType();
        mLogger.showLog(3, "startLogin loginType = " + loginType + ", autoLogin = " + sharedPreferencesUtils.isAutoLogin());
        // With auto-login off, even a stored type leads to the login screen. logout turns the flag
        // off, so the next startLogin shows the screen.
        if (sharedPreferencesUtils.isAutoLogin()) {
            AutoLoginApiManager autoLoginApiManager = new AutoLoginApiManager(context);
            // Each known type hands the login to AutoLoginApiManager and returns. An unknown or
            // empty type falls out of the switch to the login screen. Matching is case-sensitive,
            // and "wecan" is written in lower case.
            switch (loginType) {
                case "Guest":
                    autoLoginApiManager.guestLogin(context, superSDKCallback);
                    return;
                case "Facebook":
                    autoLoginApiManager.facebookLogin(context, superSDKCallback);
                    return;
                case "Google":
                    autoLoginApiManager.googleLogin(context, superSDKCallback);
                    return;
                case "Line":
                    autoLoginApiManager.lineLogin(context, superSDKCallback);
                    return;
                case "wecan":
                    autoLoginApiManager.wecanLogin(context, superSDKCallback);
                    return;
            }
        }
        // This needs an activity context, since no FLAG_ACTIVITY_NEW_TASK is added.
        context.startActivity(new Intent(context, LoginMainActivity.class));
    }

    /**
     * Signs out of the stored provider and turns auto-login off; the stored account stays.
     */
    public void logout(Context context) {
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(context);
        String loginType = sharedPreferencesUtils.getLoginType();
        mLogger.showLog(3, "logout loginType = " + loginType);
        // equals is called on a value that is never null, because the preferences getter defaults
        // to "".
        if (loginType.equals("Google") || loginType.equals("Line")) {
            // "Google" and "Line" share the SignInManager path, which needs context to be an
            // Activity. Other types have no provider session to end, so only the flag changes.
            new SignInManager().createSignIn(loginType).logout((Activity) context);
        } else if (loginType.equals("Facebook")) {
            LoginManager.getInstance().logOut();
        }
        // With the flag false, the next startLogin ignores the stored type and opens
        // LoginMainActivity.
        sharedPreferencesUtils.setIsAutoLogin(false);
    }

    /**
     * Opens the register page; a registration reaches the caller as "GuestBinding".
     */
    public void showGuestBinding(Context context, final SuperSDKCallback superSDKCallback) {
        // Replaces the static callback with a wrapper around the caller's, so screens that report
        // "Register" reach the caller as "GuestBinding". The wrapper stays in place until the next
        // startLogin or showGuestBinding.
        mSuperSDKCallback = new SuperSDKCallback() {
            @Override
            public void onSuccess(@NonNull Info info) {
                // The constant comes first, so a null callback type reads as "not a register". The
                // same Info object is changed and then passed on; any other type passes through
                // unchanged.
                if ("Register".equals(info.getCallbackType())) {
                    info.setCallbackType("GuestBinding");
                }
                superSDKCallback.onSuccess(info);
            }

            @Override
            public void onFail(@NonNull ErrorInfo errorInfo) {
                superSDKCallback.onFail(errorInfo);
            }
        };
        Intent intent = new Intent(context, WecanLoginCenterActivity.class);
        intent.putExtra(EXTRA_REGISTER_PAGE, true);
        context.startActivity(intent);
    }

    /**
     * Shows the logged-in account; its logout button reports success to the caller.
     */
    public void showMemberCenter(Context context, final SuperSDKCallback superSDKCallback) {
        // Returns "" when nothing is stored, and the dialog then shows an empty account.
        String account = new SharedPreferencesUtils(context).getDecryptAccount();
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.member_center))
                .setMessage(context.getString(R.string.member_center_account, account))
                .setPositiveButton(context.getString(R.string.member_center_logout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is signed out here. The dialog closes, and the caller receives
                        // Info("MemberCenter") and decides what to do.
                        superSDKCallback.onSuccess(new Info("MemberCenter"));
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel_btn), null)
                .show();
    }

    /**
     * Keeps the sid (payments send it) and records it for the account at the server.
     */
    public void sendSidToServer(String userId, String sid, final SuperSDKCallback superSDKCallback) {
        mLogger.showLog(3, "sendSidToServer userId = " + userId + ", sid = " + sid);
        // Uses the context given to instance rather than a parameter, so instance must have been
        // called first.
        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(mContext);
        // Stored before the request, so the sid stays stored even if the server call fails.
        sharedPreferencesUtils.setSid(sid);

        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(gameID);
        // The stored decrypt_account is used, or "" if none. An empty string is still sent,
        // because only null is dropped.
        mapCommponent.setAccount(sharedPreferencesUtils.getDecryptAccount());
        mapCommponent.getMap().put("sid", sid);
        // Signed after every field, sid included, is in the map, because the signature covers
        // exactly the entries present when md5VerifyCode2 runs. For example, the sorted keys are
        // account, game_id, platform, sid and time.
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));
        // The two outcomes map one to one onto the caller's callback.
        new ApiComponent(mContext).callSendServer(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object result) {
                mLogger.showLog(2, "sendSidToServer success");
                superSDKCallback.onSuccess(new Info("SendSid"));
            }

            @Override
            public void onFail(String errorCode, String errorMessage) {
                mLogger.showLog(0, "sendSidToServer fail : " + errorMessage);
                // ErrorInfo replaces an empty server message with the localized server error.
                superSDKCallback.onFail(new ErrorInfo(errorCode, errorMessage, mContext));
            }
        });
    }

    public void startPurchase(Activity activity, IabModel iabModel, PurchaseCallback purchaseCallback) {
        // The game id from initialize overwrites whatever the caller put in the model; it is null
        // if initialize never ran.
        iabModel.setGameId(gameID);
        BillingManager.getInstance().setPurchaseCallbackListener(purchaseCallback);
        BillingManager.getInstance().setIabData(activity, iabModel);
    }

    public void logEvent(Context context, String eventName, Bundle bundle) {
        new LogEventManager(context).event(eventName, bundle);
    }
}
