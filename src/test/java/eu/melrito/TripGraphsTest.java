/*
 * Tests the trip, notice and input maps, the speed, altitude and meter charts and the farm data
 * list for unit 101 against StubServer's seeded trips. Most tests switch the trip list to a tab
 * with tab() and follow the screen that tab starts. The notice and trip maps are instead launched
 * directly by startMap with the extras the trip list would pass. Helpers find fragments by their
 * class-name tag, turn markers and chart series into lists that are easy to compare, and dispatch
 * made-up touches on the chart. The tests check chart values, marker texts, camera targets and the
 * parameters of the last request, such as h[] and k.
 */
package eu.melrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;

import cz.solledor.nil.BaseMapFragment;
import cz.solledor.nil.widget.CheckBox;

import eu.melrito.activity.ChickenActivity;
import eu.melrito.activity.InputMapActivity;
import eu.melrito.activity.MapTripActivity;
import eu.melrito.activity.MeterGraphActivity;
import eu.melrito.activity.NoticeMapActivity;
import eu.melrito.activity.SpeedGraphActivity;
import eu.melrito.activity.TripActivity;
import eu.melrito.fragments.MapTripFragment;
import eu.melrito.fragments.ChickenFragment;
import eu.melrito.fragments.MeterGraphFragment;
import eu.melrito.fragments.SpeedGraphFragment;
import eu.melrito.model.record.DayRecord;
import eu.melrito.overlay.MapPoint;
import eu.melrito.overlay.TripOverlay;
import eu.melrito.stub.Store;
import eu.melrito.stub.StubServer;
import eu.melrito.util.AppState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nv.logistic.R;

/** Issue 6: the trip, notice and input maps, the speed, altitude and meter graphs and the farm data. */
@RunWith(RobolectricTestRunner.class)
public class TripGraphsTest {
	@Before
	public void setUp() {
		// Resets StubServer's data and the app's process-wide state before each test, so changes a
		// test makes to Store do not carry over.
		TestApp.fresh();
	}

	/** Switches the unit 101 trip list to the tab at this position of its tab menu. */
	static TripActivity tab(int position) {
		// Opens unit 101's trip list, presses the tab button and chooses this position in the
		// dialog tagged 30. It then waits until the fragment's tripTask is null, so the tab's load
		// has finished before anything reads the list.
		TripActivity trips = TripsTest.trips(101);
		trips.findViewById(R.id.btn_change_tab).performClick();
		RecordsTest.choose(TestApp.dialog(trips, 30), position);
		TestApp.await(() -> TripsTest.fragment(trips).tripTask == null);
		return trips;
	}

	/** Ticks the check box of the first day's rows and shows the ticked ones on the map. */
	static FragmentActivity showOnMap(TripActivity trips, int... rows) {
		// Each row index clicks the CheckBox found in a new child view of group 0. The view comes
		// from getChildView, so the click goes to the listener the adapter attaches.
		for (int row : rows) {
			RecordsTest.find(TripsTest.fragment(trips).dayRecordAdapter.getChildView(0, row, false, null, null),
					v -> v instanceof CheckBox).performClick();
		}
		TripsTest.menu(trips, R.id.show_map);
		return (FragmentActivity) TestApp.follow(trips);
	}

	/**
	 * The notice and trip maps open only where Google Play services are installed, which the test
	 * device is not: they are started with the extras TripFragment.showSelectedTrips gives them.
	 */
	static FragmentActivity startMap(TripActivity trips, Class<? extends FragmentActivity> screen, int... rows) {
		// The notice map gets each row's getObject() under "notice.list"; every other screen gets
		// the DayRecord itself under "trips". Both also get the actual group and unit and
		// valid_position set to true.
		ArrayList<android.os.Parcelable> selected = new ArrayList<>();
		for (int row : rows) {
			DayRecord record = (DayRecord) TripsTest.fragment(trips).dayRecordAdapter.getChild(0, row);
			selected.add(screen == NoticeMapActivity.class ? record.getObject() : record);
		}
		return TestApp.launch(screen, new Intent().putExtra("group", AppState.getActualGroup()).putExtra("unit", AppState.getActualUnit())
				.putExtra("valid_position", true).putParcelableArrayListExtra(screen == NoticeMapActivity.class ? "notice.list" : "trips", selected));
	}

