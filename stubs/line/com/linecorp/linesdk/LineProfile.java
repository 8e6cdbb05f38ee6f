// Stand-in for the LINE SDK (com.linecorp.linesdk): the signed-in user's LINE profile.
package com.linecorp.linesdk;

public class LineProfile {
    private final String mUserId;

    /**
     * No display name, unlike LINE's.
     */
    public LineProfile(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
