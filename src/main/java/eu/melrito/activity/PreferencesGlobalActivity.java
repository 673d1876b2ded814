/*
 * Global settings screen built from the preferences_global resource. Only the keep-screen-on
 * checkbox gets a change listener, which applies the new value to this window at once.
 */
package eu.melrito.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import cz.solledor.nil.BasePreferencesActivity;

import eu.shared.Util.ScreenUtil;

import nv.logistic.R;

public class PreferencesGlobalActivity extends BasePreferencesActivity implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.global_setting);
        addPreferencesFromResource(R.xml.preferences_global);

        // The cast and the call expect the resource to declare a CheckBoxPreference with this key;
        // if it is missing, onCreate fails.
        CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference("pref_keep_screen_on");
        checkBoxPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        if (pref.getKey().equals("pref_keep_screen_on")) {
            // A checkbox delivers its new state as a Boolean, and returning true lets the
            // preference store it.
            ScreenUtil.setKeepScreenOn(this, (Boolean) newValue);
        }
        return true;
    }
}
