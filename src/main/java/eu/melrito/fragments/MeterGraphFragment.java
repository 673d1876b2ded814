/*
 * Shows one unit's measured values for a single day, week or month as a time chart, with coloured
 * background bands and a long-press crosshair that reads a value off the plotted lines. onCreate
 * reads the window and the tab from the activity's intent, init builds or reuses the chart and its
 * date label, and downloadData fetches the window. The response comes back through
 * onDownloadDataListener into plotData, which adds series and renderers in matching order. The
 * previous and next buttons move currentTimeFrom and call reload, which rebuilds the chart and
 * downloads again. The crosshair mode is shared state between the touch listener and the gesture
 * listener.
 */
package eu.melrito.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.solledor.nil.BaseFragment;

import eu.melrito.manager.JourneyTypeManager;
import eu.melrito.model.record.RecordTrackerTrip;
import eu.melrito.model.unit.Tab;
import eu.melrito.model.unit.Unit;
import eu.melrito.util.AppState;
import eu.melrito.util.Formater;
import eu.melrito.util.RequestData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.achartengine.GraphicalView;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MeterGraphFragment extends BaseFragment {
    /**
     * Unit whose data is requested; isTracker() also picks the band colours and how getSpeedInTime
     * searches the lines.
     */
    public Unit unit;

    public TimeChart mChart;
    public XYMultipleSeriesDataset mDataset;
    public XYMultipleSeriesRenderer mRenderer;
    public GraphicalView mChartView;
    /**
     * Crosshair series: a vertical segment of two points, filled on long press and drag and
     * cleared on release.
     */
    public XYSeries actualSpeed;

    public View rootView;
    public TextView value;
    public TextView date;
    public View valueHolder;

    /**
     * Pattern for the x-axis labels and the crosshair time: time only for a one-day window,
     * otherwise date and time with the year letters removed.
     */
    public String timeFormat;
    public DecimalFormat df;

    /**
     * Last downloaded response; while it is set, onCreateView repaints the existing chart instead
     * of downloading again.
     */
    public JSONArray data;

    public GestureDetector mGestureDetector;
    /**
     * True while the crosshair is shown; set by onLongPress and cleared by the ACTION_UP branch of
     * the touch listener.
     */
    public boolean isModShowActualValueActive = false;

    /**
     * Window start in epoch seconds; goPrev and goNext move it and getTimeTo derives the window
     * end from it.
     */
    public int currentTimeFrom;
    /**
     * Window length in seconds: 86400 is one day, 604800 one week, and 2592000 selects
     * calendar-month stepping.
     */
    public int currentTimeInterval;
    public boolean showOnlyValidPoints;

    public Tab currentTab;

    public String measureUnit = "";

    /**
     * After plotData these hold the y-axis bounds rounded out to whole grid steps, and the bands
     * and crosshair are drawn from them.
     */
    public double maxValue;
    public double minValue;

    /**
     * One time-sorted map per plotted value line, mapping milliseconds to value, read by
     * getSpeedInTime.
     */
    public ArrayList<TreeMap<Double, Double>> completeSpeedData = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window and tab come from the hosting activity's intent extras, not from fragment
        // arguments.
        Bundle args = getActivity().getIntent().getExtras();
        currentTimeFrom = args.getInt("time.from");
        currentTimeInterval = args.getInt("interval");
        showOnlyValidPoints = args.getBoolean("valid_position");
        currentTab = args.getParcelable("tab");

        unit = AppState.getActualUnit();

        // The symbols force a '.' separator, so the crosshair value prints like 12.5 whatever the
        // device locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        df = new DecimalFormat("0.0");
        df.setDecimalFormatSymbols(symbols);

        timeFormat = currentTimeInterval == 86400 ? cz.solledor.nil.util.Formater.getFormat(getActivity(), Formater.TIME) : cz.solledor.nil.util.Formater.getFormat(getActivity(), Formater.DATE_TIME).replace("y", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // This reads currentTab, so onCreate must have set it first.
        getActivity().setTitle(currentTab.getDescription());
        rootView = inflater.inflate(R.layout.fragment_graph, parent, false);

        mGestureDetector = new GestureDetector(getActivity(), new MyGestureDetector());

        valueHolder = rootView.findViewById(R.id.valueHolderGraph);
        value = (TextView) rootView.findViewById(R.id.valueGraph);
        date = (TextView) rootView.findViewById(R.id.date);

        rootView.findViewById(R.id.btnprevious).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeterGraphFragment.this.goPrev();
            }
        });

        rootView.findViewById(R.id.btnnext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeterGraphFragment.this.goNext();
            }
        });

        rootView.findViewById(R.id.btn_reset_zoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChartView.zoomReset();
            }
        });

        // init needs rootView, date and mGestureDetector from the lines above.
        init();

        // A view rebuilt while data is still held reuses the plotted chart and sends no new
        // request.
        if (data == null) {
            downloadData();
        }else {
            mChartView.repaint();
        }

        return rootView;
    }

    /**
     * Builds the dataset, renderer and chart only when mChartView is null, which holds on the
     * first call and after reload clears it. A fresh GraphicalView is made around mChart on every
     * call and replaces whatever the chart layout held before.
     */
    public final void init(){

        if (mChartView == null) {

            mDataset = new XYMultipleSeriesDataset();
            // Two y scales: value lines use scale 0, while the crosshair and the background bands
            // use scale 1.
            mRenderer = new XYMultipleSeriesRenderer(2);

            initChart();

            mChart = new TimeChart(mDataset, mRenderer);
            mChart.setDateFormat(timeFormat);

            // The crosshair series is the first series in the dataset, so it pairs with the first
            // renderer, which addActualSpeedIndicator adds.
            actualSpeed = new XYSeries("maxSpeed", 1);
            mDataset.addSeries(actualSpeed);
        }

        mChartView = new GraphicalView(getActivity(), mChart);
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.chart);
        layout.removeAllViews();
        layout.addView(mChartView);

        mChartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        String format = cz.solledor.nil.util.Formater.getFormat(getActivity(), Formater.DATE);
        // Dates are formatted in GMT, as getTimeTo and the prev/next steps measure a month.
        String fromDate = cz.solledor.nil.util.Formater.time(currentTimeFrom, format, "GMT");

        // Only the week and month windows show a range; a day window shows just its start date.
        if (currentTimeInterval != 86400) {
            String toDate = cz.solledor.nil.util.Formater.time(getTimeTo(), format, "GMT");
            fromDate += " - " + toDate;
        }

        date.setText(fromDate);
        initTouchListener();
    }

    /**
     * Fixed renderer settings: zoom and pan on the time axis only, custom y labels from
     * createGrid, and a zoom-in limit of 480 seconds, the same 8-minute spacing that the band
     * points use.
     */
    public final void initChart() {
        mRenderer.setShowLegend(false);
        mRenderer.setXLabelsAngle(-45);

        // Povoluje zoom na ose x a zakazuje na y
        mRenderer.setZoomEnabled(true, false);
        mRenderer.setExternalZoomEnabled(true);
        // Zabraňuje posu na ose y a povoluje na x
        mRenderer.setPanEnabled(true, false);
        mRenderer.setClickEnabled(true);

        mRenderer.setAxisTitleTextSize(20);
        mRenderer.setMargins(new int[]{2, 60, 20, 10});
        mRenderer.setMarginsColor(getResources().getColor(R.color.background));

        mRenderer.setBackgroundColor(Color.WHITE);
        mRenderer.setApplyBackgroundColor(true);

        mRenderer.setXLabelsPadding(10);
        mRenderer.setYLabelsPadding(30);
        mRenderer.setLabelsTextSize(20);

        mRenderer.setLabelsColor(Color.BLACK);
        mRenderer.setXLabelsColor(Color.BLACK);

        mRenderer.setYLabelsColor(0, Color.BLACK);

        // Bez automatických popisků osy y
        mRenderer.setYLabels(0);

        // Ukazuje mřížku u vlastních popisků
        mRenderer.setShowCustomTextGrid(true);

        mRenderer.setDisplayValues(true);

        mRenderer.setZoomButtonsVisible(false);

        // Ukazuje čárky na ose x a y
        mRenderer.setShowTickMarks(true);

        mRenderer.setBackgroundColor(Color.WHITE);

        // Uhlazuje hrany
        mRenderer.setAntialiasing(true);

        // Nastavuje zoom limity
        mRenderer.setZoomInLimitX(480 * 1000);

        mRenderer.setXAxisColor(Color.BLACK);
        mRenderer.setYAxisColor(Color.BLACK);
    }

    /**
     * Request code 1 is the only one downloadData sends; the response is stored first because
     * plotData reads it from the field.
     */
    @Override
    public void onDownloadDataListener(Object data, Response response, int requestCode) {
        super.onDownloadDataListener(data, response, requestCode);

        try {
            this.data = (JSONArray) data;
            JSONArray result = this.data.getJSONArray(7);

            // An empty list of value lines only shows a toast; the axes and bands are still
            // plotted.
            if (result.length() == 0) {
                Toast.makeText(getActivity(), getString(R.string.no_data_found), Toast.LENGTH_LONG).show();
            }

            plotData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the response by index: 0 and 1 are window bounds in seconds, 2 the unit text, 3 the
     * line colour, 4 and 5 the value range, 6 the background bands and 7 the value lines.
     * Renderers must be added in the same order as the dataset's series: crosshair, then bands,
     * then lines.
     */
    public final void plotData() {
        try {
            final JourneyTypeManager journeyTypeManager = AppState.getActualGroup().getJourneyTypeManager();

            double xMin = data.getDouble(0) * 1000;
            double xMax = data.getDouble(1) * 1000;

            measureUnit = data.getString(2);
            int color = cz.solledor.nil.util.Formater.toRGBColor(data.getInt(3));
            minValue = data.getDouble(4);
            maxValue = data.getDouble(5);

            double range = maxValue - minValue;
            int stepSize = 10;

            // Zvětšuje krok mřížky, dokud rozsah nepokryje nejvýše 5 kroků
            while (range / stepSize > 5) {
                // Each pass tries 2.5x, then 2x, then 2x again, checking after each, so steps run
                // 10, 25, 50, 100, 250 and so on; a range of 130 ends at step 50 (130/25 = 5.2,
                // 130/50 = 2.6), and a zero range keeps 10.
                stepSize = (int) (stepSize * 2.5);

                if (range / stepSize > 5) {
                    stepSize *= 2;
                    if (range / stepSize > 5) {
                        stepSize *= 2;
                    }
                }
            }

            // Rounds the bounds out to whole steps: with step 50, min 12 and max 142 become 0 and
            // 150.
            minValue = Math.floor(minValue / stepSize) * stepSize;
            maxValue = Math.ceil(maxValue / stepSize) * stepSize;

            // The headroom stepSize / 10 uses integer division, so step 50 adds 5 (top 155) and
            // step 25 adds 2.
            mRenderer.setPanLimits(new double[]{xMin, xMax, minValue, maxValue + (stepSize / 10)});
            mRenderer.setZoomLimits(new double[]{xMin, xMax, minValue, maxValue + (stepSize / 10)});

            // The first view shows five hours from the window start; panning can reach xMax.
            mRenderer.setXAxisMin(xMin, 0);
            mRenderer.setXAxisMax(xMin + 5 * 60 * 60 * 1000, 0);
            mRenderer.setYAxisMin(minValue, 0);
            mRenderer.setYAxisMax(maxValue + (stepSize / 10), 0);

            // Scale 1 gets the same bounds, so the bands and crosshair line up with the value
            // lines.
            mRenderer.setXAxisMin(xMin, 1);
            mRenderer.setXAxisMax(xMin + 5 * 60 * 60 * 1000, 1);
            mRenderer.setYAxisMin(minValue, 1);
            mRenderer.setYAxisMax(maxValue + (stepSize / 10), 1);

            // The crosshair renderer must come before any band or line renderer, to pair with
            // series 0.
            addActualSpeedIndicator();
            createGrid(stepSize);

            // Barva pozadí grafu
            JSONArray bookGraphJsonArray = data.getJSONArray(6);

            // Each band is [type, start seconds, end seconds], and its colour is chosen from the
            // type.
            for (int i = 0, l = bookGraphJsonArray.length(); i < l; i++) {
                JSONArray bookValues = bookGraphJsonArray.getJSONArray(i);
                int backgroundValue = bookValues.getInt(0);
                int backgroundColor;

                if (!unit.isTracker()) {
                    backgroundColor = journeyTypeManager.getJourneyType(backgroundValue).getBackgroundColor();
                } else {
                    // For trackers, type -4 is drawn in the ride colour and every other type in
                    // the parking colour.
                    backgroundColor = backgroundValue == -4 ? RecordTrackerTrip.TRACKER_TRIP_RIDE_COLOR : RecordTrackerTrip.TRACKER_TRIP_PARKING_COLOR;
                }

                addBookGraph(backgroundColor, bookValues);
            }

            // Hodnoty grafu
            JSONArray valuesGraph = data.getJSONArray(7);

            for (int i = 0, l = valuesGraph.length(); i < l; i++) {
                addValueGraph(valuesGraph.getJSONArray(i), color);
            }

            // The chart is only repainted after every series is added.
            mChartView.repaint();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void addActualSpeedIndicator() {
        XYSeriesRenderer activeRenderer = new XYSeriesRenderer();
        activeRenderer.setColor(Color.BLACK);
        activeRenderer.setFillPoints(true);
        mRenderer.addSeriesRenderer(activeRenderer);
    }

    /**
     * Adds five labels at 1 to 5 steps from zero, not from minValue: step 50 gives 50 to 250, each
     * with the unit appended. A label value of 1 or less keeps its fraction and gets no unit.
     */
    public final void createGrid(double yAxisStepSize) {
        for (int i = 1; i < 6; i++) {
            double value = i * yAxisStepSize;

            if (value > 1) {
                mRenderer.addYTextLabel((int) value, String.valueOf((int) value + measureUnit));
            }else {
                mRenderer.addYTextLabel(value , String.valueOf(value));
            }
        }
    }

    /**
     * Draws one background band as a filled series on scale 1 at one sixth of the y range above
     * minValue, for example 25 for the range 0 to 150.
     */
    public final void addBookGraph(int color, JSONArray bookGraphValues) {
        try {
            // Alpha 140 of 255 keeps the value lines visible through the band.
            int alpha = 140;
            XYSeries curentSeries = new XYSeries("", 1);
            mDataset.addSeries(curentSeries);

            int backgroundColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
            XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
            seriesRenderer.setColor(backgroundColor);
            seriesRenderer.setFillPoints(true);

            XYSeriesRenderer.FillOutsideLine fillOutsideLine = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);

            fillOutsideLine.setColor(backgroundColor);
            seriesRenderer.addFillOutsideLine(fillOutsideLine);
            mRenderer.addSeriesRenderer(seriesRenderer);

            double startTime = bookGraphValues.getDouble(1);
            double endTime = bookGraphValues.getDouble(2);

            // Jeden bod každých 8 minut
            int stepCount = (int) ((endTime - startTime) / 480.0);

            // Points go at the start, then every 480 seconds, then at the end: a band from 0 to
            // 1800 s gives stepCount 3 and points at 0, 480, 960 and 1800 s.
            curentSeries.add(0, startTime * 1000,(maxValue - minValue) / 6 + minValue);

            for (int i = 1; i < stepCount; i++) {
                double xValue = startTime + (i * 8 * 60);

                curentSeries.add(0, xValue * 1000, (maxValue - minValue) / 6 + minValue);
            }

            curentSeries.add(0, endTime * 1000, (maxValue - minValue) / 6 + minValue);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plots one value line of [seconds, value] pairs on scale 0 and keeps a copy of its points,
     * keyed by milliseconds, for the crosshair readout.
     */
    public final void addValueGraph(JSONArray valuesGraphElement, int color) {
        try {
            XYSeries curentSeries = new XYSeries("");
            mDataset.addSeries(curentSeries);

            XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
            seriesRenderer.setColor(color);
            seriesRenderer.setFillPoints(true);
            seriesRenderer.setLineWidth(2);

            // fillGraphWithColor returns false, so this area fill is not applied.
            if (fillGraphWithColor()) {
                seriesRenderer.setLineWidth(1);
                int backgroundColor = Color.argb(120, Color.red(color), Color.green(color), Color.blue(color));
                XYSeriesRenderer.FillOutsideLine fillOutsideLine = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
                fillOutsideLine.setColor(backgroundColor);

                seriesRenderer.addFillOutsideLine(fillOutsideLine);
            }

            mRenderer.addSeriesRenderer(seriesRenderer);
            TreeMap<Double, Double> pointsData = new TreeMap<>();

            // prevX and prevY hold the previous point, which the step-mode block uses.
            double prevX = Double.NaN;
            double prevY = Double.NaN;

            JSONArray pointsOption;
            double speed;
            double timeInMillis;
            double xValue;

            for (int i = 0, l = valuesGraphElement.length(); i < l; i++) {
                pointsOption = valuesGraphElement.getJSONArray(i);
                timeInMillis = pointsOption.getDouble(0) * 1000;
                xValue = timeInMillis;
                speed = pointsOption.getDouble(1);

                // isStepGraph returns false, so this block is skipped. When on, it repeats the
                // previous value every 8 minutes and once more 1 ms before the new point, so the
                // line stays flat and then jumps: prevX 0 and xValue 1200000 add points at 480000
                // and 1199999.
                if (isStepGraph()&& prevY != Double.NaN){
                    int stepCount = (int) ((xValue-prevX) / 480000.0);

                    for (int j = 1; j < stepCount; j++) {
                        double xValueDuplicated = prevX + (j * 8 * 60 * 1000);
                        curentSeries.add(0, xValueDuplicated, prevY);
                    }

                    curentSeries.add(0, (xValue-1), prevY);
                    pointsData.put((xValue-1), prevY);
                }

                // A repeated timestamp adds a second chart point but overwrites the earlier value
                // in pointsData.
                curentSeries.add(0, xValue, speed);
                pointsData.put(xValue, speed);

                prevX = xValue;
                prevY = speed;
            }

            // completeSpeedData keeps the order in which the lines were received, which
            // getSpeedInTime relies on when it takes the first match.
            completeSpeedData.add(pointsData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final boolean fillGraphWithColor() {
        return false;
    }

    public final boolean isStepGraph() {
        return false;
    }

    /**
     * Moves the window back one interval; for months it subtracts the length of the month before,
     * found by rolling the month field back, so from 1 March it steps back 28 or 29 days to 1
     * February.
     */
    public final void goPrev() {
        int increaseTime = currentTimeInterval;

        if (currentTimeInterval == 2592000) {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            cal.setTimeInMillis((long) currentTimeFrom * 1000);
            cal.roll(Calendar.MONTH, -1);

            // roll leaves the year unchanged, so going back from January measures December, which
            // always has 31 days.
            increaseTime = cal.getActualMaximum(Calendar.DAY_OF_MONTH) * 86400;
        }

        currentTimeFrom -= increaseTime;

        reload();
    }

    /**
     * Moves the window forward; for months it adds the length of the current month, so 1 January
     * plus 31 days gives 1 February.
     */
    public final void goNext() {
        int increaseTime = currentTimeInterval;

        if (currentTimeInterval == 2592000) {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            cal.setTimeInMillis((long) currentTimeFrom * 1000);

            increaseTime = cal.getActualMaximum(Calendar.DAY_OF_MONTH) * 86400;
        }

        currentTimeFrom += increaseTime;

        reload();
    }

    /**
     * Clearing mChartView makes init build a new dataset and renderer, so the old window's series
     * and labels are dropped.
     */
    public final void reload() {
        mChartView = null;
        // The old points must go, or getSpeedInTime could read values from the previous window.
        completeSpeedData.clear();
        init();
        downloadData();
    }

    /**
     * Sends the unit id, the tab's object id, the window bounds in seconds and the valid-positions
     * flag to the tab's URL. The JSON array response comes back in onDownloadDataListener.
     */
    public final void downloadData() {
        int toTime = getTimeTo();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("d", unit.getId().toString()));
        nameValuePairs.add(new BasicNameValuePair("h", String.valueOf(currentTab.getObjectId())));
        nameValuePairs.add(new BasicNameValuePair("e", String.valueOf(currentTimeFrom)));
        nameValuePairs.add(new BasicNameValuePair("k", String.valueOf(toTime)));
        nameValuePairs.add(new BasicNameValuePair("g", showOnlyValidPoints ? "1" : "0"));

        executeRequestAsyncJsonArray(RequestData.prepareUrl(currentTab.getUrl(), "https://"), nameValuePairs, 1);
    }

    /**
     * Returns the last second in the window: a week from 0 gives 604799, and a month uses the
     * number of days in the GMT month of currentTimeFrom. Any other interval counts as one day.
     */
    public final int getTimeTo() {
        int days = 1;

        if (currentTimeInterval == 86400) {
            days = 1;
        } else if (currentTimeInterval == 604800) {
            days = 7;
        } else if (currentTimeInterval == 2592000) {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            cal.setTimeInMillis((long) currentTimeFrom * 1000);
            days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        return currentTimeFrom + days * 86400 - 1;
    }

    public final void initTouchListener() {
        mChartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Lifting the finger ends the crosshair: hides the readout, clears the line and
                // turns panning back on.
                if (event.getAction() == MotionEvent.ACTION_UP && isModShowActualValueActive) {
                    valueHolder.setVisibility(View.GONE);
                    isModShowActualValueActive = false;
                    actualSpeed.clearSeriesValues();
                    mRenderer.setPanEnabled(true);
                    mChartView.repaint();

                } else if (event.getAction() == MotionEvent.ACTION_MOVE && isModShowActualValueActive) {
                    // Converts the finger position to chart coordinates on scale 0, then redraws
                    // the readout and the vertical line from minValue to 98% of maxValue.
                    double[] points = mChart.toRealPoint(event.getX(), event.getY(), 0);
                    int dateInSeconds = (int) (points[0] / 1000);
                    String value = cz.solledor.nil.util.Formater.time(dateInSeconds, timeFormat) + "\n" + df.format(getSpeedInTime(points[0])) + measureUnit;

                    MeterGraphFragment.this.value.setText(value);

                    actualSpeed.clearSeriesValues();
                    actualSpeed.add(points[0], minValue);
                    actualSpeed.add(points[0], maxValue * 0.98);

                    mChartView.repaint();
                } else {
                    return mGestureDetector.onTouchEvent(event);
                }

                // Every event, including the handled up and move ones, also reaches the gesture
                // detector, which is needed for it to detect long presses and double taps.
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Handles double tap to zoom in and long press to start the crosshair; the other overrides
     * only call the base class.
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private MyGestureDetector() {
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            MeterGraphFragment.this.mChartView.zoomIn();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * A long press while the crosshair is on does nothing; otherwise it shows the readout and
         * turns panning off, so that drags move the crosshair instead of the chart.
         */
        @Override
        public void onLongPress(MotionEvent e) {

            if (isModShowActualValueActive) {
                return;
            }

            isModShowActualValueActive = true;
            valueHolder.setBackgroundColor(Color.argb(180, 0, 0, 0));
            MeterGraphFragment.this.value.setBackgroundColor(Color.TRANSPARENT);
            valueHolder.setVisibility(View.VISIBLE);
            mRenderer.setPanEnabled(false);

            // The position comes from the chart view's toRealPoint on scale 0, not from the
            // event's coordinates.
            double[] points = mChartView.toRealPoint(0);

            int dateInSeconds = (int) (points[0] / 1000);
            String reportDate = cz.solledor.nil.util.Formater.time(dateInSeconds, timeFormat);

            String value = reportDate + "\n" + df.format(getSpeedInTime(points[0])) + measureUnit;

            MeterGraphFragment.this.value.setText(value);

            // Two points at the same time form the vertical crosshair line on scale 1.
            actualSpeed.add(points[0], minValue);
            actualSpeed.add(points[0], maxValue * 0.98);
            mChartView.repaint();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Linearly interpolates the value at a time in milliseconds. Non-tracker units use the first
     * line whose time span strictly contains the time; trackers merge every line into one map.
     */
    public final double getSpeedInTime(double dateInMillis) {
        TreeMap<Double, Double> speedLine = null;

        if (!unit.isTracker()) {
            for (TreeMap<Double, Double> line : completeSpeedData) {
                // The check is strict, so a time exactly at the first or last point of a line
                // finds no match there.
                if (line.firstKey() < dateInMillis && line.lastKey() > dateInMillis) {
                    speedLine = line;
                    break;
                }
            }
        } else {
            speedLine = new TreeMap<>();

            for (TreeMap<Double, Double> spdPoints : completeSpeedData) {
                speedLine.putAll(spdPoints);
            }
        }

        if (speedLine != null) {
            Map.Entry<Double, Double> leftEntry = speedLine.floorEntry(dateInMillis);
            Map.Entry<Double, Double> rightEntry = speedLine.ceilingEntry(dateInMillis);

            // Between two points the value lies on the line through them: points (1000, 20) and
            // (3000, 60) give slope 0.02, and at 2000 the result is 0.02 * 2000 + (20 - 0.02 *
            // 1000) = 40.
            if (leftEntry != null && rightEntry != null) {
                Double deltaY = rightEntry.getValue() - leftEntry.getValue();
                Double deltaX = rightEntry.getKey() - leftEntry.getKey();

                Double derivative = deltaY / deltaX;

                return (derivative * dateInMillis + (leftEntry.getValue() - (derivative * leftEntry.getKey())));
            } else {
                // With a point on only one side, that point's value is returned without
                // extrapolation.
                if (leftEntry != null) {
                    return leftEntry.getValue();
                } else if (rightEntry != null) {
                    return rightEntry.getValue();
                }
            }
        }

        // When no line matches, or the merged map is empty, the readout shows 0.
        return 0;
    }
}
