// Part of the stand-in fleet server (stubs/server): the HTTPS server, sessions and the request log.
package eu.melrito.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the fleet server: HTTPS on 127.0.0.1:448, reached by the app as
 * mobile.tracker.example:448. Key and trust stores come from the javax.net.ssl.* system properties.
 * Requests are handled one at a time, so endpoints need no locking of their own.
 */
public final class StubServer {

    public static final String LOGIN = "/cnt/mobile/login";

    /** One logged request: its path, form fields, the session's user (or null) and the status sent. */
    public record Recorded(String path, Map<String, List<String>> params, String user, int status) {
        public String param(String name) {
            return Endpoint.param(params, name);
        }
    }

    private static final Map<String, Endpoint> endpoints = new HashMap<>();
    private static final Map<String, Session> sessions = new HashMap<>();
    private static final List<Recorded> requests = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();
    private static HttpsServer server;

    private StubServer() {
    }

    /** Every endpoint group registers here; a new group adds one line. */
    private static void registerAll() {
        AuthEndpoints.register();
        UnitEndpoints.register();
        TripEndpoints.register();
        RecordEndpoints.register();
        NotifyEndpoints.register();
        HomeEndpoints.register();
        RealtimeEndpoints.register();
    }

    static void register(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            Store.load();
            registerAll();
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 448), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
            server.createContext("/", StubServer::exchange);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        } catch (Exception e) {
            server = null;
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Reloads the state from the seed file and forgets all sessions and logged requests. */
    public static synchronized void reset() {
        Store.load();
        sessions.clear();
        requests.clear();
    }

    public static synchronized List<Recorded> requests() {
        return new ArrayList<>(requests);
    }

    /** How many requests were made to the path. */
    public static synchronized int count(String path) {
        int n = 0;
        for (Recorded r : requests) {
            if (r.path().equals(path)) {
                n++;
            }
        }
        return n;
    }

    static Session openSession(String user, int group) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b));
        }
        Session session = new Session(id.toString(), user, group);
        sessions.put(session.id, session);
        return session;
    }

    static void closeSession(Session session) {
        sessions.remove(session.id);
    }

    private static void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, List<String>> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            parseForm(ToolEndpoints.form(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes(), params), params);
            Answer answer;
            synchronized (StubServer.class) {
                Session session = session(ex.getRequestHeaders().getFirst("Cookie"));
                answer = dispatch(path, session, params);
                Session who = answer.session != null ? answer.session : session;
                requests.add(new Recorded(path, params, who == null ? null : who.user, answer.status));
            }
            answer.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
            if (answer.body == null) {
                ex.sendResponseHeaders(answer.status, -1);
                return;
            }
            boolean raw = answer.body instanceof byte[];
            byte[] body = raw ? (byte[]) answer.body : answer.body.toString().getBytes(StandardCharsets.UTF_8);
            if (!raw) {
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            ex.sendResponseHeaders(answer.status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Answer dispatch(String path, Session session, Map<String, List<String>> params) {
        Endpoint endpoint = endpoints.get(path);
        if (endpoint == null) {
            return Answer.status(404);
        }
        if (session == null && !path.equals(LOGIN)) {
            return Answer.status(401);
        }
        try {
            Object result = endpoint.handle(session, params);
            return result instanceof Answer ? (Answer) result : new Answer(200, result);
        } catch (Exception e) {
            e.printStackTrace();
            return new Answer(500, String.valueOf(e));
        }
    }

    private static Session session(String cookieHeader) {
        if (cookieHeader != null) {
            for (String part : cookieHeader.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("PHPSESSID") && sessions.containsKey(kv[1])) {
                    return sessions.get(kv[1]);
                }
            }
        }
        return null;
    }

    /** application/x-www-form-urlencoded; repeated names keep all their values in order. */
    private static void parseForm(String form, Map<String, List<String>> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            String name = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
            String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }
}
