/*
 * Returns a LoadingDialog that back presses and outside taps cannot close, so the code that shows
 * it must also dismiss it.
 */
package com.fenranix.auth.utils;

import android.content.Context;

import com.fenranix.auth.LoadingDialog;

public class DialogUtil {

    public static LoadingDialog getLoadingDialog(Context context, String message) {
        LoadingDialog dialog = new LoadingDialog(context, message);
        dialog.setCancelable(false);
        return dialog;
    }
}
