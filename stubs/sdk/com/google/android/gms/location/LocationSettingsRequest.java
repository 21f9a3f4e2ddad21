/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsRequest, which
 * cannot be had here. The settings check answers from the device's providers alone (see
 * SettingsApi), so the request keeps nothing.
 */
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
