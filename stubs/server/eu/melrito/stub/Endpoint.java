// Part of the stand-in fleet server (stubs/server): one server call, registered under its path.
package eu.melrito.stub;

import java.util.List;
import java.util.Map;

/**
 * Handles one request. Returns a libs.org.json JSONArray or JSONObject (sent with status 200) or an
 * Answer for any other status. The session is null only on /cnt/mobile/login without a valid cookie.
 */
public interface Endpoint {

    Object handle(Session session, Map<String, List<String>> params) throws Exception;

    /** First value of a form field, or "" when it was not sent. */
    static String param(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    /** All values of a repeated form field (such as l[]) in the order sent. */
    static List<String> params(Map<String, List<String>> params, String name) {
        return params.getOrDefault(name, List.of());
    }
}
