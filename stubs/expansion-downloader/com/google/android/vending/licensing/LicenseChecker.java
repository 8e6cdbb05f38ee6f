package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

/**
 * Stands for the Play licensing library's LicenseChecker and the Google Play licensing server behind
 * it, which can't be reached here: the server licenses no app, so every check is refused, whatever
 * the key (which would only verify a licensed answer).
 */
public class LicenseChecker {
    private final Context mContext;

    public LicenseChecker(Context context, String encodedPublicKey) {
        mContext = context;
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        Log.i("LicenseChecker", mContext.getPackageName() + " is not licensed");
        // Answers synchronously on the caller's thread; the library answers asynchronously.
        callback.dontAllow();
    }
}
