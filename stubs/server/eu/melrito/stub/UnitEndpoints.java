// Part of the stand-in fleet server (stubs/server): the home unit list and its status refresh (jobs-1.md S4-S5).
package eu.melrito.stub;

import java.util.List;
import java.util.Map;

import libs.org.json.JSONArray;
import libs.org.json.JSONObject;

final class UnitEndpoints {

    /** The last-meter readings, dynamic indexes 5-10 (strings). */
    private static final String[] METERS = {"altitude", "temperature", "temperaturePt100", "pressure", "light", "humidity"};

    private UnitEndpoints() {
    }

    static void register() {
        StubServer.register("/cnt/mobile/unitList", UnitEndpoints::unitList);
        StubServer.register("/cnt/mobile/unitsStatus", UnitEndpoints::unitsStatus);
    }

    /** c=group id: [groupId, journey types, branches, units per branch, formats, currencies, doc types]. */
    static Object unitList(Session session, Map<String, List<String>> params) {
        JSONObject user = session.user();
        JSONObject group = Store.group(user, Endpoint.param(params, "c"), session.group);
        session.group = group.getInt("id");
        JSONArray journeyTypes = new JSONArray();
        for (Object o : Store.list("journeyTypes")) {
            JSONObject t = (JSONObject) o;
            journeyTypes.put(new JSONArray().put(t.getInt("id")).put(t.getString("name"))
                    .put(t.getInt("bgColor")).put(t.getInt("tripColor")).put(t.getInt("canChange")));
        }
        JSONArray branches = new JSONArray();
        JSONArray units = new JSONArray();
        JSONArray branchIds = group.getJSONArray("branches");
        for (int i = 0; i < branchIds.length(); i++) {
            branches.put(new JSONArray().put(Store.byId("branches", branchIds.getInt(i)).getString("name")));
            JSONArray branchUnits = new JSONArray();
            for (JSONObject unit : Store.units(user, branchIds.getInt(i))) {
                branchUnits.put(unit(unit));
            }
            units.put(branchUnits);
        }
        JSONArray docTypes = new JSONArray();
        for (Object o : Store.list("docTypes")) {
            JSONObject t = (JSONObject) o;
            docTypes.put(new JSONArray().put(t.getInt("id")).put(t.getString("name")));
        }
        return new JSONArray().put(group.getInt("id")).put(journeyTypes).put(branches).put(units)
                .put(Store.root().getJSONArray("formats")).put(group.getJSONArray("currencies")).put(docTypes);
    }

    /** c=group id: {"unitId": [licence, dynamic, info (trackers: [sos, battery] ints), sensors], ...}. */
    static Object unitsStatus(Session session, Map<String, List<String>> params) {
        JSONObject user = session.user();
        JSONObject group = Store.group(user, Endpoint.param(params, "c"), session.group);
        session.group = group.getInt("id");
        JSONObject answer = new JSONObject();
        for (JSONObject unit : Store.units(user, group)) {
            JSONArray info = Store.isTracker(unit)
                    ? new JSONArray().put(unit.optInt("sos")).put(unit.optInt("battery", -1)) : new JSONArray();
            answer.put(String.valueOf(unit.getInt("id")), new JSONArray().put(Store.licence(unit))
                    .put(dynamic(unit)).put(info).put(sensors(unit)));
        }
        return answer;
    }

    /** A unit as the unit list carries it: [id, static, permission, dynamic, setting, video, info, measuring units, sensors]. */
    static JSONArray unit(JSONObject unit) {
        JSONArray statics = new JSONArray().put(unit.getInt("type")).put(Store.licence(unit)).put(unit.getString("title"))
                .put(unit.optInt("startLicence")).put(unit.optString("plate"));
        JSONObject s = unit.getJSONObject("setting");
        JSONArray settings = new JSONArray().put(s.getInt("lineColor")).put(s.getInt("pointDefColor"))
                .put(s.getInt("pointNotDefColor")).put(s.getString("timezone")).put(s.getDouble("tankValue"))
                .put(s.getString("currency")).put(s.getInt("fuelType")).put(s.getInt("maxSpeed")).put(s.getInt("motoHours"));
        JSONArray info = new JSONArray().put(unit.optInt("sos")).put(unit.has("battery") ? (Object) unit.getInt("battery") : JSONObject.NULL);
        return new JSONArray().put(unit.getInt("id")).put(statics).put(unit.getInt("permission")).put(dynamic(unit))
                .put(settings).put(unit.optInt("video")).put(info)
                .put(unit.optJSONArray("measuringUnits", Store.root().getJSONArray("measuringUnits"))).put(sensors(unit));
    }

    /**
     * The dynamic array: state, time, position, defPoint, speed, six meter strings, total and month
     * distance, service, six unused zeros, route plans [[id, name]], meter box [[iconId, value]].
     */
    static JSONArray dynamic(JSONObject unit) {
        JSONObject meters = unit.optJSONObject("lastMeter", new JSONObject());
        JSONArray d = new JSONArray().put(unit.getInt("state")).put(unit.getLong("time")).put(unit.getString("position"))
                .put(unit.optInt("defPoint")).put(unit.optInt("speed", -1));
        for (String key : METERS) {
            d.put(meters.optString(key));
        }
        d.put(unit.optInt("totalDistance")).put(unit.optInt("monthDistance")).put(unit.optInt("service"));
        for (int i = 14; i < 20; i++) {
            d.put(0);
        }
        JSONArray plans = new JSONArray();
        for (Object o : unit.optJSONArray("routePlans", new JSONArray())) {
            JSONObject plan = (JSONObject) o;
            plans.put(new JSONArray().put(plan.getInt("id")).put(plan.getString("name")));
        }
        JSONArray box = new JSONArray();
        for (Object o : unit.optJSONArray("meterBox", new JSONArray())) {
            JSONObject meter = (JSONObject) o;
            box.put(new JSONArray().put(meter.getInt("icon")).put(meter.getString("value")));
        }
        return d.put(plans).put(box);
    }

    /** Sensors as the app reads them: objects with name, value, unit, icon, color and diff, all strings. */
    static JSONArray sensors(JSONObject unit) {
        JSONArray sensors = new JSONArray();
        for (Object o : unit.optJSONArray("sensors", new JSONArray())) {
            JSONObject s = (JSONObject) o;
            JSONObject sensor = new JSONObject();
            for (String key : new String[]{"name", "value", "unit", "icon", "color", "diff"}) {
                sensor.put(key, s.optString(key));
            }
            sensors.put(sensor);
        }
        return sensors;
    }
}
