package eu.melrito.activity;

import android.os.Bundle;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

/**
 * Trip detail screen for phones; TripDetailActivityTablet shows the same fragment as a dialog.
 */
public class TripDetailActivity extends BaseFragmentActivity {

    /**
     * RESULT_OK is sent on every Back, whether or not anything was edited.
     */
    @Override
    public void onBackPressed() {
        // Changes made here are already stored, so the trip list is told to reload.
        setResult(RESULT_OK);
        // super finishes the activity, so the result has to be set before this call.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trip_detail);

        setTitle(R.string.activity_trip_detail);
    }
}
