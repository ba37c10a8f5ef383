/* Stand-in for the Google Maps Android API (it cannot be had here): no drawing; it keeps the markers, camera and listeners so the app code runs and marker taps can be driven. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private float alpha = 1f;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }

    public void setAlpha(float alpha) { this.alpha = alpha; }

    public float getAlpha() { return alpha; }

    public void showInfoWindow() { infoWindowShown = true; }

    public boolean isInfoWindowShown() { return infoWindowShown; }
}
