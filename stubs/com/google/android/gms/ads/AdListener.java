/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README.md). It has only
 * the members that MainActivity calls, reaches no network and shows no real ad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() { }

    public void onAdClosed() { }

    public void onAdFailedToLoad(LoadAdError adError) { }

    public void onAdLeftApplication() { }

    public void onAdOpened() { }

    public void onAdLoaded() { }
}
