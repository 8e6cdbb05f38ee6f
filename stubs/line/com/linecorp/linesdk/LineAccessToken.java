// Stand-in for the LINE SDK (com.linecorp.linesdk): an access token issued by LINE.
package com.linecorp.linesdk;

public class LineAccessToken {
    private final String mTokenString;

    /**
     * No expiry times, unlike LINE's.
     */
    public LineAccessToken(String tokenString) {
        mTokenString = tokenString;
    }

    public String getTokenString() {
        return mTokenString;
    }
}
