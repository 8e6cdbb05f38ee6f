// Stand-in for the LINE SDK (com.linecorp.linesdk.auth): the outcome of a LINE login.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {
    private final LineApiResponseCode mResponseCode;
    private final LineProfile mLineProfile;
    private final LineCredential mLineCredential;
    private final String mErrorData;

    LineLoginResult(LineApiResponseCode responseCode, LineProfile lineProfile,
                    LineCredential lineCredential, String errorData) {
        mResponseCode = responseCode;
        mLineProfile = lineProfile;
        mLineCredential = lineCredential;
        mErrorData = errorData;
    }

    public LineApiResponseCode getResponseCode() {
        return mResponseCode;
    }

    /**
     * Returns a String; LINE's returns a LineApiError.
     */
    public String getErrorData() {
        return mErrorData;
    }

    public LineProfile getLineProfile() {
        return mLineProfile;
    }

    public LineCredential getLineCredential() {
        return mLineCredential;
    }
}
