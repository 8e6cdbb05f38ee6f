/*
 * Routes finished provider logins to the right SignIn: createSignIn maps an account type string to
 * a provider singleton, and each handle method unpacks the Intent from onActivityResult, checks
 * that the provider reported success and only then calls callLoginApi. Failures at this stage are
 * only logged, so the callback hears nothing unless the server call is reached.
 */
package com.fenranix.auth.signIn;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.fenranix.auth.Logger;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineLoginResult;

public class SignInManager {
    /**
     * Copied from SuperSDKManager.mLogger when the manager is constructed, so a logger assigned
     * there afterwards is not seen here.
     */
    private Logger mLogger = SuperSDKManager.mLogger;

    public SignInManager() {
    }

    public SignIn createSignIn(String accountType)
    {
        // Any type other than exactly "Google" or "Line" yields null, and a null accountType
        // throws NullPointerException at the switch.
        SignIn signIn = null;
        switch (accountType) {
            case "Google":
                signIn = SdkGoogleSignIn.getInstance();
                break;
            case "Line":
                signIn = SdkLineSignIn.getInstance();
                break;
        }
        return signIn;
    }

    @SuppressWarnings("unchecked")
    public void handleGoogleSignIn(Intent data, @NonNull Context context, @NonNull SuperSDKCallback callback)
    {
        SignIn signIn = createSignIn("Google");
        GoogleSignInResult result = (GoogleSignInResult) signIn.getLoginResult(data);
        if (result.isSuccess()) {
            GoogleSignInAccount account;
            // The account comes from GoogleSignIn's last signed-in account rather than from the
            // result itself; if that is null, only a log line is written.
            if ((account = GoogleSignIn.getLastSignedInAccount(context)) != null)
                signIn.callLoginApi(account, context, callback);
            else {
                mLogger.showLog(0, "account is null");
            }
        } else {
            mLogger.showLog(0, "onActivityResult : Google登入失敗 result = " + result.getStatus());
        }
    }

    @SuppressWarnings("unchecked")
    public void handleLineSignIn(Intent data, @NonNull Context context, @NonNull SuperSDKCallback callback)
    {
        SignIn signIn = createSignIn("Line");
        LineLoginResult result = (LineLoginResult) signIn.getLoginResult(data);
        // Any code other than SUCCESS, a user cancel included, is logged with its error data and
        // ends here without calling the callback.
        if (result.getResponseCode() != LineApiResponseCode.SUCCESS) {
            mLogger.showLog(0, "onActivityResult : Line登入失敗 result = " + result.getResponseCode().toString() + " , " + result.getErrorData().toString());
            return;
        }
        signIn.callLoginApi(result, context, callback);
    }
}
