/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult, which cannot be
 * had here. The stand-in GoogleApiClient always connects, so none is ever made.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
