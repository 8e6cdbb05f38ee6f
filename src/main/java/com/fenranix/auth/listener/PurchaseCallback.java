/*
 * Purchase result contract: success carries no data, and failure carries an ErrorInfo.
 */
package com.fenranix.auth.listener;

import android.support.annotation.NonNull;

import com.fenranix.auth.model.callback.ErrorInfo;

public interface PurchaseCallback {

    void onSuccess();
    void onFail(@NonNull ErrorInfo errorInfo);
}
