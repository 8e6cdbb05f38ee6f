package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/** Stands for the APK Expansion downloader's client stub: the client's end of the service link. */
public interface IStub {
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
