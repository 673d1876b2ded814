// Part of the stand-in for the Maps SDK com.google.android.m4b.maps (not served); it draws from the map's own state.
package com.google.android.m4b.maps.model;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in internal: something added to a map (marker, line, polygon, circle, tile overlay). The
 * map keeps its layers in a Group, which also holds the one open info window.
 */
public abstract class Layer {
    Group group;
    float zIndex;
    boolean visible = true;

    abstract void draw(Canvas canvas, Projection projection, Resources res);

    /** Takes this off its map. */
    public void remove() {
        Group g = group;
        if (g != null) {
            g.layers.remove(this);
            group = null;
            g.changed();
        }
    }

    /** Stand-in internal: the layers of one map, in drawing order (zIndex, then age). */
    public static final class Group {
        final List<Layer> layers = new ArrayList<>();
        /** The map's InfoWindowAdapter. */
        public GoogleMap.InfoWindowAdapter adapter;
        /** The view that shows the map. */
        public View host;
        Marker shown;
        View window;

        public <T extends Layer> T add(T layer) {
            int i = layers.size();
            while (i > 0 && layers.get(i - 1).zIndex > layer.zIndex) {
                i--;
            }
            layers.add(i, layer);
            layer.group = this;
            changed();
            return layer;
        }

        public void clear() {
            for (Layer layer : layers) {
                layer.group = null;
            }
            layers.clear();
            shown = null;
            window = null;
            changed();
        }

        /** Opens the marker's info window (closing any other), or closes it for null. */
        void show(Marker marker) {
            View v = null;
            if (marker != null && adapter != null) {
                v = adapter.getInfoWindow(marker);
                if (v == null) {
                    v = adapter.getInfoContents(marker);
                }
            }
            if (marker != null && v == null && host != null && marker.title != null) {
                TextView text = new TextView(host.getContext());
                text.setText(marker.snippet == null ? marker.title : marker.title + "\n" + marker.snippet);
                text.setBackgroundColor(0xFFFFFFFF);
                text.setPadding(12, 8, 12, 8);
                v = text;
            }
            shown = v == null ? null : marker;
            window = v;
            if (v != null) {
                measure(v);
            }
            changed();
        }

        private void measure(View v) {
            int width = host != null && host.getWidth() > 0 ? host.getWidth() : 4096;
            v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }

        /**
         * Draws the visible shapes, then the markers above them, then the open info window centred
         * above its marker's icon.
         */
        public void draw(Canvas canvas, Projection projection) {
            Resources res = host.getResources();
            List<Layer> all = new ArrayList<>(layers);
            for (int pass = 0; pass < 2; pass++) {
                for (Layer layer : all) {
                    if (layer.visible && (layer instanceof Marker) == (pass == 1)) {
                        layer.draw(canvas, projection, res);
                    }
                }
            }
            if (shown != null && window != null) {
                if (window.isLayoutRequested()) {
                    measure(window);
                }
                Point p = projection.toScreenLocation(shown.position);
                float above = shown.anchorV * shown.iconHeight(res);
                canvas.save();
                canvas.translate(p.x - window.getWidth() / 2f, p.y - above - window.getHeight());
                window.draw(canvas);
                canvas.restore();
            }
        }

        void changed() {
            if (host != null) {
                host.postInvalidate();
            }
        }
    }
}
