/*
 * Starts the system installer for a downloaded APK file, or opens this app's page in the Play
 * Store. Both use the activity saved by Init, so Init must be called before either method.
 */
package com.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class InstallApk {
    private static Activity _mainActivity = null;
    public static void Init(Activity objActivity) {
        _mainActivity = objActivity;
    }

    public static void InstallApkFunc(String apkFile) {
        System.out.println("Android下载地址："+apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Required because the activity is started from the application context, which has no task
        // of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(apkFile);
        Uri uri;
        System.out.println("===========Build.VERSION.SDK_INT___:"+Build.VERSION.SDK_INT);
        System.out.println("===========PackageName:"+_mainActivity.getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                    _mainActivity.getApplicationContext(),
                    _mainActivity.getPackageName()+".provider",
                    file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        _mainActivity.getApplicationContext().startActivity(intent);
    }

    public static void InstallAppFromGoogleplayFunc() {
        try {
            Uri uri = Uri.parse("market://details?id=" + _mainActivity.getPackageName());
            final Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            // Limits the intent to the Play Store app. If it is not installed, startActivity
            // throws ActivityNotFoundException, which is caught and printed.
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _mainActivity. startActivity(intent);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
}
