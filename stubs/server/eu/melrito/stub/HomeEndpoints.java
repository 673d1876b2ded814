// Part of the stand-in fleet server (stubs/server): group list, QR position log, navigation, route plans and error reports (jobs-1.md S6a-S8, S12).
package eu.melrito.stub;

import java.util.List;
import java.util.Map;

import libs.org.json.JSONArray;
import libs.org.json.JSONObject;

/**
 * State arrays: qrCodes (the codes that may be logged), codePositions (the logged positions) and
 * errorReports (the app's error reports, one object of the sent fields each).
 */
final class HomeEndpoints {

    private HomeEndpoints() {
    }

    static void register() {
        StubServer.register("/cnt/mobile/groupList", HomeEndpoints::groupList);
        StubServer.register("/cnt/mobile/logLocationByCode", HomeEndpoints::logLocationByCode);
        StubServer.register("/cnt/mobile/getRouteWaypoints", HomeEndpoints::getRouteWaypoints);
        StubServer.register("/cnt/mobile/androidError", HomeEndpoints::androidError);
    }

    /** All groups of the user: [[id, name], ...]. */
    static Object groupList(Session session, Map<String, List<String>> params) {
        JSONArray answer = new JSONArray();
        for (Object id : session.user().getJSONArray("groups")) {
            answer.put(new JSONArray().put(id).put(Store.byId("groups", (Integer) id).getString("name")));
        }
        return answer;
    }

    /**
     * ad=code, ag=time, ae=lat, af=lng (ac, ah are sent as 1 and 0). Answers the errors, [] when the
     * position was stored against the code.
     */
    static Object logLocationByCode(Session session, Map<String, List<String>> params) {
        String code = Endpoint.param(params, "ad");
        JSONArray errors = new JSONArray();
        boolean known = false;
        for (Object o : Store.list("qrCodes")) {
            known |= ((JSONObject) o).getString("code").equals(code);
        }
        if (!known) {
            errors.put("Unknown code: " + code);
        }
        double lat = 0, lng = 0;
        try {
            lat = Double.parseDouble(Endpoint.param(params, "ae"));
            lng = Double.parseDouble(Endpoint.param(params, "af"));
        } catch (NumberFormatException e) {
            errors.put("No position was sent.");
        }
        if (errors.isEmpty()) {
            Store.list("codePositions").put(new JSONObject().put("code", code).put("user", session.user)
                    .put("time", RecordEndpoints.toInt(Endpoint.param(params, "ag"))).put("lat", lat).put("lng", lng));
        }
        return errors;
    }

    /** a_i=route plan id: its waypoints [[lat, lng], ...]; [] for a plan of no unit the user sees. */
    static Object getRouteWaypoints(Session session, Map<String, List<String>> params) {
        int id = RecordEndpoints.toInt(Endpoint.param(params, "a_i"));
        for (Object u : Store.list("units")) {
            JSONObject unit = (JSONObject) u;
            for (Object p : unit.optJSONArray("routePlans", new JSONArray())) {
                if (((JSONObject) p).getInt("id") == id && Store.maySee(session.user(), unit)) {
                    return ((JSONObject) p).getJSONArray("waypoints");
                }
            }
        }
        return new JSONArray();
    }

    /** Keeps the report's fields and answers 202, the only status the app counts as received. */
    static Object androidError(Session session, Map<String, List<String>> params) {
        JSONObject report = new JSONObject().put("user", session.user);
        params.forEach((name, values) -> report.put(name, values.get(0)));
        Store.list("errorReports").put(report);
        return Answer.status(202);
    }
}
