/*
 * Shows the authentication preference screen from the preferences_auth resource under the general
 * preference title; it declares a shared preference listener with an empty callback.
 */
package eu.melrito.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import cz.solledor.nil.BasePreferencesActivity;

import nv.logistic.R;

public class PreferencesAuthActivity extends BasePreferencesActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_auth);
        setTitle(R.string.activity_preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
