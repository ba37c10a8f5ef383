/* Stand-in for the Google Maps Android API (it cannot be had here): no drawing; it keeps the markers, camera and listeners so the app code runs and marker taps can be driven. */
package com.google.android.gms.maps;

public final class UiSettings {
    public void setAllGesturesEnabled(boolean enabled) { }

    public void setZoomControlsEnabled(boolean enabled) { }

    public void setMyLocationButtonEnabled(boolean enabled) { }

    public void setMapToolbarEnabled(boolean enabled) { }
}
