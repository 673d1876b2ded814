/*
 * Draws a speed-over-time chart for the current unit across one day, week or month, using
 * achartengine. onCreate reads the period start, interval, valid-position flag and title from the
 * activity intent, and onCreateView wires the buttons, calls init and starts downloadData. The
 * JSON reply arrives in onDownloadDataListener and is drawn by plotData. Each book in the reply
 * becomes a low filled band on scale 1 and a speed line on scale 0, and the speed points are also
 * kept in completeSpeedData so getSpeedInTime can give a value at any time. A long press starts a
 * cursor mode in which dragging moves a vertical line and shows time and speed until the finger
 * lifts. goPrev and goNext shift the start and call reload, which rebuilds the chart and downloads
 * again.
 */
package eu.melrito.fragments;

import android.content.Intent;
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
import eu.melrito.model.JourneyType;
import eu.melrito.model.record.RecordTrackerTrip;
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

public class SpeedGraphFragment extends BaseFragment
{
	
	/*===================================*
	 * attributes		  				 *
	 *===================================*/
	public GestureDetector mGestureDetector;
	
	/**
	 * Chart, view, dataset and renderer are created together in init whenever mChartView is null;
	 * the renderer has two scales, 0 for speed lines and 1 for the book bands and the cursor line.
	 */
	public TimeChart mChart;
	public GraphicalView mChartView;
	/**
	 * Series and series renderers are paired by index, so every addSeries must be matched by an
	 * addSeriesRenderer in the same order.
	 */
	public XYMultipleSeriesDataset mDataset;
	public XYMultipleSeriesRenderer mRenderer;
	public View rootView;

	/**
	 * Period start in epoch seconds; it is multiplied by 1000 wherever the chart or a Calendar
	 * needs milliseconds.
	 */
	public int currentTimeFrom;
	/**
	 * 86400, 604800 or 2592000 seconds, read as a day, a week or a calendar month by getTimeTo,
	 * goNext and goPrev.
	 */
	public int currentTimeInterval;
	
	/**
	 * Last server reply: index 0 and 1 are the period bounds in seconds, 2 the lowest Y value, 3 a
	 * speed limit and 4 the books, each holding type, start, end and a list of time-speed points.
	 */
	public JSONArray data;
	
	public Unit unit;
	
	public boolean showOnlyValidPoints;
	public String graphTitle;

	/**
	 * Top of both Y axes; stays 130 until plotData sets it, and the cursor line reaches 98% of it.
	 */
	public double maxValue = 130;
	public String timeFormat;
	
	public XYSeries actualSpeed;
	/**
	 * Set by onLongPress and cleared on ACTION_UP; while set, moves drive the cursor instead of
	 * panning.
	 */
	public boolean isModShowActualValueActive = false;
	
	public View valueHolder;
	public TextView value;
	public TextView date;
	/**
	 * One map per speed series from time in milliseconds to speed, kept sorted for the floor and
	 * ceiling lookups in getSpeedInTime; reload empties it.
	 */
	public ArrayList<TreeMap<Double, Double>> completeSpeedData = new ArrayList<TreeMap<Double, Double>>();
	
	/**
	 * Speeds are shown with one decimal and a dot as separator, since onCreate fixes the symbols.
	 */
	public DecimalFormat df;
	
    private static final int GET_DATAS = 1;
	
	/**
	 * Renderer for actualSpeed, the series init adds first to the dataset; plotData calls this
	 * before any book so that renderer index 0 pairs with it.
	 */
	public final void addActualSpeedIndicator()
	{
		 XYSeriesRenderer headSpeedIndicator = new XYSeriesRenderer();
	        headSpeedIndicator.setColor(Color.BLACK);
	        headSpeedIndicator.setFillPoints(true);
	        mRenderer.addSeriesRenderer(headSpeedIndicator);
	}

