package eu.melrito.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CaldroidGridWithWeekNumberAdapter;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CalendarHelper;
import com.roomorama.caldroid.DateGridFragment;
import com.roomorama.caldroid.DateWithWeekNumberGridFragment;

import cz.solledor.nil.BaseFragmentActivity;
import cz.solledor.nil.util.Formater;

import eu.melrito.model.JourneyType;
import eu.melrito.util.AppState;
import eu.melrito.util.Configuration;
import eu.melrito.util.RequestData;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import nv.logistic.R;

import okhttp3.Response;

import org.apache.http.message.BasicNameValuePair;

/**
 * Month calendar of the screen's unit. Each day shows what the trip list gives for it: for a car
 * the distance (or the hours when the unit counts moto hours) with a bar coloured by journey type,
 * for a tracker the valid and invalid point counts. The first column holds the week numbers.
 * Tapping a day opens its trip list, tapping a week number the trip list of that week.
 */
public class CalendarActivity extends BaseFragmentActivity {
	public WeekNumberCaldroidFragment calendar;
	public TextView total;
	/**
	 * The grid dates of the month whose data was asked for last, so a late answer for another
	 * month is not shown.
	 */
	public ArrayList<DateTime> requestedDates;
	/**
	 * Caldroid's month number, 1 to 12, compared with date4j months, also 1 to 12.
	 */
	public int requestedMonth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_calendar);
		setTitle(R.string.calendar);

		if (_unit == null) {
			// Without a unit there is nothing to show; the layout is already set, but the screen
			// closes.
			finish();
			return;
		}
		total = (TextView) findViewById(R.id.calendar_total);

		// After recreation the fragment manager gives back the calendar, so only its listener is
		// set again.
		calendar = (WeekNumberCaldroidFragment) getSupportFragmentManager().findFragmentByTag(WeekNumberCaldroidFragment.class.getName());
		if (calendar == null) {
			// Like the trip list, the calendar opens at the unit's last time, in its time zone.
			TimeZone zone = TimeZone.getTimeZone(_unit.getSetting().timezone);
			// getTime is in seconds, hence times 1000; zero or less falls back to today in the
			// unit's zone.
			DateTime today = _unit.getTime() > 0 ? DateTime.forInstant(_unit.getTime() * 1000L, zone) : DateTime.today(zone);
			Bundle args = new Bundle();
			args.putInt(CaldroidFragment.MONTH, today.getMonth());
			args.putInt(CaldroidFragment.YEAR, today.getYear());
			// Sunday (1) or Monday (2) as the locale has it, the same numbers as Caldroid's.
			args.putInt(CaldroidFragment.START_DAY_OF_WEEK, Configuration.getFirstDayOfWeek(this));
			args.putBoolean("tracker", _unit.isTracker());
			args.putBoolean("moto.hours", _unit.getSetting().motoHours);
			calendar = new WeekNumberCaldroidFragment();
			calendar.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.calendar_container, calendar, WeekNumberCaldroidFragment.class.getName())
					.commit();
		}
		calendar.setCaldroidListener(new CaldroidListener() {
			@Override
			public void onSelectDate(Date date, View view) {
				// Clicks are handled by the grid's own listener (WeekNumberCaldroidFragment).
			}

			@Override
			public void onChangeMonth(int month, int year) {
				// This and onCaldroidViewCreated can both ask for the same month; loadMonth skips
				// the repeat.
				loadMonth(month, year);
			}

			@Override
			public void onCaldroidViewCreated() {
				loadMonth(calendar.getMonth(), calendar.getYear());
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks drawer entry 3 (calendar) as the active one.
		setNavigationDrawerItemActive(3);
	}

	/**
	 * Asks the trip list for every day of the month's grid, including the days of the
	 * neighbouring months it shows. Times are midnights in GMT, as the trip list uses them.
	 */
	public final void loadMonth(int month, int year) {
		int firstDay = calendar.getArguments().getInt(CaldroidFragment.START_DAY_OF_WEEK);
		// True asks for six full weeks, 42 dates, starting and ending in neighbouring months.
		ArrayList<DateTime> dates = CalendarHelper.getFullWeeks(month, year, firstDay, true);
		// The same month with the same first grid date was already asked for, so its answer is
		// pending or shown.
		if (requestedDates != null && requestedMonth == month && requestedDates.get(0).equals(dates.get(0))) {
			return;
		}
		requestedDates = dates;
		requestedMonth = month;
		// Cleared so the previous month's total is not shown while loading.
		total.setText("");

		int from = toGmtSeconds(dates.get(0));
		// to is the last second of the last grid day: a day starting at 86400 ends at 172799.
		int to = toGmtSeconds(dates.get(dates.size() - 1)) + 86400 - 1;
		List params = new ArrayList();
		params.add(new BasicNameValuePair("d", _unit.getId().toString()));
		params.add(new BasicNameValuePair("e", String.valueOf(from)));
		params.add(new BasicNameValuePair("k", String.valueOf(to)));
		String url;
		if (_unit.isTracker()) {
			// All positions, so that both the valid and the invalid ones are counted.
			params.add(new BasicNameValuePair("g", "0"));
			url = RequestData.prepareUrl("/cnt/mobile/trackerTripList", "https://");
		} else {
			url = RequestData.prepareUrl("/cnt/mobile/carTripList", "https://");
		}
		// Call id 1; the answer handler does not check the id, so this must stay the only request
		// of the screen.
		executeRequestAsync(url, params, 1, true);
	}

	/**
	 * The answer has one array of records per day, the last day first (as DayList reads it).
	 */
	@Override
	public void onDownloadDataListener(Object data, Response response, int id) {
		super.onDownloadDataListener(data, response, id);
		// Before the first loadMonth there is no grid to match the answer to.
		if (requestedDates == null) {
			return;
		}
		boolean tracker = _unit.isTracker();
		boolean motoHours = _unit.getSetting().motoHours;
		int size = requestedDates.size();
		float[] distance = new float[size];
		ArrayList<HashMap<Integer, Float>> ratio = new ArrayList<HashMap<Integer, Float>>();
		int[] valid = new int[size];
		int[] invalid = new int[size];
		for (int i = 0; i < size; i++) {
			ratio.add(new HashMap<Integer, Float>());
		}
		try {
			JSONArray days = (JSONArray) data;
			// Answer days beyond the grid are ignored; days it lacks stay zero.
			for (int i = 0; i < days.length() && i < size; i++) {
				// Answer day 0 is the last grid day: with 42 dates, index 0 goes to 41 and 41 to
				// 0.
				int dayIndex = size - 1 - i;
				JSONArray rows = days.getJSONArray(i);
				for (int j = 0; j < rows.length(); j++) {
					JSONArray row = rows.getJSONArray(j);
					int type = row.getInt(0);
					// Other records of the day (fuelings, expenses, tracker events) are left out.
					if (tracker && type == 2) {
						// Tracker segment values: [length, valid points, invalid points].
						JSONArray values = row.getJSONArray(4);
						valid[dayIndex] += values.getInt(1);
						invalid[dayIndex] += values.getInt(2);
					} else if (!tracker && (type == 1 || type == 8)) {
						// Car trip values start with [length, duration in seconds]; info[1] is the
						// journey type.
						JSONArray values = row.getJSONArray(4);
						// With moto hours the day value is the duration in seconds, not a
						// distance.
						float value = motoHours ? values.getInt(1) : (float) values.getDouble(0);
						// Sums are kept per colour, so journey types sharing a colour share one
						// bar part.
						int color = getJourneyTypeColor(row.getJSONArray(1).getInt(1));
						distance[dayIndex] += value;
						Float sum = ratio.get(dayIndex).get(color);
						ratio.get(dayIndex).put(color, sum == null ? value : sum + value);
					}
				}
			}
		} catch (JSONException e) {
			// A malformed record stops reading; days read so far are still shown and counted.
			e.printStackTrace();
		}

		for (CaldroidGridAdapter adapter : calendar.getDatePagerAdapters()) {
			// Only the page whose grid starts on the requested first date takes the data; pages of
			// other months keep theirs.
			if (!adapter.getDatetimeList().get(0).equals(requestedDates.get(0))) {
				continue;
			}
			// The cast holds because getNewDatesGridAdapter makes only week number adapters.
			CaldroidGridWithWeekNumberAdapter weekAdapter = (CaldroidGridWithWeekNumberAdapter) adapter;
			weekAdapter.setHasMotoHours(motoHours);
			if (tracker) {
				weekAdapter.setValidPoints(valid);
				weekAdapter.setInvalidPoints(invalid);
			} else {
				weekAdapter.setTotalDistance(distance);
				weekAdapter.setRatioList(ratio);
			}
			weekAdapter.notifyDataSetChanged();
		}

		// The month total counts only the days of the month itself.
		float monthDistance = 0;
		int monthValid = 0;
		int monthInvalid = 0;
		for (int i = 0; i < size; i++) {
			// Neighbouring-month days in the grid show their values but stay out of the total.
			if (requestedDates.get(i).getMonth() == requestedMonth) {
				monthDistance += distance[i];
				monthValid += valid[i];
				monthInvalid += invalid[i];
			}
		}
		if (tracker) {
			total.setText(monthValid + " / " + monthInvalid);
		} else {
			total.setText(Formater.formatDistanceForCalendar(monthDistance, motoHours) + " "
					+ (motoHours ? getString(R.string.distace_hour) : _unit.getMeasuringUnit().distance));
		}
	}

	@Override
	public void onTryAgain(int id) {
		// Cleared so loadMonth does not skip the month as already asked for.
		requestedDates = null;
		loadMonth(calendar.getMonth(), calendar.getYear());
	}

	public final int getJourneyTypeColor(int journeyTypeId) {
		JourneyType journeyType = AppState.getActualGroup().getJourneyTypeManager().getJourneyType(journeyTypeId);
		// An unknown journey type is drawn grey.
		return journeyType != null ? journeyType.getTripColor() : Color.GRAY;
	}

	/**
	 * Opens the trip list of the unit from the given day for one day (86400) or one week (604800).
	 */
	public final void showTrips(DateTime day, int interval) {
		Intent intent = new Intent(this, TripActivity.class);
		intent.putExtra("go_to_date", toGmtSeconds(day));
		intent.putExtra("interval", interval);
		AppState.setActualUnit(_unit);
		AppState.startActivity(this, intent);
	}

	public static int toGmtSeconds(DateTime day) {
		// Midnight taken in GMT, not the unit's zone: day n after the epoch gives n * 86400.
		return (int) (day.getStartOfDay().getMilliseconds(TimeZone.getTimeZone("GMT")) / 1000);
	}

	/**
	 * Caldroid's month pager with pages of DateWithWeekNumberGridFragment: an eighth column of
	 * week numbers before the seven days.
	 */
	public static class WeekNumberCaldroidFragment extends CaldroidFragment {

		@Override
		public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
			// Copies of the data maps, so a change to one page's maps leaves the others alone.
			return new CaldroidGridWithWeekNumberAdapter(getActivity(), month, year,
					new HashMap<String, Object>(getCaldroidData()), new HashMap<String, Object>(extraData),
					getArguments().getBoolean("tracker"));
		}

		@Override
		protected ArrayList<String> getDaysOfWeek() {
			ArrayList<String> days = super.getDaysOfWeek();
			// The week number column has no day name.
			days.add(0, "");
			return days;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = super.onCreateView(inflater, container, savedInstanceState);
			// Eight header columns to match the grid: an empty one over the week numbers, then
			// seven day names.
			getWeekdayGridView().setNumColumns(8);
			// Caldroid 3.0.1 makes plain DateGridFragment pages; they are swapped for week number
			// pages with the same adapter and listeners before the pager shows them.
			ArrayList<DateGridFragment> pages = getFragments();
			for (int i = 0; i < pages.size(); i++) {
				DateGridFragment page = pages.get(i);
				if (!(page instanceof DateWithWeekNumberGridFragment)) {
					DateWithWeekNumberGridFragment weekPage = new DateWithWeekNumberGridFragment();
					weekPage.setGridAdapter(page.getGridAdapter());
					weekPage.setOnItemClickListener(page.getOnItemClickListener());
					weekPage.setOnItemLongClickListener(page.getOnItemLongClickListener());
					// Replaced in place, so each month keeps its index in the pager.
					pages.set(i, weekPage);
				}
			}
			return view;
		}

		/**
		 * Every eighth cell is a week number, so grid positions are turned into dates here.
		 */
		@Override
		public AdapterView.OnItemClickListener getDateItemClickListener() {
			return new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ArrayList<DateTime> dates = ((CaldroidGridAdapter) parent.getAdapter()).getDatetimeList();
					CalendarActivity activity = (CalendarActivity) getActivity();
					if (position % 8 == 0) {
						// Grid row r starts at position 8r and its first date is index 7r:
						// position 16 (row 2) gives date 14.
						activity.showTrips(dates.get(position * 7 / 8), 604800);
					} else {
						// Skips the week cells up to this row's own: position 17 gives 17 - 3 =
						// 14, the row's first day; 23 gives 20, its last.
						activity.showTrips(dates.get(position - (position / 8 + 1)), 86400);
					}
				}
			};
		}
	}
}
