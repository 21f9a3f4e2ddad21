/*
 * Stand-in for Google Play services' com.google.android.gms.location.SettingsApi, which needs the
 * Play services app that this machine lacks. The check answers from the device's LocationManager:
 * SUCCESS when the GPS or the network provider is on, else RESOLUTION_REQUIRED, whose resolution
 * opens the system's location source settings (Settings.ACTION_LOCATION_SOURCE_SETTINGS) for result.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(final GoogleApiClient client, LocationSettingsRequest request) {
        return new PendingResult<LocationSettingsResult>() {
            @Override
            protected LocationSettingsResult await() {
                LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
                boolean on = locationManager != null
                        && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
                if (on) {
                    return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS, null));
                }
                return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
            }
        };
    }
}
