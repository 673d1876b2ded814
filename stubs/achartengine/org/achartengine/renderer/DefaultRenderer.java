// Part of the stand-in for AChartEngine (org.achartengine, not served): chart-wide drawing settings.
package org.achartengine.renderer;

import android.graphics.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The legend and zoom-button settings are only stored, and nothing reads them. This stub draws
 * neither, whereas AChartEngine draws a legend by default and shows zoom buttons on the view when
 * they are asked for.
 */
public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<>();
    private boolean antialiasing = true;
    private boolean applyBackgroundColor;
    private int backgroundColor = Color.WHITE;
    private boolean clickEnabled;
    private boolean displayValues;
    private boolean externalZoomEnabled = true;
    private int labelsColor = Color.DKGRAY;
    private float labelsTextSize = 10;
    private int[] margins = {20, 30, 10, 20};
    private boolean showCustomTextGrid;
    private boolean showLegend = true;
    private boolean showTickMarks = true;
    private int xAxisColor = Color.DKGRAY;
    private int yAxisColor = Color.DKGRAY;
    private boolean zoomButtonsVisible;

    /** Renderers pair with the dataset's series by position. */
    public synchronized void addSeriesRenderer(SimpleSeriesRenderer r) { seriesRenderers.add(r); }
    public synchronized int getSeriesRendererCount() { return seriesRenderers.size(); }
    public synchronized SimpleSeriesRenderer getSeriesRendererAt(int i) { return seriesRenderers.get(i); }

    public void setAntialiasing(boolean v) { antialiasing = v; }
    public boolean isAntialiasing() { return antialiasing; }
    public void setApplyBackgroundColor(boolean v) { applyBackgroundColor = v; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
    public void setBackgroundColor(int c) { backgroundColor = c; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setClickEnabled(boolean v) { clickEnabled = v; }
    public void setDisplayValues(boolean v) { displayValues = v; }
    public void setExternalZoomEnabled(boolean v) { externalZoomEnabled = v; }
    public boolean isExternalZoomEnabled() { return externalZoomEnabled; }
    public void setLabelsColor(int c) { labelsColor = c; }
    public int getLabelsColor() { return labelsColor; }
    public void setLabelsTextSize(float s) { labelsTextSize = s; }
    public float getLabelsTextSize() { return labelsTextSize; }
    /** Margins in pixels: top, left, bottom, right. */
    public void setMargins(int[] m) { margins = m.clone(); }
    public int[] getMargins() { return margins.clone(); }
    public void setShowCustomTextGrid(boolean v) { showCustomTextGrid = v; }
    public boolean isShowCustomTextGrid() { return showCustomTextGrid; }
    public void setShowLegend(boolean v) { showLegend = v; }
    public void setShowTickMarks(boolean v) { showTickMarks = v; }
    public boolean isShowTickMarks() { return showTickMarks; }
    public void setXAxisColor(int c) { xAxisColor = c; }
    public int getXAxisColor() { return xAxisColor; }
    public void setYAxisColor(int c) { yAxisColor = c; }
    public int getYAxisColor() { return yAxisColor; }
    public void setZoomButtonsVisible(boolean v) { zoomButtonsVisible = v; }
}
