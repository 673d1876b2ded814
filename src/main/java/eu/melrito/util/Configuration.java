/*
 * Stores app settings through the inherited getString, getInt, set and remove helpers, under the
 * key constants declared here. Per-unit values use keys made of a prefix plus the unit id. A
 * recently used groups list is kept as a JSON array of id and name objects, newest first and at
 * most ten entries; rememberGroup reads it, moves one group to the front and writes it back. Other
 * helpers translate codes into labels through parallel resource arrays or a stored JSON list of
 * document types.
 */
package eu.melrito.util;

import android.content.Context;
import android.util.SparseArray;

import eu.melrito.model.Coordinate;
import eu.melrito.model.Group;

import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;
import libs.org.json.JSONObject;

import nv.logistic.R;

public abstract class Configuration extends cz.solledor.nil.util.Configuration {

    public static final String SERVER_ADDRESS = "server";

    public static final String DEFAULT_SERVER_ADDRESS = "mobile.fleet-server.example";

    public static final String GROUP_ID = "set.groupId";

    public static final String USER_NICK = "login.usernick";

    /**
     * Prefix only, with the unit id appended, so unit 42 uses "last.lat.lng42". LAST_NOTIF_TIME
     * works the same way.
     */
    public static final String LAST_LAT_LNG = "last.lat.lng";

    public static final String DOC_TYPES = "doc.types";

    public static final String LAST_NOTIF_TIME = "last.notif.time";

    public static final String LAST_GROUPS = "preference_last_groups";

    public static void clearLast10Group(Context context) {
        Configuration.remove(context, LAST_GROUPS);
    }

    public static String getDemoNick(Context context) {
        return context.getString(R.string.setting_demo_nick);
    }

    public static String getDemoPass(Context context) {
        // One specific server address gets a fixed demo password, and any other address uses the
        // string resource.
        if (AppState.getServerAddress().equals("mobile.fleet-cloud.example"))
            return "DEMO_PASSWORD";
        else
            return context.getString(R.string.setting_demo_pass);
    }

