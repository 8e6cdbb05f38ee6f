/*
 * Shows the account and password login screen and sends valid credentials to the login API. The
 * account field is prefilled from the last saved login. The login button is debounced and calls
 * startAccountLogIn, which checks both fields before callLoginApi builds the signed request. On
 * success it reports to the SDK callback, saves the login details and auto-login choice to
 * SharedPreferences, logs analytics through LogEventManager and closes the host Activity. On
 * failure it reports to the same callback and shows the error.
 */
package com.fenranix.auth.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranix.auth.LoadingDialog;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.activity.MemberArticleActivity;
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
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.utils.WecanUtil;

public class AccountLoginFragment extends BaseFragment {
    private static final String EXTRA_TITLE = "extra_title";
    private static final String INTENT_URL = "INTENT_URL";
    private static final String FIND_PW_URL = "https://passport.game.example/findPwd/index";

    /**
     * Both ranges are inclusive: accounts of 5 to 20 characters and passwords of 6 to 20
     * characters pass.
     */
    private static final int MINIMUM_LENGTH_BY_ACCOUNT = 5;
    private static final int MAXIMUM_LENGTH = 20;
    private static final int MINIMUM_LENGTH_BY_PW = 6;

    private Activity mActivity;
    private Context mContext;

    private EditText etAccount;
    private EditText etPwd;
    private CheckBox checkBox;

