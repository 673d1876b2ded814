// Part of the stand-in for the Maps SDK com.google.android.m4b.maps (not served); it draws from the map's own state.
package com.google.android.m4b.maps;

import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;

/** Builds the camera updates the app uses; bounds are fitted with Web Mercator math. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((c, w, h) -> new CameraPosition(c.target, zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate((c, w, h) -> new CameraPosition(c.target, c.zoom + 1, c.tilt, c.bearing));
    }

    /** Fits the bounds into the map view's current size, leaving padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        // With no laid-out view, the zoom stays as it is here. The SDK throws
        // IllegalStateException for this update before the map has layout.
        return new CameraUpdate((c, w, h) -> fit(c, bounds, w, h, padding));
    }

    /** Fits the bounds into a width x height area, leaving padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
            final int padding) {
        return new CameraUpdate((c, w, h) -> fit(c, bounds, width, height, padding));
    }

    private static CameraPosition fit(CameraPosition c, LatLngBounds b, int width, int height, int padding) {
        double west = Projection.worldX(b.southwest.longitude);
        double spanX = Projection.worldX(b.northeast.longitude) - west;
        if (spanX < 0) {
            spanX += 1; // the bounds cross the 180th meridian
        }
        double top = Projection.worldY(b.northeast.latitude);
        double bottom = Projection.worldY(b.southwest.latitude);
        double spanY = Math.abs(bottom - top);
        LatLng centre = new LatLng(Projection.latitude((top + bottom) / 2),
                Projection.longitude(west + spanX / 2));
        double roomX = width - 2.0 * padding;
        double roomY = height - 2.0 * padding;
        float zoom = c.zoom;
        if (roomX > 0 && roomY > 0) {
            // world size at zoom z is 256 * 2^z pixels; pick the largest z that fits both spans
            double scale = Math.min(spanX > 0 ? roomX / spanX : Double.MAX_VALUE,
                    spanY > 0 ? roomY / spanY : Double.MAX_VALUE);
            zoom = scale == Double.MAX_VALUE ? GoogleMap.MAX_ZOOM
                    : (float) (Math.log(scale / Projection.TILE) / Math.log(2));
        }
        return new CameraPosition(centre, zoom, c.tilt, c.bearing);
    }
}