    public static SparseArray getDocTypeArray(Context context) {

        SparseArray typemap = new SparseArray();

        try {

            JSONArray jsonArray;

            // DOC_TYPES holds an array of [id, name] pairs, so [[1,"Invoice"]] maps 1 to
            // "Invoice". When nothing is stored, parsing "" throws, the stack trace is printed and
            // an empty array is returned. A malformed entry keeps the pairs read before it.
            jsonArray = new JSONArray(Configuration.getString(context, Configuration.DOC_TYPES, ""));

            int size = jsonArray.length();

            for (int i = 0; i < size; i++) {

                JSONArray docType = jsonArray.getJSONArray(i);

                typemap.put(docType.getInt(0), docType.getString(1));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return typemap;
    }


    public static String getExpenseName(Context context, String status) {
        String[] keys = context.getResources().getStringArray(R.array.expenses_values);
        int keysSize = keys.length;
        String res = "";
        // expenses_values and expenses are parallel arrays: the index of the case-insensitive
        // match in the first selects the label in the second. Setting i to keysSize ends the loop
        // after the first match, and no match returns "".
        for (int i = 0; i < keysSize; i++)
            if (keys[i].equalsIgnoreCase(status)) {
                res = context.getResources().getStringArray(R.array.expenses)[i];
                i = keysSize;
            }
        return res;
    }

    public static int getFirstDayOfWeek(Context context) {
        Calendar c = Calendar.getInstance(context.getResources().getConfiguration().locale);

        // Calendar numbers days from SUNDAY = 1 and MONDAY = 2, so a locale whose week starts
        // later, such as Saturday = 7, is switched to Monday. The result is therefore 1 or 2.
        if (c.getFirstDayOfWeek() > 2)
            c.setFirstDayOfWeek(Calendar.MONDAY);

        return c.getFirstDayOfWeek();
    }

    public static String getFuel(Context context, int fuelType) {
        int[] keys = context.getResources().getIntArray(R.array.fueltype_values);
        int keysSize = keys.length;
        String res = "";
        // Same parallel-array lookup as getExpenseName, but fuelType must match fueltype_values
        // exactly.
        for (int i = 0; i < keysSize; i++)
            if (keys[i] == fuelType) {
                res = context.getResources().getStringArray(R.array.fueltype)[i];
                i = keysSize;
            }
        return res;
    }

    public static LinkedHashMap getLast10Groups(Context context) {
        // LinkedHashMap keeps insertion order, which preserves the stored most-recent-first order.
        LinkedHashMap groups = new LinkedHashMap();

        String last_grp = Configuration.getString(context, LAST_GROUPS, "");

        if (!last_grp.equals("")) {
            JSONObject jObject;
            // A parse error is swallowed, and the groups read before it are still returned.
            try {
                JSONArray jsonArray = new JSONArray(last_grp);

                int size = jsonArray.length();

                for (int i = 0; i < size; i++) {

                    jObject = jsonArray.getJSONObject(i);

                    groups.put(jObject.getInt("id"), jObject.getString("name"));
                }

            } catch (JSONException e) {
            }
        }

        return groups;
    }

    public static Coordinate getLastCoordinateByUnitId(Context context, int unitId) {
        String latlng = Configuration.getString(context, LAST_LAT_LNG + String.valueOf(unitId), "");
        if (!latlng.isEmpty()) {
            String[] specificLatLng = latlng.split(";");
            // The stored value has the form "lat;lng", as written by setLastCoordinateForUnit.
            // Null is returned when nothing is stored for the unit.
            return new Coordinate(Double.valueOf(specificLatLng[0]), Double.valueOf(specificLatLng[1]));
        }
        return null;
    }

    public static int getLastNotifTimeByUnitId(Context context, int unitId) {
        // Returns 0 when no time has been stored for the unit.
        return Configuration.getInt(context, LAST_NOTIF_TIME + String.valueOf(unitId), 0);
    }

    public static void rememberGroup(Context context, Group grp) {

        LinkedHashMap grps = Configuration.getLast10Groups(context);

        // Removing a known group and reinserting it first moves it to the head. For example,
        // stored 5, 3, 8 plus remembering 3 gives 3, 5, 8, and remembering a new 9 gives 9, 5, 3,
        // 8.
        if (grps.containsKey(grp.getId()))
            grps.remove(grp.getId());

        LinkedHashMap cleared_grps = new LinkedHashMap();

        cleared_grps.put(grp.getId(), grp.getName());

        Iterator<Map.Entry<Integer, String>> iterator = grps.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, String> pair = iterator.next();
            cleared_grps.put(pair.getKey(), pair.getValue());
        }

        Configuration.saveLast10Groups(context, cleared_grps);
    }

    public static void saveLast10Groups(Context context, LinkedHashMap grps) {

        JSONArray jsonArray = new JSONArray();

        int i = 0;

        Iterator<Map.Entry<Integer, String>> iterator = grps.entrySet().iterator();

        // Only the first ten entries are written and later ones are dropped, so together with
        // rememberGroup the list keeps the ten most recent groups.
        while (iterator.hasNext() && i < 10) {
            Map.Entry<Integer, String> pair = iterator.next();

            JSONObject jObject = new JSONObject();
            try {
                jObject.put("id", pair.getKey());
                jObject.put("name", pair.getValue());
                jsonArray.put(i++, jObject);
            } catch (JSONException e) {
            }
        }

        Configuration.set(context, LAST_GROUPS, jsonArray.toString());
    }

    public static void setLastCoordinateForUnit(Context context, int unitId, Coordinate coordinate) {
        // Stored with ";" as the separator to match the split in getLastCoordinateByUnitId.
        String latlng = coordinate.lat + ";" + coordinate.lng;
        Configuration.set(context, LAST_LAT_LNG + String.valueOf(unitId), latlng);
    }

    public static void setLastNotifTimeForUnit(Context context, int unitId, int time) {
        Configuration.set(context, LAST_NOTIF_TIME + String.valueOf(unitId), time);
    }
}
