package eu.melrito.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import cz.solledor.nil.BaseFragmentActivity;
import cz.solledor.nil.util.Configuration;

import eu.melrito.util.AppState;

import nv.logistic.R;

/**
 * Settings hub of the drawer: opens the global settings, the home screen settings, the trip
 * settings and the wearable dormancy window.
 */
public class SettingActivity extends BaseFragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		setTitle(R.string.home_activity_setting);

		// Registered for as long as this screen lives, so the changes made on the screens it opens
		// are heard too.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		// This pairs with the register in onCreate, so a finished screen hears no more changes.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is set on every resume, so the mark comes back whenever this screen returns to the
		// front.
		setNavigationDrawerItemActive(7);
	}

	/**
	 * The home list reads this key only when it downloads, so the list is marked to be downloaded
	 * again.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Other keys are ignored, since only this one changes what the home list must download.
		if ("show_hidden_gps_unit".equals(key)) {
			Configuration.set(this, "unit_list_need_refresh", Boolean.TRUE);
		}
	}

	/**
	 * If these are bound through android:onClick in the layout, they must stay public and take one
	 * View.
	 */
	public void onGlobalSetting(View v) {
		AppState.startActivity(this, new Intent(this, PreferencesGlobalActivity.class));
	}

	public void onHomeSetting(View v) {
		AppState.startActivity(this, new Intent(this, PreferencesHomeActivity.class));
	}

	public void onTripSetting(View v) {
		AppState.startActivity(this, new Intent(this, PreferencesTripActivity.class));
	}

	public void onDormancySetting(View v) {
		AppState.startActivity(this, new Intent(this, DormancyActivity.class));
	}
}