    private Logger mLogger;
    /**
     * Stores the elapsedRealtime value of the last accepted login click. It starts at 0, so the
     * first click passes once more than a second has passed since boot.
     */
    private long mLastClickTime;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLogger = SuperSDKManager.mLogger;
        mContext = context;
        // The host context must be an Activity, otherwise this cast throws ClassCastException. The
        // Activity is later used to start screens and to finish the flow.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Only an exact landscape setting gets the landscape layout; any other orientation value
        // uses the portrait layout.
        if (SuperSDKManager.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            return inflater.inflate(R.layout.fragment_first, container, false);
        } else {
            return inflater.inflate(R.layout.protaitfragment_first, container, false);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(mContext);

        // This value is saved as the server-returned member account after each successful login,
        // so the field shows that account rather than what was typed.
        String oldAccount = sharedPreferencesUtils.getLastLoginAccount();
        checkBox = view.findViewById(R.id.checkBox);
        // Auto-login starts checked, and its state is saved only when a login succeeds.
        checkBox.setChecked(true);

        etAccount = view.findViewById(R.id.et_account);
        if (!StringUtils.isEmpty(oldAccount)) {
            etAccount.setText(oldAccount);
        }

        etPwd = view.findViewById(R.id.et_pwd);

        ImageView questionMarkIco = view.findViewById(R.id.questionicon);
        questionMarkIco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertMessage();
            }
        });

        ImageView eyeIco = view.findViewById(R.id.eyea2);
        // The password is shown only while the icon is pressed: ACTION_DOWN switches to plain text
        // and ACTION_UP masks it again.
        eyeIco.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getActionMasked();
                mLogger.showLog(2, "Action event : " + action);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mLogger.showLog(2, "ACTION_DOWN");
                        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        break;
                    case MotionEvent.ACTION_UP:
                        mLogger.showLog(2, "ACTION_UP");
                        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        break;
                }
                // Returning true consumes every touch event on the icon, including moves.
                return true;
            }
        });

        Button btnLogin = view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks within one second of the last accepted one are dropped. For example,
                // after a click at 5000 ms, a click at 5600 ms is ignored and a click at 6100 ms
                // is accepted and becomes the new reference.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L) {
                    return;
                } else {
                    mLastClickTime = SystemClock.elapsedRealtime();
                }
                mLogger.showLog(3, "Click login");
                startAccountLogIn();
            }
        });

        TextView tvForgetPwd = view.findViewById(R.id.forget_pwd);
        tvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(3, "Click Forget password");
                // Opens the forgot-password page in MemberArticleActivity, passing the title and
                // URL under the extra keys that screen reads.
                Intent intent = new Intent(mActivity, MemberArticleActivity.class);
                intent.putExtra(EXTRA_TITLE, getResources().getString(R.string.title_forgot_pw));
                intent.putExtra(INTENT_URL, FIND_PW_URL);
                AccountLoginFragment.this.startActivity(intent);
            }
        });
    }

    private void startAccountLogIn() {
        mLogger.showLog(3, "startAccountLogIn method");
        String account = etAccount.getText().toString();
        String pw = etPwd.getText().toString();

        // Checks run in order (account empty, account length, password empty, password length),
        // and only the first failure is shown. For example, a 4-character account is rejected
        // before the password is looked at.
        if (StringUtils.isEmpty(account)) {
            String message = new ErrorInfo("-1",
                    mContext.getString(R.string.please_input_account), mContext
            ).getErrorMessage();
            showErrorMessage(message);
        } else if (account.length() < MINIMUM_LENGTH_BY_ACCOUNT || account.length() > MAXIMUM_LENGTH) {
            String message = new ErrorInfo("-1", mContext.getString(
                    R.string.input_account_range), mContext).getErrorMessage();
            showErrorMessage(message);
        } else {
            if (StringUtils.isEmpty(pw)) {
                String message = new ErrorInfo("-1", mContext.getString(
                        R.string.please_input_password), mContext).getErrorMessage();
                showErrorMessage(message);
            } else if (pw.length() < MINIMUM_LENGTH_BY_PW || pw.length() > MAXIMUM_LENGTH) {
                String message = new ErrorInfo("-1", mContext.getString(
                        R.string.input_password_range), mContext).getErrorMessage();
                showErrorMessage(message);
            } else {
                callLoginApi(account, pw);
            }
        }
    }

    private void callLoginApi(final String inputAccount, final String password) {
        mLogger.showLog(3, "callLoginApi method");
        // The SDK callback is captured when the request starts, so the result goes to the callback
        // that was registered at that moment.
        final SuperSDKCallback superSDKCallback = SuperSDKManager.mSuperSDKCallback;

        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setAccount(inputAccount);
        mapCommponent.setPassword(password);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        // The verify code is computed from the map after the other four fields are set, so any
        // field added later would not be covered by it.
        mapCommponent.setVerify(EncryptionUtils.md5VerifyCode2(mapCommponent.getMap()));

        // The loading dialog is dismissed on both the success and the failure path.
        final LoadingDialog dialog = DialogUtil.getLoadingDialog(mContext, getString(R.string.loading));
        dialog.show();
        ApiComponent apiComponent = new ApiComponent(mContext);
        apiComponent.loginApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                dialog.dismiss();
                mLogger.showLog(2, "Call Wecan API Wecan login success");

                LoginResponse loginResponse = (LoginResponse) object;
                // A successful HTTP response without info data is turned into a "-3" server-error
                // failure, and the screen stays open with nothing saved.
                if (loginResponse.getInfoData() == null) {
                    ErrorInfo info = new ErrorInfo("-3",
                            mActivity.getString(R.string.server_error), mContext);
                    superSDKCallback.onFail(info);
                    mLogger.showLog(0, "Json info data is null !!");
                } else {
                    String responseSession = loginResponse.getResponseSession();
                    String memberAccount = loginResponse.getInfoData().getMemberAccount();
                    Info info = new Info("Wecan", responseSession, memberAccount);
                    // The caller is told of success before the login details are saved and before
                    // analytics events are sent.
                    superSDKCallback.onSuccess(info);

                    SharedPreferencesUtils sharedPreferencesUtils
                            = new SharedPreferencesUtils(mContext);
                    sharedPreferencesUtils.setDecryptAccount(memberAccount);
                    sharedPreferencesUtils.setPassword(password);
                    sharedPreferencesUtils.setGameAccount(inputAccount);
                    sharedPreferencesUtils.setLoginType("wecan");
                    sharedPreferencesUtils.setIsAutoLogin(checkBox.isChecked());
                    // The account typed by the user is saved as the game account, while the member
                    // account returned by the server is saved as the last login account that
                    // prefills the field next time.
                    sharedPreferencesUtils.setLastLoginAccount(memberAccount);

                    LogEventManager event = new LogEventManager(mContext);
                    event.logUserId(memberAccount);
                    event.loginEvent("Wecan");

                    // Closing the host Activity ends the login flow; this happens only on this
                    // success branch.
                    mActivity.finish();
                }

            }

            @Override
            public void onFail(String errorCode, String errorMessage) {
                // On failure the server's code and message go both to the SDK callback and to an
                // on-screen error, and the screen stays open for another try.
                dialog.dismiss();
                mLogger.showLog(0, "Call Wecan API Wecan login fail : "
                        + errorMessage);
                ErrorInfo info = new ErrorInfo(errorCode, errorMessage, mContext);
                superSDKCallback.onFail(info);
                showErrorMessage(info.getErrorMessage());
            }
        });
    }

    private void showAlertMessage() {
        mLogger.showLog(3, "showAlertMessage method");
        // Shows the account rules, with text read through WecanUtil.getStringFromXml under the
        // "alertMessage" name; the confirm button only closes the dialog.
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(mContext);
        errorDialog.setTitle(mContext.getString(R.string.account_ruler))
                .setMessage(WecanUtil.getStringFromXml(mActivity, "alertMessage"))
                .setPositiveButton(mContext.getString(R.string.confirm_btn), null)
                .show();
    }

}
