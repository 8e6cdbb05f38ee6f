package com.google.android.vending.licensing;

/** Stands for the Play licensing library's callback: how the licence check answers. */
public interface LicenseCheckerCallback {
    /**
     * The library's callback also has allow and applicationError.
     */
    void dontAllow();
}
