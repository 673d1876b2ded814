// Part of the stand-in for AChartEngine (org.achartengine, not served): settings of an X/Y chart with several y scales.
package org.achartengine.renderer;

import android.graphics.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
    private final int scaleCount;
    private final double[] xMin, xMax, yMin, yMax;
    private final int[] gridColors, yLabelsColors;
    private final List<TreeMap<Double, String>> yTextLabels = new ArrayList<>();
    private float axisTitleTextSize = 12;
    private int marginsColor = Color.TRANSPARENT;
    private boolean panEnabled = true, panX = true, panY = true;
    private boolean zoomX = true, zoomY = true;
    private double[] panLimits, zoomLimits;
    private double zoomInLimitX;
    private float xLabelsAngle, xLabelsPadding, yLabelsPadding;
    private int xLabelsColor = Color.DKGRAY;
    private int yLabels;
    private String yTitle = "";

    public XYMultipleSeriesRenderer(int scaleCount) {
        this.scaleCount = Math.max(1, scaleCount);
        xMin = nan(); xMax = nan(); yMin = nan(); yMax = nan();
        gridColors = new int[this.scaleCount];
        yLabelsColors = new int[this.scaleCount];
        Arrays.fill(gridColors, Color.LTGRAY);
        Arrays.fill(yLabelsColors, Color.DKGRAY);
        for (int i = 0; i < this.scaleCount; i++) yTextLabels.add(new TreeMap<>());
    }

    private double[] nan() {
        double[] a = new double[scaleCount];
        Arrays.fill(a, Double.NaN);
        return a;
    }

    /** A scale number outside the renderer's scales falls back to scale 0. */
    private int s(int scale) { return scale >= 0 && scale < scaleCount ? scale : 0; }

    public int getScaleCount() { return scaleCount; }

    public void setXAxisMin(double v, int scale) { xMin[s(scale)] = v; }
    public void setXAxisMax(double v, int scale) { xMax[s(scale)] = v; }
    public void setYAxisMin(double v, int scale) { yMin[s(scale)] = v; }
    public void setYAxisMax(double v, int scale) { yMax[s(scale)] = v; }
    /** The set bounds of a scale as {xMin, xMax, yMin, yMax}; NaN where not set. */
    public double[] getRange(int scale) {
        int i = s(scale);
        return new double[] {xMin[i], xMax[i], yMin[i], yMax[i]};
    }

    public void addYTextLabel(double y, String text) { addYTextLabel(y, text, 0); }
    public synchronized void addYTextLabel(double y, String text, int scale) { yTextLabels.get(s(scale)).put(y, text); }
    public synchronized TreeMap<Double, String> getYTextLabels(int scale) { return new TreeMap<>(yTextLabels.get(s(scale))); }

    public void setGridColor(int color, int scale) { gridColors[s(scale)] = color; }
    public int getGridColor(int scale) { return gridColors[s(scale)]; }
    public void setYLabelsColor(int scale, int color) { yLabelsColors[s(scale)] = color; }
    public int getYLabelsColor(int scale) { return yLabelsColors[s(scale)]; }

    public void setAxisTitleTextSize(float v) { axisTitleTextSize = v; }
    public float getAxisTitleTextSize() { return axisTitleTextSize; }
    public void setMarginsColor(int c) { marginsColor = c; }
    public int getMarginsColor() { return marginsColor; }

    /** Switches panning on or off as a whole; the per-axis choice stays. */
    public void setPanEnabled(boolean enabled) { panEnabled = enabled; }
    public void setPanEnabled(boolean x, boolean y) { panX = x; panY = y; panEnabled = x || y; }
    public boolean isPanXEnabled() { return panEnabled && panX; }
    public boolean isPanYEnabled() { return panEnabled && panY; }
    public void setZoomEnabled(boolean x, boolean y) { zoomX = x; zoomY = y; }
    public boolean isZoomXEnabled() { return zoomX; }
    public boolean isZoomYEnabled() { return zoomY; }
    /** {xMin, xMax, yMin, yMax} that panning stays within. */
    public void setPanLimits(double[] l) { panLimits = l == null ? null : l.clone(); }
    public double[] getPanLimits() { return panLimits; }
    /** {xMin, xMax, yMin, yMax} that zooming out stays within. */
    public void setZoomLimits(double[] l) { zoomLimits = l == null ? null : l.clone(); }
    public double[] getZoomLimits() { return zoomLimits; }
    /** The narrowest x range that zooming in reaches. */
    public void setZoomInLimitX(double v) { zoomInLimitX = v; }
    public double getZoomInLimitX() { return zoomInLimitX; }

    public void setXLabelsAngle(float a) { xLabelsAngle = a; }
    public float getXLabelsAngle() { return xLabelsAngle; }
    public void setXLabelsColor(int c) { xLabelsColor = c; }
    public int getXLabelsColor() { return xLabelsColor; }
    public void setXLabelsPadding(float p) { xLabelsPadding = p; }
    public float getXLabelsPadding() { return xLabelsPadding; }
    /** Stored only: this stand-in draws just the text labels added with addYTextLabel. */
    public void setYLabels(int n) { yLabels = n; }
    public void setYLabelsPadding(float p) { yLabelsPadding = p; }
    public float getYLabelsPadding() { return yLabelsPadding; }
    public void setYTitle(String t) { yTitle = t == null ? "" : t; }
    public String getYTitle() { return yTitle; }
}
