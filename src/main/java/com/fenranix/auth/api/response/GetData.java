package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of paymentVerify.
 */
public class GetData {

    @SerializedName("status")
    private int mStatus;

    @SerializedName("message")
    private String mMessage;

    public int getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }
}
