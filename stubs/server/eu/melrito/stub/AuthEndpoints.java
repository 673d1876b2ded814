// Part of the stand-in fleet server (stubs/server): sign-in, terms and sign-out (jobs-1.md S1-S3).
package eu.melrito.stub;

import java.util.List;
import java.util.Map;

import libs.org.json.JSONArray;
import libs.org.json.JSONObject;

final class AuthEndpoints {

    private AuthEndpoints() {
    }

    static void register() {
        StubServer.register(StubServer.LOGIN, AuthEndpoints::login);
        StubServer.register("/cnt/mobile/agreeConditions", AuthEndpoints::agreeConditions);
        StubServer.register("/cnt/mobile/logout", AuthEndpoints::logout);
    }

    /**
     * a=user, b=password, c=group id or "". Answers [protocol, configVersion, "", groupId,
     * groupName, terms HTML ("" once agreed), vat, 0, role, 0, permission bits] and opens a session.
     */
    static Object login(Session old, Map<String, List<String>> params) {
        JSONObject user = Store.user(Endpoint.param(params, "a"));
        if (user == null || !user.getString("password").equals(Endpoint.param(params, "b"))) {
            return Answer.status(401);
        }
        JSONObject root = Store.root();
        JSONObject group = Store.group(user, Endpoint.param(params, "c"), user.getInt("defaultGroup"));
        JSONArray answer = new JSONArray()
                .put(root.getInt("protocol"))
                .put(root.getInt("configVersion"))
                .put("")
                .put(group.getInt("id"))
                .put(group.getString("name"))
                .put(user.getBoolean("agreed") ? "" : root.getString("conditions"))
                .put(user.getInt("vat"))
                .put(0)
                .put(user.getInt("role"))
                .put(0)
                .put(user.getInt("permission"));
        return new Answer(200, answer).session(StubServer.openSession(user.getString("name"), group.getInt("id")));
    }

    static Object agreeConditions(Session session, Map<String, List<String>> params) {
        session.user().put("agreed", true);
        return new JSONArray();
    }

    static Object logout(Session session, Map<String, List<String>> params) {
        StubServer.closeSession(session);
        return new JSONArray();
    }
}
