/*
 * Presents the sign-in screen with Facebook, Google, a separate account screen and guest login,
 * then exchanges the chosen credential for a session through ApiComponent.loginApi. Each server
 * path builds a MapCommponent of game id, credential fields and device id, signs it with
 * md5VerifyCode2, and shows a loading dialog until the HttpCallBack answers. Facebook results come
 * back through callbackManager and Google results through onActivityResult under
 * REQUEST_GOOGLE_SIGN_IN, and each feeds its own call…Api method. On success the shared
 * SuperSDKCallback receives an Info, the account is saved with SharedPreferencesUtils, events are
 * logged and the activity finishes. On failure the activity stays open and reports an ErrorInfo.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.fenranix.auth.LoadingDialog;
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
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.JsonComponent;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.utils.WecanUtil;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginMainActivity extends BaseActivity {
    /**
     * Request code that onActivityResult checks to pick out the Google sign-in result; every other
     * request code is passed to the Facebook callbackManager.
     */
    private static final int REQUEST_GOOGLE_SIGN_IN = 1000;
    private static final String COPYRIGHT_URL = "https://www.sdkvendor.example/services/";
    private static final String TW = "tw";
    private static final String JP = "jp";
    private static final String EN = "en";
    /**
     * Extra keys put on the intent that opens MemberArticleActivity, carrying the page title and
     * the locale-specific url built in initData.
     */
    private static final String EXTRA_TITLE = "extra_title";
    private static final String INTENT_URL = "INTENT_URL";

    private Logger mLogger;
    private LoginManager mLoginManager;
    private ApiComponent mApiComponent;
    private CallbackManager callbackManager;
    private GoogleSignInClient mGoogleSignInClient;
    private SuperSDKCallback mSuperSDKCallback;
    private String url;

    /**
     * Time of the last accepted tap, shared by the Facebook, Google and account buttons, so one
     * debounce window covers all three.
     */
    private long mLastClickTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protraitfragment_loginchannel);

        initData();
        initView();
    }

    /**
     * Takes the logger and result callback from static fields of SuperSDKManager. Every login path
     * reports through both, so when either is missing the screen closes instead of setting up the
     * SDK clients.
     */
    private void initData(){
        mLogger = SuperSDKManager.mLogger;
        mSuperSDKCallback = SuperSDKManager.mSuperSDKCallback;

        if(mLogger == null || mSuperSDKCallback == null){
            finish();
        }else{
            mLogger.showLog(3,"initData method");
            mLoginManager = LoginManager.getInstance();

            callbackManager = CallbackManager.Factory.create();
            mApiComponent = new ApiComponent(this);

            mLogger.showLog(3,"init Facebook SDK");
            String clientId = WecanUtil.getStringFromXml(this,"client_id");
            // Asking for an ID token with the client id read from resources makes
            // account.getIdToken() return the token that callWecanGoogleLoginAPI sends to the
            // server. requestEmail supplies the address saved as the game account.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(clientId)
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(this,gso);
            mLogger.showLog(3,"init Google SDK");

            // The query value comes from getParam, so a Japanese locale gives the suffix
            // "?len=jp".
            url = COPYRIGHT_URL + "?len=" + getParam();
        }
    }

    private void initView(){
        findViewById(R.id.article).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(3,"Click COPYRIGHT URL");
                Intent intentFunction = new Intent(LoginMainActivity.this, MemberArticleActivity.class);
                intentFunction.putExtra(EXTRA_TITLE,getResources().getString(R.string.member_article));
                intentFunction.putExtra(INTENT_URL,url);
                startActivity(intentFunction);
            }
        });

        findViewById(R.id.FBlogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps less than 1000 ms after the last accepted one are dropped. Because
                // mLastClickTime is shared, a Facebook tap at 5000 ms followed by a Google tap at
                // 5600 ms ignores the second tap (600 < 1000).
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }

                mLastClickTime = SystemClock.elapsedRealtime();
                mLogger.showLog(3,"Click Facebook login");
                facebookLogin();
            }
        });


        findViewById(R.id.googlelogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                mLogger.showLog(3,"Click Google login");
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // The sign-in screen returns its result to onActivityResult, which matches it by
                // REQUEST_GOOGLE_SIGN_IN.
                startActivityForResult(signInIntent, REQUEST_GOOGLE_SIGN_IN);
            }
        });

        findViewById(R.id.iCanLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                mLogger.showLog(3,"Click Acme login");
                Intent intent = new Intent(LoginMainActivity.this, WecanLoginCenterActivity.class);
                startActivity(intent);
                // This path closes the screen at once and hands over to WecanLoginCenterActivity.
                // The other paths finish only after the server accepts the login.
                finish();
            }
        });

        findViewById(R.id.guestlogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(3,"Click Guest login");
                guestLogin();
            }
        });

        ((TextView)findViewById(R.id.tvVersion)).setText(String.format("v%s","1.0.30"));
    }

    @Override
    public void onBackPressed() {
        //內部鎖
    }

    private void facebookLogin(){
        mLogger.showLog(2,"Call Facebook SDK login");

        // Logging out first clears any token left from an earlier session, so the flow starts
        // fresh and onSuccess carries the token just granted.
        LoginManager.getInstance().logOut();
        mLoginManager.logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
        // The callback fires once onActivityResult forwards the Facebook result to
        // callbackManager.
        mLoginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                mLogger.showLog(2,"Facebook SDK login success");

                // A Graph "me" request made with the new token fetches the profile. Only its id
                // and email are used afterwards, passed together with the raw token string to
                // callWecanFBLoginApi.
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject user, GraphResponse graphResponse) {

                                String accessToken = loginResult.getAccessToken().getToken();

                                callWecanFBLoginApi(user,accessToken);

                                mLogger.showLog(2,"Facebook Login onCompleted");
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,picture");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                mLogger.showLog(1,"Facebook login cancel");
            }

            @Override
            public void onError(FacebookException ex) {
                // SDK-side failures are reported with code -1 and the exception text. For an
                // authorization error that leaves a token in place, the code logs out so the next
                // attempt does not start from that token.
                mSuperSDKCallback.onFail(new ErrorInfo("-1",ex.toString(),LoginMainActivity.this));
                mLogger.showLog(0,"FacebookException :" + ex.toString());

                if (ex instanceof FacebookAuthorizationException){
                    if (AccessToken.getCurrentAccessToken() != null){
                        mLoginManager.logOut();
                        mLogger.showLog(2,"Facebook error logout");
                    }
                }
            }
        });

    }

    private void callWecanFBLoginApi(@NonNull JSONObject fbUser,String fbToken){
        mLogger.showLog(3,"callWecanFBLoginApi method");
        // Reads the callback again from SuperSDKManager, so the callback registered most recently
        // is the one that gets the result.
        mSuperSDKCallback = SuperSDKManager.mSuperSDKCallback;

        String fbId = "";
        String fbEmail = "";

        try {

            // org.json getString throws when a field is absent, for example a profile without an
            // email. That sends control to the catch, which reports code -1.
            fbId = fbUser.getString("id");
            fbEmail = fbUser.getString("email");

        }catch (Exception e){
            if(mSuperSDKCallback == null){
                mSuperSDKCallback = SuperSDKManager.mSuperSDKCallback;
            }

            mSuperSDKCallback.onFail(new ErrorInfo("-1","facebook SDK json parser error",this));
            mLogger.showLog(0,"Facebook SDK json parser error");
        }




        mLogger.showLog(2,"Facebook id " + fbId + " Facebook Email " + fbEmail);


        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setFbId(fbId);
        mapCommponent.setFbToken(fbToken);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        // The signature covers the map as it stands at this point, so setVerify has to follow
        // every other setter. A field set after it would not be included in the verify value.
        String md5Verify = EncryptionUtils.md5VerifyCode2(mapCommponent.getMap());//加密建構
        mapCommponent.setVerify(md5Verify);

        // fbId and fbEmail are reassigned inside the try block, so they are not effectively final.
        // These copies let the anonymous HttpCallBack capture them.
        String facebookId = fbId;
        String facebookEmail = fbEmail;
        LoadingDialog dialog = DialogUtil.getLoadingDialog(this, getString(R.string.loading));
        dialog.show();

        mApiComponent.loginApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                // Both branches dismiss the dialog first, so it never outlives the request.
                dialog.dismiss();
                mLogger.showLog(2,"Call Acme API Facebook login success ");

                // When no callback is registered, the screen closes without saving anything.
                if (mSuperSDKCallback == null) {
                    mLogger.showLog(0, "SuperSDK callback is null at Facebook login");
                    finish();
                    return;
                }

                LoginResponse response = (LoginResponse) object;

                // A response without info data is reported as code -3 with the server error text,
                // and the screen stays open.
                if (response.getInfoData() == null) {
                    mSuperSDKCallback.onFail(new ErrorInfo("-3", getString(R.string.server_error),LoginMainActivity.this));
                    mLogger.showLog(0, "Json info data is null !!");
                    return;
                }

                String responseSession = response.getResponseSession();
                String decryptAccount = response.getInfoData().getMemberAccount();

                // The game is told first. Then the account, Facebook id and token, email, login
                // type and auto-login flag are saved, and the user id, login and register events
                // are logged before the screen closes.
                mSuperSDKCallback.onSuccess(new Info("Facebook", responseSession, decryptAccount));

                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
                sharedPreferencesUtils.setDecryptAccount(decryptAccount);
                sharedPreferencesUtils.setFacebookId(facebookId);
                sharedPreferencesUtils.setFacebookToken(fbToken);
                sharedPreferencesUtils.setGameAccount(facebookEmail);
                sharedPreferencesUtils.setLoginType("Facebook");
                sharedPreferencesUtils.setIsAutoLogin(true);

                LogEventManager logEventManager = new LogEventManager(LoginMainActivity.this);
                logEventManager.logUserId(decryptAccount);
                logEventManager.loginEvent("Facebook");
                logEventManager.registerEvent("Facebook");

                finish();
            }

            @Override
            public void onFail(String retCode, String message) {
                // Server failures pass retCode and message straight into ErrorInfo, which is
                // reported and shown to the user. finish is not called, so another login can be
                // tried.
                dialog.dismiss();
                mLogger.showLog(0,"Call Acme API Facebook login fail : " + message);
                ErrorInfo errorInfo = new ErrorInfo(retCode,message,LoginMainActivity.this);
                mSuperSDKCallback.onFail(errorInfo);
                showErrorMessage(errorInfo.getErrorMessage(), LoginMainActivity.this);
            }
        });
    }

    /**
     * Follows the same steps as callWecanFBLoginApi but sends the Google id and ID token. The
     * success branch differs only in the "Google" label and the Google fields it saves.
     */
    private void callWecanGoogleLoginAPI(@NonNull GoogleSignInAccount account){
        mLogger.showLog(3,"callGoogleLoginApi method");
        mSuperSDKCallback = SuperSDKManager.mSuperSDKCallback;

        String googleId = account.getId();
        String googleToken = account.getIdToken();
        String googleEmail = account.getEmail();



        String accessToken = "game_id="+ SuperSDKManager.gameID +"&google_id=" + googleId + "&google_token=" + googleToken + "&platform=G&time=" +
                new JsonComponent().getCurrentTime()+ SuperSDKManager.gameKey;
        String md5Verify = EncryptionUtils.md5(accessToken);

        mLogger.showLog(2,"md5 : " + md5Verify);



        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setGoogleId(googleId);
        mapCommponent.setGoogleToken(googleToken);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);

        String md5VerifyCode = EncryptionUtils.md5VerifyCode2(mapCommponent.getMap());//加密建構
        // As in the Facebook path, verify is set only after game id, Google id, token and device
        // id, so all four are covered by the signature.
        mapCommponent.setVerify(md5VerifyCode);

        LoadingDialog dialog = DialogUtil.getLoadingDialog(this, getString(R.string.loading));
        dialog.show();

        mApiComponent.loginApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                dialog.dismiss();
                mLogger.showLog(2,"Call Acme API Google login success ");

                if(mSuperSDKCallback ==null){
                    mLogger.showLog(0,"SuperSDK callback is null at Google login");
                    finish();
                    return;
                }

                LoginResponse googleLoginResponse = (LoginResponse) object;

                if(googleLoginResponse.getInfoData() == null){
                    mSuperSDKCallback.onFail(new ErrorInfo("-3",getString(R.string.server_error),LoginMainActivity.this));
                    mLogger.showLog(0,"Json info data is null !!");
                    return;
                }

                String responseSession = googleLoginResponse.getResponseSession();
                String decryptAccount = googleLoginResponse.getInfoData().getMemberAccount();

                mSuperSDKCallback.onSuccess(new Info("Google",responseSession,decryptAccount));

                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
                sharedPreferencesUtils.setDecryptAccount(decryptAccount);
                sharedPreferencesUtils.setGoogleId(googleId);
                sharedPreferencesUtils.setGoogleToken(googleToken);
                sharedPreferencesUtils.setGameAccount(googleEmail);
                sharedPreferencesUtils.setLoginType("Google");
                sharedPreferencesUtils.setIsAutoLogin(true);

                LogEventManager logEventManager = new LogEventManager(LoginMainActivity.this);
                logEventManager.logUserId(decryptAccount);
                logEventManager.loginEvent("Google");
                logEventManager.registerEvent("Google");

                finish();
            }

            @Override
            public void onFail(String retCode, String message) {
                dialog.dismiss();
                mLogger.showLog(0,"Call Acme API Google login fail : " + message);
                ErrorInfo errorInfo = new ErrorInfo(retCode,message,LoginMainActivity.this);
                mSuperSDKCallback.onFail(errorInfo);
                showErrorMessage(errorInfo.getErrorMessage(), LoginMainActivity.this);
            }
        });
    }

    /**
     * An empty stored uuid marks the first guest login on this device. That case opens
     * GuestLoginPromptActivity and closes this screen; otherwise the saved uuid is used to log in
     * straight away.
     */
    private void guestLogin(){
        mLogger.showLog(3,"guestLogin method");

        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
        String storeUUID = sharedPreferencesUtils.getUuid();

        if(StringUtils.isEmpty(storeUUID)){
            mLogger.showLog(2,"Guest is first login");
            Intent intent = new Intent(this,GuestLoginPromptActivity.class);
            startActivity(intent);
            finish();
        }else {
            mLogger.showLog(2,"Guest is not first login");
            callGuestLoginApi();
        }


    }

    /**
     * Uses the stored uuid as the only credential and writes the same uuid back on success with
     * login type "Guest". No email or third-party id is stored for this path.
     */
    private void callGuestLoginApi(){
        String uuid = new SharedPreferencesUtils(getBaseContext()).getUuid();

        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setUuid(uuid);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        String md5Verify= EncryptionUtils.md5VerifyCode2(mapCommponent.getMap());//加密建構
        mapCommponent.setVerify(md5Verify);

        LoadingDialog dialog = DialogUtil.getLoadingDialog(this, getString(R.string.loading));
        dialog.show();

        new ApiComponent(this).loginApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                dialog.dismiss();
                mLogger.showLog(2,"Call Acme API Guest login success");

                // The cast assumes loginApi hands onSuccess a LoginResponse, as the other two
                // paths also assume.
                LoginResponse guestLoginResponse = (LoginResponse) object;

                if(guestLoginResponse.getInfoData() == null){
                    mSuperSDKCallback.onFail(new ErrorInfo("-3",getString(R.string.server_error),LoginMainActivity.this));
                    mLogger.showLog(0,"Json info data is null !!");
                    return;
                }

                String responseSession = guestLoginResponse.getResponseSession();
                String decryptAccount = guestLoginResponse.getInfoData().getMemberAccount();

                mSuperSDKCallback.onSuccess(new Info("Guest",responseSession,decryptAccount));

                SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
                sharedPreferencesUtils.setDecryptAccount(decryptAccount);
                sharedPreferencesUtils.setIsAutoLogin(true);
                sharedPreferencesUtils.setUuid(uuid);
                sharedPreferencesUtils.setLoginType("Guest");

                LogEventManager logEventManager = new LogEventManager(LoginMainActivity.this);
                logEventManager.logUserId(decryptAccount);
                logEventManager.loginEvent("Guest");
                logEventManager.registerEvent("Guest");

                finish();
            }

            @Override
            public void onFail(String retCode, String message) {
                dialog.dismiss();
                mLogger.showLog(0,"Call Acme API guest login fail : " + message);
                ErrorInfo errorInfo = new ErrorInfo(retCode,message,LoginMainActivity.this);
                mSuperSDKCallback.onFail(errorInfo);
                showErrorMessage(errorInfo.getErrorMessage(), LoginMainActivity.this);
            }
        });
    }

    /**
     * Taiwan is checked before Japan, and any other locale falls back to EN. The result becomes
     * the len value of the article url.
     */
    private String getParam() {
        if (LocaleManager.isTWLanguage()) {
            return TW;
        } else if (LocaleManager.isJPLanguage()) {
            return JP;
        } else {
            return EN;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent returnedIntent) {
        // Only the Google result is handled here. Any other request code, including the one the
        // Facebook SDK uses, goes to callbackManager, which is how the FacebookCallback registered
        // in facebookLogin gets its result.
        if (requestCode == REQUEST_GOOGLE_SIGN_IN){
            mLogger.showLog(3,"onActivityResult REQUEST GOOGLE SIGN IN");
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(returnedIntent);
            if(result.isSuccess()){
                mLogger.showLog(2,"Google SDK login success !!");
                // The account is read with GoogleSignIn.getLastSignedInAccount rather than from
                // result. A null there is reported as code -1 instead of calling the server.
                GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(getBaseContext());

                if(signInAccount == null){
                    mSuperSDKCallback.onFail(new ErrorInfo("-1","Google SDK login fail account is null",this));
                    mLogger.showLog(0,"Google SDK GoogleSignInAccount object is null and can't get info !!");
                }else{
                    callWecanGoogleLoginAPI(signInAccount);
                }
            }else {
                // Both a cancelled sign-in and a failed one end here with code -1.
                mSuperSDKCallback.onFail(new ErrorInfo("-1","Google SDK login fail",this));
                mLogger.showLog(0,"Google SDK sign in fail !!");
            }
        }else {
            callbackManager.onActivityResult(requestCode, resultCode, returnedIntent);
        }

        // super runs after both branches, so the base class sees every result after this class has
        // handled it.
        super.onActivityResult(requestCode, resultCode, returnedIntent);
    }
}
