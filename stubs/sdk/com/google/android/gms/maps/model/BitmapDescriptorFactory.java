/*
 * Stand-in for the Google Maps Android API's
 * com.google.android.gms.maps.model.BitmapDescriptorFactory, which cannot be had here. Same hue
 * values as the Maps API.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0f;
    public static final float HUE_AZURE = 210.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
