// Part of the stand-in for the Maps SDK com.google.android.m4b.maps (not served); it draws from the map's own state.
package com.google.android.m4b.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.m4b.maps.Projection;

/** A marker: its icon drawn with its anchor on its position; one info window open per map. */
public final class Marker extends Layer {
    final LatLng position;
    final String title;
    final String snippet;
    final float anchorU;
    final float anchorV;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions o) {
        position = o.position;
        title = o.title;
        snippet = o.snippet;
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        icon = o.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Asks the map's InfoWindowAdapter for the window (getInfoWindow, then getInfoContents). */
    public void showInfoWindow() {
        if (group != null) {
            group.show(this);
        }
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) {
            group.show(null);
        }
    }

    public boolean isInfoWindowShown() {
        return group != null && group.shown == this;
    }

    @Override
    public void remove() {
        hideInfoWindow();
        super.remove();
    }

    int iconHeight(Resources res) {
        return icon != null ? icon.bitmap(res).getHeight() : defaultSize(res);
    }

    private static int defaultSize(Resources res) {
        return Math.round(16 * res.getDisplayMetrics().density);
    }

    @Override
    void draw(Canvas canvas, Projection projection, Resources res) {
        Point p = projection.toScreenLocation(position);
        if (icon != null) {
            Bitmap b = icon.bitmap(res);
            canvas.drawBitmap(b, p.x - anchorU * b.getWidth(), p.y - anchorV * b.getHeight(), null);
        } else {
            int size = defaultSize(res);
            Paint pin = new Paint(Paint.ANTI_ALIAS_FLAG);
            pin.setColor(0xFFE53935);
            canvas.drawCircle(p.x + (0.5f - anchorU) * size, p.y + (0.5f - anchorV) * size, size / 2f, pin);
        }
    }
}
