/*
 * Rewrites every outgoing OkHttp request so that it carries a single User-Agent. The value is
 * built from the app's package name and version plus the Android release, brand and model.
 * intercept copies the request, replaces that header and passes the request down the chain
 * otherwise unchanged.
 */
package com.fenranix.auth.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CustomInterceptor implements Interceptor {

    private Context mContext;

    public CustomInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        // Removing before adding leaves exactly one User-Agent, replacing any value set earlier.
        Request.Builder requestBuilder = original.newBuilder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getAgent(mContext.getApplicationContext()));
        Request request = requestBuilder.build();

        return chain.proceed(request);
    }

    // Builds "package/version/Android x/Brand y model", escaping non-printable-ASCII chars as \\uXXXX
    private static String getAgent(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        // Stays empty if the package lookup fails, which puts two slashes in a row right after the
        // package name.
        String versionName = "";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String osVersion = "Android " + Build.VERSION.RELEASE;
        String device = "Brand " + Build.BRAND + " " + Build.MODEL;
        String result = packageName + "/" + versionName + "/" + osVersion + "/" + device;
        StringBuilder sb = new StringBuilder();
        int length = result.length();

        for(int i = 0; i < length; ++i) {
            char c = result.charAt(i);
            // Keeps printable ASCII from 32 to 126; OkHttp rejects header values containing other
            // characters, so those are escaped instead of sent as they are.
            if (c > 31 && c < 127) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int)c));
            }
        }

        return sb.toString();
    }
}
