package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** Stands for the APK Expansion downloader's client interface: what the download service reports. */
public interface IDownloaderClient {
    /**
     * The library gives these states other numbers than these.
     */
    int STATE_DOWNLOADING = 1;
    int STATE_COMPLETED = 2;
    int STATE_FAILED_FETCHING_URL = 3;
    int STATE_FAILED_UNLICENSED = 4;
    int STATE_FAILED_DOWNLOADING = 5;
    int STATE_FAILED_SDCARD_FULL = 6;
    int STATE_FAILED_CANCELED = 7;
    int STATE_FAILED = 8;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
