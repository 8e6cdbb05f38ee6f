/*
 * Every instance opens the same private "super_sdk" store, so values written through one instance
 * are read through any other. Strings go through get and put, and the auto-login flag is stored as
 * a boolean.
 */
package com.fenranix.auth.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored login state. String getters return "" for a value never set.
 */
public class SharedPreferencesUtils {
    private static final String PREFERENCES_NAME = "super_sdk";
    private static final String GOOGLE_AAID = "google_aaid";

    /**
     * The platform keeps one SharedPreferences object per name, so creating many of these wrappers
     * still reads a single store.
     */
    private SharedPreferences mPreferences;

    public SharedPreferencesUtils(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        // The "" default keeps callers' equals and switch checks from ever meeting null.
        return mPreferences.getString(key, "");
    }

    private void put(String key, String value) {
        // apply writes to disk in the background and returns at once. The in-memory value is
        // updated immediately, so a following get already sees it.
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * Forgets the login state. The device id stays, as an advertising id would.
     */
    public void clear() {
        // Read before clearing, because clear() would wipe it too.
        String googleAAID = getGoogleAAID();
        // When an editor commits, its clear is applied first whatever the call order, so the kept
        // id survives.
        mPreferences.edit().clear().putString(GOOGLE_AAID, googleAAID).apply();
    }

    public String getGoogleAAID() { return get(GOOGLE_AAID); }
    public void setGoogleAAID(String googleAAID) { put(GOOGLE_AAID, googleAAID); }
    public String getSdkLanguage() { return get("sdk_language"); }
    /**
     * decrypt_account is what the member center shows and what sendSidToServer sends as the
     * account.
     */
    public String getDecryptAccount() { return get("decrypt_account"); }
    public void setDecryptAccount(String account) { put("decrypt_account", account); }
    public String getGameAccount() { return get("game_account"); }
    public void setGameAccount(String account) { put("game_account", account); }
    public String getLastLoginAccount() { return get("last_login_account"); }
    public void setLastLoginAccount(String account) { put("last_login_account", account); }
    public String getPassword() { return get("password"); }
    public void setPassword(String password) { put("password", password); }
    /**
     * "Guest", "Facebook", "Google", "Line" and "wecan" are the values startLogin acts on; ""
     * means none is stored.
     */
    public String getLoginType() { return get("login_type"); }
    public void setLoginType(String loginType) { put("login_type", loginType); }
    /**
     * False until it is set.
     */
    public boolean isAutoLogin() { return mPreferences.getBoolean("auto_login", false); }
    /**
     * Committed through its own editor, so the string values are untouched.
     */
    public void setIsAutoLogin(boolean autoLogin) { mPreferences.edit().putBoolean("auto_login", autoLogin).apply(); }
    public String getUuid() { return get("uuid"); }
    public void setUuid(String uuid) { put("uuid", uuid); }
    public String getGoogleId() { return get("google_id"); }
    public void setGoogleId(String googleId) { put("google_id", googleId); }
    public void setGoogleToken(String googleToken) { put("google_token", googleToken); }
    public String getFacebookId() { return get("facebook_id"); }
    public void setFacebookId(String facebookId) { put("facebook_id", facebookId); }
    public void setFacebookToken(String facebookToken) { put("facebook_token", facebookToken); }
    public String getLineId() { return get("line_id"); }
    public void setLineId(String lineId) { put("line_id", lineId); }
    public void setLineToken(String lineToken) { put("line_token", lineToken); }
    public String getMid() { return get("mid"); }
    public String getPhone() { return get("phone"); }
    public String getCountryCode() { return get("country_code"); }
    /**
     * Stored by sendSidToServer. It survives logout, which changes only the auto-login flag.
     */
    public String getSid() { return get("sid"); }
    public void setSid(String sid) { put("sid", sid); }
    /**
     * Stored as plain text, so any conversion to and from an object is left to the caller.
     */
    public String getPurchaseIabModel() { return get("purchase_iab_model"); }
    public void setPurchaseIabModel(String json) { put("purchase_iab_model", json); }
}
