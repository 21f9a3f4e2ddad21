/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationServices, which needs
 * the Play services app that this machine lacks. Its APIs answer from the device's
 * android.location.LocationManager: see SettingsApi and FusedLocationProviderApi.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api();
    public static final SettingsApi SettingsApi = new SettingsApi();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
