package eu.melrito.activity;

import android.os.Bundle;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

/**
 * In-app Street View, used when no other app opens the location; StreetViewFragment reads the
 * "streetview" extra.
 */
public class StreetViewActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the layout is set here; the Street View itself is handled by StreetViewFragment.
        setContentView(R.layout.activity_streetview);
    }
}
