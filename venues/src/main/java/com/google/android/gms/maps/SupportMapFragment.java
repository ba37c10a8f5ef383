/*
 * Stand-in for the Google Maps SupportMapFragment (Maps can't be had here). It is kept in this module, not in
 * stubs/, because it extends the support library's Fragment, which the stubs module does not link. It serves
 * the map stand-in of stubs/ (com.google.android.gms.maps.GoogleMap).
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }

    /** The map behind this fragment, for a test or runner. */
    public GoogleMap getMap() {
        return map;
    }
}
