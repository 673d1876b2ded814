/*
 * Home preference screen. A group picker is added only when bit 1 of user.permision is set, and
 * the extra home preferences are always added. The picker lists the remembered groups from
 * getLast10Groups plus a final "more groups" entry with value -1. Choosing a real group stores it
 * and makes it the actual group in AppState. Choosing -1 opens GroupListActivity, closes this
 * screen and keeps the old selection.
 */
package eu.melrito.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import cz.solledor.nil.BasePreferencesActivity;
import cz.solledor.nil.util.Configuration;

import eu.melrito.model.Group;
import eu.melrito.util.AppState;

import java.util.LinkedHashMap;
import java.util.Map;

import nv.logistic.R;

public class PreferencesHomeActivity extends BasePreferencesActivity implements Preference.OnPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.activity_preference);

        // The same flag test appears three times, so the group resource, its list setup and its
        // saved state are always present or absent together.
        if (Configuration.isFlagSet(this, "user.permision", 1)) {
            addPreferencesFromResource(R.xml.preferences_home_group);
            // The stored group id must be an integer string, since parseInt throws on anything
            // else; the default is "0".
            setSelection(Integer.parseInt(Configuration.getString(this, "set.groupId", "0")));
        }
        addPreferencesFromResource(R.xml.preferences_home_extra);

        if (Configuration.isFlagSet(this, "user.permision", 1)) {
            // fill list of groups
            LinkedHashMap<Integer, String> last10groups = eu.melrito.util.Configuration.getLast10Groups(this);
            ListPreference listPref = (ListPreference) findPreference("set.groupId");
            listPref.setOnPreferenceChangeListener(this);

            // Both arrays have one extra slot for the "more" entry. Both loops walk the same
            // LinkedHashMap in insertion order, so labels and ids line up by index. For example
            // {12:"A", 7:"B"} gives entries [A, B, more] and values ["12", "7", "-1"].
            String[] groupNames = new String[last10groups.size() + 1];
            int i = 0;
            for (Map.Entry<Integer, String> e : last10groups.entrySet()) {
                groupNames[i] = e.getValue();
                i++;
            }
            groupNames[i] = getResources().getString(R.string.preference_more_group);
            listPref.setEntries(groupNames);

            String[] groupIds = new String[last10groups.size() + 1];
            i = 0;
            for (Map.Entry<Integer, String> e : last10groups.entrySet()) {
                groupIds[i] = e.getKey().toString();
                i++;
            }
            groupIds[i] = "-1";
            listPref.setEntryValues(groupIds);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        if (pref.getKey().equals("set.groupId")) {
            // ListPreference values are strings, so the id is parsed back from the entry value
            // strings built in onCreate.
            int groupId = Integer.parseInt((String) newValue);
            if (groupId == -1) {
                // starts new group Activity
                AppState.startActivity(this, new Intent(this, GroupListActivity.class));
                finish();
            } else {
                // set actual group
                String groupName = (String) eu.melrito.util.Configuration.getLast10Groups(this).get(groupId);
                Group group = new Group();
                group.setId(groupId);
                group.setName(groupName);
                eu.melrito.util.Configuration.rememberGroup(this, group);

                AppState.setActualGroup(group, true);
            }
            // Returning false for -1 stops the preference from storing the "more" value, so the
            // previously chosen group stays selected.
            return groupId != -1;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The group list's state is saved only when onCreate added it; findPreference would not
        // find it otherwise.
        if (Configuration.isFlagSet(this, "user.permision", 1)) {
            ListPreference lp = (ListPreference) findPreference("set.groupId");
            lp.saveHierarchyState(outState);
        }
        findPreference("pref_home_extra").saveHierarchyState(outState);

        super.onSaveInstanceState(outState);
    }
}
