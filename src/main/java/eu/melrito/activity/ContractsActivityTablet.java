package eu.melrito.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

/**
 * Tablet variant of the contracts screen, shown with setIsDialog(true), a title text view and a
 * close button instead of an activity title; it also marks drawer item 4 active on resume.
 */
public class ContractsActivityTablet extends BaseFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the enter animation applies to this activity's opening.
		overridePendingTransition(R.anim.animation_enter_dialog, 0);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contracts_tablet);
		setIsDialog(true);

		TextView titleTV = (TextView) findViewById(R.id.title);
		titleTV.setText(getString(R.string.contracts));

		View closeButton = findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				// Passing 0, 0 after finish suppresses the exit animation.
				overridePendingTransition(0, 0);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		setNavigationDrawerItemActive(4);
	}
}
