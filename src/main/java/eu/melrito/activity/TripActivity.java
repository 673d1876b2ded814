package eu.melrito.activity;

import android.os.Bundle;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

/**
 * Trip list screen; the layout embeds TripFragment, which reads the "unit", "go_to_date" and
 * "interval" extras.
 */
public class TripActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_trip);
		setTitle(R.string.activity_trip);
	}

	/**
	 * Done in onResume so the drawer mark is right again each time this screen comes back.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Marks drawer entry 2 (trips) as the active one.
		setNavigationDrawerItemActive(2);
	}
}
