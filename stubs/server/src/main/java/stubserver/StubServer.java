/*
 * Server replacement (stand-in) for both apps: one plain-Java HTTP server on 127.0.0.1 that serves the
 * e-book store of 001_com and the learning engine of 002_soldenor. Seed data lives in the files under
 * src/main/resources/data; what clients post is kept in memory for the life of the server.
 * Start it with: java -cp ... stubserver.StubServer PORT (0 picks a free port).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StubServer {

    /** One request: its path, query and form parameters, raw body and the reply methods. */
    public static final class Req {
        public final HttpExchange ex;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            body = ex.getRequestBody().readAllBytes();
            parse(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) return;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        public String path() { return ex.getRequestURI().getPath(); }

        public String param(String name) { return params.getOrDefault(name, ""); }

        public int intParam(String name, int dflt) {
            try { return Integer.parseInt(param(name)); } catch (NumberFormatException e) { return dflt; }
        }

        public void send(int status, String contentType, byte[] data) throws IOException {
            ex.getResponseHeaders().set("Content-Type", contentType);
            ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(data); }
        }

        public void text(String contentType, String text) throws IOException {
            send(200, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        /** Replies with a JSON object that carries the engine's result code. */
        public void json(int result, JSONObject data) throws IOException {
            text("application/json; charset=utf-8", data.put("result", result).toString());
        }

        public void json(int result) throws IOException { json(result, new JSONObject()); }
    }

    public interface Handler { void handle(Req r) throws IOException; }

    private final HttpServer http;
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    /** This server's exams, Q&A and trainings: CourseApi's home page and new content show their rows. */
    ExamApi exams;
    QaApi qa;
    TrainApi trains;

    static {
        // Answers go out at once: without it a reply's body waits for the client's delayed ACK
        // (Nagle), some 40 ms a request, and the engine's one worker falls behind.
        System.setProperty("sun.net.httpserver.nodelay", "true");
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        BookApi.register(s);
        AccountApi.register(s);
        CourseApi.register(s);
        ExamApi.register(s);
        QaApi.register(s);
        TrainApi.register(s);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); }

    public void route(String path, Handler h) {
        http.createContext(path, ex -> {
            try {
                h.handle(new Req(ex));
            } catch (Exception e) {
                e.printStackTrace();
                byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, msg.length);
                ex.getResponseBody().write(msg);
            } finally {
                ex.close();
            }
        });
    }

    /** Opens a session for a user and returns its id; it ends the user's older ones (logged in elsewhere: EKicked). */
    public String openSession(JSONObject user) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.values().removeIf(u -> u.optString("name").equals(user.optString("name")));
        sessions.put(sid, user);
        return sid;
    }

    /** The user of the request's session (parameter "sid"), or null without a valid one. */
    public JSONObject user(Req r) { return sessions.get(r.param("sid")); }

    /** The session's user; without a valid session it answers EKicked (-4) and returns null. */
    public JSONObject requireUser(Req r) throws IOException {
        JSONObject u = user(r);
        if (u == null) r.json(-4);
        return u;
    }

    public void closeSession(Req r) { sessions.remove(r.param("sid")); }

    private static final Map<String, Object> cache = new HashMap<>();

    /** A seed file from data/, read once. */
    public static synchronized byte[] bytes(String name) {
        return (byte[]) cache.computeIfAbsent(name, n -> {
            try (InputStream in = StubServer.class.getResourceAsStream("/data/" + n)) {
                if (in == null) throw new IllegalArgumentException("no seed file " + n);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A seed JSON array from data/, as a fresh copy that the caller may change. */
    public static JSONArray array(String name) {
        return new JSONArray(new String(bytes(name), StandardCharsets.UTF_8));
    }

    /** The seed user with this login name, or null. */
    public static JSONObject findUser(String name) {
        for (int i = 0; i < USERS.length(); i++) { // index loop: Android's org.json (under Robolectric) has no iterator()
            JSONObject u = USERS.getJSONObject(i);
            if (u.getString("name").equals(name)) return u;
        }
        return null;
    }

    public static final JSONArray USERS = array("users.json");

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("server replacement listening on " + s.url());
    }
}
