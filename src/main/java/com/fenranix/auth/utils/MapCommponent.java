/*
 * Collects one request's form fields. The constructor puts platform and time, the setters add
 * named keys, and the caller signs and posts getMap() itself.
 */
package com.fenranix.auth.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The form fields of one SDK server request. Every request carries platform=G and the time in
 * seconds; a null value is left out, since Retrofit refuses null form fields.
 */
public class MapCommponent {

    /**
     * Order does not matter here, because md5VerifyCode2 sorts the keys before signing.
     */
    private Map<String, String> mMap = new HashMap<>();

    public MapCommponent() {
        mMap.put("platform", "G");
        // The time is taken once, at construction, so a map built long before it is sent carries
        // that earlier time.
        mMap.put("time", new JsonComponent().getCurrentTime());
    }

    /**
     * Returns the live map, not a copy, so callers can add keys directly, as sendSidToServer does
     * with sid.
     */
    public Map<String, String> getMap() {
        return mMap;
    }

    /**
     * A null value is skipped rather than stored, so a key set earlier keeps its old value. An
     * empty string is stored.
     */
    private void put(String key, String value) {
        if (value != null) {
            mMap.put(key, value);
        }
    }

    public void setGameId(String gameId) {
        put("game_id", gameId);
    }

    public void setUuid(String uuid) {
        put("uuid", uuid);
    }

    public void setDeviceId(String deviceId) {
        put("device_id", deviceId);
    }

    public void setAccount(String account) {
        put("account", account);
    }

    public void setPassword(String password) {
        put("password", password);
    }

    public void setFbId(String fbId) {
        put("fb_id", fbId);
    }

    public void setFbToken(String fbToken) {
        put("fb_token", fbToken);
    }

    public void setGoogleId(String googleId) {
        put("google_id", googleId);
    }

    public void setGoogleToken(String googleToken) {
        put("google_token", googleToken);
    }

    public void setLineId(String lineId) {
        put("line_id", lineId);
    }

    public void setLineToken(String lineToken) {
        put("line_token", lineToken);
    }

    public void setMid(String mid) {
        put("mid", mid);
    }

    public void setMobile(String mobile) {
        put("mobile", mobile);
    }

    /**
     * The key sent is "country", not country_code.
     */
    public void setCountryCode(String countryCode) {
        put("country", countryCode);
    }

    /**
     * verify goes in like any other field, so it must be set last, after the fields it signs.
     */
    public void setVerify(String verify) {
        put("verify", verify);
    }
}
