/*
 * Forwards analytics events from the SDK to three tracking libraries: AppsFlyer, Firebase
 * Analytics and the Facebook App Events logger. Public methods each build the payload each library
 * expects and send it through the private firebaseLogEvent, facebookLogEvent and appsFlyerLogEvent
 * wrappers. AppsFlyer takes a Map, while Firebase and Facebook take a Bundle. event() is the
 * generic entry point: two reserved names are turned into standard level-up and tutorial events,
 * and any other name is forwarded to all three libraries with its bundle.
 */
package com.fenranix.auth.event;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;

import java.util.HashMap;
import java.util.Map;

public class LogEventManager {

    /**
     * ICAN_LEVEL is both a reserved event name and the bundle key that carries the level value,
     * and SERVER is both the incoming bundle key and the outgoing parameter key.
     */
    private static final String ICAN_LEVEL = "ican_level";
    private static final String ICAN_TUTORIAL = "ican_tutorial";
    private static final String SERVER = "server";

    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger mAppEventsLogger;
    private AppsFlyerLib mAppsFlyerLib;
    private Logger mLogger;

    /**
     * The library handles are fetched once here. The logger is read from the static
     * SuperSDKManager field at this moment, so that field must be set before construction, because
     * event() and the custom-event helpers call it without a null check.
     */
    public LogEventManager(@NonNull Context context) {
        mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mAppEventsLogger = AppEventsLogger.newLogger(context);
        mAppsFlyerLib = AppsFlyerLib.getInstance();
        mLogger = SuperSDKManager.mLogger;
    }

    /**
     * Dispatches on the event name; a null eventName throws NullPointerException from the string
     * switch.
     */
    public void event(String eventName, @NonNull Bundle bundle) {
        mLogger.showLog(3, "event method");

        switch (eventName) {
            case ICAN_LEVEL:
                // The level-up event reads only the "server" and "ican_level" entries, and any
                // other keys in the bundle are dropped.
                levelUpEvent(bundle.getString(SERVER),
                        bundle.getString(ICAN_LEVEL));
                break;
            case ICAN_TUTORIAL:
                // The tutorial event ignores the bundle and always sends fixed content values.
                completeTutorialEvent();
                break;
            default:
                // Unreserved names reach all three libraries under the same name; AppsFlyer gets a
                // Map copy, while Firebase and Facebook get the caller's bundle itself.
                appsFlyerCustomEvent(eventName, bundle);
                firebaseCustomEvent(eventName, bundle);
                facebookCustomEvent(eventName, bundle);
                break;
        }
    }

    private void appsFlyerCustomEvent(String eventName, @NonNull Bundle bundle) {
        mLogger.showLog(2, "appsFlyerEvent method");
        Map<String, Object> eventValueMap = new HashMap<String, Object>();
        // Each value is copied as the Object returned by bundle.get, so its runtime type is kept
        // in the AppsFlyer map.
        for (String key : bundle.keySet()) {
            mLogger.showLog(2, "key : " + key + " , value : " + bundle.get(key));
            eventValueMap.put(key, bundle.get(key));
        }
        appsFlyerLogEvent(eventName, eventValueMap);
    }

