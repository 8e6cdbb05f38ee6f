/*
 * Sets the contract for each login provider: signIn starts the flow, getLoginResult turns the
 * returned Intent into T, and callLoginApi sends an R to the server.
 */
package com.fenranix.auth.signIn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.fenranix.auth.listener.SuperSDKCallback;

public interface SignIn<R, T> {
    void signIn(@NonNull Activity activity);

    void logout(@NonNull Activity activity);

    T getLoginResult(Intent intent);

    void callLoginApi(R result, @NonNull Context context, SuperSDKCallback callback);
}
