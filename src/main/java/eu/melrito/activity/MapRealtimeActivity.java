/*
 * Shows the realtime layout under its own title. On each resume it passes drawer index 1 as
 * active, and it shows drawer items 2 to 4 only while the inherited _unit is set.
 */
package eu.melrito.activity;

import android.os.Bundle;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

public class MapRealtimeActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_realtime);

        setTitle(R.string.activity_realtime);
    }

    @Override
    public void onResume() {
        super.onResume();

        setNavigationDrawerItemActive(1);
        // The check runs on every resume rather than once in onCreate, so the three items follow
        // any change to _unit made while this screen was in the background.
        setNavigationDrawerItemVisible(2, _unit != null);
        setNavigationDrawerItemVisible(3, _unit != null);
        setNavigationDrawerItemVisible(4, _unit != null);
    }
}
