/*
 * Stand-in for the Google Maps Android API's com.google.android.gms.maps.UiSettings, which cannot be
 * had here. The stand-in map draws no controls, so the settings change nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
