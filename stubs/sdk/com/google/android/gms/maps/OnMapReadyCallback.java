/*
 * Stand-in for the Google Maps Android API's com.google.android.gms.maps.OnMapReadyCallback, which
 * cannot be had here.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
