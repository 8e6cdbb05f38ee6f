/*
 * Shows a guest-login prompt with three actions: open the login center with the registration extra
 * set, go back to the main login screen, or log in as a guest. The guest path signs a request
 * built from the game ID and the device advertising ID, shows a loading dialog, and calls the
 * login API. The outcome is passed to the SDK callback read from SuperSDKManager. On success the
 * account, login type and uuid are saved with auto-login on, analytics events are logged, and the
 * activity finishes.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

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
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.WecanUtil;

public class GuestLoginPromptActivity extends BaseActivity {
    private Logger mLogger;

    /**
     * Sent with the value true when the registration link is tapped; the key string has to match
     * what the receiving activity reads.
     */
    private static final String EXTRA_REGISTER_PAGE = "extra_register_pge";

    /**
     * Elapsed realtime of the last accepted OK click, starting at 0; it is only updated when a
     * click passes the debounce check.
     */
    private long mLastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guset_loginprompt_fragment);
        // The logger is read from a static field once here, and the click handlers below use this
        // copy.
        mLogger = SuperSDKManager.mLogger;
        initView();
    }

    private void initView() {
        //一鍵註冊連結
        ImageView btn_accountregist = findViewById(R.id.accountregist);

        btn_accountregist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuestLoginPromptActivity.this, WecanLoginCenterActivity.class);
                intent.putExtra(EXTRA_REGISTER_PAGE, true);
                GuestLoginPromptActivity.this.startActivity(intent);
            }
        });

        Button btn_cancel = findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogger.showLog(3, "Click cancel");
                Intent intent = new Intent(GuestLoginPromptActivity.this, LoginMainActivity.class);
                startActivity(intent);
                // Finishing removes the prompt from the back stack, so Back from the main login
                // screen does not return here.
                finish();
            }
        });

        Button btn_ok = findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //debounce
                long clickTime = SystemClock.elapsedRealtime();
                // Example: a click accepted at 5,000 ms followed by one at 5,600 ms gives a gap of
                // 600, so the second is ignored; a click at 6,100 ms gives 1,100 and passes.
                if (clickTime - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Captured at click time so both API callbacks report to the same callback
                // instance.
                final SuperSDKCallback superSDKCallback = SuperSDKManager.mSuperSDKCallback;


                // Kept as a final local so the success handler saves the same uuid that was sent.
                final String uuid = WecanUtil.googleAAID;
                MapCommponent mapCommponent = new MapCommponent();
                mapCommponent.setGameId(SuperSDKManager.gameID);
                mapCommponent.setUuid(uuid);
                // The verify code is computed from the map after gameId and uuid are set, so both
                // are covered; moving this line earlier would leave them out of the signature.
                mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));
                final LoadingDialog dialog = DialogUtil.getLoadingDialog(GuestLoginPromptActivity.this, getString(R.string.loading));
                dialog.show();

                //call Wecan API login
                new ApiComponent(GuestLoginPromptActivity.this).loginApi(mapCommponent.getMap(), new HttpCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        // The dialog is dismissed first on both the success and the failure path.
                        dialog.dismiss();
                        mLogger.showLog(2, "Call Wecan API guest login success");
                        LoginResponse loginResponse = (LoginResponse) result;
                        // Missing info data is reported as a server error with code "-3"; nothing
                        // is saved and the activity stays open.
                        if(loginResponse.getInfoData() == null){
                            superSDKCallback.onFail(new ErrorInfo("-3", getString(R.string.server_error), GuestLoginPromptActivity.this));
                            mLogger.showLog(0, "Json info data is null !!");
                            return;
                        }
                        String session = loginResponse.getResponseSession();
                        String memberAccount = loginResponse.getInfoData().getMemberAccount();
                        superSDKCallback.onSuccess(new Info("Guest", session, memberAccount));

                        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(getBaseContext());
                        sharedPreferencesUtils.setDecryptAccount(memberAccount);
                        sharedPreferencesUtils.setLoginType("Guest");
                        sharedPreferencesUtils.setUuid(uuid);
                        // Stored together so a later launch can auto-login as this guest account.
                        sharedPreferencesUtils.setIsAutoLogin(true);


                        LogEventManager logEventManager = new LogEventManager(GuestLoginPromptActivity.this);
                        logEventManager.logUserId(memberAccount);
                        logEventManager.loginEvent("Guest");
                        // A guest login reports both a login and a register event.
                        logEventManager.registerEvent("Guest");

                        finish();
                    }

                    @Override
                    public void onFail(String errorCode, String errorMessage) {
                        dialog.dismiss();
                        mLogger.showLog(0, "Call Wecan API guest login fail : " + errorMessage);
                        ErrorInfo errorInfo = new ErrorInfo(errorCode, errorMessage, GuestLoginPromptActivity.this);
                        superSDKCallback.onFail(errorInfo);
                        // The error dialog is skipped once the activity is finishing, because a
                        // dialog cannot be attached to a closing window.
                        if (!isFinishing()) {
                            showErrorMessage(errorInfo.getErrorMessage(), GuestLoginPromptActivity.this);
                        }
                    }
                });
            }
        });
    }
}
