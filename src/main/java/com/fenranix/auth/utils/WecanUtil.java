/*
 * Holds the device id shared by the login code, and looks up string resources by name at run time,
 * so callers need no compile-time resource id.
 */
package com.fenranix.auth.utils;

import android.content.Context;

public class WecanUtil {

    /**
     * The device id every login sends and the guest's uuid; SuperSDKManager.initialize fills it.
     */
    public static String googleAAID;

    /**
     * @return the string resource of that name, e.g. "client_id"
     */
    public static String getStringFromXml(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
