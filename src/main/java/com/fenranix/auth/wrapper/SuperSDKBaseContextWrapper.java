/*
 * Wraps a Context so its locale follows the SDK language saved in shared preferences: wrap reads
 * that language, maps it to a Locale through LocaleManager, applies it to the context and wraps
 * the result.
 */
package com.fenranix.auth.wrapper;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.SharedPreferencesUtils;

import java.util.Locale;

public class SuperSDKBaseContextWrapper extends ContextWrapper {
    public SuperSDKBaseContextWrapper(Context context) {
        super(context);
    }

    public static ContextWrapper wrap(Context context) {
        Log.d("SuperSDK","wrap SuperSDKBaseContextWrapper");
        SharedPreferencesUtils spu = new SharedPreferencesUtils(context);
        String lang = spu.getSdkLanguage();
        Locale newLocale = LocaleManager.selectLocale(lang);
        Context ctx = LocaleManager.setDeviceLanguage(context, newLocale);
        // The result is a plain ContextWrapper rather than this subclass, so wrap never calls the
        // constructor above.
        return new ContextWrapper(ctx);
    }
}
