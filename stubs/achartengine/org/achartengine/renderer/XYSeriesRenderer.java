// Part of the stand-in for AChartEngine (org.achartengine, not served): line series drawing settings.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private boolean fillPoints;
    private float lineWidth = 1;
    private final List<FillOutsideLine> fills = new ArrayList<>();

    /**
     * Stored only: AChartEngine fills point markers with it; this stub draws none.
     */
    public void setFillPoints(boolean fill) { fillPoints = fill; }
    public void setLineWidth(float width) { lineWidth = width; }
    public float getLineWidth() { return lineWidth; }
    public void addFillOutsideLine(FillOutsideLine fill) { fills.add(fill); }
    public List<FillOutsideLine> getFillOutsideLines() { return fills; }

    /** A filled area belonging to the line; BOUNDS_ALL fills from the line down to the bottom of the plot. */
    public static class FillOutsideLine {
        public enum Type { BOUNDS_ALL }

        private final Type type;
        private int color;

        public FillOutsideLine(Type type) { this.type = type; }
        public void setColor(int color) { this.color = color; }
        public int getColor() { return color; }
    }
}
