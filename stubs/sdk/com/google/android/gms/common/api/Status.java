/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Status, which cannot be had
 * here. A status that needs the user's help carries the Intent of the screen that gives it (for the
 * location settings: Settings.ACTION_LOCATION_SOURCE_SETTINGS); startResolutionForResult starts it
 * for result, so the caller's onActivityResult gets the answer as it would from Play services'
 * dialog.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class Status {

    private final int statusCode;
    private final Intent resolution;

    public Status(int statusCode, Intent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution != null) {
            activity.startActivityForResult(resolution, requestCode);
        }
    }
}
