/*
 * Stand-in for the Google Mobile Ads API (com.google.android.gms:play-services-ads is not served
 * here). Only the members the app calls; there is no ad network, so every load reports to its
 * listener that no ad was loaded.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
