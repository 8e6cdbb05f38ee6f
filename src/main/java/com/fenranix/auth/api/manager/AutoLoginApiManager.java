/*
 * Re-logs a returning user in with credentials saved earlier, with one public entry point for each
 * sign-in method: Google account, Line, Google Play, Facebook, account and password, phone, and
 * guest. Each entry point reads its saved identifiers through mSharedPreferencesUtils. Where the
 * method needs a fresh third-party token, it refreshes one first, then builds a MapCommponent
 * parameter map that ends with a verify code and hands it to ApiComponent.loginApi. Each HTTP
 * callback reports to the caller's SuperSDKCallback. On success it passes an Info holding a method
 * label and the session token; on an HTTP failure it shows a localized dialog through
 * showErrorMessage and clears the saved preferences.
 */
package com.fenranix.auth.api.manager;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.event.LogEventManager;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.signIn.SdkLineSignIn;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;

import java.io.IOException;
import java.util.Map;

/**
 * Keeps no per-login state: the three fields are set once in the constructor and shared by every
 * login flow, including the two that run on worker threads.
 */
public class AutoLoginApiManager {
    /**
     * Sends every login request; each flow passes it a finished parameter map and its own
     * HttpCallBack.
     */
    private ApiComponent mApiComponent;
    /**
     * Holds the saved identifiers each flow reads, and is wiped with clear() on every HTTP failure
     * path.
     */
    private SharedPreferencesUtils mSharedPreferencesUtils;
    /**
     * Copied from the static SuperSDKManager.mLogger at construction, so a logger assigned there
     * later is not seen by this instance.
     */
    private Logger mLogger;

    /**
     * This context only builds the two helpers; each login method takes its own context for
     * dialogs, resources and analytics.
     */
    public AutoLoginApiManager(Context context) {
        mSharedPreferencesUtils = new SharedPreferencesUtils(context);
        mApiComponent = new ApiComponent(context);
        mLogger = SuperSDKManager.mLogger;
    }

    // Google -------------------------------------------------
    public void googleLogin(@NonNull Context context, @NonNull SuperSDKCallback superSDKCallback) {
        // GoogleAuthUtil.getToken blocks on the network and may not run on the main thread, so the
        // work goes to an AsyncTask. The context must be an Activity, because the failure path
        // casts it to post back to the UI thread.
        new RefreshToken(superSDKCallback)
                .execute(context);
    }

    /**
     * Fetches a Google ID token for the saved account on the AsyncTask worker thread, then starts
     * the login request from that same thread; the held callback hears either outcome.
     */
    private class RefreshToken extends AsyncTask<Context, Void, String> {
        private SuperSDKCallback mSuperSDKCallback;

        private RefreshToken(@NonNull SuperSDKCallback superSDKCallback) {
            this.mSuperSDKCallback = superSDKCallback;
        }

