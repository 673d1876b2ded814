/*
 * Shows the contracts layout under its title and marks navigation drawer item 4 as active on every
 * resume, so the drawer highlight follows this screen.
 */
package eu.melrito.activity;

import android.os.Bundle;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

public class ContractsActivity extends BaseFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contracts);
		setTitle(R.string.contracts);
	}

	@Override
	public void onResume() {
		super.onResume();

		setNavigationDrawerItemActive(4);
	}
}
