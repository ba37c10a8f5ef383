/* Stand-in for the Google Maps Android API (it cannot be had here): no drawing; it keeps the markers, camera and listeners so the app code runs and marker taps can be driven. */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/** A map view: an empty frame whose map is ready at once. */
public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) { super(context); }

    public void onCreate(Bundle savedInstanceState) { }
    public void onStart() { }
    public void onResume() { }
    public void onPause() { }
    public void onStop() { }
    public void onSaveInstanceState(Bundle outState) { }
    public void onDestroy() { }
    public void onLowMemory() { }

    public void getMapAsync(OnMapReadyCallback callback) { callback.onMapReady(map); }

    /** The map behind this view, for a test or runner. */
    public GoogleMap getMap() { return map; }
}
