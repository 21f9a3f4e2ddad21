/*
 * Stand-in for the Google Maps Android API's com.google.android.gms.maps.CameraUpdate, which cannot
 * be had here: a new target and/or zoom for the camera (null / NaN keep the current one).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        return CameraPosition.fromLatLngZoom(target != null ? target : current.target, Float.isNaN(zoom) ? current.zoom : zoom);
    }
}
