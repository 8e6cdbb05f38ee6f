/*
 * A titleless dialog that shows one message from the sdk_loading_dialog layout. The constructor
 * only stores the text, and onCreate puts it into the view when the dialog is first shown.
 */
package com.fenranix.auth;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

    private String mMessage;

    public LoadingDialog(Context context, String message) {
        super(context);
        mMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sdk_loading_dialog);
        ((TextView) findViewById(R.id.loading_message)).setText(mMessage);
    }
}
