// Part of the stand-in fleet server (stubs/server): realtime map, geofences, SMS localization and cameras (jobs-3.md S1-S6).
package eu.melrito.stub;

import java.awt.Color;
import java.util.List;
import java.util.Map;

import libs.org.json.JSONArray;
import libs.org.json.JSONObject;

/**
 * Positions come from the units' stored last position (time, lat, lng, position, speed, state,
 * lastMeter, sos, battery) and their stored tails ("tracks": [time, lat, lng] per unit). The
 * server's clock is its newest unit time. An SMS localization is a stored message that moves one
 * state further on every status poll; the reply gives the unit a fix newer than the send time.
 */
public final class RealtimeEndpoints {

    /** The meter strings of a realtime position, pos[2..13], by lastMeter key. */
    private static final String[] METERS = {"altitude", "temperature", "temperaturePt100", "pressure", "light", "humidity",
            "temperatureIn", "temperatureOut", "temperatureSet", "pressureIn", "pressureOut", "batteryVoltage"};

    /** SMS states: 1 waiting to send, 2 waiting for the reply, 3 reply received. */
    static final int SMS_WAITING = 1, SMS_SENT = 2, SMS_REPLIED = 3;

    /** Units with this permission bit may be localized by SMS (the app offers it for the same bit). */
    static final int PERMISSION_SMS = 262144;

    private RealtimeEndpoints() {
    }

    static void register() {
        StubServer.register("/cnt/mobile/realtimeMap", RealtimeEndpoints::realtimeMap);
        StubServer.register("/cnt/mobile/geoFenceList", RealtimeEndpoints::geoFenceList);
        StubServer.register("/cnt/mobile/smsLocalization", RealtimeEndpoints::smsLocalization);
        StubServer.register("/cnt/mobile/smsState", RealtimeEndpoints::smsState);
        StubServer.register("/cnt/mobile/unitLocation", RealtimeEndpoints::unitLocation);
        StubServer.register("/cnt/mobile/cameraList", RealtimeEndpoints::cameraList);
        StubServer.register("/cnt/mobile/cameraImage", RealtimeEndpoints::cameraImage);
    }

    /**
     * f=tail seconds, e[id]=time of the last position the app has: [lt, [[id, lastPos or [], tail
     * points newer than e[id] and not before lt, state], ...]]; lt = server clock - f.
     */
    static Object realtimeMap(Session session, Map<String, List<String>> params) {
        int tail = Math.max(0, RecordEndpoints.toInt(Endpoint.param(params, "f")));
        long lt = now() - tail;
        JSONArray units = new JSONArray();
        for (Map.Entry<String, List<String>> param : params.entrySet()) {
            String name = param.getKey();
            if (!name.startsWith("e[") || !name.endsWith("]")) {
                continue;
            }
            JSONObject unit = visibleUnit(session, name.substring(2, name.length() - 1));
            if (unit == null) {
                continue;
            }
            long known = RecordEndpoints.toInt(param.getValue().get(0));
            long time = unit.getLong("time");
            JSONArray lastPos = new JSONArray();
            if (time > 0 && time > known) {
                lastPos.put(time).put(unit.getDouble("lat")).put(unit.getDouble("lng")).put(pos(unit)).put(info(unit));
            }
            JSONArray points = new JSONArray();
            for (Object o : track(unit.getInt("id")).getJSONArray("points")) {
                JSONArray p = (JSONArray) o;
                long t = p.getLong(0);
                if (t > known && t >= lt && t <= time) {
                    points.put(p);
                }
            }
            units.put(new JSONArray().put(unit.getInt("id")).put(lastPos).put(points).put(unit.getInt("state")));
        }
        return new JSONArray().put(lt).put(units);
    }

    /** c=group id: [[line colour, fill colour, name, [[outer, hole, ...], ...]], ...], rings encoded at 1e-6. */
    static Object geoFenceList(Session session, Map<String, List<String>> params) {
        JSONObject group = Store.group(session.user(), Endpoint.param(params, "c"), session.group);
        JSONArray fences = new JSONArray();
        for (Object o : Store.list("geoFences")) {
            JSONObject fence = (JSONObject) o;
            if (fence.getInt("group") != group.getInt("id")) {
                continue;
            }
            JSONArray polygons = new JSONArray();
            for (Object polygon : fence.getJSONArray("polygons")) {
                JSONArray rings = new JSONArray();
                for (Object ring : (JSONArray) polygon) {
                    rings.put(encode((JSONArray) ring));
                }
                polygons.put(rings);
            }
            fences.put(new JSONArray().put(fence.getInt("lineColor")).put(fence.getInt("color"))
                    .put(fence.getString("name")).put(polygons));
        }
        return fences;
    }

    /** d=unit id: sends the localization SMS, [time sent, sms id]; refused for units without the SMS permission. */
    static Object smsLocalization(Session session, Map<String, List<String>> params) {
        JSONObject unit = visibleUnit(session, Endpoint.param(params, "d"));
        if (unit == null || (unit.getInt("permission") & PERMISSION_SMS) == 0) {
            return new Answer(403, new JSONObject().put("error", "SMS localization is not allowed for this unit"));
        }
        JSONArray messages = Store.list("smsMessages");
        long sent = System.currentTimeMillis() / 1000;
        JSONObject sms = new JSONObject().put("id", messages.length() + 1).put("unit", unit.getInt("id"))
                .put("sent", sent).put("state", SMS_WAITING);
        messages.put(sms);
        return new JSONArray().put(sent).put(sms.getInt("id"));
    }

