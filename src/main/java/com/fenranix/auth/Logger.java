/*
 * Prints SDK messages to logcat under one tag through showLog. Each level is first turned into a
 * priority and then checked against the static switch and threshold.
 */
package com.fenranix.auth;

import android.util.Log;

/**
 * Levels 0 to 3 are error, warning, info and debug; higher values are android.util.Log
 * priorities. Every instance follows the switch and the level set through SuperSDKManager.
 */
public class Logger {
    private static final String TAG = "SuperSDK";
    private static final int[] PRIORITIES = {Log.ERROR, Log.WARN, Log.INFO, Log.DEBUG};

    /**
     * Off until setLogEnable(true). It is package-private so that SuperSDKManager can set it.
     */
    static boolean sEnable;
    /**
     * VERBOSE is the lowest priority, so once logging is on, every message passes this gate by
     * default.
     */
    static int sLevel = Log.VERBOSE;

    public void showLog(int level, String message) {
        // For example, level 2 becomes Log.INFO (4), while level 6 is outside the table and is
        // used as it stands, which is Log.ERROR.
        int priority = level >= 0 && level < PRIORITIES.length ? PRIORITIES[level] : level;
        if (sEnable && priority >= sLevel) {
            Log.println(priority, TAG, message);
        }
    }
}
