/* Part of the server replacement (stand-in): the requests of 002_soldenor: trainings, sign-up, sign-in, lecturers (and it registers SocialApi). */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Trainings from data/train.json, kept in memory with what users do to them. Every action needs a
 * session. Lists page by "page" and "size" (without them: all) and answer "items" and "end"; single
 * records answer "item". The JSON keys are the names of the app's item getters (ID, Title, ...).
 */
final class TrainApi {
    private final long t0 = System.currentTimeMillis();
    private final JSONObject defaults;
    private final List<JSONObject> trainings = new ArrayList<>();
    private final JSONArray signins;
    private final JSONArray lecturers;

    private TrainApi() {
        JSONObject data = seed("train.json");
        defaults = data.getJSONObject("defaults");
        for (JSONObject own : objects(data.getJSONArray("trainings"))) {
            JSONObject t = new JSONObject(defaults.toString());
            for (String k : keys(own)) t.put(k, own.get(k));
            trainings.add(t);
        }
        signins = data.getJSONArray("signins");
        lecturers = data.getJSONArray("lecturers");
    }

    static void register(StubServer s) {
        TrainApi a = s.trains = new TrainApi();
        // flag (train_noapply | train_apply | train_over), page, size -> items (trainings)
        a.list(s, "/api/train_list", (u, r) -> a.trainings(u, r.param("flag"), null));
        // key, page, size -> items: the user's trainings whose title, description or categories hold key
        a.list(s, "/api/train_search", (u, r) -> a.trainings(u, null, r.param("key").toLowerCase(Locale.ROOT)));
        // page, size -> items: the trainings the user was accepted to, latest first
        a.list(s, "/api/mytrain_list", (u, r) -> a.trainings(u, "mine", null));
        // id -> item (training with its state for the user), items (arrangement with the user's scores)
        a.route(s, "/api/train_detail", (u, r) -> a.detail(u, r, false));
        // id -> item (as train_detail plus TabList), items (activities); only for a participant
        a.route(s, "/api/mytrain_detail", (u, r) -> a.detail(u, r, true));
        // id, arrangement, remark -> result: 0, or -26/-32/-33/-14/-19/-30/-31/-43; item (application)
        a.route(s, "/api/train_signup", (u, r) -> a.signUp(u, r));
        // id -> result: 0, or -26, -33 (not applied), -31 (already begun); item (application)
        a.route(s, "/api/train_cancel", (u, r) -> a.cancelApply(u, r));
        // id -> item (the user's application: IsPass, AppliedNum, PlanPerson, EnableApply, ...)
        a.route(s, "/api/train_apply_info", (u, r) -> a.applyInfo(u, r));
        // id -> item (lecturer)
        a.route(s, "/api/train_lecturer", (u, r) -> {
            JSONObject l = find(a.lecturers, r.param("id"));
            if (l == null) r.json(-26); else r.json(0, new JSONObject().put("item", l));
        });
        // page, size -> items: sign-in tasks of the user's trainings, latest first
        a.list(s, "/api/train_signin_list", (u, r) -> a.signinTasks(u));
        // id -> item (sign-in task: Flag nosignin | signin | over, SignInNum, SignInTime, Mode 0 place or code / 1 code only)
        a.route(s, "/api/train_signin_info", (u, r) -> {
            JSONObject t = find(a.signins, r.param("id"));
            if (t == null) r.json(-26); else r.json(0, new JSONObject().put("item", a.signinView(t, u)));
        });
        // id, lat, lng (place) or code (scanned) -> result: 0, or -26/-32/-33/-14/-30/-31; item (the task)
        a.route(s, "/api/train_signin", (u, r) -> a.signIn(u, r));
        SocialApi.register(s, a);
    }

    // ---- shared with SocialApi -----------------------------------------------------------------

    interface Action { void handle(String user, StubServer.Req r) throws IOException; }

    interface Lister { List<JSONObject> items(String user, StubServer.Req r); }

