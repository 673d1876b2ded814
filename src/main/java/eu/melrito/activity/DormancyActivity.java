/*
 * Lets the user pick a dormancy window in two 24-hour time pickers. Each end is stored in
 * Configuration as minutes since midnight: read in onCreate, written back on every pause.
 */
package eu.melrito.activity;

import android.os.Bundle;
import android.widget.TimePicker;

import cz.solledor.nil.BaseFragmentActivity;
import cz.solledor.nil.util.Configuration;

import nv.logistic.R;

public class DormancyActivity extends BaseFragmentActivity {
	public TimePicker timeFrom, timeTo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dormancy);
		setTitle(R.string.wear_dormancy_acitivty);

		timeFrom = (TimePicker) findViewById(R.id.timeFrom);
		timeTo = (TimePicker) findViewById(R.id.timeTo);

		timeFrom.setIs24HourView(true);
		timeTo.setIs24HourView(true);

		// The defaults are 0 and 360 minutes, so an unset window runs from 00:00 to 06:00; a
		// stored -1 on either end leaves the pickers at their own initial time.
		int from = Configuration.getInt(this, "dormancy.time.from", 0);
		int to = Configuration.getInt(this, "dormancy.time.to", 360);

		if (from != -1 && to != -1) {
			// Splits minutes since midnight into hour and minute, e.g. 450 gives 7 and 30.
			timeFrom.setCurrentHour(from / 60);
			timeFrom.setCurrentMinute(from % 60);

			timeTo.setCurrentHour(to / 60);
			timeTo.setCurrentMinute(to % 60);
		}
	}

	@Override
	public void onPause() {
		// Rebuilds minutes since midnight, e.g. 7:30 gives 7 * 60 + 30 = 450; saving in onPause
		// keeps edits however the screen is left.
		int from = timeFrom.getCurrentHour() * 60 + timeFrom.getCurrentMinute();
		int to = timeTo.getCurrentHour() * 60 + timeTo.getCurrentMinute();

		Configuration.set(this, "dormancy.time.from", Integer.valueOf(from));
		Configuration.set(this, "dormancy.time.to", Integer.valueOf(to));
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
