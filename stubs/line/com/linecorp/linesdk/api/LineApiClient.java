// Stand-in for the LINE SDK (com.linecorp.linesdk.api): LINE's API for a channel. The LINE login
// leaves its access token on the device: a refresh swaps it for a new one, a logout drops it, and
// a refresh with none left fails, as when the session has expired.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;

import java.util.UUID;

/**
 * LINE's LineApiClient is an interface.
 */
public class LineApiClient {
    /** The access token that the last LINE login left on the device; null when there is none. */
    public static LineAccessToken sAccessToken;

    private final String mChannelId;

    LineApiClient(String channelId) {
        mChannelId = channelId;
    }

    public LineApiResponse<LineAccessToken> refreshAccessToken() {
        if (sAccessToken == null) {
            return new LineApiResponse<>(LineApiResponseCode.INTERNAL_ERROR, null);
        }
        // Mints the token locally from the channel id and a UUID.
        sAccessToken = new LineAccessToken(mChannelId + "." + UUID.randomUUID());
        return new LineApiResponse<>(LineApiResponseCode.SUCCESS, sAccessToken);
    }

    public void logout() {
        sAccessToken = null;
    }
}
