// Stand-in for the LINE SDK (com.linecorp.linesdk.api): LINE's API for a channel. It keeps no
// session on the device: a refresh issues a new access token, a logout has nothing to drop.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;

import java.util.UUID;

public class LineApiClient {
    private final String mChannelId;

    LineApiClient(String channelId) {
        mChannelId = channelId;
    }

    public LineApiResponse<LineAccessToken> refreshAccessToken() {
        return new LineApiResponse<>(new LineAccessToken(mChannelId + "." + UUID.randomUUID()));
    }

    public void logout() {
    }
}
