// Part of the stand-in for the Maps SDK com.google.android.m4b.maps (not served); it draws from the map's own state.
package com.google.android.m4b.maps;

/** Told once the map's view exists; see SupportMapFragment.getMapAsync. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
