// Part of the stand-in fleet server (stubs/server): alert notifications, chat messages and users, push tokens, the wearable's whereIs and the static map images.
package eu.melrito.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import libs.org.json.JSONArray;
import libs.org.json.JSONObject;

/**
 * State arrays: alerts {unit, time, type, position, defined, lat, lng, text, state}, chatUsers {id,
 * login (the sign-in name, "" for people who only chat), name, groups, color (avatar, optional)}
 * and messages {from, to (chat user ids), time, text, read}. Lists are newest first in pages of 20
 * from the offset u. Opening a conversation marks the messages received in it as read.
 * The static map images (http://maps.google.com/maps/api/staticmap, mapped to this machine by
 * stubs/hosts) are plain grey pictures of the requested size, given only for URLs signed with the
 * key "staticMapKey" of the state.
 */
final class NotifyEndpoints {

    static final int PAGE = 20;
    static final String STATIC_MAP = "/maps/api/staticmap";
    private static HttpServer mapServer;

    private NotifyEndpoints() {
    }

    static void register() {
        StubServer.register("/cnt/mobile/notificationList", NotifyEndpoints::notificationList);
        StubServer.register("/cnt/mobile/notificationMessageList", NotifyEndpoints::notificationMessageList);
        StubServer.register("/cnt/mobile/chatConversationList", NotifyEndpoints::chatConversationList);
        StubServer.register("/cnt/mobile/userList", NotifyEndpoints::userList);
        StubServer.register("/cnt/mobile/pushNotification", NotifyEndpoints::pushNotification);
        StubServer.register("/cnt/mobile/whereIs", NotifyEndpoints::whereIs);
        startMapServer();
    }

    /**
     * c=group: [assoc rows [unit id, permission, title, timezone, point colour, line colour],
     * alert rows [objectType 1, unit id, state, time, type, position, defined, lat, lng, text]].
     */
    static Object notificationList(Session session, Map<String, List<String>> params) {
        JSONObject user = session.user();
        JSONObject group = Store.group(user, Endpoint.param(params, "c"), session.group);
        JSONArray assoc = new JSONArray();
        List<Integer> unitIds = new ArrayList<>();
        for (JSONObject unit : Store.units(user, group)) {
            JSONObject s = unit.getJSONObject("setting");
            unitIds.add(unit.getInt("id"));
            assoc.put(new JSONArray().put(unit.getInt("id")).put(unit.getInt("permission")).put(unit.getString("title"))
                    .put(s.getString("timezone")).put(s.getInt("pointDefColor")).put(s.getInt("lineColor")));
        }
        List<JSONObject> alerts = new ArrayList<>();
        for (Object o : Store.list("alerts")) {
            JSONObject alert = (JSONObject) o;
            if (unitIds.contains(alert.getInt("unit"))) {
                alerts.add(alert);
            }
        }
        alerts.sort((a, b) -> Long.compare(b.getLong("time"), a.getLong("time")));
        JSONArray rows = new JSONArray();
        for (JSONObject a : alerts) {
            rows.put(new JSONArray().put(1).put(a.getInt("unit")).put(a.optInt("state")).put(a.getLong("time"))
                    .put(a.getInt("type")).put(a.optString("position")).put(a.optInt("defined"))
                    .put(a.optDouble("lat", 0)).put(a.optDouble("lng", 0)).put(a.optString("text")));
        }
        return new JSONArray().put(assoc).put(rows);
    }

    /**
     * c=group, u=offset: the messages the user received from people of the group, one row each
     * [sender id, read 0/1, time, 1, sender name, text, sender's avatar (Base64 PNG or "")].
     */
    static Object notificationMessageList(Session session, Map<String, List<String>> params) {
        JSONObject me = chatUser(session);
        JSONObject group = Store.group(session.user(), Endpoint.param(params, "c"), session.group);
        List<JSONObject> received = new ArrayList<>();
        for (Object o : Store.list("messages")) {
            JSONObject m = (JSONObject) o;
            JSONObject from = Store.byId("chatUsers", m.getInt("from"));
            if (me != null && m.getInt("to") == me.getInt("id") && from != null && inGroup(from, group)) {
                received.add(m);
            }
        }
        received.sort((a, b) -> Long.compare(b.getLong("time"), a.getLong("time")));
        JSONArray rows = new JSONArray();
        for (JSONObject m : page(received, params)) {
            JSONObject from = Store.byId("chatUsers", m.getInt("from"));
            rows.put(new JSONArray().put(from.getInt("id")).put(m.optInt("read")).put(m.getLong("time")).put(1)
                    .put(from.getString("name")).put(m.getString("text")).put(avatar(from)));
        }
        return rows;
    }

