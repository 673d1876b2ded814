// Part of the stand-in fleet server (stubs/server): a reply with a status other than 200, or with headers.
package eu.melrito.stub;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Answer {

    public final int status;
    /** A libs.org.json value, a String or raw bytes (such as a picture); null sends an empty body. */
    public final Object body;
    final Map<String, String> headers = new LinkedHashMap<>();
    /** The session this answer opened, if any (recorded as the request's user). */
    Session session;

    public Answer(int status, Object body) {
        this.status = status;
        this.body = body;
    }

    /** An answer with an empty body, such as 401 or 202. */
    public static Answer status(int status) {
        return new Answer(status, null);
    }

    public Answer header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** Sets the session cookie of a newly opened session. */
    public Answer session(Session session) {
        this.session = session;
        return header("Set-Cookie", "PHPSESSID=" + session.id + "; Path=/");
    }
}
