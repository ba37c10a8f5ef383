/* Stand-in for the Google Maps Android API (it cannot be had here): no drawing; it keeps the markers, camera and listeners so the app code runs and marker taps can be driven. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng p) { position = p; return this; }

    public MarkerOptions title(String t) { title = t; return this; }

    public MarkerOptions icon(BitmapDescriptor i) { icon = i; return this; }
}
