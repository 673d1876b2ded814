package eu.melrito.activity;

import android.os.Bundle;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

/**
 * Fueling screen for phones; FuelingActivityTablet shows the same title as a dialog.
 */
public class FuelingActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fueling);

        // Keep this in step with FuelingActivityTablet, which shows the same string.
        setTitle(R.string.activity_fueling);
    }
}
