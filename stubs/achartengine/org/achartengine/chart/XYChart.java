// Part of the stand-in for AChartEngine (org.achartengine, not served): draws the dataset's series as lines on x/y axes.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import java.util.Map;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws each series as a plain line only, with no point markers, legend, chart title or x-axis
 * title, and keeps its own pan and zoom window. In AChartEngine this class is abstract, LineChart
 * draws the lines, and separate tool classes do the panning and zooming.
 */
public class XYChart extends AbstractChart {
    /**
     * Always five evenly spaced x intervals. AChartEngine takes this count from a renderer
     * setting, which this stub renderer does not have.
     */
    private static final int X_LABELS = 5;

    protected final XYMultipleSeriesDataset dataset;
    protected final XYMultipleSeriesRenderer renderer;
    /** The plot area of the last draw, in view pixels. */
    private final RectF plot = new RectF();
    /** Per scale {xMin, xMax, yMin, yMax} after panning or zooming; null while untouched. */
    private final double[][] view;

    public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
        this.view = new double[renderer.getScaleCount()][];
    }

    public XYMultipleSeriesRenderer getRenderer() { return renderer; }

    private int s(int scale) { return scale >= 0 && scale < view.length ? scale : 0; }

    /** The shown bounds of a scale: panned/zoomed, else the renderer's, else the data's own range. */
    public synchronized double[] getRange(int scale) {
        if (view[s(scale)] != null) return view[s(scale)].clone();
        double[] r = renderer.getRange(scale);
        double[] d = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        boolean unset = false;
        for (double v : r) unset |= Double.isNaN(v);
        for (int i = 0; unset && i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            if (s(series.getScaleNumber()) != s(scale)) continue;
            for (int k = 0; k < series.getItemCount(); k++) {
                d[0] = Math.min(d[0], series.getX(k)); d[1] = Math.max(d[1], series.getX(k));
                d[2] = Math.min(d[2], series.getY(k)); d[3] = Math.max(d[3], series.getY(k));
            }
        }
        for (int i = 0; i < 4; i++) {
            if (Double.isNaN(r[i])) r[i] = d[0] <= d[1] ? d[i] : (i % 2 == 0 ? 0 : 1);
        }
        if (r[1] <= r[0]) r[1] = r[0] + 1;
        if (r[3] <= r[2]) r[3] = r[2] + 1;
        return r;
    }

    /** Maps a pixel of the view to data values {x, y} of the given scale. */
    public double[] toRealPoint(float screenX, float screenY, int scale) {
        double[] r = getRange(scale);
        float w = Math.max(1, plot.width()), h = Math.max(1, plot.height());
        return new double[] {
            r[0] + (screenX - plot.left) * (r[1] - r[0]) / w,
            r[2] + (plot.bottom - screenY) * (r[3] - r[2]) / h};
    }

    /** Moves every scale by a drag of (dx, dy) pixels on the axes where panning is on, within the pan limits. */
    public synchronized void pan(float dx, float dy) {
        double[] lim = renderer.getPanLimits();
        for (int i = 0; i < view.length; i++) {
            double[] r = getRange(i);
            if (renderer.isPanXEnabled()) {
                double shift = -dx * (r[1] - r[0]) / Math.max(1, plot.width());
                shiftInto(r, 0, shift, lim);
            }
            if (renderer.isPanYEnabled()) {
                double shift = dy * (r[3] - r[2]) / Math.max(1, plot.height());
                shiftInto(r, 2, shift, lim);
            }
            view[i] = r;
        }
    }

    /** Narrows (factor > 1) or widens (factor < 1) every scale about its centre on the zoomable axes. */
    public synchronized void zoom(double factor) {
        double[] lim = renderer.getZoomLimits();
        for (int i = 0; i < view.length; i++) {
            double[] r = getRange(i);
            if (renderer.isZoomXEnabled()) {
                double old = r[1] - r[0], w = old / factor;
                double minW = Math.min(renderer.getZoomInLimitX(), old);
                if (w < minW) w = minW;
                resize(r, 0, w, lim);
            }
            if (renderer.isZoomYEnabled()) resize(r, 2, (r[3] - r[2]) / factor, lim);
            view[i] = r;
        }
    }

    /** Back to the renderer's bounds. */
    public synchronized void zoomReset() {
        for (int i = 0; i < view.length; i++) view[i] = null;
    }

    private static void resize(double[] r, int at, double w, double[] lim) {
        if (lim != null && w > lim[at + 1] - lim[at]) w = lim[at + 1] - lim[at];
        double c = (r[at] + r[at + 1]) / 2;
        r[at] = c - w / 2;
        r[at + 1] = c + w / 2;
        shiftInto(r, at, 0, lim);
    }

    /** Shifts the window r[at]..r[at+1] and keeps it inside lim[at]..lim[at+1] when it fits. */
    private static void shiftInto(double[] r, int at, double shift, double[] lim) {
        double a = r[at] + shift, b = r[at + 1] + shift;
        if (lim != null && b - a <= lim[at + 1] - lim[at]) {
            if (a < lim[at]) { b += lim[at] - a; a = lim[at]; }
            if (b > lim[at + 1]) { a -= b - lim[at + 1]; b = lim[at + 1]; }
        } else if (lim != null) {
            return;
        }
        r[at] = a;
        r[at + 1] = b;
    }

    /** The text of an x label. */
    protected String formatX(double x) {
        return (x == Math.rint(x)) ? String.valueOf((long) x) : String.valueOf(x);
    }

    private float px(double v, double[] r) { return (float) (plot.left + (v - r[0]) / (r[1] - r[0]) * plot.width()); }
    private float py(double v, double[] r) { return (float) (plot.bottom - (v - r[2]) / (r[3] - r[2]) * plot.height()); }

    @Override
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        XYMultipleSeriesRenderer rd = renderer;
        int[] m = rd.getMargins();
        paint.reset();
        paint.setTextSize(rd.getLabelsTextSize());
        double[][] ranges = new double[rd.getScaleCount()][];
        for (int scale = 0; scale < ranges.length; scale++) ranges[scale] = getRange(scale);
        double[] r0 = ranges[0];
        String[] xLabels = new String[X_LABELS + 1];
        float widest = 0;
        for (int i = 0; i <= X_LABELS; i++) {
            xLabels[i] = formatX(r0[0] + i * (r0[1] - r0[0]) / X_LABELS);
            widest = Math.max(widest, paint.measureText(xLabels[i]));
        }
        // The bottom margin grows to hold the x labels when it is too small for them.
        double angle = Math.toRadians(rd.getXLabelsAngle());
        float below = (float) (rd.getXLabelsPadding() + rd.getLabelsTextSize() * Math.abs(Math.cos(angle))
                + widest * Math.abs(Math.sin(angle)));
        plot.set(x + m[1], y + m[0], x + width - m[3], y + height - Math.max(m[2], Math.min(below, height / 3f)));
        paint.setAntiAlias(rd.isAntialiasing());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(rd.getMarginsColor());
        canvas.drawRect(x, y, x + width, y + height, paint);
        if (rd.isApplyBackgroundColor()) {
            paint.setColor(rd.getBackgroundColor());
            canvas.drawRect(plot, paint);
        }

        // Horizontal grid, ticks and labels at each scale's text labels.
        for (int scale = 0; scale < rd.getScaleCount(); scale++) {
            double[] r = ranges[scale];
            for (Map.Entry<Double, String> label : rd.getYTextLabels(scale).entrySet()) {
                drawYLabel(canvas, paint, py(label.getKey(), r), label.getValue(), rd.getGridColor(scale),
                        rd.getYLabelsColor(scale), x, rd.isShowCustomTextGrid());
            }
        }

        // X labels along the bottom, rotated by the renderer's angle.
        for (int i = 0; i <= X_LABELS; i++) {
            float lx = plot.left + i * plot.width() / X_LABELS;
            if (rd.isShowTickMarks()) {
                paint.setColor(rd.getXAxisColor());
                canvas.drawLine(lx, plot.bottom, lx, plot.bottom + 4, paint);
            }
            paint.setColor(rd.getXLabelsColor());
            paint.setTextAlign(rd.getXLabelsAngle() < 0 ? Paint.Align.RIGHT : rd.getXLabelsAngle() > 0 ? Paint.Align.LEFT : Paint.Align.CENTER);
            // Angled labels end at their anchor, just under the axis, and hang down from it.
            float ly = plot.bottom + rd.getXLabelsPadding() + rd.getLabelsTextSize() * (rd.getXLabelsAngle() == 0 ? 1 : 0.7f);
            canvas.save();
            canvas.rotate(rd.getXLabelsAngle(), lx, ly);
            canvas.drawText(xLabels[i], lx, ly, paint);
            canvas.restore();
        }
        paint.setTextAlign(Paint.Align.LEFT);

        // Y axis title, read bottom to top at the left edge.
        if (!rd.getYTitle().isEmpty()) {
            paint.setColor(rd.getLabelsColor());
            paint.setTextSize(rd.getAxisTitleTextSize());
            paint.setTextAlign(Paint.Align.CENTER);
            float tx = x + rd.getAxisTitleTextSize(), ty = plot.centerY();
            canvas.save();
            canvas.rotate(-90, tx, ty);
            canvas.drawText(rd.getYTitle(), tx, ty, paint);
            canvas.restore();
            paint.setTextAlign(Paint.Align.LEFT);
        }

        // Series, each paired with the renderer at its position.
        canvas.save();
        canvas.clipRect(plot);
        int count = Math.min(dataset.getSeriesCount(), rd.getSeriesRendererCount());
        for (int i = 0; i < count; i++) {
            XYSeries series = dataset.getSeriesAt(i);
            if (series.getItemCount() == 0) continue;
            double[] r = ranges[s(series.getScaleNumber())];
            Path line = new Path();
            float firstX = 0, lastX = 0;
            for (int k = 0; k < series.getItemCount(); k++) {
                float sx = px(series.getX(k), r), sy = py(series.getY(k), r);
                if (k == 0) { line.moveTo(sx, sy); firstX = sx; } else line.lineTo(sx, sy);
                lastX = sx;
            }
            SimpleSeriesRenderer sr = rd.getSeriesRendererAt(i);
            int color = sr.getColor();
            float lineWidth = 1;
            if (sr instanceof XYSeriesRenderer) {
                XYSeriesRenderer xr = (XYSeriesRenderer) sr;
                lineWidth = xr.getLineWidth();
                for (XYSeriesRenderer.FillOutsideLine fill : xr.getFillOutsideLines()) {
                    Path area = new Path(line);
                    area.lineTo(lastX, plot.bottom);
                    area.lineTo(firstX, plot.bottom);
                    area.close();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(fill.getColor());
                    canvas.drawPath(area, paint);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            paint.setColor(color);
            canvas.drawPath(line, paint);
        }
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);

        // Axes.
        paint.setColor(rd.getXAxisColor());
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
        paint.setColor(rd.getYAxisColor());
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
    }

    private void drawYLabel(Canvas canvas, Paint paint, float ly, String text, int gridColor, int textColor,
            int x, boolean grid) {
        if (ly < plot.top - 0.5f || ly > plot.bottom + 0.5f) return;
        if (grid) {
            paint.setColor(gridColor);
            canvas.drawLine(plot.left, ly, plot.right, ly, paint);
        }
        if (renderer.isShowTickMarks()) {
            paint.setColor(renderer.getYAxisColor());
            canvas.drawLine(plot.left - 4, ly, plot.left, ly, paint);
        }
        paint.setColor(textColor);
        float tx = Math.max(x, plot.left - renderer.getYLabelsPadding() - paint.measureText(text));
        canvas.drawText(text, tx, ly + paint.getTextSize() / 3, paint);
    }
}
