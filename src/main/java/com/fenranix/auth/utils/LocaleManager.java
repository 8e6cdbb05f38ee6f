/*
 * getLocalizedResources reads the stored SDK language, maps it through selectLocale, and returns
 * resources from a context set to that locale. setDeviceLanguage also changes the process-wide
 * default locale, which isTWLanguage and isJPLanguage then read.
 */
package com.fenranix.auth.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The SDK language ("tw", "jp", "en"; anything else keeps the device's) applied to contexts.
 */
public class LocaleManager {

    public static Locale selectLocale(String language) {
        // language must not be null. The preferences getter returns "", which takes the default
        // branch.
        switch (language) {
            case "tw":
                // Locale.TRADITIONAL_CHINESE is zh_TW, which is exactly what isTWLanguage checks
                // for.
                return Locale.TRADITIONAL_CHINESE;
            case "jp":
                return Locale.JAPANESE;
            case "en":
                return Locale.ENGLISH;
            default:
                // The default is read at call time, so after an earlier setDeviceLanguage it is
                // that locale rather than the device's own.
                return Locale.getDefault();
        }
    }

    public static Context setDeviceLanguage(Context context, Locale locale) {
        // This changes the default for the whole process, not only for the returned context.
        Locale.setDefault(locale);
        // A copy is made, so the given context's own configuration stays as it was.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // A new context is returned; the one passed in keeps its language.
        return context.createConfigurationContext(configuration);
    }

    public static Resources getLocalizedResources(Context context) {
        String language = new SharedPreferencesUtils(context).getSdkLanguage();
        return setDeviceLanguage(context, selectLocale(language)).getResources();
    }

    public static boolean isTWLanguage() {
        Locale locale = Locale.getDefault();
        // Both language and country must match, so zh_CN does not count.
        return "zh".equals(locale.getLanguage()) && "TW".equals(locale.getCountry());
    }

    public static boolean isJPLanguage() {
        return "ja".equals(Locale.getDefault().getLanguage());
    }
}
