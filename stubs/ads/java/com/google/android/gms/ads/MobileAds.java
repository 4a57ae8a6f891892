/*
 * Stand-in for the Google Mobile Ads API (com.google.android.gms:play-services-ads is not served
 * here). Only the members the app calls; there is no ad network, so every load reports to its
 * listener that no ad was loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
