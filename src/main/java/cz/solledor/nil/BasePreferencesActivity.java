package cz.solledor.nil;

import android.preference.PreferenceActivity;

/**
 * Base of the settings screens.
 */
public class BasePreferencesActivity extends PreferenceActivity {
}
