/*
 * Shows the meter graph layout; it sets no title of its own, so whatever title the base activity
 * gives applies.
 */
package eu.melrito.activity;

import android.os.Bundle;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

public class MeterGraphActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_graph);
	}
	

}