    private void firebaseCustomEvent(String eventName, @NonNull Bundle bundle) {
        mLogger.showLog(2, "firebaseEvent method");
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    private void facebookCustomEvent(String eventName, @NonNull Bundle bundle) {
        mLogger.showLog(2, "facebookEvent method");
        facebookLogEvent(eventName, bundle);
    }

    /**
     * Sets the same user id on all three libraries, so later events from each can be linked to
     * that user.
     */
    public void logUserId(String userId) {
        mAppsFlyerLib.setCustomerUserId(userId);
        AppEventsLogger.setUserID(userId);
        mFirebaseAnalytics.setUserId(userId);
    }

    /**
     * Reports registration to all three libraries, each with its own event name and method key
     * holding loginType.
     */
    public void registerEvent(String loginType) {
        appsFlyerLogEvent("af_complete_registration",
                getEventValue("af_registration_method", loginType));
        firebaseLogEvent(FirebaseAnalytics.Event.SIGN_UP,
                getParam(FirebaseAnalytics.Param.METHOD, loginType));
        facebookLogEvent("fb_mobile_complete_registration",
                getParam("fb_registration_method", loginType));
    }

    public void loginEvent(String loginType) {
        // AppsFlyer gets an empty value map, so loginType reaches only Firebase, and Facebook gets
        // no login event.
        appsFlyerLogEvent("af_login", new HashMap<String, Object>());
        firebaseLogEvent(FirebaseAnalytics.Event.LOGIN,
                getParam(FirebaseAnalytics.Param.METHOD, loginType));
    }

    public void purchaseEvent(long amount, String currency, String productId,
                              String transactionId, String server) {
        // Purchases go to AppsFlyer only; the amount is sent as a long under af_revenue, with the
        // server under the shared "server" key.
        appsFlyerLogEvent("af_purchase",
                getPurchaseEventValue(amount, currency,
                        productId, transactionId, server));
    }

    private void levelUpEvent(String server, String level) {
        // If either value is missing, nothing is sent. Otherwise the level must parse as a long:
        // "12" becomes 12, while "12a" or "" is logged and the method returns before any library
        // is called.
        if (server != null && level != null) {
            long longLevel;
            try {
                longLevel = Long.parseLong(level);
            } catch (Exception e) {
                mLogger.showLog(0, "levelUpEvent parseLong fail Exception: "
                        + e.getMessage());
                return;
            }
            // Passing the primitive long picks the Long overload of getLevelUpParam through
            // boxing, so Firebase gets a long LEVEL parameter.
            firebaseLogEvent(FirebaseAnalytics.Event.LEVEL_UP,
                    getLevelUpParam(server, longLevel));
            appsFlyerLogEvent("af_level_achieved",
                    getLevelUpEventValue(server, longLevel));
            // Facebook gets the level as the original string under fb_level, through the String
            // overload.
            facebookLogEvent("fb_mobile_level_achieved",
                    getLevelUpParam(server, level));
        } else {
            mLogger.showLog(0, "levelUpEvent bundle value is null");
        }
    }

    private void completeTutorialEvent() {
        // Firebase gets an empty bundle. AppsFlyer and Facebook get the same fixed content and id,
        // with success written as boolean true for AppsFlyer and as int 1 for Facebook.
        firebaseLogEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, new Bundle());
        facebookLogEvent("fb_mobile_tutorial_completion",
                getCompleteTutorialParam());
        appsFlyerLogEvent("af_tutorial_completion",
                getCompleteTutorialEventValue());
    }

    @NonNull
    private Map<String, Object> getEventValue(String key, Object value) {
        Map<String, Object> eventValueMap = new HashMap<String, Object>();
        eventValueMap.put(key, value);
        return eventValueMap;
    }

    @NonNull
    private Map<String, Object> getCompleteTutorialEventValue() {
        Map<String, Object> eventValueMap = new HashMap<String, Object>();
        eventValueMap.put("af_content", "Getting Started");
        eventValueMap.put("af_content_id", "1");
        eventValueMap.put("af_success", true);
        return eventValueMap;
    }

    @NonNull
    private Map<String, Object> getPurchaseEventValue(long amount, String currency,
                                                      String productId, String transactionId,
                                                      String server) {
        Map<String, Object> eventValueMap = new HashMap<String, Object>();
        eventValueMap.put("af_revenue", amount);
        eventValueMap.put("af_currency", currency);
        eventValueMap.put("af_content_id", productId);
        eventValueMap.put("af_receipt_id", transactionId);
        eventValueMap.put(LogEventManager.SERVER, server);
        return eventValueMap;
    }

    @NonNull
    private Bundle getParam(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    @NonNull
    private Bundle getLevelUpParam(String server, String level) {
        Bundle bundle = new Bundle();
        bundle.putString(LogEventManager.SERVER, server);
        bundle.putString("fb_level", level);
        return bundle;
    }

    @NonNull
    private Bundle getLevelUpParam(String server, Long level) {
        Bundle bundle = new Bundle();
        bundle.putString(LogEventManager.SERVER, server);
        bundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
        return bundle;
    }

    @NonNull
    private Map<String, Object> getLevelUpEventValue(String server, Object level) {
        Map<String, Object> eventValueMap = new HashMap<String, Object>();
        eventValueMap.put(LogEventManager.SERVER, server);
        eventValueMap.put("af_level", level);
        return eventValueMap;
    }

    @NonNull
    private Bundle getCompleteTutorialParam() {
        Bundle bundle = new Bundle();
        bundle.putString("fb_content", "Getting Started");
        bundle.putString("fb_content_id", "1");
        bundle.putInt("fb_success", 1);
        return bundle;
    }

    private void firebaseLogEvent(String eventName, Bundle bundle) {
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    private void facebookLogEvent(String eventName, Bundle bundle) {
        mAppEventsLogger.logEvent(eventName, bundle);
    }

    private void appsFlyerLogEvent(String eventName, Map<String, Object> eventValue) {
        // AppsFlyer is always given the application context rather than the context held in
        // mContext.
        mAppsFlyerLib.trackEvent(mContext.getApplicationContext(), eventName, eventValue);
    }

}
