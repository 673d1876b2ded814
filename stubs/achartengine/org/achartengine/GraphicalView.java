// Part of the stand-in for AChartEngine (org.achartengine, not served): the view that shows a chart and pans/zooms it by touch.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.XYChart;

public class GraphicalView extends View {
    private static final double ZOOM_STEP = 1.5;

    private final AbstractChart chart;
    private final Paint paint = new Paint();
    private final int touchSlop;
    /** The last touched point, in view pixels. */
    private float lastX, lastY;
    private float downX, downY, prevX = Float.NaN, prevY, prevSpan;
    private boolean dragged;

    public GraphicalView(Context context, AbstractChart chart) {
        super(context);
        this.chart = chart;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
    }

    public void repaint() {
        invalidate();
    }

    /** One zoom step in, on the axes where zooming is on. */
    public void zoomIn() {
        if (chart instanceof XYChart && externalZoom()) {
            ((XYChart) chart).zoom(ZOOM_STEP);
            invalidate();
        }
    }

    /** Back to the bounds the renderer was given. */
    public void zoomReset() {
        if (chart instanceof XYChart && externalZoom()) {
            ((XYChart) chart).zoomReset();
            invalidate();
        }
    }

    private boolean externalZoom() {
        return ((XYChart) chart).getRenderer().isExternalZoomEnabled();
    }

    /** The data values {x, y} on the given scale of the last touched point. */
    public double[] toRealPoint(int scale) {
        // For a chart that is not an XYChart this stub returns the touched pixels, while
        // AChartEngine returns null.
        if (chart instanceof XYChart) return ((XYChart) chart).toRealPoint(lastX, lastY, scale);
        return new double[] {lastX, lastY};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        XYChart xy = chart instanceof XYChart ? (XYChart) chart : null;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = prevX = event.getX();
                downY = lastY = prevY = event.getY();
                dragged = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                prevSpan = span(event);
                dragged = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                prevX = Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = event.getX();
                lastY = event.getY();
                if (Math.hypot(lastX - downX, lastY - downY) > touchSlop) dragged = true;
                if (xy != null && event.getPointerCount() >= 2) {
                    float span = span(event);
                    if (prevSpan > 0 && span > 0) xy.zoom(span / prevSpan);
                    prevSpan = span;
                    invalidate();
                } else if (xy != null && dragged && !Float.isNaN(prevX)) {
                    xy.pan(lastX - prevX, lastY - prevY);
                    invalidate();
                }
                prevX = lastX;
                prevY = lastY;
                break;
            case MotionEvent.ACTION_UP:
                // A drag pans the chart and is not also a click.
                if (dragged) setPressed(false);
                break;
            default:
                break;
        }
        super.onTouchEvent(event);
        return true;
    }

    private static float span(MotionEvent e) {
        return e.getPointerCount() < 2 ? 0 : Math.abs(e.getX(0) - e.getX(1));
    }
}
