/* Stand-in for the Google Maps Android API (it cannot be had here): no drawing; it keeps the markers, camera and listeners so the app code runs and marker taps can be driven. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) { this.position = position; }
}
