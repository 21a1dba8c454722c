/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README.md). It has only
 * the members that MainActivity calls, reaches no network and shows no real ad.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
