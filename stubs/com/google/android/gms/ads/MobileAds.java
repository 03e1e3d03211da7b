/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served
 * here). Only the members the app calls. No ad is ever served: banners stay empty and interstitials
 * always fail to load with "no fill".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    private static final String TAG = "ADS_STAND_IN";

    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.i(TAG, "initialize(): no ad service here");
    }
}
