// Part of the stand-in for AChartEngine (org.achartengine, not served): an X/Y chart whose x values are epoch milliseconds.
package org.achartengine.chart;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class TimeChart extends XYChart {
    /**
     * The default shows date and time; AChartEngine picks a date or a time format by the shown
     * span.
     */
    private DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    /** The SimpleDateFormat pattern of the x labels. */
    public void setDateFormat(String pattern) {
        try {
            format = new SimpleDateFormat(pattern);
        } catch (IllegalArgumentException | NullPointerException e) {
            format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        }
    }

    @Override
    protected String formatX(double x) {
        return format.format(new Date((long) x));
    }
}