        @Override
        protected String doInBackground(Context... context) {
            String token = null;
            // The saved Google id is read before the token fetch and is sent next to the token; it
            // is not checked against the account used for the fetch.
            String googleId = mSharedPreferencesUtils.getGoogleId();
            // The scope asks for a token whose audience is the client id read from the client_id
            // string resource.
            String scope = "audience:server:client_id:" + WecanUtil.getStringFromXml(context[0], "client_id");
            String accountStr = mSharedPreferencesUtils.getGameAccount();
            // The account is rebuilt from the stored game account name with the "com.google" type.
            // If no such account exists on the device, getToken throws and the error path below is
            // taken.
            Account account = new Account(accountStr, "com.google");

            String tokenError = null;
            // Both exception types are handled the same way: the exception's toString() becomes
            // the error text shown in the dialog and sent in the ErrorInfo.
            try {
                token = GoogleAuthUtil.getToken(context[0], account, scope);
            } catch (IOException e) {
                e.printStackTrace();
                tokenError = e.toString();
            } catch (GoogleAuthException e) {
                e.printStackTrace();
                tokenError = e.toString();
            }
            // With no Google token, no request is sent: the cause is reported with code "-1" on
            // the UI thread, as a failed request is, and the stored values are cleared.
            if (tokenError != null) {
                final ErrorInfo errorInfo = new ErrorInfo("-1", tokenError, context[0]);
                ((Activity) context[0]).runOnUiThread(() -> {
                    showErrorMessage(errorInfo.getErrorMessage(), context[0]);
                    mSuperSDKCallback.onFail(errorInfo);
                    mSharedPreferencesUtils.clear();
                });
                // Returning here stops before any parameter map is built, so no request is made
                // without a token.
                return null;
            }

            MapCommponent googleMapCommponent = new MapCommponent();
            googleMapCommponent.setGameId(SuperSDKManager.gameID);
            googleMapCommponent.setGoogleId(googleId);
            googleMapCommponent.setGoogleToken(token);
            googleMapCommponent.setDeviceId(WecanUtil.googleAAID);
            // setVerify comes after every other field, so the code computed from getMap() at that
            // moment covers all of them. A field set after this call would not be part of that
            // computation.
            googleMapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(googleMapCommponent.getMap()));
            // Called from the worker thread; from here on, loginApi's callback decides the
            // outcome.
            callGoogleLoginApi(context[0], googleMapCommponent.getMap(), mSuperSDKCallback);
            return token;
        }
    }

    /**
     * Sends the Google parameter map and turns the response into a callback result, an error
     * dialog, or both.
     */
    private void callGoogleLoginApi(@NonNull final Context context,
                                    @NonNull Map<String, String> googleMap,
                                    @NonNull final SuperSDKCallback superSDKCallback) {
        mApiComponent.loginApi(googleMap, new HttpCallBack() {
            @Override
            public void onSuccess(Object o) {
                mLogger.showLog(Log.VERBOSE, "Call Wecan API Google login success ");
                LoginResponse loginResponse = (LoginResponse) o;
                // A reply with no info data counts as a failure: code "-3" with the localized
                // server_error text. This path shows no dialog and does not clear the preferences,
                // unlike onFail below.
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3",
                            LocaleManager.getLocalizedResources(context).getString(R.string.server_error),
                            context));
                    mLogger.showLog(0, "Json info data is null !!");
                    return;
                }
                String token = loginResponse.getResponseSession();
                String userId = loginResponse.getInfoData().getMemberAccount();
                // The session token comes from the response and the user id is the member account
                // from its info data. The callback hears of success before any analytics are
                // logged.
                superSDKCallback.onSuccess(new Info("Google", token, userId));

                // Analytics are recorded only after a complete response, keyed by the returned
                // member account and labelled "Google".
                LogEventManager logEventManager = new LogEventManager(context);
                logEventManager.logUserId(userId);
                logEventManager.loginEvent("Google");

                mLogger.showLog(Log.VERBOSE, "Account : " + userId);
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                mLogger.showLog(0, "Call Wecan API Google login fail : " + errorMsg);
                ErrorInfo errorInfo = new ErrorInfo(errorCode, errorMsg, context);
                superSDKCallback.onFail(errorInfo);
                // Here the callback is told before the dialog is shown; the other HTTP failure
                // paths show the dialog first.
                showErrorMessage(errorInfo.getErrorMessage(), context);
                mSharedPreferencesUtils.clear();
            }
        });
    }

    // Line -------------------------------------------------
    public void lineLogin(@NonNull final Context context, @NonNull final SuperSDKCallback superSDKCallback) {
        // This runs on a new thread, so the null-token failure below is posted to the UI thread,
        // where the dialog can be shown and superSDKCallback hears it as from a failed request.
        new Thread(() -> {
            // The saved Line id is read on this worker thread and only logged and sent; the token
            // comes from a fresh refresh below.
            String lineId = mSharedPreferencesUtils.getLineId();
            // The refresh runs on this worker thread; a null result means it failed, and nothing
            // is sent.
            String lineToken = SdkLineSignIn.getInstance().refreshAccessToken(context);

            if (lineToken == null) {
                ErrorInfo errorInfo = new ErrorInfo("-1",
                        LocaleManager.getLocalizedResources(context).getString(R.string.line_access_token_refresh_failed),
                        context);
                ((Activity) context).runOnUiThread(() -> {
                    showErrorMessage(errorInfo.getErrorMessage(), context);
                    superSDKCallback.onFail(errorInfo);
                    mSharedPreferencesUtils.clear();
                });
                return;
            } else {
                mLogger.showLog(Log.VERBOSE, "Line ID = " + lineId);
            }

            MapCommponent lineMapComponent = new MapCommponent();
            lineMapComponent.setGameId(SuperSDKManager.gameID);
            lineMapComponent.setLineId(lineId);
            lineMapComponent.setLineToken(lineToken);
            // As in the other flows, the verify code is set last, over the game id, Line id and
            // token already in the map.
            lineMapComponent.setVerify(EncryptionUtils.md5VerifyCode2(lineMapComponent.getMap()));

            // Called from the worker thread, so loginApi is entered off the main thread in this
            // flow.
            callLineLoginApi(context, lineMapComponent.getMap(), superSDKCallback);
        }).start();
    }

    /**
     * Sends the Line parameter map and reports the response to the caller.
     */
    private void callLineLoginApi(@NonNull final Context context,
                                  @NonNull Map<String, String> lineMap,
                                  @NonNull final SuperSDKCallback superSDKCallback) {
        mApiComponent.loginApi(lineMap, new HttpCallBack() {
            @Override
            public void onSuccess(Object o) {
                LoginResponse loginResponse = (LoginResponse) o;
                // The same "-3" path as the other flows: the callback fails with no dialog, and
                // the preferences are left as they are.
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3",
                            LocaleManager.getLocalizedResources(context).getString(R.string.server_error),
                            context));
                    mLogger.showLog(0, "Json info data is null !!");
                    return;
                }
                String token = loginResponse.getResponseSession();
                String userId = loginResponse.getInfoData().getMemberAccount();
                superSDKCallback.onSuccess(new Info("Line", token, userId));

                LogEventManager logEventManager = new LogEventManager(context);
                logEventManager.logUserId(userId);
                logEventManager.loginEvent("Line");
                // Only the Line flow logs a register event as well as a login event on every
                // successful auto login.
                logEventManager.registerEvent("Line");

                mLogger.showLog(Log.VERBOSE, "Account : " + userId);
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                mLogger.showLog(0, "Call Wecan API Line login fail : " + errorMsg);
                ErrorInfo errorInfo = new ErrorInfo(errorCode, errorMsg, context);
                showErrorMessage(errorInfo.getErrorMessage(), context);
                superSDKCallback.onFail(errorInfo);
                mSharedPreferencesUtils.clear();
            }
        });
    }


    // Google Play -------------------------------------------------
    public void googlePlayLogin(@NonNull Context context, @NonNull final SuperSDKCallback superSDKCallback) {
        // Runs on the caller's thread with no token refresh: the only credential sent is the saved
        // mid, plus the game and device ids.
        String mid = mSharedPreferencesUtils.getMid();
        MapCommponent loginMap = new MapCommponent();
        loginMap.setGameId(SuperSDKManager.gameID);
        loginMap.setMid(mid);
        loginMap.setDeviceId(WecanUtil.googleAAID);
        loginMap.setVerify(EncryptionUtils.md5VerifyCode2(loginMap.getMap()));
        callGooglePlayLoginApi(context, loginMap.getMap(), superSDKCallback);
    }

    /**
     * Sends the Google Play parameter map; its success result carries no user id.
     */
    private void callGooglePlayLoginApi(@NonNull final Context context, @NonNull Map<String, String> gpMap,
                                        @NonNull final SuperSDKCallback superSDKCallback) {
        mApiComponent.loginApi(gpMap, new HttpCallBack() {
            @Override
            public void onSuccess(Object o) {
                mLogger.showLog(Log.DEBUG, "Call Wecan API GooglePlayService login success ");
                LoginResponse loginResponse = (LoginResponse) o;
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3",
                            LocaleManager.getLocalizedResources(context).getString(R.string.server_error),
                            context));
                    mLogger.showLog(0, "Json info data is null !!");
                    return;
                }
                String token = loginResponse.getResponseSession();
                // Unlike most flows, the member account is not read: Info gets an empty user id,
                // and no analytics are logged for this method.
                String userId = "";
                superSDKCallback.onSuccess(new Info("google_play_game", token, userId));
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                mLogger.showLog(0, "Call Wecan API GooglePlayService login fail : " + errorMsg);
                ErrorInfo errorInfo = new ErrorInfo(errorCode, errorMsg, context);
                // The dialog is shown on whichever thread loginApi calls back on, and AlertDialog
                // needs a looper thread.
                showErrorMessage(errorInfo.getErrorMessage(), context);
                superSDKCallback.onFail(errorInfo);
                mSharedPreferencesUtils.clear();
            }
        });
    }

    // Facebook -------------------------------------------------
    public void facebookLogin(@NonNull final Context context, @NonNull final SuperSDKCallback superSDKCallback) {
        // Read once, before the refresh starts; the callback below captures this value and sends
        // it with whatever token the refresh returns.
        String fb_id = mSharedPreferencesUtils.getFacebookId();
        AccessToken.AccessTokenRefreshCallback accessTokenRefreshCallback = new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
                mLogger.showLog(Log.VERBOSE,
                        "refresh facebook token success : " + accessToken);

                // The request uses the token from the refreshed AccessToken, not a token stored in
                // preferences.
                String fb_token = accessToken.getToken();
                mLogger.showLog(Log.VERBOSE,
                        "fbId= " + fb_id);

                // Do Call Wecan API
                MapCommponent fbMapComponent = new MapCommponent();
                fbMapComponent.setGameId(SuperSDKManager.gameID);
                fbMapComponent.setFbId(fb_id);
                fbMapComponent.setFbToken(fb_token);
                fbMapComponent.setDeviceId(WecanUtil.googleAAID);
                fbMapComponent.setVerify(EncryptionUtils.md5VerifyCode2(fbMapComponent.getMap()));

                callFacebookLoginApi(context, fbMapComponent.getMap(), superSDKCallback);
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException e) {
                mLogger.showLog(Log.VERBOSE,
                        "refresh facebook token fail : " + e);
                // A refresh failure is reported with code "-1" and the exception text. The
                // preferences are cleared, but this path shows no dialog, unlike the HTTP failure
                // paths.
                superSDKCallback.onFail(new ErrorInfo("-1", e.toString(), context));
                mSharedPreferencesUtils.clear();
            }
        };
        // The refresh is asynchronous, so this method returns at once and the login request starts
        // only from OnTokenRefreshed.
        AccessToken.refreshCurrentAccessTokenAsync(accessTokenRefreshCallback);
    }

    /**
     * Sends the Facebook parameter map and reports the response to the caller.
     */
    private void callFacebookLoginApi(@NonNull final Context context, @NonNull Map<String, String> fbMap,
                                      @NonNull final SuperSDKCallback superSDKCallback) {
        mApiComponent.loginApi(fbMap, new HttpCallBack() {

            @Override
            public void onSuccess(Object o) {
                mLogger.showLog(Log.VERBOSE, "Call Wecan API Facebook login success ");
                LoginResponse loginResponse = (LoginResponse) o;
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3",
                            LocaleManager.getLocalizedResources(context).getString(R.string.server_error),
                            context));
                    mLogger.showLog(0, "Json info data is null !!");
                    return;
                }
                String token = loginResponse.getResponseSession();
                // The user id reported and logged is the member account the server returns, not
                // the Facebook id that was sent.
                String userId = loginResponse.getInfoData().getMemberAccount();
                superSDKCallback.onSuccess(new Info("Facebook", token, userId));

                LogEventManager logEventManager = new LogEventManager(context);
                logEventManager.logUserId(userId);
                logEventManager.loginEvent("Facebook");

                mLogger.showLog(Log.VERBOSE, "Account : " + userId);
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                mLogger.showLog(0, "Call Wecan API Facebook login fail : " + errorMsg);
                ErrorInfo errorInfo = new ErrorInfo(errorCode, errorMsg, context);
                showErrorMessage(errorInfo.getErrorMessage(), context);
                superSDKCallback.onFail(errorInfo);
                mSharedPreferencesUtils.clear();
            }
        });
    }

    // Wecan -------------------------------------------------
    public void wecanLogin(@NonNull final Context context, @NonNull final SuperSDKCallback superSDKCallback) {
        // Account and password login needs no token refresh, so the whole request is built and
        // sent on the caller's thread.
        mLogger.showLog(Log.DEBUG, "wecanLogin method");

        // The stored game account and password are sent as saved; an empty or missing value is not
        // checked here and goes to the server as is.
        String memberAccount = mSharedPreferencesUtils.getGameAccount();
        String password = mSharedPreferencesUtils.getPassword();

        // Do Call Wecan API
        MapCommponent loginMap = new MapCommponent();
        loginMap.setGameId(SuperSDKManager.gameID);
        loginMap.setAccount(memberAccount);
        loginMap.setPassword(password);
        loginMap.setDeviceId(WecanUtil.googleAAID);
        loginMap.setVerify(EncryptionUtils.md5VerifyCode2(loginMap.getMap()));
        callWecanLoginApi(context, loginMap.getMap(), superSDKCallback);
    }

    /**
     * Sends the account and password map and reports the response to the caller.
     */
    private void callWecanLoginApi(@NonNull final Context context, @NonNull Map<String, String> loginMap,
                                   @NonNull final SuperSDKCallback superSDKCallback) {
        mApiComponent.loginApi(loginMap, new HttpCallBack() {
            @Override
            public void onSuccess(Object o) {
                mLogger.showLog(Log.VERBOSE, "Call Wecan API Wecan login success");
                LoginResponse loginResponse = (LoginResponse) o;
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3",
                            LocaleManager.getLocalizedResources(context).getString(R.string.server_error),
                            context));
                    mLogger.showLog(0, "Json info data is null !!");
                    return;
                }
                String token = loginResponse.getResponseSession();
                String userId = loginResponse.getInfoData().getMemberAccount();
                // The user id comes from the response's member account, so it reflects what the
                // server returns rather than the saved account name.
                superSDKCallback.onSuccess(new Info("Wecan", token, userId));

                LogEventManager logEventManager = new LogEventManager(context);
                logEventManager.logUserId(userId);
                logEventManager.loginEvent("Wecan");
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                mLogger.showLog(0, "Call Wecan API Wecan login fail : " + errorMsg);
                ErrorInfo errorInfo = new ErrorInfo(errorCode, errorMsg, context);
                showErrorMessage(errorInfo.getErrorMessage(), context);
                superSDKCallback.onFail(errorInfo);
                // Clearing after a failed password login removes the saved account and password
                // together with the other stored values.
                mSharedPreferencesUtils.clear();
            }
        });
    }

    // Phone -------------------------------------------------
    public void mobileLogin(@NonNull final Context context, @NonNull final SuperSDKCallback superSDKCallback) {
        mLogger.showLog(Log.DEBUG, "callPhoneLoginApi method");
        // Phone number, country code and password all come from preferences; none is checked
        // before it goes into the map.
        String phoneNumber = mSharedPreferencesUtils.getPhone();
        String country = mSharedPreferencesUtils.getCountryCode();
        String password = mSharedPreferencesUtils.getPassword();
        String time = String.valueOf(System.currentTimeMillis());

        // Joins the fields as key=value pairs separated by "&" with keys in alphabetical order,
        // using the current time in milliseconds. The MD5 of the result is only written to the
        // verbose log.
        String content = "country=" + country
                + "&game_id=" + SuperSDKManager.gameID
                + "&mobile=" + phoneNumber
                + "&password=" + password
                + "&platform=G"
                + "&time=" + time;
        String md5 = EncryptionUtils.md5(content);
        mLogger.showLog(Log.VERBOSE, "md5 : " + md5);

        MapCommponent loginMap = new MapCommponent();
        loginMap.setGameId(SuperSDKManager.gameID);
        loginMap.setMobile(phoneNumber);
        loginMap.setCountryCode(country);
        loginMap.setPassword(password);
        loginMap.setDeviceId(WecanUtil.googleAAID);
        // The request's verify code comes from md5VerifyCode2 over the map, not from the md5
        // string above.
        loginMap.setVerify(EncryptionUtils.md5VerifyCode2(loginMap.getMap()));
        callMobileLoginApi(context, loginMap.getMap(), superSDKCallback);
    }

    /**
     * Sends the phone parameter map and reports the response to the caller.
     */
    private void callMobileLoginApi(@NonNull final Context context, @NonNull Map<String, String> loginMap,
                                    @NonNull final SuperSDKCallback superSDKCallback) {
        mApiComponent.loginApi(loginMap, new HttpCallBack() {
            @Override
            public void onSuccess(Object o) {
                mLogger.showLog(Log.VERBOSE, "Call Wecan API Phone login success ");
                LoginResponse loginResponse = (LoginResponse) o;
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3",
                            LocaleManager.getLocalizedResources(context).getString(R.string.server_error),
                            context));
                    mLogger.showLog(0, "Json info data is null !!");
                    return;
                }
                String token = loginResponse.getResponseSession();
                // As with Google Play, the reported user id is empty and no analytics are logged.
                String userId = "";
                superSDKCallback.onSuccess(new Info("Mobile", token, userId));
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                mLogger.showLog(0, "Call Wecan API Phone login fail : " + errorMsg);
                ErrorInfo errorInfo = new ErrorInfo(errorCode, errorMsg, context);
                showErrorMessage(errorInfo.getErrorMessage(), context);
                superSDKCallback.onFail(errorInfo);
                mSharedPreferencesUtils.clear();
            }
        });
    }

    // Guest -------------------------------------------------
    public void guestLogin(@NonNull final Context context, @NonNull final SuperSDKCallback superSDKCallback) {
        mLogger.showLog(Log.DEBUG, "callGuestLoginApi method");

        // The saved uuid is the only credential for a guest login; it is sent with the game and
        // device ids.
        String uuid = mSharedPreferencesUtils.getUuid();
        // Do Call Wecan API
        MapCommponent guestMapComponent = new MapCommponent();
        guestMapComponent.setGameId(SuperSDKManager.gameID);
        guestMapComponent.setUuid(uuid);
        guestMapComponent.setDeviceId(WecanUtil.googleAAID);
        guestMapComponent.setVerify(EncryptionUtils.md5VerifyCode2(guestMapComponent.getMap()));
        callGuestLogin(context, guestMapComponent.getMap(), superSDKCallback);
    }

    /**
     * Sends the guest parameter map and reports the response to the caller.
     */
    private void callGuestLogin(@NonNull final Context context, @NonNull Map<String, String> guestMap,
                                @NonNull final SuperSDKCallback superSDKCallback) {
        mApiComponent.loginApi(guestMap, new HttpCallBack() {
            @Override
            public void onSuccess(Object o) {
                mLogger.showLog(Log.VERBOSE, "Call Wecan API Guest login success");
                LoginResponse loginResponse = (LoginResponse) o;
                if (loginResponse.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3",
                            LocaleManager.getLocalizedResources(context).getString(R.string.server_error),
                            context));
                    mLogger.showLog(0, "Json info data is null !!");
                    return;
                }
                String token = loginResponse.getResponseSession();
                String userId = loginResponse.getInfoData().getMemberAccount();
                // The user id comes from the server's member account, so a guest gets whatever
                // account id the server returns for that uuid.
                superSDKCallback.onSuccess(new Info("Guest", token, userId));

                LogEventManager logEventManager = new LogEventManager(context);
                logEventManager.logUserId(userId);
                logEventManager.loginEvent("Guest");
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                mLogger.showLog(0, "Call Wecan API guest login fail : " + errorMsg);
                ErrorInfo errorInfo = new ErrorInfo(errorCode, errorMsg, context);
                showErrorMessage(errorInfo.getErrorMessage(), context);
                superSDKCallback.onFail(errorInfo);
                mSharedPreferencesUtils.clear();
            }
        });
    }

    /**
     * The context must be an Activity or the cast throws. It must also run on a looper thread,
     * which is why the two worker-thread failure paths post here through runOnUiThread.
     */
    private void showErrorMessage(String errorMessage, @NonNull final Context context) {
        mLogger.showLog(Log.DEBUG, "showErrorMessage method");
        Resources resources = LocaleManager.getLocalizedResources(context);
        Activity activity = (Activity) context;
        // A dialog attached to a finishing Activity can fail for lack of a valid window, so it is
        // skipped and only the callback reports the error.
        if (!activity.isFinishing()) {
            // The positive button has no listener, so pressing it only closes the dialog; the
            // title and button text use the localized resources.
            new AlertDialog.Builder(context)
                    .setTitle(resources
                            .getString(R.string.error_title))
                    .setMessage(errorMessage)
                    .setPositiveButton(resources
                            .getString(R.string.confirm_btn), null)
                    .show();
        }
    }
}