	static <T> T fragment(FragmentActivity activity, Class<T> type) {
		// type.cast returns null when no fragment carries the tag and throws when the tagged
		// fragment is of another class.
		return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getName()));
	}

	/** Titles and snippets of the map's markers. */
	static String markers(List<?> markers) {
		// Each element is cast to Marker and given as "title: snippet"; the entries are joined
		// with " | " in list order.
		List<String> texts = new ArrayList<>();
		for (Object marker : markers) {
			texts.add(((Marker) marker).getTitle() + ": " + ((Marker) marker).getSnippet());
		}
		return String.join(" | ", texts);
	}

	static void assertInside(LatLng point, double south, double west, double north, double east) {
		// Inclusive bounds on both axes; the failure message is the point itself.
		assertTrue(point.toString(), point.latitude >= south && point.latitude <= north && point.longitude >= west && point.longitude <= east);
	}

	/** Every y value of the chart's series. */
	static List<Double> values(XYMultipleSeriesDataset dataset) {
		// Series are read in index order and each series' points in item order, so the list holds
		// every y value of the dataset.
		List<Double> values = new ArrayList<>();
		for (int i = 0; i < dataset.getSeriesCount(); i++) {
			XYSeries series = dataset.getSeriesAt(i);
			for (int k = 0; k < series.getItemCount(); k++) {
				values.add(series.getY(k));
			}
		}
		return values;
	}

	static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// The down time and the event time are both the current uptime, and y is the view's
		// vertical middle, so only x selects the spot on the chart.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
	}

	@Test
	public void tripMapDrawsTheSelectedTripsInTheirColoursAndFitsThem() {
		// Rows 0 and 1 are trips 501 and 502, so the map asks for both under h[]. The first
		// overlay must have 7 points, with point 3 drawn in journey type 1's trip colour.
		FragmentActivity map = startMap(TripsTest.trips(101), MapTripActivity.class, 0, 1);
		assertTrue(map instanceof MapTripActivity);
		MapTripFragment fragment = fragment(map, MapTripFragment.class);
		TestApp.await(() -> fragment.tripListOverlay != null);
		assertEquals(List.of("501", "502"), TripsTest.last().params().get("h[]"));
		TripOverlay first = (TripOverlay) fragment.tripListOverlay.getTripList().get(0);
		assertEquals(7, first.count().intValue());
		int business = AppState.getActualGroup().getJourneyTypeManager().getJourneyType(1).getTripColor();
		assertEquals(business, ((MapPoint) first.pointList.get(3)).getColor().intValue());
		String markers = markers(fragment.markerList);
		// The markers must appear in route order, and the camera target must fall inside the box
		// spanned by the seeded points.
		assertTrue(markers, markers.matches(".*Depot Prague.*Prague 1, Národní.*Prague 2, Vinohrady.*"));
		assertInside(fragment.gMap.getCameraPosition().target, 50.0468, 14.4177, 50.0819, 14.4911);
	}

	@Test
	public void speedGraphDrawsTheTripsAndShowsTheSpeedWhereTouched() {
		SpeedGraphActivity graph = (SpeedGraphActivity) TestApp.follow(tab(3));
		SpeedGraphFragment fragment = fragment(graph, SpeedGraphFragment.class);
		// The chart is ready once it holds 5 series; among its y values must be 62 and 45.
		TestApp.await(() -> fragment.mDataset.getSeriesCount() == 5);
		assertTrue(values(fragment.mDataset).containsAll(List.of(62.0, 45.0)));
		assertEquals("Speed", graph.getTitle());

		// The chart opens on the first five hours; a drag across it moves to the trips.
		View chart = fragment.mChartView;
		touch(chart, MotionEvent.ACTION_DOWN, chart.getWidth() - 1);
		touch(chart, MotionEvent.ACTION_MOVE, chart.getWidth() / 2f);
		touch(chart, MotionEvent.ACTION_UP, chart.getWidth() / 2f);
		// from is the real x value at pixel 0 and perPixel the x value per pixel, so (at - from) /
		// perPixel is the pixel of time at. For example, with from at DAY in ms and 60000 ms per
		// pixel, 5 h 25 min 30 s lands at pixel 325.5.
		double from = fragment.mChart.toRealPoint(0, 0, 0)[0], perPixel = fragment.mChart.toRealPoint(1, 0, 0)[0] - from;
		long at = (TripsTest.DAY + 5 * 3600 + 1530) * 1000L;
		touch(chart, MotionEvent.ACTION_DOWN, (float) ((at - from) / perPixel));
		TestApp.idleFor(1000);
		assertEquals(View.VISIBLE, graph.findViewById(R.id.valueHolderGraph).getVisibility());
		String shown = ((android.widget.TextView) graph.findViewById(R.id.valueGraph)).getText().toString();
		// The readout shows the touched time as HH:mm in the default time zone, then a speed of
		// 60.x or 61.x km/h. Lifting the finger hides the readout.
		assertTrue(shown, shown.matches(new SimpleDateFormat("HH:mm").format(new Date(at)) + "\n6[01]\\.\\dkm/h"));
		touch(chart, MotionEvent.ACTION_UP, 0);
		assertEquals(View.GONE, graph.findViewById(R.id.valueHolderGraph).getVisibility());
	}

	@Test
	public void speedReadoutBesideATripWithoutValidPoints() {
		// Sets element 5 of every path point of trip 501 to 0. A touch in the chart's middle must
		// then read 0.0km/h.
		for (Object point : TripsTest.trip(501).getJSONArray("path")) {
			((libs.org.json.JSONArray) point).put(5, 0);
		}
		SpeedGraphActivity graph = (SpeedGraphActivity) TestApp.follow(tab(3));
		SpeedGraphFragment fragment = fragment(graph, SpeedGraphFragment.class);
		TestApp.await(() -> fragment.mDataset.getSeriesCount() == 5);
		touch(fragment.mChartView, MotionEvent.ACTION_DOWN, fragment.mChartView.getWidth() / 2f);
		TestApp.idleFor(1000);
		String shown = ((android.widget.TextView) graph.findViewById(R.id.valueGraph)).getText().toString();
		assertTrue(shown, shown.endsWith("\n0.0km/h"));
	}

	@Test
	public void monthWestOfGmtIsAskedWhole() {
		Store.byId("units", 101).getJSONObject("setting").put("timezone", "America/New_York");
		// With a 2592000-second (30-day) interval starting at march, k must be march plus 31 days
		// minus one second. For a unit in New York time, the whole 31-day month is asked, not just
		// 30 days.
		int march = 1709251200;
		TripActivity trips = TripsTest.open(101, TripActivity.class, new Intent().putExtra("interval", 2592000).putExtra("go_to_date", march));
		TestApp.await(() -> StubServer.count("/cnt/mobile/carTripList") == 1 && TripsTest.fragment(trips).tripTask == null);
		String end = String.valueOf(march + 31 * 86400 - 1);
		assertEquals(end, TripsTest.last().param("k"));

		// The graph tabs opened from the notices tab ask the same month and return to the notices.
		trips.findViewById(R.id.btn_change_tab).performClick();
		RecordsTest.choose(TestApp.dialog(trips, 30), 1);
		TestApp.await(() -> StubServer.count("/cnt/mobile/noticeList") == 1 && TripsTest.fragment(trips).tripTask == null);
		// Each pair is a tab position and the request path of that screen. Every graph screen must
		// ask for the same k, and the trip list's current tab type must stay 3.
		for (String[] graph : new String[][] {{"3", "speedGraph"}, {"4", "altitudeGraph"}, {"6", "chickenList"}}) {
			trips.findViewById(R.id.btn_change_tab).performClick();
			RecordsTest.choose(TestApp.dialog(trips, 30), Integer.parseInt(graph[0]));
			TestApp.follow(trips);
			TestApp.await(() -> StubServer.count("/cnt/mobile/" + graph[1]) == 1);
			assertEquals(graph[1], end, TripsTest.last().param("k"));
			assertEquals(3, TripsTest.fragment(trips).currentTab.getType());
		}
	}

	@Test
	public void altitudeAndMeterGraphsDrawTheirTabsValues() {
		MeterGraphActivity altitude = (MeterGraphActivity) TestApp.follow(tab(4));
		MeterGraphFragment fragment = fragment(altitude, MeterGraphFragment.class);
		TestApp.await(() -> fragment.mDataset.getSeriesCount() == 5);
		assertTrue(values(fragment.mDataset).containsAll(List.of(235.0, 262.0)));
		assertEquals("Altitude", altitude.getTitle());
		// March 2024 (from 1.3. 0:00 GMT) of a unit west of GMT ends where April starts
		fragment.unit.getSetting().timezone = "America/New_York";
		fragment.currentTimeInterval = 2592000;
		fragment.currentTimeFrom = 1709251200;
		assertEquals(1709251200 + 31 * 86400 - 1, fragment.getTimeTo());

		// The meter tab uses the same activity and fragment as the altitude tab; only the last
		// request's path, meterGraph, tells the two apart.
		MeterGraphActivity meter = (MeterGraphActivity) TestApp.follow(tab(5));
		MeterGraphFragment meterFragment = fragment(meter, MeterGraphFragment.class);
		TestApp.await(() -> meterFragment.mDataset.getSeriesCount() == 5);
		assertTrue(values(meterFragment.mDataset).containsAll(List.of(4.0, 5.5)));
		assertEquals("/cnt/mobile/meterGraph", TripsTest.last().path());
	}

	@Test
	public void chickenDataListsTheDaysRows() {
		ChickenActivity farm = (ChickenActivity) TestApp.follow(tab(6));
		TestApp.await(() -> TestApp.screen(farm).contains("CO2 above limit"));
		String screen = TestApp.screen(farm);
		// The farm screen must list the day's rows and alarm in order. getTimeTo is then checked
		// with the same 31-day month rule.
		assertTrue(screen, screen.matches(".*31.07.2024.*40 %.*1150.*55 %.*2600.*Alarm:.*CO2 above limit.*"));
		assertEquals("Farm", farm.getTitle());
		ChickenFragment fragment = fragment(farm, ChickenFragment.class);
		fragment.unit.getSetting().timezone = "America/New_York";
		fragment.currentTimeInterval = 2592000;
		fragment.currentTimeFrom = 1709251200;
		assertEquals(1709251200 + 31 * 86400 - 1, fragment.getTimeTo());
	}

	@Test
	public void noticeAndInputMapsShowTheSelectedRecords() {
		// Notice row 0 is a single point, so the camera centres exactly on it once mapLoaded is
		// set.
		NoticeMapActivity notices = (NoticeMapActivity) startMap(tab(1), NoticeMapActivity.class, 0);
		BaseMapFragment noticeMap = fragment(notices, eu.melrito.fragments.NoticeMapFragment.class);
		TestApp.await(() -> noticeMap.mapLoaded);
		String markers = markers(noticeMap.gMapFrag.getMapWrapperLayout().getMarkerList());
		assertTrue(markers, markers.contains("Depot Prague"));
		assertEquals(new LatLng(50.0468, 14.4911), noticeMap.gMapFrag.getMap().getCameraPosition().target);

		// Ticking input row 0 asks for h[] = ["1"] and must draw two markers whose snippets begin
		// with the place and a <br>.
		InputMapActivity inputs = (InputMapActivity) showOnMap(tab(2), 0);
		BaseMapFragment inputMap = fragment(inputs, eu.melrito.fragments.InputMapFragment.class);
		TestApp.await(() -> inputMap.gMapFrag.getMapWrapperLayout().getMarkerList().size() == 2);
		assertEquals(List.of("1"), TripsTest.last().params().get("h[]"));
		markers = markers(inputMap.gMapFrag.getMapWrapperLayout().getMarkerList());
		assertTrue(markers, markers.matches(".*Depot Prague<br>31.07.2024 .*Prague 1, Národní<br>.*"));
		// No points leave the camera where it is.
		inputMap.gMapFrag.centerMap(new ArrayList<>());
		assertInside(inputMap.gMapFrag.getMap().getCameraPosition().target, 50.0468, 14.4177, 50.0819, 14.4911);
	}
}
