// Part of the stand-in fleet server (stubs/server): trip and input maps, speed, altitude and meter graphs, farm data (jobs-2.md S15, S17, S18, S20).
package eu.melrito.stub;

import java.util.List;
import java.util.Map;

import libs.org.json.JSONArray;
import libs.org.json.JSONObject;

/**
 * Every path and series is computed from the trips' stored positions [time, lat, lng, speed,
 * altitude, valid, meter] (see {@link TripEndpoints}); graph ranges (e, k) are wall-clock seconds
 * of the unit's time zone, answers carry UTC seconds. Farm rows come from chickenData.
 */
final class TripMapEndpoints {

    private TripMapEndpoints() {
    }

    static void register() {
        StubServer.register("/cnt/mobile/carTripMap", TripMapEndpoints::carTripMap);
        StubServer.register("/cnt/mobile/trackerTripMap", TripMapEndpoints::trackerTripMap);
        StubServer.register("/cnt/mobile/inputMap", TripMapEndpoints::inputMap);
        StubServer.register("/cnt/mobile/speedGraph", TripMapEndpoints::speedGraph);
        StubServer.register("/cnt/mobile/altitudeGraph", (s, p) -> valueGraph(s, p, 4, "m"));
        // The positions carry one meter (a temperature, index 6), which every meter tab shows.
        StubServer.register("/cnt/mobile/meterGraph", (s, p) -> valueGraph(s, p, 6, "°C"));
        StubServer.register("/cnt/mobile/chickenList", TripMapEndpoints::chickenList);
    }

    /** h[]=trip ids: per trip [[lat, lng, journey type, or -2 where faster than the unit's limit], [from, to, start, end]]. */
    static Object carTripMap(Session session, Map<String, List<String>> params) {
        JSONObject unit = TripEndpoints.unit(session, params, "d");
        int limit = unit == null ? 0 : unit.getJSONObject("setting").getInt("maxSpeed");
        JSONArray trips = new JSONArray();
        for (String id : Endpoint.params(params, "h[]")) {
            JSONObject trip = TripEndpoints.trip(unit, id);
            if (trip != null) {
                JSONArray path = trip.getJSONArray("path");
                JSONArray points = new JSONArray();
                for (Object o : path) {
                    JSONArray p = (JSONArray) o;
                    points.put(new JSONArray().put(p.getDouble(1)).put(p.getDouble(2)).put(limit > 0 && p.getInt(3) > limit ? -2 : trip.getInt("type")));
                }
                trips.put(new JSONArray().put(points).put(info(unit, path)));
            }
        }
        return trips;
    }

    /** g=valid only, i[start]="end,color" (-4 ride, -5 parking): the positions of each segment. */
    static Object trackerTripMap(Session session, Map<String, List<String>> params) {
        JSONObject unit = TripEndpoints.unit(session, params, "d");
        JSONArray trips = new JSONArray();
        for (Map.Entry<String, List<String>> param : params.entrySet()) {
            if (unit != null && param.getKey().startsWith("i[")) {
                String[] value = param.getValue().get(0).split(",");
                long from = Long.parseLong(param.getKey().substring(2, param.getKey().length() - 1));
                JSONArray path = TripEndpoints.path(unit, from, Long.parseLong(value[0]));
                JSONArray points = new JSONArray();
                JSONArray kept = new JSONArray();
                for (Object o : path) {
                    JSONArray p = (JSONArray) o;
                    if (!Endpoint.param(params, "g").equals("1") || p.getInt(5) == 1) {
                        points.put(new JSONArray().put(p.getDouble(1)).put(p.getDouble(2)).put(Integer.parseInt(value[1])));
                        kept.put(p);
                    }
                }
                trips.put(new JSONArray().put(points).put(kept.length() == 0 ? new JSONArray() : info(unit, kept)));
            }
        }
        return trips;
    }

    /** h[]=input ids: per input [[[lat, lng], ...], [from, to, start, end]] while the input was on. */
    static Object inputMap(Session session, Map<String, List<String>> params) {
        JSONObject unit = TripEndpoints.unit(session, params, "d");
        JSONArray inputs = new JSONArray();
        for (String id : Endpoint.params(params, "h[]")) {
            JSONObject input = Store.byId("inputs", RecordEndpoints.toInt(id));
            if (unit != null && input != null && input.getInt("unit") == unit.getInt("id")) {
                JSONArray path = TripEndpoints.path(unit, input.getLong("time"), input.getLong("to"));
                JSONArray points = new JSONArray();
                for (Object o : path) {
                    points.put(new JSONArray().put(((JSONArray) o).getDouble(1)).put(((JSONArray) o).getDouble(2)));
                }
                inputs.put(new JSONArray().put(points).put(path.length() == 0 ? new JSONArray() : info(unit, path)));
            }
        }
        return inputs;
    }

