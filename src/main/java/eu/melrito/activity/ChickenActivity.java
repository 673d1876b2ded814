package eu.melrito.activity;

import android.os.Bundle;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

/**
 * Farm data screen; ChickenFragment sets the title from the "title" extra.
 */
public class ChickenActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike most screens here, no setTitle call follows, so the fragment's title is kept.
		setContentView(R.layout.activity_chicken);
	}
}
