/*
 * The failure report passed to SuperSDKCallback.onFail. It holds a code and a message that is
 * never empty; when the server sends no message, the fallback is resolved in the SDK language.
 */
package com.fenranix.auth.model.callback;

import android.content.Context;

import com.fenranix.auth.R;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.StringUtils;

public class ErrorInfo {

    private String errorCode;
    private String errorMessage;

    /**
     * context is used only for that fallback and is not kept.
     */
    public ErrorInfo(String errorCode, String errorMessage, Context context) {
        this.errorCode = errorCode;
        // A server reply without a message still shows the localized server error.
        this.errorMessage = StringUtils.isEmpty(errorMessage)
                ? LocaleManager.getLocalizedResources(context).getString(R.string.server_error) : errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // errorCode has no getter, so toString is the only place it shows.
        return "ErrorInfo{errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
    }
}
