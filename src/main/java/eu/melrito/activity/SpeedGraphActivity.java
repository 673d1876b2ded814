package eu.melrito.activity;

import android.os.Bundle;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

/**
 * Speed graph screen; SpeedGraphFragment sets the title from the "title" extra.
 */
public class SpeedGraphActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing is set after the layout, so the title the fragment takes from the extra stays.
		setContentView(R.layout.activity_speed_graph);
	}
}
