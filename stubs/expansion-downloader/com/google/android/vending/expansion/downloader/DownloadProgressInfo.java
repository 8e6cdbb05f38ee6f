package com.google.android.vending.expansion.downloader;

/** Stands for the APK Expansion downloader's progress report: bytes done of the overall total. */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;

    /**
     * The library's class also takes and keeps time remaining and current speed.
     */
    public DownloadProgressInfo(long overallTotal, long overallProgress) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
    }
}
