/*
 * Init starts the screenshot watch with the application context, so the long-lived observer does
 * not keep the activity alive.
 */
package com.common;

import android.app.Activity;

public class SystemInfo {
    public static void Init(Activity activity) {
        ScreenShotListenManager.startListen(activity.getApplicationContext());
    }
}
