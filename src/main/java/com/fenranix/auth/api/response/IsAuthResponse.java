/*
 * Gson reads the one extra key, "mobile", into mMobile alongside status and message.
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of isAuth: the mobile bound to the account, empty when none is.
 */
public class IsAuthResponse extends CommonResponse {

    @SerializedName("mobile")
    private String mMobile;

    public String getResponsemobile() {
        return mMobile;
    }
}
