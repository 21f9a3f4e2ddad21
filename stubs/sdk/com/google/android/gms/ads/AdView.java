/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdView (AdMob banner), which
 * cannot reach an ad server here. A view usable from XML that stays empty: loadAd shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("Ads", "AdView stand-in: no ad loaded");
    }
}