    /**
     * w=the other chat user, u=offset: [[their name], [[1 received | 0 sent, time, text], ...]].
     * The messages received from them count as read from now on.
     */
    static Object chatConversationList(Session session, Map<String, List<String>> params) {
        JSONObject me = chatUser(session);
        JSONObject other = Store.byId("chatUsers", RecordEndpoints.toInt(Endpoint.param(params, "w")));
        List<JSONObject> messages = new ArrayList<>();
        if (me != null && other != null) {
            for (Object o : Store.list("messages")) {
                JSONObject m = (JSONObject) o;
                boolean received = m.getInt("from") == other.getInt("id") && m.getInt("to") == me.getInt("id");
                boolean sent = m.getInt("from") == me.getInt("id") && m.getInt("to") == other.getInt("id");
                if (received || sent) {
                    messages.add(m);
                }
            }
        }
        messages.sort((a, b) -> Long.compare(b.getLong("time"), a.getLong("time")));
        JSONArray rows = new JSONArray();
        for (JSONObject m : page(messages, params)) {
            boolean received = m.getInt("to") == me.getInt("id");
            if (received) {
                m.put("read", 1);
            }
            rows.put(new JSONArray().put(received ? 1 : 0).put(m.getLong("time")).put(m.getString("text")));
        }
        return new JSONArray().put(new JSONArray().put(other == null ? "" : other.getString("name"))).put(rows);
    }

    /** c=group: the other chat users of the group, [id, name]. */
    static Object userList(Session session, Map<String, List<String>> params) {
        JSONObject me = chatUser(session);
        JSONObject group = Store.group(session.user(), Endpoint.param(params, "c"), session.group);
        JSONArray rows = new JSONArray();
        for (Object o : Store.list("chatUsers")) {
            JSONObject u = (JSONObject) o;
            if (inGroup(u, group) && (me == null || u.getInt("id") != me.getInt("id"))) {
                rows.put(new JSONArray().put(u.getInt("id")).put(u.getString("name")));
            }
        }
        return rows;
    }

    /** to=the token held so far, t=the new one: the user's push token becomes t. */
    static Object pushNotification(Session session, Map<String, List<String>> params) {
        JSONObject user = session.user();
        String token = Endpoint.param(params, "t");
        if (token.isEmpty()) {
            return new JSONArray().put("No token.");
        }
        user.put("pushToken", token);
        return new JSONArray();
    }

    /**
     * d=unit: [[lat, lng], position, plate, 1 when standing, battery ("" for cars), title], or []
     * for a unit the user may not see.
     */
    static Object whereIs(Session session, Map<String, List<String>> params) {
        JSONObject unit = Store.byId("units", RecordEndpoints.toInt(Endpoint.param(params, "d")));
        if (unit == null || !Store.maySee(session.user(), unit)) {
            return new JSONArray();
        }
        return new JSONArray().put(new JSONArray().put(unit.getDouble("lat")).put(unit.getDouble("lng")))
                .put(unit.optString("position")).put(unit.optString("plate")).put(unit.optInt("speed") <= 0 ? 1 : 0)
                .put(unit.has("battery") ? String.valueOf(unit.getInt("battery")) : "").put(unit.getString("title"));
    }

    /** The chat user the signed-in user is. */
    static JSONObject chatUser(Session session) {
        for (Object o : Store.list("chatUsers")) {
            JSONObject u = (JSONObject) o;
            if (u.optString("login").equals(session.user)) {
                return u;
            }
        }
        return null;
    }

    static boolean inGroup(JSONObject chatUser, JSONObject group) {
        return chatUser.getJSONArray("groups").toList().contains(group.getInt("id"));
    }

    static List<JSONObject> page(List<JSONObject> items, Map<String, List<String>> params) {
        int offset = Math.max(0, RecordEndpoints.toInt(Endpoint.param(params, "u")));
        return items.subList(Math.min(offset, items.size()), Math.min(offset + PAGE, items.size()));
    }

    /** A small one-colour PNG in the user's colour, Base64, or "" when the user has none. */
    static String avatar(JSONObject chatUser) {
        if (!chatUser.has("color")) {
            return "";
        }
        return Base64.getEncoder().encodeToString(png(8, 8, new Color(chatUser.getInt("color"))));
    }

    static byte[] png(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Plain HTTP on 127.0.0.1:80, as the app asks the map service. */
    static void startMapServer() {
        if (mapServer != null) {
            return;
        }
        try {
            mapServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            mapServer.createContext(STATIC_MAP, NotifyEndpoints::staticMap);
            mapServer.start();
        } catch (IOException e) {
            System.err.println("stand-in static map server not started: " + e);
        }
    }

    /** size=WxH and the other fields, then signature= over path and query; 403 when it does not match. */
    static void staticMap(HttpExchange ex) throws IOException {
        try (ex) {
            String query = ex.getRequestURI().getRawQuery();
            int at = query == null ? -1 : query.lastIndexOf("&signature=");
            int status = 403;
            byte[] body = new byte[0];
            if (at > 0 && sign(STATIC_MAP + "?" + query.substring(0, at)).equals(query.substring(at + 11))) {
                // The map service requires size; this stub draws 100x100 when it is missing
                // instead of refusing the request.
                String size = "100x100";
                for (String pair : query.split("&")) {
                    if (pair.startsWith("size=")) {
                        size = pair.substring(5);
                    }
                }
                String[] wh = size.split("x");
                body = png(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), Color.LIGHT_GRAY);
                status = 200;
            }
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        }
    }

    /** The map service's URL signature: HMAC-SHA1 with the URL-safe Base64 key, URL-safe Base64. */
    static String sign(String pathAndQuery) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(Base64.getUrlDecoder().decode(Store.root().getString("staticMapKey")), "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(pathAndQuery.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
