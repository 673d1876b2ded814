/*
 * Sends form-encoded POST requests to the app's server through one shared OkHttp client. Its
 * cookies persist in SharedPreferences, so the session survives restarts. Callers reach it through
 * the lazily created singleton. login clears every cookie before sending, and post retries once
 * through relogin when the server answers 401. Relogin builds the credentials from stored
 * settings, goes through login, and hands a 200 JSON body to LogIn.parseGroup.
 */
package eu.melrito.util;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import cz.solledor.nil.App;

import eu.melrito.service.MyFirebaseMessagingService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import libs.org.json.JSONArray;
import libs.org.json.JSONException;

import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestData {

    public OkHttpClient httpClient;
    /**
     * Shared with the jar below, so getSessionId sees the same cookies the client stored from
     * responses.
     */
    public SetCookieCache cookieCache = new SetCookieCache();
    public PersistentCookieJar cookieJar;

    public static RequestData instance = null;

    /**
     * Redirects are followed and a dropped connection is retried. Connecting may take 10 seconds
     * and each read or write up to 120, which bounds how long a blocking call here can hang.
     */
    public RequestData() {
        cookieJar = new PersistentCookieJar(cookieCache, new SharedPrefsCookiePersistor(App.getContext()));
        httpClient = new OkHttpClient.Builder()
                .followRedirects(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .cookieJar(cookieJar)
                .build();
    }

    /**
     * Created on first use; every static helper goes through this, so they all share one client
     * and cookie store.
     */
    public static RequestData getInstance() {
        if(instance == null) {
            instance = new RequestData();
        }
        return instance;
    }

    public static String getServerHost() {
        if (cz.solledor.nil.util.Configuration.isDebugBuild(App.getContext())) {
            return "tracking.example";
        } else {
            return AppState.getServerAddress();
        }
    }

    /**
     * Returns the value of the first cookie named PHPSESSID in any letter case. It returns an
     * empty string when no such cookie is held, for example right after clearCookies.
     */
    public static String getSessionId() {

        for (Cookie c : getInstance().cookieCache) {
            if (c.name().equalsIgnoreCase("PHPSESSID")) {
                return c.value();
            }
        }
        return "";
    }

    public static String prepareUrl(String url, String prefix) {
        return prefix + getServerHost() + url;
    }

    public static void clearCookies() {
        getInstance().cookieJar.clear();
    }

    public final Request buildPostRequest(String url, List<NameValuePair> nameValuePairs) {
        if (nameValuePairs == null) {
            nameValuePairs = new ArrayList<>();
        }

        FormBody.Builder builder = new FormBody.Builder();
        for (NameValuePair nameValuePair : nameValuePairs) {
            builder.add(nameValuePair.getName(), nameValuePair.getValue());
        }
        FormBody formBody = builder.build();

        return new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
    }

    /**
     * Appends to the given list, so the list must be mutable, and the caller's list keeps the two
     * extra pairs afterwards.
     */
    public final void addCommonParams(List<NameValuePair> nameValuePairs) {
        nameValuePairs.add(new BasicNameValuePair("android_lang", cz.solledor.nil.util.Configuration.getLocaleLanguage()));
        nameValuePairs.add(new BasicNameValuePair("j", "31.07.24"));
    }

    public Response login(String url, List<NameValuePair> nameValuePairs) throws IOException {
        addCommonParams(nameValuePairs);
        Request request = buildPostRequest(url, nameValuePairs);
        // Cookies are cleared before the call, so no old session cookie is sent and the jar ends
        // up holding only what this login response sets.
        clearCookies();
        return httpClient.newCall(request).execute();
    }

    /**
     * On a 401 this logs in again and retries exactly once. The form is rebuilt from the same
     * list, so a second 401 is returned to the caller as is. The first response is closed
     * before the relogin. The list is raw, so lists of BasicNameValuePair are accepted too.
     */
    public Response post(String url, List nameValuePairs) throws IOException {
        // The caller's list itself gains the common pairs; the retry below reuses it without
        // adding them again.
        addCommonParams(nameValuePairs);
        Request request = buildPostRequest(url, nameValuePairs);

        Response response = httpClient.newCall(request).execute();
        if (response.code() == 401) {
            response.close();
            // Relogin replaces the jar's cookies, so the rebuilt request goes out with the new
            // session.
            relogin();
            request = buildPostRequest(url, nameValuePairs);
            response = httpClient.newCall(request).execute();
        }
        return response;
    }

    public final void relogin() throws IOException {
        Context context = App.getContext();
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // In demo mode a and b come from the demo getters. Otherwise they are the stored
        // login.usernick and login.userpass, empty when unset.
        if (cz.solledor.nil.util.Configuration.getBoolean(context, "login.is_demo", Boolean.FALSE)) {
            nameValuePairs.add(new BasicNameValuePair("a", Configuration.getDemoNick(context)));
            nameValuePairs.add(new BasicNameValuePair("b", Configuration.getDemoPass(context)));
        } else {
            nameValuePairs.add(new BasicNameValuePair("a", cz.solledor.nil.util.Configuration.getString(context, "login.usernick", "")));
            nameValuePairs.add(new BasicNameValuePair("b", cz.solledor.nil.util.Configuration.getString(context, "login.userpass", "")));
        }

        nameValuePairs.add(new BasicNameValuePair("c", cz.solledor.nil.util.Configuration.getString(context, "set.groupId", "")));
        nameValuePairs.add(new BasicNameValuePair("y", String.valueOf(1)));
        nameValuePairs.add(new BasicNameValuePair("z", String.valueOf(4)));
        nameValuePairs.add(new BasicNameValuePair("a_f", String.valueOf(42)));

        // add firebase messaging token
        String token = MyFirebaseMessagingService.getActualRegistrationToken(context);
        nameValuePairs.add(new BasicNameValuePair("t", token));

        // This passes through login, which also appends the common pairs and clears cookies first.
        String url = RequestData.prepareUrl("/cnt/mobile/login", "https://");
        // The login response is only read on 200; it is closed in every case.
        Response response = login(url, nameValuePairs);

        // login is probably ok, try to get user data
        if (response.code() == 200) {
            try {
                JSONArray json = new JSONArray(response.body().string());
                LogIn.parseGroup(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        response.close();
    }
}
