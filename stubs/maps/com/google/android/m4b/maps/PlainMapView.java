// Part of the stand-in for the Maps SDK com.google.android.m4b.maps (not served); it draws from the map's own state.
package com.google.android.m4b.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.m4b.maps.model.LatLng;

/**
 * The map's view: a plain background by map type, then the map's shapes, markers, my-location dot
 * and open info window, all from the GoogleMap's state. Dragging pans the camera.
 */
final class PlainMapView extends View {
    private final GoogleMap map;
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float lastX;
    private float lastY;
    private boolean dragging;

    PlainMapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map.bind(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.bind(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        map.unbind(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(background(map.mapType));
        Projection projection = map.getProjection();
        if (map.myLocationEnabled && map.myLocation != null) {
            Point p = projection.toScreenLocation(
                    new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            float r = 7 * getResources().getDisplayMetrics().density;
            dot.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, r + 2, dot);
            dot.setColor(0xFF2A7FFF);
            canvas.drawCircle(p.x, p.y, r, dot);
        }
        map.layers.draw(canvas, projection);
    }

    private static int background(int mapType) {
        switch (mapType) {
            case GoogleMap.MAP_TYPE_NONE:
                return 0xFFF4F4F4;
            case GoogleMap.MAP_TYPE_SATELLITE:
                return 0xFF35482F;
            case GoogleMap.MAP_TYPE_HYBRID:
                return 0xFF45573C;
            default:
                return 0xFFEAE6DC;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (!dragging && Math.hypot(dx, dy) < touchSlop) {
                    return true;
                }
                dragging = true;
                Point centre = new Point(Math.round(getWidth() / 2f - dx), Math.round(getHeight() / 2f - dy));
                map.moveCamera(CameraUpdateFactory.newLatLng(map.getProjection().fromScreenLocation(centre)));
                lastX = event.getX();
                lastY = event.getY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