	/**
	 * Adds one book's points, index 3 of bookData, as a line on scale 0 in the given colour with
	 * the area filled in a translucent copy, and stores the same points for getSpeedInTime.
	 */
	public final void addSpeedGraph(JSONArray bookData, int color)
	{
		
		try
		{
			// Same RGB as the line with alpha 130 of 255.
			int bckColor = Color.argb(130, Color.red(color), Color.green(color), Color.blue(color));

			JSONArray graphData = bookData.getJSONArray(3);
			
			XYSeries series = new XYSeries("");
			mDataset.addSeries(series);
			XYSeriesRenderer renderer = new XYSeriesRenderer();
	        renderer.setColor(color);
	        renderer.setFillPoints(true);

	        XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine( XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
	        fill.setColor(bckColor);
	        renderer.addFillOutsideLine(fill);
	        
	        mRenderer.addSeriesRenderer(renderer);
			
			int plotLength= graphData.length();
	        
	        TreeMap<Double, Double> completeData = new TreeMap<Double, Double>();
	        
			for(int ni=0; ni < plotLength; ni++)
			{
				JSONArray point = graphData.getJSONArray(ni);
				// Server times are seconds; the chart's time axis uses milliseconds.
				double time = point.getDouble(0) * 1000;
				double speed = point.getDouble(1);
				
				series.add(0, time, speed);
				completeData.put(time, speed);
			}
			
			// If parsing fails part way through the loop, the series and renderer already added
			// stay in the chart but no lookup map is stored.
			completeSpeedData.add(completeData);
	        
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Draws a book's time span as a flat filled band on scale 1 at one seventh of maxSpeed, in a
	 * translucent copy of the colour.
	 */
	public final void addBookGraph(int color, JSONArray bookData, double maxSpeed)
	{
		try
		{
			int bckColor = Color.argb(120, Color.red(color), Color.green(color), Color.blue(color));
			
			XYSeries series = new XYSeries("", 1);
			mDataset.addSeries(series);
			XYSeriesRenderer renderer = new XYSeriesRenderer();
	        renderer.setColor(bckColor);
	        renderer.setFillPoints(true);
	        XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine( XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
	        fill.setColor(bckColor);
	        renderer.addFillOutsideLine(fill);
	        mRenderer.addSeriesRenderer(renderer);
	        
	        double bookStart = bookData.getDouble(1);
			double bookEnd = bookData.getDouble(2);

			// Number of 480-second steps: start 0 and end 2000 give size 4 and points at 0, 480,
			// 960, 1440 and the end at 2000. Spans under 960 seconds get only the start and end
			// points.
			int size = (int) ( (bookEnd - bookStart) / 480);
	        
			// For example maxValue 150 gives a band height of about 21.4.
			double segmentSpeed = maxSpeed / 7; 
	        
	        series.add(0, (bookStart * 1000), segmentSpeed);
	        
	        // one point every 8 minutes
	        for (int ni = 1; ni < size; ni ++)
	        {
	        	double start = bookStart + (ni * 8 * 60);
	        	series.add(0, (start * 1000), segmentSpeed);
	        }
	        
	        series.add(0, (bookEnd * 1000), segmentSpeed);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds custom Y labels on scale 0 at each multiple of 50 up to maxSpeed; 130 gives labels at
	 * 50 and 100.
	 */
	public final void createGrid(double maxSpeed)
	{
		for(int ni = 0; ni < ((int) (maxSpeed / 50)); ni++)
		{
			int value = (ni + 1) * 50;
			mRenderer.addYTextLabel(value, String.valueOf(value));
		}
	}
	
	/**
	 * Requests the period from currentTimeFrom to getTimeTo, both in seconds, for the current unit
	 * with the valid-points flag; the reply comes back through onDownloadDataListener with
	 * GET_DATAS.
	 */
	public final void downloadData()
	{
		int timeTo = getTimeTo();
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("d", unit.getId().toString()));
		nameValuePairs.add(new BasicNameValuePair("e", String.valueOf(currentTimeFrom)));
		nameValuePairs.add(new BasicNameValuePair("k", String.valueOf(timeTo)));
		nameValuePairs.add(new BasicNameValuePair("g", showOnlyValidPoints ? "1" : "0"));
		executeRequestAsyncJsonArray(RequestData.prepareUrl("/cnt/mobile/speedGraph", "https://"), nameValuePairs, GET_DATAS);
	}
	
	public final double getSpeedInTime(double time)
	{
		TreeMap<Double, Double> speedData = null;
		Map.Entry<Double, Double> before = null, after = null;
		
		// A non-tracker unit only reads the series whose range strictly contains the time, so a
		// time in a gap or on an end point returns 0; a series without points contains none. A
		// tracker unit merges all series into one map.
		if (! unit.isTracker())
		{
			for (TreeMap<Double, Double> seriesData : completeSpeedData)
			{
				if (!seriesData.isEmpty() && seriesData.firstKey() < time && seriesData.lastKey() > time)
				{
					speedData = seriesData;
					break;
				}
			}
		}
		else
		{
			speedData = new TreeMap<Double, Double>();
			for (TreeMap<Double, Double> seriesData : completeSpeedData)
			{
				speedData.putAll(seriesData);
			}
		}

		if (speedData == null)
			return 0;
		
		before = speedData.floorEntry(time);
		after = speedData.ceilingEntry(time);
		
		if (before == null || after == null)
		{
			// Only a merged tracker map can lack a neighbour: a time before the first or after the
			// last point takes the nearest end value, and an empty map gives 0.
			return before != null ? before.getValue() : (after != null ? after.getValue() : 0);
		}
		
		// linear interpolation between the neighbouring points
		double k = (after.getValue() - before.getValue()) / (after.getKey() - before.getKey());
		double q = before.getValue() - (k * before.getKey());
		
		// For points (1000, 40) and (3000, 60) and time 2000: k = 0.01, q = 30, result 50.
		return (k * time) + q;
	}
	
	/**
	 * Last second of the period: start plus whole days, minus 1. A month uses the day count of the
	 * month that contains the start in GMT, as goNext steps it; for example 31 days gives +2678399.
	 */
	public final int getTimeTo()
	{
		// Any interval other than the three known ones counts as one day.
		int interval = 1;
		
		if (currentTimeInterval == 86400)
		{
			interval = 1;
		}
		else if (currentTimeInterval == 604800)
		{
			interval = 7;
		}
		else if (currentTimeInterval == 2592000)
		{
			TimeZone tz = TimeZone.getTimeZone("GMT");
			Calendar c = Calendar.getInstance(tz);
			c.setTimeInMillis(currentTimeFrom * 1000L);
			interval = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		
		// Example: a day starting at 86400 ends at 172799.
		return currentTimeFrom + (interval * 86400) - 1;
	}
	
    /**
     * Moves to the next period; a month steps by the day count of the month holding the current
     * start in GMT, so 1 January moves 31 days to 1 February.
     */
    public final void goNext()
    {
    	int interval = currentTimeInterval;
    	if (currentTimeInterval == 2592000)
    	{
    		Calendar mCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    		mCal.setTimeInMillis(currentTimeFrom * 1000L);
    		interval = mCal.getActualMaximum(Calendar.DAY_OF_MONTH) * 86400;
    	}

    	currentTimeFrom += interval;
    	reload();
    }
    
    
    public final void goPrev()
    {
    	int interval = currentTimeInterval;
    	
    	if (currentTimeInterval == 2592000)
    	{
    		Calendar mCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    		mCal.setTimeInMillis(currentTimeFrom * 1000L);
    		// roll changes the month without touching the year, so January goes to December of the
    		// same year, which has 31 days like the December before it; from 1 March this gives
    		// February's length and lands on 1 February.
    		mCal.roll(Calendar.MONTH, -1);
    		
    		interval = mCal.getActualMaximum(Calendar.DAY_OF_MONTH) * 86400;
    	}
    	
    	currentTimeFrom -= interval;
    	reload();
    }
	
	/**
	 * Builds the chart objects only when mChartView is null, as after reload, but always wraps
	 * mChart in a new GraphicalView that replaces the layout's children, then sets the period
	 * label and touch handling.
	 */
	public final void init()
	{
		 if (mChartView == null) 
		 {
		      mDataset = new XYMultipleSeriesDataset();
		      mRenderer = new XYMultipleSeriesRenderer(2);
		      
		      initChart();
		      
		      mChart = new TimeChart(mDataset, mRenderer);
		      mChart.setDateFormat(timeFormat);
		      
		      // Cursor series on scale 1, added first so it is series 0; it holds two points only
		      // while cursor mode is on.
		      actualSpeed = new XYSeries("maxSpeed", 1);
		      mDataset.addSeries(actualSpeed);
		      
		 }
		        
		 mChartView = new GraphicalView(getActivity(), mChart);
		 LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.chart);
		 layout.removeAllViews();
		 layout.addView(mChartView);
		 
		 mChartView.setOnClickListener(new View.OnClickListener() 
		 {
			public void onClick(View v) 
			{
				/* Do nothing */
			}
		 });
		 
		 String formater = cz.solledor.nil.util.Formater.getFormat(this.getActivity(), Formater.DATE);
		 String dateLabel = cz.solledor.nil.util.Formater.time(currentTimeFrom, formater, "GMT");
		 
		 // A day shows only its start date; longer periods show the start and the last second,
		 // both in GMT.
		 if (currentTimeInterval != 86400)
			 dateLabel += " - " + cz.solledor.nil.util.Formater.time(getTimeTo(), formater, "GMT");
		 
		 date.setText(dateLabel);
		 
		 initTouchListener();
	}
	
	public final void initChart() 
	{
		 mRenderer.setShowLegend(false);
		 mRenderer.setXLabelsAngle(-45f);
		 
		 // Zoom and pan act on the time axis only.
		 mRenderer.setZoomEnabled(true, false);
		 mRenderer.setExternalZoomEnabled(true);
		 mRenderer.setPanEnabled(true, false);
		 mRenderer.setClickEnabled(true);
		 
		 mRenderer.setAxisTitleTextSize(20);
		 mRenderer.setMargins(new int[] { 2, 40, 20, 10 });
		 mRenderer.setMarginsColor(getResources().getColor(R.color.background));
		 mRenderer.setBackgroundColor(Color.WHITE);
		 mRenderer.setApplyBackgroundColor(true);
		 mRenderer.setYLabelsPadding(20);
		 mRenderer.setLabelsTextSize(20);
		 mRenderer.setLabelsColor(Color.BLACK);
		 mRenderer.setXLabelsColor(Color.BLACK);
		 mRenderer.setYLabelsColor(0, Color.BLACK);
		 // No automatic Y labels, so the axis shows only the custom labels from createGrid and
		 // plotData.
		 mRenderer.setYLabels(0);
		 mRenderer.setShowCustomTextGrid(true);
		 mRenderer.setDisplayValues(true);
		 mRenderer.setZoomButtonsVisible(false);
		 
		 mRenderer.setShowTickMarks(false);
		 mRenderer.setBackgroundColor(Color.WHITE);
		 mRenderer.setAntialiasing(true);
         // Smallest X range allowed when zooming: 480 seconds in milliseconds, the same eight
         // minutes used between band points.
         mRenderer.setZoomInLimitX(1000 * 480);
		 
		 mRenderer.setXAxisColor(Color.BLACK);
		 mRenderer.setYAxisColor(Color.BLACK);
		 
	}
	
	/**
	 * Handles cursor mode on the chart; every event is also passed to mGestureDetector, whose
	 * result is returned.
	 */
	public final void initTouchListener()
	{
		mChartView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP && isModShowActualValueActive)
				{
					valueHolder.setVisibility(View.GONE);
					isModShowActualValueActive = false;
					actualSpeed.clearSeriesValues();
					mRenderer.setPanEnabled(true);
					mChartView.repaint();
				}
				else if (event.getAction() == MotionEvent.ACTION_MOVE && isModShowActualValueActive)
				{
					// Converts the touch position to chart values on scale 0; point[0] is time in
					// milliseconds, divided by 1000 for the formatter.
					double[] point = mChart.toRealPoint(event.getX(), event.getY(), 0);
					
					String time = cz.solledor.nil.util.Formater.time((int) (point[0] / 1000), timeFormat);
					String speed = df.format(getSpeedInTime(point[0]));
					
					String text = time + "\n" + speed + unit.getMeasuringUnit().speed;
					
					value.setText(text);
					actualSpeed.clearSeriesValues();
					// Two points at the same time draw a vertical line from 0 up to 98% of
					// maxValue.
					actualSpeed.add(point[0], 0);
					actualSpeed.add(point[0], maxValue * 0.98);
					mChartView.repaint();
				}
				
				return mGestureDetector.onTouchEvent(event);
			}
		});
	}
	
	/**
	 * Sets axes, pan and zoom limits from the header of data, then adds the cursor renderer, the
	 * grid and, for each book, a band followed by a speed line, keeping series and renderers
	 * paired.
	 */
	public final void plotData()
	{
		try
		{
			JourneyTypeManager manager = AppState.getActualGroup().getJourneyTypeManager();
			
			double timeFrom = data.getDouble(0) * 1000;
			double timeTo = data.getDouble(1) * 1000;
			double yMin = data.getDouble(2);
			double limit = data.getDouble(3);
			double unitMaxSpeed = unit.getSetting().maxSpeed.intValue();
			
			// Y top is the larger of the unit's maximum speed and the limit, plus 20; 90 and 130
			// give 150.
			maxValue = unitMaxSpeed > limit ? unitMaxSpeed : limit;
			maxValue += 20;
			
			JSONArray graphData = data.getJSONArray(4);
			
			// Pan and zoom stay inside the downloaded period and the Y range.
			mRenderer.setPanLimits(new double[] {timeFrom, timeTo, yMin, maxValue});
	        mRenderer.setZoomLimits(new double[] {timeFrom, timeTo, yMin, maxValue});
			
	        mRenderer.setXAxisMin(timeFrom, 0);
	        // The first view shows five hours from the period start.
	        mRenderer.setXAxisMax(timeFrom + 5 * 3600 * 1000, 0);
	        
	        mRenderer.setYAxisMin(0, 0);
	        mRenderer.setYAxisMax(maxValue, 0);
	        
	        mRenderer.setYTitle(unit.getMeasuringUnit().speed);
	        
	        mRenderer.setXAxisMin(timeFrom, 1);
	        mRenderer.setXAxisMax(timeFrom + 5 * 3600 * 1000, 1);
	        
	        mRenderer.setYAxisMin(0, 1);
	        mRenderer.setYAxisMax(maxValue, 1);
	        
	        mRenderer.setGridColor(Color.RED, 1);
	        // Scale 1 carries one red label at the unit's maximum speed.
	        mRenderer.addYTextLabel(unitMaxSpeed, String.valueOf((int) unitMaxSpeed), 1);
	        mRenderer.setYLabelsColor(1, Color.RED);
	        
	        addActualSpeedIndicator();
	        
	        createGrid(unitMaxSpeed);
	        
			for(int ni=0; ni< graphData.length(); ni++)
			{
				JSONArray book = graphData.getJSONArray(ni);
				int type = book.getInt(0);
				
				int color;
				
				if (unit.isTracker())
				{
					// Tracker books get one of two colours: type -4 takes the ride colour, any
					// other type the parking colour.
					color = type == -4 ? RecordTrackerTrip.TRACKER_TRIP_RIDE_COLOR : RecordTrackerTrip.TRACKER_TRIP_PARKING_COLOR;

					addBookGraph(color, book, maxValue);
				}
				else
				{
					// Other units take band and line colours from the journey type found by the
					// book's type id.
					JourneyType journeyType = manager.getJourneyType(type);
					color = journeyType.getTripColor();
				
					addBookGraph(journeyType.getBackgroundColor(), book, maxValue);
				}
				
				addSpeedGraph(book, color);
			}
			
			mChartView.repaint();
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops the view so init rebuilds the chart, empties the lookup data and downloads the new
	 * period; data keeps the previous reply until the next one arrives.
	 */
	public final void reload()
	{
		mChartView = null;
		completeSpeedData.clear();
		init();
		downloadData();
	}
	
	/*===================================*
	 * overriden methods	 	 		 *
	 *===================================*/
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getActivity().getIntent();
		Bundle b = intent.getExtras();
		
		// The intent must carry extras; the interval chosen here selects the formats below and the
		// period arithmetic elsewhere.
		currentTimeFrom = b.getInt("time.from");
		currentTimeInterval = b.getInt("interval");
		showOnlyValidPoints = b.getBoolean("valid_position");
		graphTitle = b.getString("title");
		unit = AppState.getActualUnit();
		
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		
		df = new DecimalFormat("0.0");
		df.setDecimalFormatSymbols(symbols);
		
		// A day shows time of day only; longer periods use date and time with every "y" removed
		// from the pattern.
		if (currentTimeInterval == 86400)
		{
			timeFormat = cz.solledor.nil.util.Formater.getFormat(this.getActivity(), Formater.TIME);
		}
		else
		{
			timeFormat = cz.solledor.nil.util.Formater.getFormat(this.getActivity(), Formater.DATE_TIME).replace("y", "");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		getActivity().setTitle(graphTitle);
		
		rootView = inflater.inflate(R.layout.fragment_graph, container, false);
		
		mGestureDetector = new GestureDetector(getActivity(), new MyGestureDetector());
		
		valueHolder = rootView.findViewById(R.id.valueHolderGraph);
		value = (TextView)rootView.findViewById(R.id.valueGraph);
		date = (TextView) rootView.findViewById(R.id.date);
		
		rootView.findViewById(R.id.btnprevious).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				goPrev();
			}
		});
		
		rootView.findViewById(R.id.btnnext).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				goNext();
			}
		});
		
		rootView.findViewById(R.id.btn_reset_zoom).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				mChartView.zoomReset();
			}
		});
		
		init();
		
		// With a reply already stored the view is only repainted; otherwise the data is
		// downloaded.
		if (data == null)
		{
			downloadData();
		}
		else
		{
			mChartView.repaint();
		}
		
		return rootView;
	}	
	
	/*===================================*
	 * public methods					 *
	 *===================================*/
	
	@Override
	public void onDownloadDataListener(Object result, Response response, int requestCode)
	{
		super.onDownloadDataListener(result, response, requestCode);
		try
		{
			data = (JSONArray) result;
			// An empty book list shows a notice, but plotData still runs so axes and limits are
			// set.
			if (data.getJSONArray(4).length() == 0)
			{
				Toast.makeText(getActivity(), getString(R.string.no_data_found), Toast.LENGTH_LONG).show();
			}
			
			plotData();
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Routes gestures from the chart: double-tap events zoom in and a long press starts cursor
	 * mode.
	 */
	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
	    private MyGestureDetector()
	    {
	    }
	    
	    @Override
	    public boolean onDoubleTap(MotionEvent e)
	    {
	    	return super.onDoubleTap(e); 
	    }
	    
	    @Override
	    public boolean onDoubleTapEvent(MotionEvent e)
	    {
	    	mChartView.zoomIn();
	    	return true;
	    }
	    
	    @Override
	    public boolean onDown(MotionEvent e)
	    {
	    	return super.onDown(e);
	    }
	    
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	    {
	    	return super.onFling(e1, e2, velocityX, velocityY);
	    }
	    
	    @Override
	    public void onLongPress(MotionEvent e)
	    {
	    	// Enters cursor mode once: disables panning so drags move the cursor, shows the value
	    	// box and draws the line at the point the chart view reports for scale 0.
	    	if (! isModShowActualValueActive)
	    	{
		    	isModShowActualValueActive = true;
		    	
		    	valueHolder.setBackgroundColor(Color.argb(180, 0, 0, 0));
		    	value.setBackgroundColor(Color.TRANSPARENT);
		    	valueHolder.setVisibility(View.VISIBLE);
		    	
		    	mRenderer.setPanEnabled(false);
		    	
		    	double point[] = mChartView.toRealPoint(0);

		    	String time = cz.solledor.nil.util.Formater.time((int) (point[0] / 1000), timeFormat);
				String speed = df.format(getSpeedInTime(point[0]));
		    	String text = time + "\n" + speed + unit.getMeasuringUnit().speed;
		    	value.setText(text);
		    	
		    	actualSpeed.add(point[0], 0);
				actualSpeed.add(point[0], maxValue * 0.98);
				mChartView.repaint();
	    	}
	    }
	    
	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	    {
	    	return super.onScroll(e1, e2, distanceX, distanceY);
	    }
	    
	    @Override
	    public void onShowPress(MotionEvent e)
	    {
	    }
	    
	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e)
	    {
	    	return super.onSingleTapConfirmed(e);
	    }
	    
	    @Override
	    public boolean onSingleTapUp(MotionEvent e)
	    {
	    	return super.onSingleTapUp(e);
	    }
	}
}
