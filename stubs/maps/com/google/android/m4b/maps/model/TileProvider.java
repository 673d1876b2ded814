// Part of the stand-in for the Maps SDK com.google.android.m4b.maps (not served); it draws from the map's own state.
package com.google.android.m4b.maps.model;

/** A source of map tiles; the stand-in keeps it on the map but fetches and draws no tiles. */
public interface TileProvider {
}
