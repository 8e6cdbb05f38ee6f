/*
 * Runs the LINE leg of sign-in in the same shape as the Google flow: signIn opens LINE's login
 * screen asking only for the profile scope, getLoginResult unpacks the returned Intent, and
 * callLoginApi sends the LINE user id and access token to the game's login API and reports to a
 * SuperSDKCallback. One eagerly built instance is shared through getInstance. The channel id is
 * read from the line_channel_id string resource on each call instead of being kept. logout and
 * refreshAccessToken go through LineApiClient, whose calls block, so logout moves its work to a
 * new thread while refreshAccessToken leaves that to its caller.
 */
package com.fenranix.auth.signIn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.fenranix.auth.LoadingDialog;
import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.event.LogEventManager;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Collections;

public class SdkLineSignIn implements SignIn<LineLoginResult, LineLoginResult> {
    /**
     * Single shared instance, created at class load; the constructor is private.
     */
    private static SdkLineSignIn line = new SdkLineSignIn();
    private Logger logger = new Logger();

    public static SdkLineSignIn getInstance()
    {
        return line;
    }

    private SdkLineSignIn() {}

    @Override
    public void signIn(@NonNull Activity activity) {
        String channelId = WecanUtil.getStringFromXml(activity, "line_channel_id");
        // Only Scope.PROFILE is requested, which is enough for the user id later read from
        // getLineProfile.
        Intent intent = LineLoginApi.getLoginIntent(activity, channelId, new LineAuthenticationParams.Builder()
                .scopes(Collections.singletonList(Scope.PROFILE))
                .build());
        // The result returns to onActivityResult under request code 1002, distinct from Google's
        // 1001, so the two flows can be told apart there.
        activity.startActivityForResult(intent, 1002);
    }

    @Override
    public void logout(@NonNull final Activity activity) {
        // The thread is started and not joined: logout returns at once, and LINE's response is
        // neither checked nor reported.
        new Thread(() -> {
            String channelId = WecanUtil.getStringFromXml(activity, "line_channel_id");
            new LineApiClientBuilder(activity, channelId).build().logout();
        }).start();
    }

    @Override
    public void callLoginApi(final LineLoginResult result, @NonNull final Context context, final SuperSDKCallback callback) {

        // Both come from the login result itself, not a later API call; either may be null, which
        // the checks below handle.
        LineProfile profile = result.getLineProfile();
        LineCredential lineCredential = result.getLineCredential();
        final String lineId;
        final String lineToken;
        // Both profile and credential are required; if either is missing, the call fails with "-1"
        // (told to a callback, if there is one) before any dialog is shown or request is sent.
        if (profile == null) {
            String errorMsg = "Line profile is null !";
            if (callback != null)
                callback.onFail(new ErrorInfo("-1", errorMsg, context));
            return;
        }
        if (lineCredential == null) {
            String errorMsg = "Line credential is null !";
            if (callback != null)
                callback.onFail(new ErrorInfo("-1", errorMsg, context));
            return;
        }

        lineId = profile.getUserId();
        // The server receives the LINE access token string as the LINE token.
        lineToken = lineCredential.getAccessToken().getTokenString();

        //call login api
        MapCommponent mapCommponent = new MapCommponent();
        // Unlike the Google request, this map carries no device id; md5VerifyCode2 signs it once
        // game id, LINE id and token are set.
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setLineId(lineId);
        mapCommponent.setLineToken(lineToken);
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

        // The dialog appears only after both null checks pass, and each HTTP callback dismisses it
        // before doing anything else.
        final LoadingDialog dialog = DialogUtil.getLoadingDialog(context, LocaleManager.getLocalizedResources(context).getString(com.fenranix.auth.R.string.loading));
        dialog.show();
        // The same context serves the dialog, the request and the localized error strings.
        final ApiComponent apiComponent = new ApiComponent(context);
        apiComponent.loginApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object response) {
                dialog.dismiss();
                // With no callback the response is dropped, so the preference writes and event
                // logging below are skipped too.
                if (callback == null)
                    return;
                LoginResponse loginResponse = (LoginResponse) response;
                // -3 with the localized server_error text marks a reply that carries no info data.
                if (loginResponse.getInfoData() == null) {
                    callback.onFail(new ErrorInfo("-3", LocaleManager.getLocalizedResources(context).getString(com.fenranix.auth.R.string.server_error), context));
                } else {
                    String responseSession = loginResponse.getResponseSession();
                    String decryptAccount = loginResponse.getInfoData().getMemberAccount();
                    // Success is reported before the preferences are written, with the server's
                    // member account as the account name.
                    callback.onSuccess(new Info("Line", responseSession, decryptAccount));

                    Context applicationContext = context.getApplicationContext();
                    SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils(applicationContext);
                    // Saves the member account with the LINE id and access token, sets login type
                    // Line and turns auto-login on; unlike Google, no game account is stored.
                    preferencesUtils.setDecryptAccount(decryptAccount);
                    preferencesUtils.setLineId(lineId);
                    preferencesUtils.setLineToken(lineToken);
                    preferencesUtils.setLoginType("Line");
                    preferencesUtils.setIsAutoLogin(true);

                    // log event
                    LogEventManager logEventManager = new LogEventManager(context);
                    // A login event and a register event are both logged on each successful LINE
                    // login.
                    logEventManager.logUserId(decryptAccount);
                    logEventManager.loginEvent("Line");
                    logEventManager.registerEvent("Line");
                }
            }

            @Override
            public void onFail(String errorCode, String errorMessage) {
                dialog.dismiss();
                // With no callback, a failure is dropped as a success is.
                if (callback == null)
                    return;
                // The server's error code and message are passed through as they are.
                ErrorInfo errorInfo = new ErrorInfo(errorCode, errorMessage, context);
                callback.onFail(errorInfo);
            }
        });
    }

    @Override
    public LineLoginResult getLoginResult(Intent intent) {
        // Expects the Intent received for request code 1002; SignInManager compares its response
        // code with SUCCESS before calling callLoginApi.
        return LineLoginApi.getLoginResultFromIntent(intent);
    }

    /**
     * Makes a blocking network call through LineApiClient, so it must not run on the main thread;
     * the new token is returned but not saved to preferences. A failed refresh returns null.
     */
    public String refreshAccessToken(@NonNull Context context)
    {
        // A new client is built from the channel id on every call; none is cached between calls.
        String channelId = WecanUtil.getStringFromXml(context, "line_channel_id");
        LineApiClient lineApiClient = new LineApiClientBuilder(context, channelId).build();
        LineApiResponse<LineAccessToken> response = lineApiClient.refreshAccessToken();
        // Only the response code is logged, at error level; the response's error data is not.
        if (!response.isSuccess()) {
            logger.showLog(Log.ERROR, "refresh line access token fail : " + response.getResponseCode());
            return null;
        }
        // Only the token string is returned; the rest of the LineAccessToken, such as its expiry,
        // is dropped.
        String newAccessToken = response.getResponseData().getTokenString();
        logger.showLog(Log.VERBOSE, "refresh line access token success");
        return newAccessToken;
    }
}
