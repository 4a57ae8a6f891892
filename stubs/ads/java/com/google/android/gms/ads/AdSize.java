/*
 * Stand-in for the Google Mobile Ads API (com.google.android.gms:play-services-ads is not served
 * here). Only the members the app calls; there is no ad network, so every load reports to its
 * listener that no ad was loaded.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
