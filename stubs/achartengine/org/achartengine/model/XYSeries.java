// Part of the stand-in for AChartEngine (org.achartengine, not served): a named list of (x, y) points on one scale.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Points stay in the order they were added; AChartEngine keeps them sorted by x.
 */
public class XYSeries {
    private final String title;
    private final int scaleNumber;
    private final List<double[]> points = new ArrayList<>();

    public XYSeries(String title) {
        this(title, 0);
    }

    public XYSeries(String title, int scaleNumber) {
        this.title = title;
        this.scaleNumber = scaleNumber;
    }

    public int getScaleNumber() { return scaleNumber; }

    /** Appends a point. */
    public synchronized void add(double x, double y) {
        points.add(new double[] {x, y});
    }

    /** Inserts a point at the given position. */
    public synchronized void add(int index, double x, double y) {
        points.add(index, new double[] {x, y});
    }

    public synchronized void clearSeriesValues() {
        points.clear();
    }

    public synchronized int getItemCount() { return points.size(); }
    public synchronized double getX(int index) { return points.get(index)[0]; }
    public synchronized double getY(int index) { return points.get(index)[1]; }
}
