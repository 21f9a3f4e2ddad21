/*
 * Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.BitmapDescriptor,
 * which cannot be had here. It only names the default marker's hue (getHue is the stand-in's own
 * accessor, for whoever reads the map's markers).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
