// Part of the stand-in fleet server (stubs/server): the server's data, loaded from seed.json and kept in memory.
package eu.melrito.stub;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import libs.org.json.JSONArray;
import libs.org.json.JSONObject;

/**
 * The whole state is one JSONObject (arrays users, groups, branches, units, journeyTypes, ...), as in
 * the seed file. Endpoints read and change it; every answer is computed from it.
 */
public final class Store {

    /** Resolved against the working directory, which is the project root. */
    public static final File SEED = new File("stubs/server/seed.json");

    private static JSONObject root;

    private Store() {
    }

    public static synchronized void load() {
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(SEED.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < seed.getJSONArray("units").length(); i++) {
                licence(seed.getJSONArray("units").getJSONObject(i));
            }
            root = seed;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized JSONObject root() {
        if (root == null) {
            load();
        }
        return root;
    }

    /** A top-level array of the state, created empty when the seed has none. */
    public static JSONArray list(String name) {
        if (!root().has(name)) {
            root.put(name, new JSONArray());
        }
        return root.getJSONArray(name);
    }

    /** The record with this "id" in a top-level array, or null. */
    public static JSONObject byId(String list, int id) {
        JSONArray items = list(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == id) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    public static JSONObject user(String name) {
        JSONArray users = list("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("name").equals(name)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** The group named by a request's group id if the user belongs to it, else the fallback group. */
    public static JSONObject group(JSONObject user, String requested, int fallback) {
        JSONArray groups = user.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            if (String.valueOf(groups.getInt(i)).equals(requested.trim())) {
                return byId("groups", groups.getInt(i));
            }
        }
        return byId("groups", fallback);
    }

    /** The units of a branch that the user may see (all of them unless the user lists "units"). */
    public static List<JSONObject> units(JSONObject user, int branchId) {
        List<JSONObject> result = new ArrayList<>();
        JSONArray units = list("units");
        for (int i = 0; i < units.length(); i++) {
            JSONObject unit = units.getJSONObject(i);
            if (unit.getInt("branch") == branchId && maySee(user, unit)) {
                result.add(unit);
            }
        }
        return result;
    }

    /** The units of all branches of a group that the user may see, in branch order. */
    public static List<JSONObject> units(JSONObject user, JSONObject group) {
        List<JSONObject> result = new ArrayList<>();
        JSONArray branches = group.getJSONArray("branches");
        for (int i = 0; i < branches.length(); i++) {
            result.addAll(units(user, branches.getInt(i)));
        }
        return result;
    }

    public static boolean maySee(JSONObject user, JSONObject unit) {
        JSONArray only = user.optJSONArray("units");
        if (only != null && !only.toList().contains(unit.getInt("id"))) {
            return false;
        }
        JSONObject branch = byId("branches", unit.getInt("branch"));
        JSONArray groups = user.getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) {
            if (byId("groups", groups.getInt(i)).getJSONArray("branches").toList().contains(branch.getInt("id"))) {
                return true;
            }
        }
        return false;
    }

    /** Trackers are the unit types 4, 7 and 9; the rest are cars. */
    public static boolean isTracker(JSONObject unit) {
        int type = unit.getInt("type");
        return type == 4 || type == 7 || type == 9;
    }

    /** The unit's licence. Licences 2 and 3 (valid) are never reported by the stand-in. */
    public static int licence(JSONObject unit) {
        int licence = unit.getInt("licence");
        if (licence == 2 || licence == 3) {
            throw new IllegalStateException("unit " + unit.get("id") + ": licence " + licence
                    + " (valid) is never reported by the stand-in; use 0, 1, 4 or 99");
        }
        return licence;
    }
}
