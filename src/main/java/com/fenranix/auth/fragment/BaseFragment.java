/*
 * Base dialog fragment that caches the attaching context and the SDK logger in onAttach, and
 * offers subclasses an error dialog; subclasses overriding onAttach must call super so these
 * fields are set.
 */
package com.fenranix.auth.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;

public class BaseFragment extends DialogFragment {

    private Context mContext;
    private Logger mLogger;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        mLogger = SuperSDKManager.mLogger;
    }

    /**
     * The context must be an Activity. While it is finishing, the dialog is skipped and the
     * message is dropped.
     */
    protected void showErrorMessage(String msg) {
        mLogger.showLog(3, "showErrorMessage method");
        if (!((Activity) mContext).isFinishing()) {
            new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.error_title))
                    .setMessage(msg)
                    .setPositiveButton(mContext.getString(R.string.confirm_btn), null)
                    .show();
        }
    }
}
