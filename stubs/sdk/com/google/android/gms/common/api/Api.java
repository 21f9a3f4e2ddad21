/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api, which cannot be had
 * here: names an API a GoogleApiClient is built for.
 */
package com.google.android.gms.common.api;

public final class Api {
}
