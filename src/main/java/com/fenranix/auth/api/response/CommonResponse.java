/*
 * Gson sets the private fields by reflection from the keys status and message. Subclasses add
 * their own keys from the same JSON object.
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * The status (0 = success) and message every SDK server answer carries.
 */
public class CommonResponse {

    @SerializedName("status")
    private int mStatus;

    @SerializedName("message")
    private String mMessage;

    public int getResponseStatus() {
        return mStatus;
    }

    public String getResponseMessage() {
        return mMessage;
    }
}
