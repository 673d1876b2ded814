/*
 * Shows the unit settings screen: the base activity is created first, then the settings layout is
 * inflated and the title set from a resource.
 */
package eu.melrito.activity;

import android.os.Bundle;

import cz.solledor.nil.BaseFragmentActivity;

import nv.logistic.R;

public class UnitSettingsActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unit_settings);

        setTitle(R.string.unit_setting);
    }
}
