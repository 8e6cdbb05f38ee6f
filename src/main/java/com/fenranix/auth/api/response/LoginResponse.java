/*
 * Gson fills the top-level session and the nested info object, so the account is reached as
 * getInfoData().getMemberAccount().
 */
package com.fenranix.auth.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of login and regBind: the session and the member account.
 */
public class LoginResponse extends CommonResponse {

    @SerializedName("session")
    private String mSession;

    @SerializedName("info")
    private InfoData mInfoData;

    public String getResponseSession() {
        return mSession;
    }

    public InfoData getInfoData() {
        return mInfoData;
    }

    /**
     * Declared static so that Gson can create it without an enclosing LoginResponse.
     */
    public static class InfoData {

        @SerializedName("member_account")
        private String mMemberAccount;

        public String getMemberAccount() {
            return mMemberAccount;
        }
    }
}
