package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** Stands for the APK Expansion downloader's service interface, as its client calls it. */
public interface IDownloaderService {
    /** Tells the service where to send its state from now on. */
    void onClientUpdated(Messenger clientMessenger);
}
