package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Stands for the APK Expansion downloader's DownloaderService: on start it asks the licensing server
 * where the expansion file is, and reports its state to the client that last connected.
 */
public abstract class DownloaderService extends Service {
    private int mState;
    private Messenger mClient;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any message counts as a client update, read from replyTo, unlike the library.
            mClient = msg.replyTo;
            sendState();
        }
    });

    /** The app's licence key, as Google Play lists it. */
    public abstract String getPublicKey();

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a refusal is handled; unlike the library, nothing is ever downloaded.
        new LicenseChecker(this, getPublicKey()).checkAccess(new LicenseCheckerCallback() {
            @Override
            public void dontAllow() {
                mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
                sendState();
            }
        });
        return START_NOT_STICKY;
    }

    private void sendState() {
        if (mClient == null) {
            return;
        }
        try {
            mClient.send(Message.obtain(null, 0, mState, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