    /** q=sms id: [state]; every poll moves the message one state on, and the reply brings the unit's fix. */
    static Object smsState(Session session, Map<String, List<String>> params) {
        JSONObject sms = Store.byId("smsMessages", RecordEndpoints.toInt(Endpoint.param(params, "q")));
        if (sms == null || visibleUnit(session, String.valueOf(sms.getInt("unit"))) == null) {
            return Answer.status(404);
        }
        int state = sms.getInt("state");
        if (state < SMS_REPLIED) {
            state++;
            sms.put("state", state);
            if (state == SMS_REPLIED) {
                JSONObject unit = Store.byId("units", sms.getInt("unit"));
                // The reply reports where the unit stands, timed after the request.
                move(unit, Math.max(sms.getLong("sent"), unit.getLong("time")) + 1, unit.getDouble("lat"), unit.getDouble("lng"));
            }
        }
        return new JSONArray().put(state);
    }

    /** d=unit id: [time, lat, lng, position] of the unit's last fix. */
    static Object unitLocation(Session session, Map<String, List<String>> params) {
        JSONObject unit = visibleUnit(session, Endpoint.param(params, "d"));
        if (unit == null) {
            return Answer.status(404);
        }
        return new JSONArray().put(unit.getLong("time")).put(unit.getDouble("lat")).put(unit.getDouble("lng"))
                .put(unit.optString("position"));
    }

    /** d=unit id: [unit id, [[camera id, description], ...]]. */
    static Object cameraList(Session session, Map<String, List<String>> params) {
        JSONObject unit = visibleUnit(session, Endpoint.param(params, "d"));
        if (unit == null) {
            return Answer.status(404);
        }
        JSONArray cameras = new JSONArray();
        for (Object o : Store.list("cameras")) {
            JSONObject camera = (JSONObject) o;
            if (camera.getInt("unit") == unit.getInt("id")) {
                cameras.put(new JSONArray().put(camera.getString("id")).put(camera.getString("description")));
            }
        }
        return new JSONArray().put(unit.getInt("id")).put(cameras);
    }

    /** d=unit id, e=camera id, w x h=frame size: the camera's current picture, a PNG in its colour. */
    static Object cameraImage(Session session, Map<String, List<String>> params) {
        JSONObject unit = visibleUnit(session, Endpoint.param(params, "d"));
        if (unit != null) {
            for (Object o : Store.list("cameras")) {
                JSONObject camera = (JSONObject) o;
                if (camera.getInt("unit") == unit.getInt("id") && camera.getString("id").equals(Endpoint.param(params, "e"))) {
                    int width = RecordEndpoints.toInt(Endpoint.param(params, "w"));
                    int height = RecordEndpoints.toInt(Endpoint.param(params, "h"));
                    if (width < 1 || height < 1) {
                        // The app asks before its view is measured.
                        return Answer.status(400);
                    }
                    byte[] png = NotifyEndpoints.png(width, height, new Color(camera.getInt("color")));
                    return new Answer(200, png).header("Content-Type", "image/png");
                }
            }
        }
        return Answer.status(404);
    }

    /** Gives the unit a new last position at the time and adds it to the unit's tail. */
    public static void move(JSONObject unit, long time, double lat, double lng) {
        unit.put("time", time).put("lat", lat).put("lng", lng);
        track(unit.getInt("id")).getJSONArray("points").put(new JSONArray().put(time).put(lat).put(lng));
    }

    /** The newest position time of all units. */
    static long now() {
        long now = 0;
        for (Object o : Store.list("units")) {
            now = Math.max(now, ((JSONObject) o).getLong("time"));
        }
        return now;
    }

    /** pos = [position, speed ("" when unknown), 12 meters, meter time, GSM radius]. */
    static JSONArray pos(JSONObject unit) {
        int speed = unit.optInt("speed", -1);
        JSONArray pos = new JSONArray().put(unit.optString("position")).put(speed < 0 ? "" : String.valueOf(speed));
        JSONObject meter = unit.optJSONObject("lastMeter", new JSONObject());
        for (String name : METERS) {
            pos.put(meter.optString(name));
        }
        return pos.put(meter.optInt("time")).put(unit.optInt("gsmRadius"));
    }

    /** Trackers: [sos, battery]; other units []. */
    static JSONArray info(JSONObject unit) {
        return Store.isTracker(unit) ? new JSONArray().put(unit.optInt("sos")).put(unit.optInt("battery", -1)) : new JSONArray();
    }

    /** The unit's stored tail, created empty. */
    static JSONObject track(int unitId) {
        for (Object o : Store.list("tracks")) {
            if (((JSONObject) o).getInt("unit") == unitId) {
                return (JSONObject) o;
            }
        }
        JSONObject track = new JSONObject().put("unit", unitId).put("points", new JSONArray());
        Store.list("tracks").put(track);
        return track;
    }

    /** The unit with this id if the session's user may see it, else null. */
    static JSONObject visibleUnit(Session session, String id) {
        JSONObject unit = Store.byId("units", RecordEndpoints.toInt(id));
        return unit != null && Store.maySee(session.user(), unit) ? unit : null;
    }

    /** Polyline encoding of [[lat, lng], ...] with 6 decimals, as the app's Formater.decodePoly reads it. */
    static String encode(JSONArray ring) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (Object o : ring) {
            JSONArray p = (JSONArray) o;
            long lat = Math.round(p.getDouble(0) * 1e6), lng = Math.round(p.getDouble(1) * 1e6);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