    /** [start name, end name, start time, end time] of a run of positions. */
    static JSONArray info(JSONObject unit, JSONArray path) {
        JSONArray from = TripEndpoints.position(unit, path.getJSONArray(0));
        JSONArray to = TripEndpoints.position(unit, path.getJSONArray(path.length() - 1));
        return new JSONArray().put(from.getString(1)).put(to.getString(1)).put(from.getLong(0)).put(to.getLong(0));
    }

    /**
     * [from, to, 0, highest speed, bookings]: a booking per trip [journey type (trackers -4), start,
     * end, [[time, speed], ...]], and for trackers a parking booking (-5) between rides.
     */
    static Object speedGraph(Session session, Map<String, List<String>> params) {
        JSONObject unit = TripEndpoints.unit(session, params, "d");
        if (unit == null) {
            return Answer.status(404);
        }
        long from = RecordEndpoints.utc(unit, Endpoint.param(params, "e"));
        long to = RecordEndpoints.utc(unit, Endpoint.param(params, "k"));
        boolean tracker = Store.isTracker(unit);
        JSONArray bookings = new JSONArray();
        int limit = 0;
        long lastEnd = -1;
        for (JSONObject trip : TripEndpoints.trips(unit, from, to)) {
            JSONArray points = new JSONArray();
            for (Object o : trip.getJSONArray("path")) {
                JSONArray p = (JSONArray) o;
                if (!Endpoint.param(params, "g").equals("1") || p.getInt(5) == 1) {
                    points.put(new JSONArray().put(p.getLong(0)).put(p.getInt(3)));
                }
            }
            limit = Math.max(limit, TripEndpoints.maxSpeed(trip.getJSONArray("path")));
            if (tracker && lastEnd >= 0) {
                bookings.put(new JSONArray().put(-5).put(lastEnd).put(TripEndpoints.start(trip))
                        .put(new JSONArray().put(new JSONArray().put(lastEnd).put(0)).put(new JSONArray().put(TripEndpoints.start(trip)).put(0))));
            }
            bookings.put(new JSONArray().put(tracker ? -4 : trip.getInt("type")).put(TripEndpoints.start(trip))
                    .put(TripEndpoints.end(trip)).put(points));
            lastEnd = TripEndpoints.end(trip);
        }
        return new JSONArray().put(from).put(to).put(0).put(limit).put(bookings);
    }

    /**
     * h=tab objectId: [from, to, unit of measure, line colour, min, max, bands [[journey type
     * (trackers -4), start, end]], lines [[[time, value], ...] per trip]] of one position field.
     */
    static Object valueGraph(Session session, Map<String, List<String>> params, int field, String measure) {
        JSONObject unit = TripEndpoints.unit(session, params, "d");
        if (unit == null) {
            return Answer.status(404);
        }
        long from = RecordEndpoints.utc(unit, Endpoint.param(params, "e"));
        long to = RecordEndpoints.utc(unit, Endpoint.param(params, "k"));
        JSONArray bands = new JSONArray();
        JSONArray lines = new JSONArray();
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (JSONObject trip : TripEndpoints.trips(unit, from, to)) {
            JSONArray line = new JSONArray();
            for (Object o : trip.getJSONArray("path")) {
                JSONArray p = (JSONArray) o;
                if (p.length() > field && (!Endpoint.param(params, "g").equals("1") || p.getInt(5) == 1)) {
                    line.put(new JSONArray().put(p.getLong(0)).put(p.getDouble(field)));
                    min = Math.min(min, p.getDouble(field));
                    max = Math.max(max, p.getDouble(field));
                }
            }
            bands.put(new JSONArray().put(Store.isTracker(unit) ? -4 : trip.getInt("type")).put(TripEndpoints.start(trip)).put(TripEndpoints.end(trip)));
            lines.put(line);
        }
        if (min > max) {
            min = 0;
            max = 0;
        }
        return new JSONArray().put(from).put(to).put(measure).put(unit.getJSONObject("setting").getInt("lineColor"))
                .put(min).put(max).put(bands).put(lines);
    }

    /** d=unit, e/k: rows [time, ventilation, target, box 1-3, CO2, fresh air, alarm] in the range. */
    static Object chickenList(Session session, Map<String, List<String>> params) {
        JSONObject unit = TripEndpoints.unit(session, params, "d");
        JSONArray rows = new JSONArray();
        if (unit == null) {
            return rows;
        }
        long from = RecordEndpoints.utc(unit, Endpoint.param(params, "e"));
        long to = RecordEndpoints.utc(unit, Endpoint.param(params, "k"));
        for (Object o : Store.list("chickenData")) {
            JSONArray row = (JSONArray) o;
            if (row.getInt(0) == unit.getInt("id") && row.getLong(1) >= from && row.getLong(1) <= to) {
                JSONArray answer = new JSONArray().put(row.getLong(1));
                for (int i = 2; i < row.length(); i++) {
                    answer.put(row.getString(i));
                }
                rows.put(answer);
            }
        }
        return rows;
    }
}
