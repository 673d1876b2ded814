// Part of the stand-in fleet server (stubs/server): a signed-in session, named by its PHPSESSID cookie.
package eu.melrito.stub;

import libs.org.json.JSONObject;

public final class Session {

    public final String id;
    public final String user;
    /** The group the session works in: set at login, changed when a request names another group. */
    public int group;

    Session(String id, String user, int group) {
        this.id = id;
        this.user = user;
        this.group = group;
    }

    /** The user's record in the Store. */
    public JSONObject user() {
        return Store.user(user);
    }
}
