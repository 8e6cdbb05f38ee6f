/*
 * Base of the SDK screens. Every activity built on it gets its base context wrapped by
 * SuperSDKBaseContextWrapper before anything else uses it, and it can show an error in a
 * one-button dialog.
 */
package com.fenranix.auth.activity;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.fenranix.auth.R;
import com.fenranix.auth.wrapper.SuperSDKBaseContextWrapper;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so resources the screen loads already come
        // through the wrapped context.
        super.attachBaseContext(SuperSDKBaseContextWrapper.wrap(newBase));
    }

    protected void showErrorMessage(String message, Context context) {
        // A dialog shown on a finishing activity can fail with a window error, so in that case the
        // message is dropped. The dialog is built on the context passed in, not on this activity.
        if (!isFinishing()) {
            new AlertDialog.Builder(context).setTitle(context.getString(R.string.error_title))
                    .setMessage(message)
                    .setPositiveButton(context.getString(R.string.confirm_btn), null)
                    .show();
        }
    }
}
