/* Stand-in for the Google Maps Android API (it cannot be had here): no drawing; it keeps the markers, camera and listeners so the app code runs and marker taps can be driven. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition p) { return new CameraUpdate(p); }

    public static CameraUpdate newLatLng(LatLng target) { return new CameraUpdate(new CameraPosition(target, -1f, 0, 0)); }

    /** Centres on the bounds; the zoom is the one that fits the larger span into 360 degrees' worth of 2^zoom tiles. */
    public static CameraUpdate newLatLngBounds(LatLngBounds b, int padding) {
        double span = Math.max(b.northeast.latitude - b.southwest.latitude, b.northeast.longitude - b.southwest.longitude);
        float zoom = span <= 0 ? 15f : (float) Math.max(0, Math.min(21, Math.log(360 / span) / Math.log(2)));
        return new CameraUpdate(new CameraPosition(b.getCenter(), zoom, 0, 0));
    }

    /** As {@link #newLatLngBounds(LatLngBounds, int)}: this map has no size to fit the bounds to. */
    public static CameraUpdate newLatLngBounds(LatLngBounds b, int width, int height, int padding) {
        return newLatLngBounds(b, padding);
    }
}
