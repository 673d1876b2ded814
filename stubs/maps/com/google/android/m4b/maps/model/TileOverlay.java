// Part of the stand-in for the Maps SDK com.google.android.m4b.maps (not served); it draws from the map's own state.
package com.google.android.m4b.maps.model;

import android.content.res.Resources;
import android.graphics.Canvas;

import com.google.android.m4b.maps.Projection;

/** A tile overlay kept on the map as a record; the stand-in fetches and draws no tiles. */
public final class TileOverlay extends Layer {
    final TileProvider tileProvider;

    public TileOverlay(TileOverlayOptions o) {
        tileProvider = o.tileProvider;
    }

    @Override
    void draw(Canvas canvas, Projection projection, Resources res) {
    }
}
