/*
 * Presents a registration form with account, password and confirmation fields, checks the input
 * locally, and then sends a signed request to the register API, reporting the outcome through the
 * SDK's shared callback. onAttach must run first, because it caches the context, logger and host
 * activity that every later step uses. onViewCreated wires up the help icon, the press-to-reveal
 * eye icon, the debounced register button and the member-terms link. The register button leads to
 * startRegister, which runs checkAccountValid and then callRegistApi. On success the credentials
 * and login state are saved, events are logged and the host activity is finished; on failure the
 * error is passed to the callback and also shown in a dialog.
 */
package com.fenranix.auth.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.ColorRes;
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
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapCommponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.utils.WecanUtil;

public class AccountRegisterFragment extends BaseFragment {

    private Context mContext;
    private Logger mLogger;
    private CheckBox checkBox;
    private EditText etAccount, etPwd, etCheckPwd;
    private static final String EXTRA_TITLE = "extra_title";
    private static final String INTENT_URL = "INTENT_URL";
    private static final String COPYRIGHT_URL = "https://www.acme.example/services/";
    private static final String TW = "tw";
    private static final String JP = "jp";
    private static final String EN = "en";
    private static final int PASSWORD_MINIMUM_LENGTH = 6;
    private static final int ACCOUNT_MINIMUM_LENGTH = 5;
    private static final int MAXIMUM_LENGTH = 20;
    /**
     * account and password are filled by checkAccountValid each time it runs, and callRegistApi
     * reads them afterwards; url is built in onViewCreated.
     */
    private String account, password, url;
    /**
     * Starts at 0, so the first click is accepted as long as more than a second has passed since
     * boot.
     */
    private long mLastClickTime;
    private Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        mLogger = SuperSDKManager.mLogger;
        // The cast needs the attaching context to be an Activity; any other context throws
        // ClassCastException here.
        mActivity = (Activity) mContext;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Only the exact SCREEN_ORIENTATION_LANDSCAPE value selects the landscape layout; any
        // other value, including sensor landscape, gets the portrait layout.
        if (SuperSDKManager.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            return inflater.inflate(R.layout.fragment_third, container, false);
        } else {
            return inflater.inflate(R.layout.protaitfragment_third, container, false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        // The language code from getParam is appended as a query parameter, for example "?len=jp"
        // on a Japanese locale; it is fixed for as long as this view exists.
        url = COPYRIGHT_URL + "?len=" + getParam();
        checkBox = view.findViewById(R.id.checkBox);
        // The terms box starts checked, so the agreement rule in checkAccountValid passes unless
        // the user unticks it.
        checkBox.setChecked(true);
        etAccount = view.findViewById(R.id.et_account);
        etPwd = view.findViewById(R.id.et_pwd);
        etCheckPwd = view.findViewById(R.id.et_pwd2);
        TextView titleView = view.findViewById(R.id.titleTextView);
        // The title text is styled by StringUtils.matcherSearchText, which receives two colors
        // resolved through getAdjustColor together with two search terms.
        titleView.setText(StringUtils.matcherSearchText(getAdjustColor(R.color.lightBlue), getAdjustColor(R.color.dirtygreen), getString(R.string.can_login_directly), "艾肯娛樂", "wecan"));
        ImageView questionImage = view.findViewById(R.id.questionicon);
        questionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(3, "Click question icon");
                showAlertMessage();
            }
        });
        ImageView eyeImage = view.findViewById(R.id.eyea2);
        // The password shows only while the icon is held down: DOWN reveals it and UP masks it
        // again. Returning true consumes the gesture, so the UP event still arrives. Only etPwd is
        // toggled; the confirmation field stays masked.
        eyeImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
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
                return true;
            }
        });
        Button button = view.findViewById(R.id.btnregister);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //避免連點
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                mLogger.showLog(3, "Click register");
                startRegister();
            }
        });
        TextView textView = view.findViewById(R.id.member);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogger.showLog(3, "Click member");
                // Opens the member article screen, passing the localized title and the
                // language-specific url.
                Intent intent = new Intent(getActivity(), MemberArticleActivity.class);
                intent.putExtra(EXTRA_TITLE, getResources().getString(R.string.member_article));
                intent.putExtra(INTENT_URL, url);
                startActivity(intent);
            }
        });
    }

    /**
     * A TW locale takes priority over JP, and every other locale falls back to "en".
     */
    private String getParam() {
        String param = EN;
        if (LocaleManager.isTWLanguage()) {
            param = TW;
        } else if (LocaleManager.isJPLanguage()) {
            param = JP;
        }
        return param;
    }

    private void startRegister() {
        mLogger.showLog(3, "startRegister method");
        // An empty result means every rule passed. The same call also loads account and password,
        // which are then passed on to the API.
        if (StringUtils.isEmpty(checkAccountValid())) {
            callRegistApi(account, password);
        } else {
            // On failure the validation runs a second time to get the message; with unchanged
            // input it returns the same text, which is wrapped with the local code "-1".
            String message = new ErrorInfo("-1", checkAccountValid(), mContext).getErrorMessage();
            showErrorMessage(message);
        }
    }

    /**
     * Returns the message for the first rule that fails, in this order: empty account, empty
     * password, account length, password length, confirmation mismatch, terms unchecked. The empty
     * checks come first, so a blank account gets please_input_account rather than the range
     * message. For example, account "abc" with password "123456" fails the account range because 3
     * < 5.
     */
    private String checkAccountValid() {
        mLogger.showLog(3, "checkAccountValid method");
        String secondCheckPwd = etCheckPwd.getText().toString();
        account = etAccount.getText().toString();
        password = etPwd.getText().toString();

        if (StringUtils.isEmpty(account)) {
            return getString(R.string.please_input_account);
        }

        if (StringUtils.isEmpty(password)) {
            return getString(R.string.please_input_password);
        }

        // The bounds are inclusive, so an account may be 5 to 20 characters and a password 6 to
        // 20.
        if (account.length() < ACCOUNT_MINIMUM_LENGTH || account.length() > MAXIMUM_LENGTH) {
            return getString(R.string.input_account_range);
        }

        if (password.length() < PASSWORD_MINIMUM_LENGTH || password.length() > MAXIMUM_LENGTH) {
            return getString(R.string.input_password_range);
        }

        // The confirmation must match exactly, including case and whitespace.
        if (!password.equals(secondCheckPwd)) {
            return getString(R.string.check_password_diff);
        }

        if (!checkBox.isChecked()) {
            return getString(R.string.agree_terms);
        }

        return "";
    }

    /**
     * Sends the registration request; the arguments are the account and password captured by
     * checkAccountValid.
     */
    private void callRegistApi(final String account, final String password) {
        mLogger.showLog(3, "callRegistApi method");
        final SuperSDKCallback superSDKCallback = SuperSDKManager.mSuperSDKCallback;

        MapCommponent mapCommponent = new MapCommponent();
        mapCommponent.setGameId(SuperSDKManager.gameID);
        mapCommponent.setAccount(account);
        mapCommponent.setPassword(password);
        mapCommponent.setDeviceId(WecanUtil.googleAAID);
        // The verify code is computed from the map holding game id, account, password and device
        // id, before setVerify adds the code itself, so anything set after this line would not be
        // covered.
        String verifyCode = EncryptionUtils.md5VerifyCode2(mapCommponent.getMap());
        mapCommponent.setVerify(verifyCode);
        // The loading dialog is shown before the request and dismissed first thing in both
        // callbacks.
        final LoadingDialog dialog = DialogUtil.getLoadingDialog(mContext, getString(R.string.loading));
        dialog.show();

        new ApiComponent(mContext).regBindApi(mapCommponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object result) {
                dialog.dismiss();
                mLogger.showLog(2, "Call Acme API Register success ");
                LoginResponse response = (LoginResponse) result;
                // A reply with no info data is reported as server error "-3", and the activity
                // stays open.
                if (response.getInfoData() == null) {
                    superSDKCallback.onFail(new ErrorInfo("-3", mActivity.getString(R.string.server_error), mContext));
                    mLogger.showLog(0, "Json info data is null !!");
                } else {
                    String session = response.getResponseSession();
                    String decryptAccount = response.getInfoData().getMemberAccount();
                    // The member account from the reply becomes the userId of the "Register"
                    // result.
                    superSDKCallback.onSuccess(new Info("Register", session, decryptAccount));
                    // These saved values set up auto-login. The stored password is the raw entered
                    // text, while the decrypted account from the reply is recorded as the last
                    // login account.
                    SharedPreferencesUtils spUtils = new SharedPreferencesUtils(mContext);
                    spUtils.setDecryptAccount(decryptAccount);
                    spUtils.setPassword(password);
                    spUtils.setGameAccount(account);
                    spUtils.setIsAutoLogin(true);
                    spUtils.setLastLoginAccount(decryptAccount);
                    spUtils.setLoginType("wecan");
                    LogEventManager logEventManager = new LogEventManager(mContext);
                    logEventManager.logUserId(decryptAccount);
                    logEventManager.registerEvent("wecan");
                    logEventManager.loginEvent("wecan");
                    //callback already
                    mActivity.finish();
                }
            }

            @Override
            public void onFail(String errCode, String errMessage) {
                dialog.dismiss();
                mLogger.showLog(0, "Call Acme APIRegister fail : " + errMessage);
                ErrorInfo errorInfo = new ErrorInfo(errCode, errMessage, mContext);
                superSDKCallback.onFail(errorInfo);
                showErrorMessage(errorInfo.getErrorMessage());
            }
        });
    }

    /**
     * The message is looked up by the name "alertMessage" through WecanUtil.getStringFromXml. The
     * confirm button has no listener, so it only closes the dialog.
     */
    private void showAlertMessage() {
        mLogger.showLog(3, "showAlertMessage method");
        new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.account_ruler))
                .setMessage(WecanUtil.getStringFromXml(mContext, "alertMessage"))
                .setPositiveButton(mContext.getString(R.string.confirm_btn), null)
                .show();
    }

    /**
     * On API 23 and later the color comes from Context.getColor; older versions use
     * Resources.getColor. getActivity must be non-null, which holds while the fragment is
     * attached.
     */
    private int getAdjustColor(@ColorRes int colorID) {
        mLogger.showLog(3, "getAdjustColor method");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getActivity().getColor(colorID);
        } else {
            return getResources().getColor(colorID);
        }
    }
}
