/*
 * Handles sign-in and sign-out against the mobile endpoints. login posts the credentials, the
 * stored group id and fixed values, then turns the HTTP status and the positional JSON reply into
 * a numeric code. Along the way it stores the group, role, permission, VAT setting and condition
 * text, which getCondition returns after login. logout posts the push token on a background thread
 * and clears the recent-group list and cookies.
 */
package eu.melrito.util;

import android.content.Context;

import cz.solledor.nil.App;

import eu.melrito.model.Group;
import eu.melrito.service.MyFirebaseMessagingService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LogIn {
    public final Context context;

    /**
     * Set by login from reply index 5, and null until a 200 reply passes the earlier checks.
     */
    public String condition;

    public LogIn(Context context) {
        this.context = context;
    }

    public static LogIn create(Context context) {
        return new LogIn(context);
    }

    public static void logout(final Context context) {
        // Runs on its own thread and returns at once, so callers cannot tell whether the server
        // was reached; IOException is swallowed.
        Thread logout = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NameValuePair> data = new ArrayList<NameValuePair>();
                    String token = MyFirebaseMessagingService.getActualRegistrationToken(context);
                    data.add(new BasicNameValuePair("t", token));
                    final String url = RequestData.prepareUrl("/cnt/mobile/logout", "https://");

                    Response response = RequestData.getInstance().post(url, data);
                    if (response != null) {

                        // The recent-group list is cleared only when a response came back, while
                        // cookies are cleared in either case.
                        Configuration.clearLast10Group(context);
                    }
                    RequestData.clearCookies();
                } catch (IOException ignored) {
                }
            }
        });
        logout.start();
    }


    /**
     * @param username
     * @param password
     * @return [ <code>int</code> loginCode, <code>int</code> HTTP response code]
     */
    public int[] login(String username, String password) {
        // Codes: 1 success; 2 for empty input, 401, 302 or a message at index 2; 3 for other
        // statuses or bad JSON; 4 for network errors; 5 and 6 from version checks; 8 for a pending
        // condition; 9 for 402; 10 for 403. The do/while(false) lets break jump straight to the
        // return.
        int loginCode = 0;
        Integer responseCode = 0;
        do {
            if (username.length() == 0 || password.length() == 0) {
                loginCode = 2;
                break;
            }
            String groupId = cz.solledor.nil.util.Configuration.getString(context, "set.groupId", "");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("a", username));
            params.add(new BasicNameValuePair("b", password));
            params.add(new BasicNameValuePair("c", groupId));
            params.add(new BasicNameValuePair("y", String.valueOf(1)));
            params.add(new BasicNameValuePair("a_f", String.valueOf(42)));
            params.add(new BasicNameValuePair("z", String.valueOf(4)));
            // Demo logins send no push token.
            if (!cz.solledor.nil.util.Configuration.getBoolean(context, "login.is_demo", Boolean.FALSE)) {


                String token = MyFirebaseMessagingService.getActualRegistrationToken(context);
                params.add(new BasicNameValuePair("t", token));
            }
            RequestData request = RequestData.getInstance();
            try {
                final String url = RequestData.prepareUrl("/cnt/mobile/login", "https://");
                Response httpResponse = request.login(url, params);
                responseCode = httpResponse.code();
                JSONArray json_data = null;
                switch (responseCode) {
                    case 200:
                        json_data = new JSONArray(httpResponse.body().string());

                        int user_apk = json_data.getInt(0);
                        int fconfigVer = json_data.getInt(1);

                        // This check runs before anything else is saved, so the recent-group list
                        // is cleared when a different user signs in.
                        if (!username.equals(cz.solledor.nil.util.Configuration.getString(context, "login.usernick", ""))) {
                            Configuration.clearLast10Group(context);
                        }
                        if (user_apk > 6) {
                            loginCode = 6;
                            // This break and those below only leave the switch, not the do/while;
                            // the check after the switch decides whether to stop.
                            break;
                        } else if (fconfigVer > 42) {
                            loginCode = 5;
                            break;
                        }
                        loginCode = 1;
                        break;
                    case 401:
                        loginCode = 2;
                        break;
                    case 403:
                        loginCode = 10;
                        break;
                    case 402:
                        loginCode = 9;
                        break;
                    case 302:
                        loginCode = 2;
                        break;
                    default:
                        loginCode = 3;
                        break;
                }
                if (responseCode != 200 || loginCode == 6) {
                    break;
                }

                if (json_data.getString(2).length() > 0) {
                    loginCode = 2;
                    break;
                }
                parseGroup(json_data);
                // An empty list is seeded with the group just parsed, so it is never empty after a
                // login that gets this far.
                LinkedHashMap<Integer, String> last10 = Configuration.getLast10Groups(context);
                if (last10.size() == 0) {
                    Group group = AppState.getActualGroup();
                    last10.put(group.getId(), group.getName());
                    Configuration.saveLast10Groups(context, last10);
                }
                condition = json_data.getString(5);
                if (condition.trim().length() > 0) {
                    loginCode = 8;
                }
                // Reads reply indexes 6, 8 and 10, skipping 7 and 9. VAT is stored as a string;
                // role and permission are stored as Integer objects.
                cz.solledor.nil.util.Configuration.set(context, "expense.activity.vat", String.valueOf(json_data.getInt(6)));
                cz.solledor.nil.util.Configuration.set(context, "user.role", Integer.valueOf(json_data.getInt(8)));
                cz.solledor.nil.util.Configuration.set(context, "user.permision", Integer.valueOf(json_data.getInt(10)));
            } catch (IOException e) {
                loginCode = 4;
                // Only network failures go through Debug.log; JSON failures are only printed.
                Debug.log(e);
                e.printStackTrace();
            } catch (JSONException e) {
                loginCode = 3;
                e.printStackTrace();
            }
        } while (false);
        return new int[]{loginCode, responseCode};
    }

    public String getCondition() {
        return condition;
    }

    public static void parseGroup(JSONArray jsonData) {
        Group group = AppState.getActualGroup();

        // Mutates the shared group in place and saves its id under "set.groupId", which the next
        // login sends as parameter c.
        group.setId(jsonData.getInt(3));
        group.setName(jsonData.getString(4));
        //update groupId
        cz.solledor.nil.util.Configuration.set(App.getContext(), "set.groupId", group.getId().toString());
    }
}
