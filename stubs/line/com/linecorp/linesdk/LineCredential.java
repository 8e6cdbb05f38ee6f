// Stand-in for the LINE SDK (com.linecorp.linesdk): the credential a LINE login hands back.
package com.linecorp.linesdk;

public class LineCredential {
    private final LineAccessToken mAccessToken;

    /**
     * No scopes, unlike LINE's.
     */
    public LineCredential(LineAccessToken accessToken) {
        mAccessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return mAccessToken;
    }
}
