package eu.melrito.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

/**
 * Tablet variant of the driver list, shown with setIsDialog(true), a custom title text view and a
 * close button that finishes the activity.
 */
public class DriverListActivityTablet extends BaseFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the enter animation applies when the activity opens.
		overridePendingTransition(R.anim.animation_enter_dialog, 0);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_driver_changed_tablet);
		setIsDialog(true);

		TextView titleTV = (TextView) findViewById(R.id.title);
		titleTV.setText(getString(R.string.activity_driver_list));

		View closeButton = findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				// Passing 0, 0 after finish suppresses the exit animation.
				overridePendingTransition(0, 0);
			}
		});
	}
}
