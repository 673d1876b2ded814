package cz.solledor.nil;

import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Base of the settings screens. A screen that implements OnSharedPreferenceChangeListener hears
 * every change while it is shown.
 */
public class BasePreferencesActivity extends PreferenceActivity {
	@Override
	public void onResume() {
		super.onResume();
		if (this instanceof SharedPreferences.OnSharedPreferenceChangeListener) {
			PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener) this);
		}
	}

	@Override
	public void onPause() {
		if (this instanceof SharedPreferences.OnSharedPreferenceChangeListener) {
			PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener) this);
		}
		super.onPause();
	}
}
