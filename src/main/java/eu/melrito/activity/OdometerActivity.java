/*
 * Shows the odometer layout under the odometer title; all other behaviour comes from the base
 * activity.
 */
package eu.melrito.activity;

import android.os.Bundle;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

public class OdometerActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_odometer);

        setTitle(R.string.activity_odometer);
    }
}
