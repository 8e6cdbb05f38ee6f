/*
 * Puts a string on the system clipboard as a plain-text clip labelled "data", replacing the
 * current primary clip.
 */
package com.common;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

public class CopyToClipboard {
    private static android.content.ClipboardManager myClipboard;

    @SuppressLint("NewApi")
    public static void CopyTextToClipboard(Context context, String text) throws Exception {
        // A thread with no Looper gets one prepared before the clipboard service is fetched. It is
        // never started with loop().
        Looper myLooper = Looper.myLooper();
        if (myLooper == null) {
            Looper.prepare();
        }
        // This is fetched again on every call, so the field only holds the manager from the latest
        // call.
        myClipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip;
        myClip = ClipData.newPlainText("data", text);
        myClipboard.setPrimaryClip(myClip);
    }
}
