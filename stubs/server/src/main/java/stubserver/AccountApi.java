/* Part of the server replacement (stand-in): the requests of 002_soldenor: login, sessions, SMS codes, passwords,
 * my info and avatar, feedback, the category tree, enterprise info with ad images, update and tool checks and
 * their packages.
 * Only the org.json members that Android's own org.json also has are used: under Robolectric the server runs
 * in-process against that one. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class AccountApi {
    private AccountApi() {}

    /** How long an SMS code stays good. */
    static final long CODE_LIFE_MS = 10 * 60 * 1000L;
    /** Points per level; the level is worked out from the user's points ("value"), 25 at most. */
    static final int LEVEL_POINTS = 100;

    private static final SecureRandom RANDOM = new SecureRandom();
    /** "user|type" -> {code, expiry time}. */
    private static final Map<String, Object[]> CODES = new ConcurrentHashMap<>();
    /** uid -> uploaded head image. */
    private static final Map<String, byte[]> HEADS = new ConcurrentHashMap<>();
    /** Feedback as posted: user, text, contact, time. */
    static final JSONArray FEEDBACK = new JSONArray();

    static void register(StubServer s) {
        // user, password, eid, cer, smscode -> sid, cer, hasnewversion, enterprise {title, slogan}, images [url], xmpp*
        s.route("/api/login", r -> {
            JSONObject u = StubServer.findUser(r.param("user"));
            if (u == null || !u.getString("password").equals(r.param("password"))) {
                r.json(-10);
                return;
            }
            String cer = r.param("cer");
            boolean bound = !cer.isEmpty() && cer.equals(u.optString("cer"));
            if (u.optBoolean("smsbind") && !bound) {
                // a device not bound to this user binds itself with a login-bind SMS code
                if (!r.param("smscode").isEmpty()) {
                    if (!takeCode(u, "loginbind", r.param("smscode"), true)) {
                        r.json(-5);
                        return;
                    }
                } else {
                    r.json(cer.isEmpty() ? -5 : -6);
                    return;
                }
            }
            if (u.optString("cer").isEmpty()) u.put("cer", UUID.randomUUID().toString());
            JSONObject e = enterprise(r.param("eid"));
            JSONObject reply = new JSONObject().put("sid", s.openSession(u)).put("cer", u.getString("cer"))
                    .put("hasnewversion", 0)
                    .put("enterprise", new JSONObject().put("title", e.optString("title")).put("slogan", e.optString("slogan")))
                    .put("images", e.has("images") ? e.getJSONArray("images") : new JSONArray());
            r.json(0, xmpp(u, reply));
        });
        // sid -> ends the session
        s.route("/api/logout", r -> {
            s.closeSession(r);
            r.json(0);
        });
        // user, eid, password, phone, type ("loginbind": user + password; "findpwd": user + phone) -> a code on the console
        s.route("/api/smscode", r -> {
            String type = r.param("type");
            JSONObject u = StubServer.findUser(r.param("user"));
            boolean known = u != null && ("loginbind".equals(type) ? u.getString("password").equals(r.param("password"))
                    : "findpwd".equals(type) && r.param("phone").equals(u.optString("phone")));
            if (u != null && u.optString("phone").isEmpty()) {
                r.json(-28);
            } else if (!known) {
                r.json(-17);
            } else {
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                CODES.put(u.getString("name") + "|" + type, new Object[] {code, System.currentTimeMillis() + CODE_LIFE_MS});
                System.out.println("SMS to " + u.getString("phone") + ": your " + type + " code " + code);
                r.json(0);
            }
        });
        // user, phone, code -> checks a find-password code (it stays good for changepwd)
        s.route("/api/findpwd", r -> {
            JSONObject u = StubServer.findUser(r.param("user"));
            if (u != null && u.optString("phone").isEmpty()) r.json(-28);
            else if (u == null || !r.param("phone").equals(u.optString("phone"))) r.json(-17);
            else r.json(takeCode(u, "findpwd", r.param("code"), false) ? 0 : -5);
        });
        // user, code, password -> sets a new password with a find-password code
        s.route("/api/changepwd", r -> {
            JSONObject u = StubServer.findUser(r.param("user"));
            if (u == null) r.json(-17);
            else if (r.param("password").isEmpty() || !takeCode(u, "findpwd", r.param("code"), true)) r.json(-5);
            else {
                u.put("password", r.param("password"));
                r.json(0);
            }
        });
        // sid, old, password -> changes the session user's password
        s.route("/api/resetpassword", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            if (!u.getString("password").equals(r.param("old")) || r.param("password").isEmpty()) r.json(-10);
            else {
                u.put("password", r.param("password"));
                r.json(0);
            }
        });
        // account -> msg: the address of a page that tells where the find-password code went
        s.route("/api/retrievepass", r -> {
            JSONObject u = StubServer.findUser(r.param("account"));
            if (u == null || u.optString("phone").isEmpty()) r.json(-17);
            else r.json(0, new JSONObject().put("msg", "/account/findpwd?user=" + u.getString("name")));
        });
        s.route("/account/findpwd", r -> {
            JSONObject u = StubServer.findUser(r.param("user"));
            if (u == null) {
                r.send(404, "text/plain", new byte[0]);
                return;
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            CODES.put(u.getString("name") + "|findpwd", new Object[] {code, System.currentTimeMillis() + CODE_LIFE_MS});
            System.out.println("SMS to " + u.getString("phone") + ": your findpwd code " + code);
            String phone = u.getString("phone");
            page(r, "Find password", "<p>A code has been sent to " + phone.substring(0, 3) + "****"
                    + phone.substring(phone.length() - 4) + ". Enter it under \"Retrieve password\" on the login screen.</p>");
        });
        // sid -> the session user's profile, with the chat account (xmpp*)
        s.route("/api/myinfo", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            String sid = r.param("sid");
            int value = u.optInt("value");
            int level = Math.min(25, value / LEVEL_POINTS + 1);
            JSONObject info = new JSONObject().put("uid", u.getString("uid")).put("tags", u.optString("tags"))
                    .put("fullname", u.getString("fullName")).put("title", u.optString("title"))
                    .put("position", u.optString("position")).put("dep", u.optString("department"))
                    .put("credit", u.optInt("credit")).put("level", level).put("value", value)
                    .put("currentminvalue", (level - 1) * LEVEL_POINTS).put("nextvalue", level * LEVEL_POINTS)
                    .put("headimage", HEADS.containsKey(u.getString("uid"))
                            ? "/account/head/" + u.getString("uid") + "?v=" + u.optInt("headversion") : "")
                    .put("positioncoursecount", CourseApi.positionCourses(u).size())
                    .put("detailurl", "/account/page/detail").put("rankurl", "/account/page/rank");
            r.json(0, xmpp(u, info));
        });
        // sid (query), body = image -> stores the session user's head image
        s.route("/api/uploadhead", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            if (r.body.length == 0) {
                r.json(-1);
                return;
            }
            HEADS.put(u.getString("uid"), r.body);
            u.put("headversion", u.optInt("headversion") + 1);
            r.json(0);
        });
        s.route("/account/head/", r -> {
            byte[] img = HEADS.get(r.path().substring("/account/head/".length()));
            if (img == null) r.send(404, "text/plain", new byte[0]);
            else r.send(200, "image/jpeg", img);
        });
        s.route("/account/page/", r -> {
            JSONObject u = s.user(r);
            if (u == null) {
                page(r, "Not signed in", "<p>Please sign in again.</p>");
            } else if (r.path().endsWith("/rank")) {
                JSONArray all = StubServer.USERS;
                java.util.List<JSONObject> list = new java.util.ArrayList<>();
                for (int i = 0; i < all.length(); i++) list.add(all.getJSONObject(i));
                list.sort((a, b) -> b.optInt("value") - a.optInt("value"));
                StringBuilder sb = new StringBuilder("<ol>");
                for (JSONObject o : list) sb.append("<li>").append(esc(o.getString("fullName"))).append(" - ")
                        .append(o.optInt("value")).append("</li>");
                page(r, "Points ranking", sb.append("</ol>").toString());
            } else {
                page(r, esc(u.getString("fullName")), "<p>" + esc(u.optString("position")) + ", " + esc(u.optString("department"))
                        + "</p><p>Points: " + u.optInt("value") + "</p><p>Credit: " + u.optInt("credit") + "</p>");
            }
        });
        // sid, text, contact -> stores the feedback
        s.route("/api/feedback", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            if (r.param("text").trim().isEmpty()) {
                r.json(-1);
                return;
            }
            synchronized (FEEDBACK) {
                FEEDBACK.put(new JSONObject().put("user", u.getString("name")).put("text", r.param("text"))
                        .put("contact", r.param("contact")).put("time", System.currentTimeMillis()));
            }
            r.json(0);
        });
        // sid -> items: the category tree (id, title, type, image, itemcount, enablesubscription, children);
        // the top items a user's "tabs" name (ids) come first, in that order
        s.route("/api/category", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            List<String> tabs = new ArrayList<>();
            JSONArray named = u.optJSONArray("tabs");
            for (int k = 0; named != null && k < named.length(); k++) tabs.add(named.getString(k));
            JSONArray all = StubServer.array("account_categories.json");
            List<JSONObject> top = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) top.add(all.getJSONObject(i));
            top.sort(Comparator.comparingInt(o -> tabs.contains(o.getString("id")) ? tabs.indexOf(o.getString("id")) : tabs.size()));
            r.json(0, new JSONObject().put("items", new JSONArray(top)));
        });
        // version -> url of the newest package when it is newer than version (empty: none newer)
        s.route("/api/update", r -> {
            JSONObject latest = new JSONObject(new String(StubServer.bytes("account_update.json"), StandardCharsets.UTF_8));
            boolean newer = compareVersions(latest.getString("version"), r.param("version")) > 0;
            r.json(0, new JSONObject().put("url", newer ? latest.getString("url") : ""));
        });
        // a package the server offers (the app's update, the courseware tool): a plain stand-in archive
        s.route("/account/app/", r -> {
            String name = r.path().substring("/account/app/".length());
            if (!name.matches("[a-z0-9_.-]+\\.apk")) {
                r.send(404, "text/plain", new byte[0]);
                return;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(buf)) {
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write(("Stand-in package " + name + " of the server replacement.\n").getBytes(StandardCharsets.UTF_8));
            }
            r.send(200, "application/vnd.android.package-archive", buf.toByteArray());
        });
        // sid, eid -> url, version, size of the courseware tool
        s.route("/api/wetool", r -> {
            if (s.requireUser(r) == null) return;
            JSONObject t = enterprise(r.param("eid")).optJSONObject("wetool");
            if (t == null) r.json(4);
            else r.json(0, new JSONObject(t.toString()));
        });
        s.route("/account/ad/", r -> {
            String name = r.path().substring("/account/ad/".length());
            if (!name.matches("[a-z0-9]+")) {
                r.send(404, "text/plain", new byte[0]);
                return;
            }
            try {
                r.send(200, "image/png", StubServer.bytes("account_ad_" + name + ".png"));
            } catch (IllegalArgumentException e) {
                r.send(404, "text/plain", new byte[0]);
            }
        });
    }

    /**
     * Adds the user's chat account on the XMPP server (stubs/xmpp): xmpphost, xmppport, xmppdomain (rooms are on
     * "conference." + domain), xmppuser (the login name), xmpppassword. Settings: system properties xmpp.host,
     * xmpp.port and xmpp.domain, by default prosody's as stubs/xmpp/start.sh starts it.
     */
    private static JSONObject xmpp(JSONObject u, JSONObject reply) {
        return reply.put("xmpphost", System.getProperty("xmpp.host", "127.0.0.1"))
                .put("xmppport", Integer.parseInt(System.getProperty("xmpp.port", "15222")))
                .put("xmppdomain", System.getProperty("xmpp.domain", "learning"))
                .put("xmppuser", u.getString("name")).put("xmpppassword", u.getString("xmpp"));
    }

    /** The enterprise of this id from the seed, or an empty one. */
    private static JSONObject enterprise(String eid) {
        JSONObject all = new JSONObject(new String(StubServer.bytes("account_enterprise.json"), StandardCharsets.UTF_8));
        JSONObject e = all.optJSONObject(eid);
        return e == null ? new JSONObject() : e;
    }

    /** Compares dotted versions ("1.10" > "1.9"); missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(i < x.length ? x[i] : "0") - num(i < y.length ? y[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String s) {
        return s.matches("\\d+") ? Integer.parseInt(s) : 0;
    }

    /** Whether code is the user's live code of this type; a used one is dropped. */
    private static boolean takeCode(JSONObject u, String type, String code, boolean use) {
        String key = u.getString("name") + "|" + type;
        Object[] c = CODES.get(key);
        if (c == null || (Long) c[1] < System.currentTimeMillis()) {
            CODES.remove(key);
            return false;
        }
        if (!c[0].equals(code)) return false;
        if (use) CODES.remove(key);
        return true;
    }

    private static void page(StubServer.Req r, String title, String body) throws IOException {
        r.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
