/*
 * Robolectric tests of the month calendar for a car, a tracker and a unit that shows hours, fed by
 * trips placed in the stub store. trip builds a two-point path. page finds the month adapter from
 * a date inside that month, and position maps a date to its grid cell. cell, total and grid read
 * what the page shows. The tests check the requested time window, the per-day and per-week values,
 * the month total, and what a click on a day or a week opens.
 */
package eu.melrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CaldroidGridWithWeekNumberAdapter;
import com.roomorama.caldroid.DateGridFragment;
import com.roomorama.caldroid.DateWithWeekNumberGridFragment;

import eu.melrito.activity.CalendarActivity;
import eu.melrito.activity.HomeActivity;
import eu.melrito.activity.TripActivity;
import eu.melrito.stub.Store;
import eu.melrito.stub.StubServer;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.TimeZone;

import libs.org.json.JSONArray;
import libs.org.json.JSONObject;

import nv.logistic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 10: the month calendar of a unit, per-day distances or point counts from the trip lists. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	/**
	 * Trip start times are local wall-clock times, turned into epoch seconds with this zone.
	 */
	static final TimeZone PRAGUE = TimeZone.getTimeZone("Europe/Prague");

	@Before
	public void setUp() {
		TestApp.fresh();
	}

	/** A stored trip of the unit from the local time, due north from 50.0 by the degrees. */
	static void trip(int id, int unit, int type, String start, double degrees, int seconds) {
		long time = new DateTime(start).getMilliseconds(PRAGUE) / 1000;
		// Each point row starts with time, lat and lng. A step of 0.1 degree of latitude is about
		// 11.1 km, which gives the distances the car test adds up.
		JSONArray path = new JSONArray()
				.put(new JSONArray().put(time).put(50.0).put(14.4).put(40).put(200).put(1).put(0))
				.put(new JSONArray().put(time + seconds).put(50.0 + degrees).put(14.4).put(40).put(200).put(1).put(0));
		Store.list("trips").put(new JSONObject().put("id", id).put("unit", unit).put("type", type).put("path", path));
	}

	/** The adapter of the month page showing the date. */
	static CaldroidGridWithWeekNumberAdapter page(CalendarActivity calendar, String date) {
		for (CaldroidGridAdapter adapter : calendar.calendar.getDatePagerAdapters()) {
			// Index 7 is the first cell of the grid's second week, which falls in the page's own
			// month, while cell 0 may belong to the month before.
			if (adapter.getDatetimeList().get(7).getMonth().equals(new DateTime(date).getMonth())) {
				return (CaldroidGridWithWeekNumberAdapter) adapter;
			}
		}
		throw new AssertionError("no page for " + date);
	}

	/** The grid position of a date: each row has the week number, then seven days. */
	static int position(CaldroidGridAdapter adapter, String date) {
		int index = 0;
		while (!adapter.getDatetimeList().get(index).isSameDayAs(new DateTime(date))) {
			index++;
		}
		// Each grid row starts with a week-number cell. The tenth date (index 9) is row 1, column
		// 2, so its position is 1 * 8 + 1 + 2 = 11.
		return index / 7 * 8 + 1 + index % 7;
	}

	static List<String> cell(CaldroidGridAdapter adapter, int position) {
		return TestApp.texts(adapter.getView(position, null, null));
	}

	static String total(CalendarActivity calendar) {
		return ((TextView) calendar.findViewById(R.id.calendar_total)).getText().toString();
	}

	static GridView grid(CalendarActivity calendar, CaldroidGridAdapter adapter) {
		for (DateGridFragment page : calendar.calendar.getFragments()) {
			assertTrue(page instanceof DateWithWeekNumberGridFragment);
			if (page.getGridAdapter() == adapter) {
				return page.getGridView();
			}
		}
		throw new AssertionError("no grid");
	}

	@Test
	public void carCalendarShowsDistancesByJourneyTypeAndOpensTheTrips() {
		trip(900, 101, 1, "2024-06-12 08:00:00", 0.1, 900);
		trip(901, 101, 2, "2024-06-12 17:00:00", 0.2, 1800);
		trip(902, 101, 1, "2024-06-13 09:00:00", 0.3, 2700);
		HomeActivity home = RecordsTest.unitMenu(101, 1033);
		CalendarActivity calendar = (CalendarActivity) TestApp.follow(home);
		// It opens at the unit's last time (31 July 2024) and asks for the six weeks of the grid.
		TestApp.await(() -> page(calendar, "2024-07-15").totalDistance != null);
		assertEquals(1, StubServer.count("/cnt/mobile/carTripList"));
		List<DateTime> dates = page(calendar, "2024-07-15").getDatetimeList();
		StubServer.Recorded july = StubServer.requests().get(StubServer.requests().size() - 1);
		// The last recorded request is the July list; e and k carry its start and end as GMT
		// seconds.
		assertEquals(String.valueOf(CalendarActivity.toGmtSeconds(dates.get(0))), july.param("e"));
		// The window ends on the 42nd grid date, and adding 86399 gives the last second of that
		// day.
		assertEquals(String.valueOf(CalendarActivity.toGmtSeconds(dates.get(41)) + 86399), july.param("k"));

		calendar.calendar.getLeftArrowButton().performClick();
		TestApp.await(() -> page(calendar, "2024-06-15").totalDistance != null);
		assertEquals(2, StubServer.count("/cnt/mobile/carTripList"));
		CaldroidGridWithWeekNumberAdapter june = page(calendar, "2024-06-15");
		// 11.1 + 22.2 km on the 12th, 33.4 km on the 13th, nothing on the 14th.
		assertEquals(List.of("12", "33"), cell(june, position(june, "2024-06-12")));
		assertEquals(List.of("13", "33"), cell(june, position(june, "2024-06-13")));
		assertEquals(List.of("14"), cell(june, position(june, "2024-06-14")));
		LinearLayout bar = june.getView(position(june, "2024-06-12"), null, null).findViewById(R.id.progress_linear);
		// There are two bar segments, one for each journey type driven on the 12th.
		assertEquals(2, bar.getChildCount());
		// Rounding the position down to a multiple of 8 gives the week-number cell of that row.
		int week = position(june, "2024-06-12") / 8 * 8;
		// The week cell shows the week number and 33.3 + 33.4 = 66.7 km, printed as 67.
		assertEquals(List.of("24", "67"), cell(june, week));
		assertEquals("67 km", total(calendar));

		GridView grid = grid(calendar, june);
		// A day cell opens TripActivity for 86400 s from its date. The week cell below asks for
		// 604800 s, seven days, from the row's first date.
		grid.performItemClick(null, position(june, "2024-06-12"), 0);
		Intent day = shadowOf(calendar).getNextStartedActivity();
		assertEquals(TripActivity.class.getName(), day.getComponent().getClassName());
		assertEquals(CalendarActivity.toGmtSeconds(new DateTime("2024-06-12")), day.getIntExtra("go_to_date", 0));
		assertEquals(86400, day.getIntExtra("interval", 0));
		grid.performItemClick(null, week, 0);
		TripActivity trips = (TripActivity) TestApp.follow(calendar);
		// week / 8 * 7 turns the week cell's grid position back into the index of that row's first
		// date; for example, position 16 gives index 14.
		assertEquals(CalendarActivity.toGmtSeconds(june.getDatetimeList().get(week / 8 * 7)), trips.getIntent().getIntExtra("go_to_date", 0));
		assertEquals(604800, trips.getIntent().getIntExtra("interval", 0));
	}

	@Test
	public void trackerCalendarShowsValidAndInvalidPoints() {
		CalendarActivity calendar = TripsTest.open(103, CalendarActivity.class, null);
		TestApp.await(() -> page(calendar, "2024-07-15").validPoints != null);
		assertEquals(1, StubServer.count("/cnt/mobile/trackerTripList"));
		CaldroidGridWithWeekNumberAdapter july = page(calendar, "2024-07-15");
		// Trips 601 (one of its five positions invalid) and 602 on 31 July.
		assertEquals(List.of("31", "7", "1"), cell(july, position(july, "2024-07-31")));
		assertEquals(List.of("31", "7", "1"), cell(july, position(july, "2024-07-31") / 8 * 8));
		assertEquals(List.of("30"), cell(july, position(july, "2024-07-30")));
		assertEquals("7 / 1", total(calendar));
	}

	@Test
	public void motoHoursShowHoursAndAMonthChangeDropsTheData() {
		trip(910, 106, 3, "2024-07-02 10:00:00", 0.1, 5400);
		CalendarActivity calendar = TripsTest.open(106, CalendarActivity.class, null);
		TestApp.await(() -> page(calendar, "2024-07-15").totalDistance != null);
		CaldroidGridWithWeekNumberAdapter july = page(calendar, "2024-07-15");
		// Formatted with String.format, so the decimal separator follows the default locale; 5400
		// s is 1.5 hours.
		String hours = String.format("%.2f", 1.5f);
		assertEquals(List.of("2", hours), cell(july, position(july, "2024-07-02")));
		assertEquals(hours + " " + calendar.getString(R.string.distace_hour), total(calendar));
		// Moving the adapter to August clears the values loaded for July.
		july.setAdapterDateTime(new DateTime("2024-08-01"));
		assertNull(july.totalDistance);
	}
}
