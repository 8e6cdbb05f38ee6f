/*
 * Gives the expansion downloader its licence key, read from a string resource on every
 * getPublicKey call rather than held in code.
 */
package com.valrolia.gpdownloader;

import com.fenranix.ori.R;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/** The game's OBB download service: the expansion downloader with this app's licence key. */
public class ObbDownloadService extends DownloaderService {
    @Override
    public String getPublicKey() {
        return getString(R.string.obb_license_key);
    }
}
