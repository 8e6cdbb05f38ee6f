/*
 * Runs the Google leg of sign-in: signIn opens Google's account picker, getLoginResult unpacks the
 * Intent that comes back, and callLoginApi sends the account's id and ID token to the game's login
 * API and reports the outcome to a SuperSDKCallback. One eagerly built instance is shared through
 * getInstance. Each call builds a fresh GoogleSignInClient from the same options, so signIn,
 * logout and the login call share no client object. On a successful login the account details are
 * written to shared preferences and auto-login is switched on.
 */
package com.fenranix.auth.signIn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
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
import com.fenranix.auth.utils.JsonComponent;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;

public class SdkGoogleSignIn implements SignIn<GoogleSignInAccount, GoogleSignInResult> {

    /**
     * Built when the class loads; the private constructor below keeps this the only instance.
     */
    private static SdkGoogleSignIn google = new SdkGoogleSignIn();
    private Logger logger = new Logger();

    public static SdkGoogleSignIn getInstance()
    {
        return google;
    }

    private SdkGoogleSignIn()
    {

    }

    @Override
    public void signIn(@NonNull Activity activity) {
        // The result returns to the activity's onActivityResult under request code 1001, from
        // where it is expected to reach getLoginResult, as SignInManager.handleGoogleSignIn does.
        Intent intent = getGoogleSignInClient(activity).getSignInIntent();
        activity.startActivityForResult(intent, 1001);
    }

    private GoogleSignInClient getGoogleSignInClient(@NonNull Activity activity)
    {
        // The string resource client_id is passed to requestIdToken so the returned account
        // carries an ID token, which callLoginApi later sends as the Google token; requestEmail
        // supplies the address stored as the game account.
        String googleClientID = WecanUtil.getStringFromXml(activity, "client_id");
        GoogleSignInOptions signInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(googleClientID)
                .build();
        return GoogleSignIn.getClient(activity, signInOptions);
    }

    @Override
    public void logout(@NonNull Activity activity) {
        GoogleSignInClient googleSignInClient = getGoogleSignInClient(activity);
        // signOut and revokeAccess each start an asynchronous task that is not awaited, so logout
        // returns before either finishes and reports no result.
        googleSignInClient.signOut();
        googleSignInClient.revokeAccess();
    }

    @Override
    public GoogleSignInResult getLoginResult(Intent intent) {
        // Unwraps the result carried by the Intent from onActivityResult; SignInManager checks
        // isSuccess on it before any server call.
        return Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
    }

    @Override
    public void callLoginApi(GoogleSignInAccount result, @NonNull final Context context, final SuperSDKCallback callback) {
        final ApiComponent apiComponent = new ApiComponent(context);
        // getIdToken has a value because getGoogleSignInClient requested one; these values are
        // kept final so the HTTP callback below can read and store them.
        final String googleId = result.getId();
        final String googleIdToken = result.getIdToken();
        final String gameAccount = result.getEmail();

        //verify code
        JsonComponent jsonComponent = new JsonComponent();
        String currentTime = jsonComponent.getCurrentTime();
        String wholeStr = "game_id=" + SuperSDKManager.gameID + "&google_id=" + googleId
                + "&google_token=" + googleIdToken+ "&platform=G"  + "&time=" + currentTime
                + SuperSDKManager.gameKey;
        String verify = EncryptionUtils.md5(wholeStr);
        if (logger != null) {
            logger.showLog(Log.VERBOSE, "md5 : " + verify);
        }

        //call login api
        MapCommponent mapCommponent = new MapCommponent();
        // The request map holds game id, Google id, ID token and advertising id; md5VerifyCode2
        // signs the map as it stands at that moment, so any field added after setVerify would not
        // be covered.
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setGoogleId(googleId);
        mapCommponent.setGoogleToken(googleIdToken);
        mapCommponent.setDeviceId(WecanUtil.googleAAID); //AAID
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

        // The dialog is shown before the request and dismissed first in both callback branches, so
        // it closes whatever the outcome.
        final LoadingDialog dialog = DialogUtil.getLoadingDialog(context, LocaleManager.getLocalizedResources(context).getString(com.fenranix.auth.R.string.loading));
        dialog.show();
        apiComponent.loginApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object response) {
                dialog.dismiss();
                // With no callback the response is not read at all: nothing is saved to
                // preferences and no events are logged.
                if (callback == null)
                    return;
                LoginResponse loginResponse = (LoginResponse) response;
                // A reply without info data counts as a failure, reported with code -3 and the
                // localized server_error text.
                if (loginResponse.getInfoData() == null) {
                    callback.onFail(new ErrorInfo("-3", LocaleManager.getLocalizedResources(context).getString(com.fenranix.auth.R.string.server_error), context));
                } else {
                    String responseSession = loginResponse.getResponseSession();
                    String decryptAccount = loginResponse.getInfoData().getMemberAccount();
                    // The caller hears of success before the account is persisted below, with the
                    // server's member account as the account name.
                    callback.onSuccess(new Info("Google", responseSession, decryptAccount));

                    Context applicationContext = context.getApplicationContext();
                    SharedPreferencesUtils preferencesUtils = new SharedPreferencesUtils(applicationContext);
                    // Saves the member account with the Google id, ID token and email, sets the
                    // login type to Google and turns auto-login on.
                    preferencesUtils.setDecryptAccount(decryptAccount);
                    preferencesUtils.setGoogleId(googleId);
                    preferencesUtils.setGoogleToken(googleIdToken);
                    preferencesUtils.setGameAccount(gameAccount);
                    preferencesUtils.setLoginType("Google");
                    preferencesUtils.setIsAutoLogin(true);

                    // log event
                    LogEventManager eventManager = new LogEventManager(context);
                    // A login event and a register event are both logged on every successful
                    // Google login, tied to the member account.
                    eventManager.logUserId(decryptAccount);
                    eventManager.loginEvent("Google");
                    eventManager.registerEvent("Google");
                }
            }

            @Override
            public void onFail(String errorCode, String errorMessage) {
                dialog.dismiss();
                // With no callback, a failure is dropped as a success is.
                if (callback == null)
                    return;
                // The server's error code and message reach the caller unchanged.
                ErrorInfo errorInfo = new ErrorInfo(errorCode, errorMessage, context);
                callback.onFail(errorInfo);
            }
        });
    }
}
