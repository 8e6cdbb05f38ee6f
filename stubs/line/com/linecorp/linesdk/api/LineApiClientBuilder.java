// Stand-in for the LINE SDK (com.linecorp.linesdk.api): builds the LINE API client of a channel.
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {
    private final String mChannelId;

    public LineApiClientBuilder(Context context, String channelId) {
        // Ignores the context.
        mChannelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClient(mChannelId);
    }
}
