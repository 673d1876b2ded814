/*
 * Shows the trip request screen: after the base activity is created it inflates the request layout
 * and sets the title from a string resource.
 */
package eu.melrito.activity;

import android.os.Bundle;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

public class TripRequestActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trip_request);

        setTitle(R.string.trip_request_new_title);
    }
}
