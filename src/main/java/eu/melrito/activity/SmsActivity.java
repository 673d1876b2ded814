package eu.melrito.activity;

import android.os.Bundle;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

/**
 * SMS localization screen; the layout holds the map and SmsLocalizationFragment, which reads the
 * unit from the "unit" extra.
 */
public class SmsActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sms);

        // The title is the unit option's string rather than an activity_ string.
        setTitle(R.string.unit_option_sms_localization);
    }
}
