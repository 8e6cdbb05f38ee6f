/*
 * The game's listener for SDK results. Success carries an Info whose callback type names the
 * action, and failure carries an ErrorInfo.
 */
package com.fenranix.auth.listener;

import android.support.annotation.NonNull;

import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;

public interface SuperSDKCallback {

    void onSuccess(@NonNull Info info);
    void onFail(@NonNull ErrorInfo errorInfo);
}
