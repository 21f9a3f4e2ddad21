/*
 * Stand-in for the Google Maps Android API's com.google.android.gms.maps.Projection, which cannot be
 * had here. The visible region is worked out in Web Mercator from the camera's centre and zoom and
 * the map view's size: at zoom z the world is 256 * 2^z dp wide (256 dp tiles, as in the Maps API).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final CameraPosition camera;
    private final int widthPx;
    private final int heightPx;
    private final float density;

    Projection(CameraPosition camera, int widthPx, int heightPx, float density) {
        this.camera = camera;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.density = density;
    }

    public VisibleRegion getVisibleRegion() {
        double world = 256.0 * density * Math.pow(2.0, camera.zoom);
        double centreX = (camera.target.longitude + 180.0) / 360.0 * world;
        double sinLat = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(camera.target.latitude))));
        double centreY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * world;

        double top = Math.max(0.0, centreY - heightPx / 2.0);
        double bottom = Math.min(world, centreY + heightPx / 2.0);
        double west;
        double east;
        if (widthPx >= world) {
            // The whole world is in view; a longitude of exactly 180 would wrap to -180.
            west = -180.0;
            east = 179.99999999;
        } else {
            west = (centreX - widthPx / 2.0) / world * 360.0 - 180.0;
            east = (centreX + widthPx / 2.0) / world * 360.0 - 180.0;
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(latitude(bottom, world), west), new LatLng(latitude(top, world), east)));
    }

    private static double latitude(double y, double world) {
        double n = Math.PI - 2.0 * Math.PI * y / world;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
