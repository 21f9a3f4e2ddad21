/*
 * Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdRequest (AdMob), which
 * cannot be had here. No ad is loaded, so the test devices are not kept.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
