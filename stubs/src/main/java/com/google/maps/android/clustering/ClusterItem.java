package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the maps utility library's clustering marker item (the map drawing can't be had
 * here): a point with a title and a snippet.
 */
public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
