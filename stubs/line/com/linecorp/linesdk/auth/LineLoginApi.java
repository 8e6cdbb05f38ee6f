// Stand-in for the LINE SDK (com.linecorp.linesdk.auth): LINE login. The login intent asks the
// LINE app for a sign-in; the LINE app answers with the user's id and access token as extras, and
// the token stays on the device for LineApiClient.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClient;

public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        // An implicit action intent; LINE's opens the SDK's own sign-in activity.
        return new Intent(ACTION_LOGIN).putExtra("channel_id", channelId)
                .putExtra("scopes", TextUtils.join(" ", params.mScopes));
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        String token = intent == null ? null : intent.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (token == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, "the LINE login gave no result");
        }
        String userId = intent.getStringExtra(EXTRA_USER_ID);
        // Every LineApiClient, whatever its channel, now sees this token; LINE's keeps one per
        // channel.
        LineApiClient.sAccessToken = new LineAccessToken(token);
        return new LineLoginResult(LineApiResponseCode.SUCCESS, userId == null ? null : new LineProfile(userId),
                new LineCredential(LineApiClient.sAccessToken), null);
    }
}
