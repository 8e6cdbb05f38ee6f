package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stands for Firebase Analytics 16 (com.google.firebase:firebase-analytics), which is not served:
 * the members the SDK calls, with Firebase's event and parameter names; each event is logged, not sent.
 */
public final class FirebaseAnalytics {

    public static final class Event {
        public static final String SIGN_UP = "sign_up";
        public static final String LOGIN = "login";
        public static final String LEVEL_UP = "level_up";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
    }

    public static final class Param {
        public static final String METHOD = "method";
        public static final String LEVEL = "level";
    }

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics sInstance;
    private String mUserId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        // Accepts any name and params, with none of the library's name and size checks.
        Log.i(TAG, "logEvent " + name + " " + params + " userId " + mUserId);
    }

    public void setUserId(String id) {
        mUserId = id;
        Log.i(TAG, "setUserId " + id);
    }
}