    /** A route that needs a session; the actions of one server run one at a time. */
    void route(StubServer s, String path, Action h) {
        s.route(path, r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            synchronized (this) {
                h.handle(u.getString("name"), r);
            }
        });
    }

    /** A paged list route. */
    void list(StubServer s, String path, Lister l) {
        route(s, path, (u, r) -> page(r, l.items(u, r)));
    }

    static void page(StubServer.Req r, List<JSONObject> all) throws IOException {
        int page = r.intParam("page", 0), size = r.intParam("size", 0);
        int from = page > 0 && size > 0 ? Math.min((page - 1) * size, all.size()) : 0;
        int to = page > 0 && size > 0 ? Math.min(from + size, all.size()) : all.size();
        r.json(0, new JSONObject().put("items", new JSONArray(all.subList(from, to))).put("end", to >= all.size()));
    }

    static JSONObject seed(String name) {
        return new JSONObject(new String(StubServer.bytes(name), StandardCharsets.UTF_8));
    }

    static JSONObject find(JSONArray a, String id) {
        for (JSONObject o : objects(a)) if (o.getString("ID").equals(id)) return o;
        return null;
    }

    // Index walks: Android's org.json, which this server gets in-process under Robolectric, has
    // no JSONArray.iterator(), JSONObject.keySet() or toList().

    static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getString(i));
        return out;
    }

    static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (Iterator<String> i = o.keys(); i.hasNext();) out.add(i.next());
        return out;
    }

    /** The time a seed offset in hours stands for. */
    long at(double hours) { return t0 + (long) (hours * 3600_000L); }

    long now() { return System.currentTimeMillis(); }

    /** Hours from the server's start, as the seed files count them. */
    double hoursNow() { return (now() - t0) / 3600_000.0; }

    String date(double hours) { return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(at(hours))); }

    // ---- trainings -----------------------------------------------------------------------------

    private JSONObject training(String id) {
        for (JSONObject t : trainings) if (t.getString("ID").equals(id)) return t;
        return null;
    }

    private static boolean allowed(JSONObject t, String user) {
        JSONArray m = t.getJSONArray("members");
        return m.length() == 0 || strings(m).contains(user);
    }

    private static boolean passed(JSONObject t, String user) {
        return "pass".equals(t.getJSONObject("applied").optString(user));
    }

    private int taken(JSONObject t) {
        int n = 0;
        for (String k : keys(t.getJSONObject("applied"))) if (!"nopass".equals(t.getJSONObject("applied").getString(k))) n++;
        return n;
    }

    /** Where the training stands for the user: train_noapply, train_apply, train_over, or null (not shown). */
    private String flag(JSONObject t, String user) {
        if (!allowed(t, user)) return null;
        String st = t.getJSONObject("applied").optString(user, null);
        boolean over = now() > at(t.getDouble("end"));
        if (st == null) return over ? null : "train_noapply";
        if (over) return "pass".equals(st) ? "train_over" : null;
        return "train_apply";
    }

    /** State 1 begun, 2 begins soon, 3 application in audit, 4 full, 5 not accepted, 6 applications closed. */
    private String state(JSONObject t, String user) {
        String st = t.getJSONObject("applied").optString(user);
        if (st.equals("audit")) return "3";
        if (st.equals("nopass")) return "5";
        if (st.isEmpty() && now() > at(t.getDouble("applyEnd"))) return "6";
        if (st.isEmpty() && taken(t) >= t.getInt("plan")) return "4";
        return now() >= at(t.getDouble("start")) ? "1" : "2";
    }

    /** The user's trainings of a flag (null: all the user sees), as the training list gives them. */
    synchronized List<JSONObject> trainings(JSONObject u, String flag) {
        return trainings(u.getString("name"), flag, flag == null ? "" : null);
    }

    private JSONObject view(JSONObject t, String user) {
        JSONObject v = new JSONObject();
        for (String k : new String[] {"ID", "Title", "Image", "Des", "Organizer", "Business", "Category", "Object", "Purpose",
                "Address", "Evaluateid", "Roomid", "RoomJid", "Roompwd"}) {
            v.put(k, t.optString(k, ""));
        }
        String dates = date(t.getDouble("start")) + " ~ " + date(t.getDouble("end"));
        String apply = date(t.getDouble("applyStart")) + " ~ " + date(t.getDouble("applyEnd"));
        JSONObject rec = t.getJSONObject("records").optJSONObject(user);
        return v.put("TrainID", t.getString("ID")).put("Desc", t.getString("Des")).put("TrainDate", dates).put("TrainTime", dates)
                .put("ApplyDate", apply).put("ApplyTime", apply).put("State", state(t, user)).put("Flag", String.valueOf(flag(t, user)))
                .put("TrainNumber", String.valueOf(taken(t))).put("AbsenteeismRecord", rec == null ? "" : rec.optString("AbsenteeismRecord"))
                .put("MissExamRecord", rec == null ? "" : rec.optString("MissExamRecord"))
                .put("Remarks", rec == null ? "" : rec.optString("Remarks")).put("Remark", rec == null ? "" : rec.optString("Remarks"));
    }

    /** The user's trainings of one flag ("mine": accepted ones), or matching a search key (flag null). */
    private List<JSONObject> trainings(String user, String flag, String key) {
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> sorted = new ArrayList<>(trainings);
        if ("mine".equals(flag)) sorted.sort(Comparator.comparingDouble((JSONObject t) -> t.getDouble("start")).reversed());
        for (JSONObject t : sorted) {
            String f = flag(t, user);
            if (f == null) continue;
            if ("mine".equals(flag) ? !passed(t, user) : key == null ? !f.equals(flag)
                    : !(t.getString("Title") + " " + t.getString("Des") + " " + t.getString("Category") + " " + t.getString("Business"))
                            .toLowerCase(Locale.ROOT).contains(key)) continue;
            JSONObject v = view(t, user);
            if ("mine".equals(flag)) v.put("TabList", t.getString("tabs"));
            out.add(v);
        }
        return out;
    }

    private void detail(String user, StubServer.Req r, boolean mine) throws IOException {
        JSONObject t = training(r.param("id"));
        if (t == null) { r.json(-26); return; }
        if (!allowed(t, user) || (mine && !passed(t, user))) { r.json(-33); return; }
        JSONObject rec = t.getJSONObject("records").optJSONObject(user);
        JSONArray rows = new JSONArray();
        for (JSONObject o : objects(t.getJSONArray("arrangements"))) {
            JSONObject a = new JSONObject(o.toString());
            a.put("Time", date(a.getDouble("at"))).remove("at");
            a.put("Score", rec == null ? 0 : rec.getJSONObject("scores").optInt(a.getString("ID")));
            rows.put(a);
        }
        JSONObject v = view(t, user);
        if (mine) v.put("TabList", t.getString("tabs"));
        r.json(0, new JSONObject().put("item", v).put("items", rows).put("end", true));
    }

    /** Why the user may not sign up now (a result code), or 0. */
    private int refusal(JSONObject t, String user) {
        if (t.getBoolean("cancelled")) return -32;
        if (!allowed(t, user)) return -33;
        if (t.getJSONObject("applied").has(user)) return -14;
        if (!t.getBoolean("online")) return -19;
        if (now() < at(t.getDouble("applyStart"))) return -30;
        if (now() > at(t.getDouble("applyEnd"))) return -31;
        if (taken(t) >= t.getInt("plan")) return -43;
        return 0;
    }

    private JSONObject application(JSONObject t, String user) {
        JSONObject applied = t.getJSONObject("applied");
        long when = t.optJSONObject("appliedAt") == null ? 0 : t.getJSONObject("appliedAt").optLong(user);
        return view(t, user).put("IsPass", passed(t, user) ? 1 : 0).put("PlanPerson", String.valueOf(t.getInt("plan")))
                .put("AppliedNum", taken(t)).put("AppliedTime", when == 0 ? "" : date((when - t0) / 3600_000.0))
                .put("EnableApply", refusal(t, user) == 0 ? 1 : 0)
                .put("EnableCancelApply", applied.has(user) && now() < at(t.getDouble("start")) ? 1 : 0);
    }

    private void signUp(String user, StubServer.Req r) throws IOException {
        JSONObject t = training(r.param("id"));
        int why = t == null ? -26 : refusal(t, user);
        if (why == 0) {
            t.getJSONObject("applied").put(user, t.getBoolean("audit") ? "audit" : "pass");
            if (!t.has("appliedAt")) t.put("appliedAt", new JSONObject());
            t.getJSONObject("appliedAt").put(user, now());
        }
        r.json(why, t == null || !allowed(t, user) ? new JSONObject() : new JSONObject().put("item", application(t, user)));
    }

    private void cancelApply(String user, StubServer.Req r) throws IOException {
        JSONObject t = training(r.param("id"));
        int why = t == null ? -26 : !t.getJSONObject("applied").has(user) ? -33 : now() >= at(t.getDouble("start")) ? -31 : 0;
        if (why == 0) t.getJSONObject("applied").remove(user);
        r.json(why, t == null ? new JSONObject() : new JSONObject().put("item", application(t, user)));
    }

    private void applyInfo(String user, StubServer.Req r) throws IOException {
        JSONObject t = training(r.param("id"));
        if (t == null || !allowed(t, user)) r.json(t == null ? -26 : -33);
        else r.json(0, new JSONObject().put("item", application(t, user)));
    }

    // ---- sign-in -------------------------------------------------------------------------------

    private JSONObject signinView(JSONObject s, String user) {
        JSONObject t = training(s.getString("train"));
        JSONObject signed = s.optJSONObject("signed") == null ? new JSONObject() : s.getJSONObject("signed");
        String flag = signed.has(user) ? "signin" : hoursNow() > s.getDouble("to") ? "over" : "nosignin";
        return new JSONObject().put("ID", s.getString("ID")).put("TrainID", t.getString("ID")).put("TrainName", t.getString("Title"))
                .put("Title", s.getString("Title")).put("ImageURL", s.optString("ImageURL")).put("Mode", s.getInt("Mode"))
                .put("Time", date(s.getDouble("from")) + " ~ " + date(s.getDouble("to")))
                .put("Address", s.optString("Address", t.getString("Address"))).put("Flag", flag).put("SignInNum", signed.length())
                .put("SignInTime", signed.has(user) ? date(signed.getDouble(user)) : "");
    }

    private List<JSONObject> signinTasks(String user) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : objects(signins)) {
            if (passed(training(s.getString("train")), user)) out.add(s);
        }
        out.sort(Comparator.comparingDouble((JSONObject s) -> s.getDouble("from")).reversed());
        out.replaceAll(s -> signinView(s, user));
        return out;
    }

    /**
     * Signs in by a scanned code, or by place: within "radius" metres of the task's place, and only
     * for tasks of Mode 0. A place too far off gets -33, as the app has no other word for it.
     */
    private void signIn(String user, StubServer.Req r) throws IOException {
        String code = r.param("code");
        JSONObject s = null;
        for (JSONObject x : objects(signins)) {
            if (code.isEmpty() ? x.getString("ID").equals(r.param("id")) : x.getString("code").equals(code)) s = x;
        }
        if (s == null) { r.json(-26); return; }
        JSONObject t = training(s.getString("train"));
        if (!s.has("signed")) s.put("signed", new JSONObject());
        int why = t.getBoolean("cancelled") ? -32 : !passed(t, user) ? -33 : s.getJSONObject("signed").has(user) ? -14
                : hoursNow() < s.getDouble("from") ? -30 : hoursNow() > s.getDouble("to") ? -31 : 0;
        if (why == 0 && code.isEmpty() && !(s.getInt("Mode") == 0
                && metres(s.getDouble("lat"), s.getDouble("lng"), number(r.param("lat")), number(r.param("lng"))) <= s.getDouble("radius"))) {
            why = -33;
        }
        if (why == 0) s.getJSONObject("signed").put(user, hoursNow());
        r.json(why, new JSONObject().put("item", signinView(s, user)));
    }

    private static double number(String s) {
        try { return Double.parseDouble(s); } catch (NumberFormatException e) { return Double.NaN; }
    }

    /** Distance on the earth's surface in metres (haversine); NaN for a missing place. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
