/*
 * Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.VisibleRegion, which
 * cannot be had here.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
