// Part of the stand-in fleet server (stubs/server): the trip list and its records, trip detail edits, user points and purposes (jobs-2.md S1-S14, S19).
package eu.melrito.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import libs.org.json.JSONArray;
import libs.org.json.JSONObject;

/**
 * State arrays: trips (a unit's rides, each with its stored positions "path" of
 * [time, lat, lng, speed, altitude, valid, meter]), tripTabs [unit, type, description, objectId],
 * inputs, notices, trackerEvents, userPoints, poiCategories [id, name, group (0 = all)], purposes
 * [group, text] and drivers. Lengths, speeds and places are computed from the positions. The app
 * sends ranges (e, k) as wall-clock seconds of the unit's time zone and a day list answers one
 * array per day, newest first.
 */
final class TripEndpoints {

    private TripEndpoints() {
    }

    static void register() {
        StubServer.register("/cnt/mobile/tabList", TripEndpoints::tabList);
        StubServer.register("/cnt/mobile/carTripList", (s, p) -> dayList(s, p, "trips"));
        StubServer.register("/cnt/mobile/trackerTripList", (s, p) -> dayList(s, p, "trips"));
        StubServer.register("/cnt/mobile/noticeList", (s, p) -> dayList(s, p, "notices"));
        StubServer.register("/cnt/mobile/inputList", (s, p) -> dayList(s, p, "inputs"));
        StubServer.register("/cnt/mobile/delete", TripEndpoints::delete);
        StubServer.register("/cnt/mobile/unitTimeInfo", TripEndpoints::unitTimeInfo);
        StubServer.register("/cnt/mobile/savePurpose", TripEndpoints::savePurpose);
        StubServer.register("/cnt/mobile/saveDefect", TripEndpoints::saveDefect);
        StubServer.register("/cnt/mobile/changeTripType", TripEndpoints::changeTripType);
        StubServer.register("/cnt/mobile/changeDriver", TripEndpoints::changeDriver);
        StubServer.register("/cnt/mobile/userPoint", TripEndpoints::userPoint);
        StubServer.register("/cnt/mobile/addUserPoint", TripEndpoints::addUserPoint);
        StubServer.register("/cnt/mobile/purposeList", TripEndpoints::purposeList);
        TripMapEndpoints.register();
    }

    /** d=unit: the unit's tabs [type, description, objectId]. */
    static Object tabList(Session session, Map<String, List<String>> params) {
        JSONObject unit = unit(session, params, "d");
        JSONArray tabs = new JSONArray();
        for (Object o : Store.list("tripTabs")) {
            JSONArray tab = (JSONArray) o;
            if (unit != null && tab.getInt(0) == unit.getInt("id")) {
                tabs.put(new JSONArray().put(tab.getInt(1)).put(tab.getString(2)).put(tab.getInt(3)));
            }
        }
        return tabs;
    }

    /**
     * d=unit, e/k=range, for inputs h=input: one array per day from k back to e. Trips give car
     * trips (type 8 when faster than the unit's speed limit, if it has one) with the unit's fuelings and expenses, or
     * for trackers rides, parkings between them and the day's tracker events.
     */
    static Object dayList(Session session, Map<String, List<String>> params, String kind) {
        JSONObject unit = unit(session, params, "d");
        if (unit == null) {
            return Answer.status(404);
        }
        long from = RecordEndpoints.toInt(Endpoint.param(params, "e"));
        long to = RecordEndpoints.toInt(Endpoint.param(params, "k"));
        boolean validOnly = Endpoint.param(params, "g").equals("1");
        JSONArray days = new JSONArray();
        for (long end = to; end > from; end -= 86400) {
            long dayFrom = RecordEndpoints.utc(unit, String.valueOf(end - 86399));
            long dayTo = RecordEndpoints.utc(unit, String.valueOf(end));
            List<JSONArray> rows = new ArrayList<>();
            if (kind.equals("trips") && Store.isTracker(unit)) {
                trackerRows(unit, dayFrom, dayTo, validOnly, rows);
            } else if (kind.equals("trips")) {
                JSONObject previous = null;
                for (JSONObject trip : trips(unit, dayFrom, dayTo)) {
                    rows.add(carTripRow(unit, trip, previous));
                    previous = trip;
                }
                rows.addAll(RecordEndpoints.records(unit.getInt("id"), dayFrom, dayTo));
            } else {
                for (Object o : Store.list(kind)) {
                    JSONObject item = (JSONObject) o;
                    if (item.getInt("unit") == unit.getInt("id") && item.getLong("time") >= dayFrom && item.getLong("time") <= dayTo) {
                        if (kind.equals("notices")) {
                            rows.add(new JSONArray().put(6).put(item.getLong("time")).put(item.getInt("type"))
                                    .put(item.getString("position")).put(item.getInt("defined")).put(item.getDouble("lat"))
                                    .put(item.getDouble("lng")).put(item.getString("description")));
                        } else if (String.valueOf(item.getInt("input")).equals(Endpoint.param(params, "h"))) {
                            rows.add(inputRow(unit, item));
                        }
                    }
                }
            }
            rows.sort(Comparator.comparingLong(r -> r.get(2) instanceof JSONArray ? r.getJSONArray(2).getLong(0) : r.getLong(r.getInt(0) == 6 ? 1 : 2)));
            days.put(new JSONArray(rows));
        }
        return days;
    }

