// Part of the stand-in for the Maps SDK com.google.android.m4b.maps (not served); it draws from the map's own state.
package com.google.android.m4b.maps.model;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.m4b.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Layer {
    private final List<LatLng> points;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Polyline(PolylineOptions o) {
        points = new ArrayList<>(o.points);
        zIndex = o.zIndex;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(o.color);
        paint.setStrokeWidth(o.width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    void draw(Canvas canvas, Projection projection, Resources res) {
        if (points.size() > 1) {
            canvas.drawPath(path(points, projection, new Path()), paint);
        }
    }

    static Path path(List<LatLng> ring, Projection projection, Path path) {
        for (int i = 0; i < ring.size(); i++) {
            Point p = projection.toScreenLocation(ring.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        return path;
    }
}
