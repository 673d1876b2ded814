/*
 * Shows the driver list layout under its title, with no further logic of its own.
 */
package eu.melrito.activity;

import android.os.Bundle;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

public class DriverListActivity extends BaseFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.activity_driver_list);
		setContentView(R.layout.activity_driver_changed);
	}
}