    /** Car trip row: [1|8, [id, journey type, canView, finished], from, to, values, borders, works, rider]. */
    static JSONArray carTripRow(JSONObject unit, JSONObject trip, JSONObject previous) {
        JSONArray path = trip.getJSONArray("path");
        double consumption = trip.optDouble("consumption", 0);
        long timeBetween = previous == null ? 0 : start(trip) - end(previous);
        JSONArray values = new JSONArray().put(length(path, false)).put(end(trip) - start(trip)).put(maxSpeed(path))
                .put(trip.optString("driver")).put(trip.getInt("id")).put(consumption)
                .put(Math.round(consumption * Store.root().optDouble("fuelPrice", 0) * 100) / 100.0).put(timeBetween);
        int limit = unit.getJSONObject("setting").getInt("maxSpeed");
        int rowType = limit > 0 && maxSpeed(path) > limit ? 8 : 1;
        return new JSONArray().put(rowType)
                .put(new JSONArray().put(trip.getInt("id")).put(trip.getInt("type")).put(1).put(trip.optInt("finished", 1)))
                .put(position(unit, path.getJSONArray(0)))
                .put(position(unit, path.getJSONArray(path.length() - 1)))
                .put(values).put(trip.optJSONArray("borders", new JSONArray())).put(trip.optJSONArray("works", new JSONArray()))
                .put(trip.optJSONArray("rider", new JSONArray()));
    }

    /**
     * A tracker's rides (segment type 1), the parkings between them (type 0) and one row of the
     * day's tracker events. Invalid positions are counted and, with validOnly, left out of the length.
     */
    static void trackerRows(JSONObject unit, long from, long to, boolean validOnly, List<JSONArray> rows) {
        JSONArray previous = null;
        for (JSONObject trip : trips(unit, from, to)) {
            JSONArray path = trip.getJSONArray("path");
            if (previous != null) {
                rows.add(new JSONArray().put(2).put(new JSONArray().put(0)).put(position(unit, previous))
                        .put(position(unit, path.getJSONArray(0))).put(new JSONArray().put(0).put(0).put(0)).put(new JSONArray()));
            }
            int valid = 0;
            for (Object p : path) {
                valid += ((JSONArray) p).getInt(5);
            }
            rows.add(new JSONArray().put(2).put(new JSONArray().put(1))
                    .put(position(unit, path.getJSONArray(0)))
                    .put(position(unit, path.getJSONArray(path.length() - 1)))
                    .put(new JSONArray().put(length(path, validOnly)).put(valid).put(path.length() - valid))
                    .put(trip.optJSONArray("borders", new JSONArray())));
            previous = path.getJSONArray(path.length() - 1);
        }
        JSONArray events = new JSONArray();
        for (Object o : Store.list("trackerEvents")) {
            JSONObject event = (JSONObject) o;
            if (event.getInt("unit") == unit.getInt("id") && event.getLong("time") >= from && event.getLong("time") <= to) {
                events.put(new JSONArray().put(event.getLong("time")).put(event.getInt("type")));
            }
        }
        if (events.length() > 0) {
            rows.add(new JSONArray().put(5).put(events.getJSONArray(0).getLong(0))
                    .put(events.getJSONArray(events.length() - 1).getLong(0)).put(events));
        }
    }

