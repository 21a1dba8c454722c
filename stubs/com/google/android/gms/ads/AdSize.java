/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README.md). It has only
 * the members that MainActivity calls, reaches no network and shows no real ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size in dp. */
public class AdSize {
    /** The height of a standard banner. */
    private static final int BANNER_HEIGHT = 50;

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The full given width, at a standard banner's height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, BANNER_HEIGHT);
    }
}
