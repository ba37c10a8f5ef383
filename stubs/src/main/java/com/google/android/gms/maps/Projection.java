/* Stand-in for the Google Maps Android API (it cannot be had here): no drawing; it keeps the markers, camera and listeners so the app code runs and marker taps can be driven. */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** A flat projection around the camera target: 256 * 2^zoom pixels for 360 degrees. */
public final class Projection {
    private final GoogleMap map;

    Projection(GoogleMap map) { this.map = map; }

    private double scale() { return 256 * Math.pow(2, map.getCameraPosition().zoom) / 360.0; }

    public Point toScreenLocation(LatLng p) {
        LatLng c = map.getCameraPosition().target;
        return new Point((int) Math.round((p.longitude - c.longitude) * scale()), (int) Math.round((c.latitude - p.latitude) * scale()));
    }

    public LatLng fromScreenLocation(Point p) {
        LatLng c = map.getCameraPosition().target;
        return new LatLng(c.latitude - p.y / scale(), c.longitude + p.x / scale());
    }

    /** The region of a 512 x 512 pixel map. */
    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(-256, 256)), fromScreenLocation(new Point(256, -256))));
    }
}
