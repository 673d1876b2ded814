package eu.melrito.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

/**
 * Tablet variant of the trip detail screen, shown as a dialog-styled activity with its own title
 * bar and close button.
 */
public class TripDetailActivityTablet extends BaseFragmentActivity {

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before super.onBackPressed() finishes the activity, so the trip list
        // receives it and reloads.
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the dialog enter animation replaces the default
        // transition.
        overridePendingTransition(R.anim.animation_enter_dialog, 0);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trip_detail_tablet);

        // mark activity as a Dialog
        setIsDialog(true);

        // set title
        final TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.activity_trip_detail));

        // set click listener on close button
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

                // disable default finish activity animation
                overridePendingTransition(0, 0);
            }
        });
    }
}
