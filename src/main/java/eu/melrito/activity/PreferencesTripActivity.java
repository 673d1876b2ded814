/*
 * Trip preference screen loaded from the preferences_trip resource under the general preference
 * title.
 */
package eu.melrito.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import cz.solledor.nil.BasePreferencesActivity;
import cz.solledor.nil.util.Configuration;

import nv.logistic.R;

public class PreferencesTripActivity extends BasePreferencesActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.activity_preference);
        addPreferencesFromResource(R.xml.preferences_trip);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The stored value is the name of the changed preference key, not its new value.
        Configuration.set(this, "trip.rider_score_icon_prorogress", key);
    }

}
