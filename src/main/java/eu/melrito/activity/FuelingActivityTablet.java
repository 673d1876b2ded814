/*
 * Tablet fueling screen, shown with setIsDialog(true), a custom title text view and a close button
 * that finishes the activity without an exit animation.
 */
package eu.melrito.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

public class FuelingActivityTablet extends BaseFragmentActivity {
	@Override
	public void onBackPressed() {
		// Set before super.onBackPressed finishes the activity, so the caller receives
		// RESULT_CANCELED when the user backs out.
		setResult(RESULT_CANCELED);

		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the enter animation applies when the activity opens.
		overridePendingTransition(R.anim.animation_enter_dialog, 0);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fueling_tablet);
		setIsDialog(true);

		TextView titleTV = (TextView) findViewById(R.id.title);
		titleTV.setText(getString(R.string.activity_fueling));

		View closeButton = findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}
}