    /** Input row [7, id, from, to, [length, duration, points]] from the positions the input was on for. */
    static JSONArray inputRow(JSONObject unit, JSONObject input) {
        JSONArray path = path(unit, input.getLong("time"), input.getLong("to"));
        JSONArray last = path.getJSONArray(path.length() - 1);
        return new JSONArray().put(7).put(input.getInt("id")).put(position(unit, path.getJSONArray(0)))
                .put(position(unit, last)).put(new JSONArray().put(length(path, false))
                        .put(last.getLong(0) - path.getJSONArray(0).getLong(0)).put(path.length()));
    }

    /** m=2 fueling, 3 expense (n = its id); m=4 purpose, 1 defect of the trip n. */
    static Object delete(Session session, Map<String, List<String>> params) {
        JSONObject unit = unit(session, params, "d");
        int id = RecordEndpoints.toInt(Endpoint.param(params, "n"));
        String list = Map.of("2", "fuelings", "3", "expenses").get(Endpoint.param(params, "m"));
        if (unit != null && list != null) {
            JSONArray items = Store.list(list);
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).getInt("id") == id && items.getJSONObject(i).getInt("unit") == unit.getInt("id")) {
                    items.remove(i);
                }
            }
        }
        JSONObject trip = trip(unit, String.valueOf(id));
        if (trip != null && Endpoint.param(params, "m").equals("4")) {
            trip.put("purpose", "");
        } else if (trip != null && Endpoint.param(params, "m").equals("1")) {
            trip.put("defect", new JSONArray().put(0).put(""));
        }
        return new JSONArray();
    }

    /** d, e/k = the trip's start and end (UTC): [[purpose], [defect type, defect description]]. */
    static Object unitTimeInfo(Session session, Map<String, List<String>> params) {
        JSONObject unit = unit(session, params, "d");
        for (JSONObject trip : trips(unit, RecordEndpoints.toInt(Endpoint.param(params, "e")), RecordEndpoints.toInt(Endpoint.param(params, "k")))) {
            return new JSONArray().put(new JSONArray().put(trip.optString("purpose")))
                    .put(trip.optJSONArray("defect", new JSONArray().put(0).put("")));
        }
        return new JSONArray().put(new JSONArray().put("")).put(new JSONArray().put(0).put(""));
    }

    static Object savePurpose(Session session, Map<String, List<String>> params) {
        JSONObject trip = trip(unit(session, params, "p_a"), Endpoint.param(params, "p_b"));
        String text = Endpoint.param(params, "p_c").trim();
        if (trip == null || text.isEmpty() || text.length() > 100) {
            return new JSONArray().put(trip == null ? "The trip is not available." : "Enter a purpose of at most 100 characters.");
        }
        trip.put("purpose", text);
        return new JSONArray();
    }

    /** d_c description, d_d type = position in the app's defect type list. */
    static Object saveDefect(Session session, Map<String, List<String>> params) {
        JSONObject trip = trip(unit(session, params, "d_a"), Endpoint.param(params, "d_b"));
        String text = Endpoint.param(params, "d_c").trim();
        if (trip == null || text.isEmpty()) {
            return new JSONArray().put(trip == null ? "The trip is not available." : "Describe the defect.");
        }
        trip.put("defect", new JSONArray().put(RecordEndpoints.toInt(Endpoint.param(params, "d_d"))).put(text));
        return new JSONArray();
    }

    /** h=trip, o=journey type; only types that may be chosen are taken. */
    static Object changeTripType(Session session, Map<String, List<String>> params) {
        JSONObject trip = trip(unit(session, params, "d"), Endpoint.param(params, "h"));
        JSONObject type = Store.byId("journeyTypes", RecordEndpoints.toInt(Endpoint.param(params, "o")));
        if (trip == null || type == null || type.getInt("canChange") != 1) {
            return new JSONArray().put("The trip type cannot be changed.");
        }
        trip.put("type", type.getInt("id"));
        return new JSONArray();
    }

    /** h=trip, p=driver id; an unknown id (-1 or 0) leaves the trip without a driver. */
    static Object changeDriver(Session session, Map<String, List<String>> params) {
        JSONObject trip = trip(unit(session, params, "d"), Endpoint.param(params, "h"));
        if (trip == null) {
            return new JSONArray().put("The trip is not available.");
        }
        JSONObject driver = Store.byId("drivers", RecordEndpoints.toInt(Endpoint.param(params, "p")));
        trip.put("driver", driver == null ? "" : driver.getString("name"));
        return new JSONArray();
    }

    /**
     * h=position id (a user point, or 0 for a place that is none yet), c=group: [point, POIs for
     * all groups, POIs of the group]; [] when the point is not available.
     */
    static Object userPoint(Session session, Map<String, List<String>> params) {
        int group = RecordEndpoints.toInt(Endpoint.param(params, "c"));
        int id = RecordEndpoints.toInt(Endpoint.param(params, "h"));
        JSONObject point = id == 0 ? new JSONObject().put("id", 0).put("show", 1).put("radius", 100) : Store.byId("userPoints", id);
        if (point == null) {
            return new JSONArray();
        }
        // A new point starts in the first POI category (the app selects the category by its id).
        point.put("poi", point.optInt("poi", Store.list("poiCategories").getJSONArray(0).getInt(0)));
        JSONArray common = new JSONArray();
        JSONArray own = new JSONArray();
        for (Object o : Store.list("poiCategories")) {
            JSONArray poi = (JSONArray) o;
            JSONArray item = new JSONArray().put(String.valueOf(poi.getInt(0))).put(poi.getString(1));
            if (poi.getInt(2) == 0) {
                common.put(item);
            } else if (poi.getInt(2) == group) {
                own.put(item);
            }
        }
        JSONArray row = new JSONArray().put(point.getInt("id"));
        for (String key : new String[]{"name", "description", "city", "street", "number", "zip"}) {
            row.put(point.optString(key));
        }
        return new JSONArray().put(row.put(point.optInt("poi")).put(point.getInt("show")).put(point.getInt("radius")))
                .put(common).put(own);
    }

    /** i=position id (0 adds a point at lat/lng), title, description, route (city), street, no, zip, radius, poi, showOnMap, c=group. */
    static Object addUserPoint(Session session, Map<String, List<String>> params) {
        List<String> errors = new ArrayList<>();
        String title = Endpoint.param(params, "title").trim();
        if (title.isEmpty()) {
            errors.add("Enter the name of the point.");
        }
        int radius = RecordEndpoints.integer(params, "radius", "Enter the radius in metres.", errors);
        int id = RecordEndpoints.toInt(Endpoint.param(params, "i"));
        JSONObject point = Store.byId("userPoints", id);
        if (point == null && id != 0) {
            errors.add("The point no longer exists.");
        }
        if (!errors.isEmpty()) {
            return new JSONArray(errors);
        }
        if (point == null) {
            int newId = 1;
            for (Object o : Store.list("userPoints")) {
                newId = Math.max(newId, ((JSONObject) o).getInt("id") + 1);
            }
            point = new JSONObject().put("id", newId).put("lat", Double.parseDouble(Endpoint.param(params, "lat")))
                    .put("lng", Double.parseDouble(Endpoint.param(params, "lng")));
            Store.list("userPoints").put(point);
        }
        point.put("group", RecordEndpoints.toInt(Endpoint.param(params, "c"))).put("name", title)
                .put("description", Endpoint.param(params, "description")).put("city", Endpoint.param(params, "route"))
                .put("street", Endpoint.param(params, "street")).put("number", Endpoint.param(params, "no"))
                .put("zip", Endpoint.param(params, "zip")).put("radius", radius)
                .put("poi", RecordEndpoints.toInt(Endpoint.param(params, "poi")))
                .put("show", RecordEndpoints.toInt(Endpoint.param(params, "showOnMap")));
        return new JSONArray();
    }

    /** c=group, d=unit: [predefined purposes of the group, the unit's used purposes, newest first]. */
    static Object purposeList(Session session, Map<String, List<String>> params) {
        JSONObject unit = unit(session, params, "d");
        JSONArray predefined = new JSONArray();
        for (Object o : Store.list("purposes")) {
            if (String.valueOf(((JSONArray) o).getInt(0)).equals(Endpoint.param(params, "c"))) {
                predefined.put(((JSONArray) o).getString(1));
            }
        }
        List<String> history = new ArrayList<>();
        List<JSONObject> trips = trips(unit, 0, Long.MAX_VALUE);
        for (int i = trips.size() - 1; i >= 0; i--) {
            String purpose = trips.get(i).optString("purpose");
            if (!purpose.isEmpty() && !history.contains(purpose)) {
                history.add(purpose);
            }
        }
        return predefined.length() == 0 && history.isEmpty() ? new JSONArray()
                : new JSONArray().put(predefined).put(new JSONArray(history));
    }

    /** The unit named by the field if the session's user may see it, else null. */
    static JSONObject unit(Session session, Map<String, List<String>> params, String name) {
        return RecordEndpoints.unit(session, params, name, new ArrayList<>());
    }

    /** The unit's trip with this id, or null. */
    static JSONObject trip(JSONObject unit, String id) {
        JSONObject trip = Store.byId("trips", RecordEndpoints.toInt(id));
        return unit == null || trip == null || trip.getInt("unit") != unit.getInt("id") ? null : trip;
    }

    /** The unit's trips starting between from and to (UTC seconds, inclusive), in time order. */
    static List<JSONObject> trips(JSONObject unit, long from, long to) {
        List<JSONObject> trips = new ArrayList<>();
        for (Object o : Store.list("trips")) {
            JSONObject trip = (JSONObject) o;
            if (unit != null && trip.getInt("unit") == unit.getInt("id") && start(trip) >= from && start(trip) <= to) {
                trips.add(trip);
            }
        }
        trips.sort(Comparator.comparingLong(TripEndpoints::start));
        return trips;
    }

    /** The unit's stored positions between from and to (UTC seconds, inclusive). */
    static JSONArray path(JSONObject unit, long from, long to) {
        JSONArray path = new JSONArray();
        for (JSONObject trip : trips(unit, 0, to)) {
            for (Object o : trip.getJSONArray("path")) {
                if (((JSONArray) o).getLong(0) >= from && ((JSONArray) o).getLong(0) <= to) {
                    path.put(o);
                }
            }
        }
        return path;
    }

    static long start(JSONObject trip) {
        return trip.getJSONArray("path").getJSONArray(0).getLong(0);
    }

    static long end(JSONObject trip) {
        JSONArray path = trip.getJSONArray("path");
        return path.getJSONArray(path.length() - 1).getLong(0);
    }

    /** Kilometres along the positions (great circle), rounded to 0.1; validOnly skips invalid ones. */
    static double length(JSONArray path, boolean validOnly) {
        double km = 0;
        JSONArray last = null;
        for (Object o : path) {
            JSONArray p = (JSONArray) o;
            if (validOnly && p.optInt(5, 1) == 0) {
                continue;
            }
            if (last != null) {
                double lat1 = Math.toRadians(last.getDouble(1)), lat2 = Math.toRadians(p.getDouble(1));
                double dLng = Math.toRadians(p.getDouble(2) - last.getDouble(2));
                km += 6371 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng)));
            }
            last = p;
        }
        return Math.round(km * 10) / 10.0;
    }

    static int maxSpeed(JSONArray path) {
        int max = -1;
        for (Object o : path) {
            max = Math.max(max, ((JSONArray) o).optInt(3, -1));
        }
        return max;
    }

    /**
     * A position [time, name, id, lat, lng]: a user point within its radius gives its name and id,
     * otherwise the address of a trip starting or ending there (or the coordinates) and id 0.
     */
    static JSONArray position(JSONObject unit, JSONArray p) {
        double lat = p.getDouble(1), lng = p.getDouble(2);
        String name = String.format(java.util.Locale.ROOT, "%.4f, %.4f", lat, lng);
        for (JSONObject trip : trips(unit, 0, Long.MAX_VALUE)) {
            JSONArray path = trip.getJSONArray("path");
            for (String end : new String[]{"fromAddr", "toAddr"}) {
                JSONArray q = path.getJSONArray(end.equals("fromAddr") ? 0 : path.length() - 1);
                if (q.getDouble(1) == lat && q.getDouble(2) == lng && !trip.optString(end).isEmpty()) {
                    name = trip.getString(end);
                }
            }
        }
        int id = 0;
        for (Object o : Store.list("userPoints")) {
            JSONObject point = (JSONObject) o;
            double dy = (point.getDouble("lat") - lat) * 111320;
            double dx = (point.getDouble("lng") - lng) * 111320 * Math.cos(Math.toRadians(lat));
            if (Math.sqrt(dx * dx + dy * dy) <= point.getInt("radius")) {
                name = point.getString("name");
                id = point.getInt("id");
            }
        }
        return new JSONArray().put(p.getLong(0)).put(name).put(id).put(lat).put(lng);
    }
}
