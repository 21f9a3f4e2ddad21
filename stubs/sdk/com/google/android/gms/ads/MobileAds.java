/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.MobileAds (AdMob), which
 * cannot reach an ad server here. Initialising only notes the app id in the log.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        Log.i("Ads", "MobileAds stand-in initialised for " + applicationCode + ": no ads are served");
    }
}
