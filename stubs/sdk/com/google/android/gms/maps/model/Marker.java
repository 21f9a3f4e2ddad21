/*
 * Stand-in for the Google Maps Android API's com.google.android.gms.maps.model.Marker, which cannot
 * be had here. A marker keeps the options it was added with (getOptions is the stand-in's own
 * accessor, so a run can read each marker's position and hue); its info window is rendered by the
 * map it belongs to.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final String id;
    private final MarkerOptions options;
    private final GoogleMap map;

    public Marker(String id, MarkerOptions options, GoogleMap map) {
        this.id = id;
        this.options = options;
        this.map = map;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

}
