/* Part of the server replacement (stand-in): the requests of 002_soldenor: exams, exercises, surveys. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Exams (lists, detail, questions without their right answers, scoring of submitted answers from the
 * stored right answers, review, ranking page), exercises (with right answers and explanations) and
 * surveys (pending lists, questions, answers kept with counts per option). Seeds: exams.json,
 * exercises.json, surveys.json; what users submit is kept in memory.
 */
final class ExamApi {
    private final JSONArray exams = StubServer.array("exams.json");
    private final JSONArray exercises = StubServer.array("exercises.json");
    private final JSONArray surveys = StubServer.array("surveys.json");
    /** exam id -> user name -> {testscores, completetime, count, answers} */
    private final Map<String, Map<String, JSONObject>> results = new HashMap<>();
    /** survey id -> user name -> {question id -> answer} */
    private final Map<String, Map<String, JSONObject>> surveyAnswers = new HashMap<>();

    private ExamApi() {}

    static void register(StubServer s) {
        (s.exams = new ExamApi()).routes(s);
    }

    /** The user's rows of kind (exam, exercise, survey); pending: only the general exams and surveys not yet done. */
    synchronized List<JSONObject> rows(String kind, JSONObject u, boolean pending) {
        boolean exam = kind.equals("exam"), survey = kind.equals("survey");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : objs(exam ? exams : survey ? surveys : exercises)) {
            if (pending && (!o.optString("train").isEmpty() || (exam ? result(o, u) != null : answered(o, u)))) continue;
            out.add(exam ? examRow(o, u) : survey ? surveyRow(o) : exerciseRow(o));
        }
        return out;
    }

    private void routes(StubServer s) {
        // train ("" = the general list) -> items[] of exam rows
        s.route("/api/exam_list", r -> {
            JSONObject u = s.requireUser(r);
            if (u != null) list(r, exams, r.param("train"), o -> examRow(o, u));
        });
        // id -> items[] with that one exam, or ENothing
        s.route("/api/exam_get", r -> {
            JSONObject u = s.requireUser(r);
            if (u != null) one(r, exams, o -> examRow(o, u));
        });
        // id -> questions[] {id, type, question, options[]}; the right answers stay on the server
        s.route("/api/exam_questions", r -> {
            if (s.requireUser(r) == null) return;
            JSONObject e = find(exams, r.param("id"));
            if (e == null || e.getJSONArray("questions").length() == 0) { r.json(4); return; }
            JSONArray qs = new JSONArray();
            for (JSONObject o : objs(e.getJSONArray("questions"))) {
                JSONObject q = new JSONObject(o.toString());
                q.remove("rightanswer");
                q.remove("description");
                qs.put(q);
            }
            r.json(0, new JSONObject().put("questions", qs));
        });
        // id, answers (JSON [{id, answer}]: letters or text) -> testscores; EOutNum when no attempt is left
        s.route("/api/exam_commit", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            JSONObject e = find(exams, r.param("id"));
            if (e == null) { r.json(4); return; }
            JSONObject answers = new JSONObject();
            for (JSONObject o : objs(new JSONArray(r.param("answers").isEmpty() ? "[]" : r.param("answers")))) {
                JSONObject a = o;
                answers.put(a.getString("id"), a.optString("answer"));
            }
            synchronized (this) {
                JSONObject old = result(e, u);
                int count = old == null ? 0 : old.getInt("count");
                if (e.getInt("requirecount") > 0 && count >= e.getInt("requirecount")) { r.json(-34); return; }
                int score = score(e, answers);
                results.computeIfAbsent(e.getString("id"), k -> new HashMap<>()).put(u.getString("name"),
                        new JSONObject().put("testscores", score).put("count", count + 1)
                                .put("completetime", now()).put("answers", answers));
                r.json(0, new JSONObject().put("testscores", score));
            }
        });
        // id -> questions[] with rightanswer, description and myanswer; only after a submit and where allowed
        s.route("/api/exam_review", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            JSONObject e = find(exams, r.param("id"));
            JSONObject res = e == null ? null : result(e, u);
            if (res == null) { r.json(4); return; }
            if (!e.getBoolean("viewanswer")) { r.json(-1); return; }
            JSONArray qs = new JSONArray();
            for (JSONObject o : objs(e.getJSONArray("questions"))) {
                JSONObject q = new JSONObject(o.toString());
                qs.put(q.put("myanswer", res.getJSONObject("answers").optString(q.getString("id"))));
            }
            r.json(0, new JSONObject().put("questions", qs));
        });
        // the ranking page of an exam: id, sid -> HTML
        s.route("/exam/rank", r -> {
            if (s.requireUser(r) == null) return;
            JSONObject e = find(exams, r.param("id"));
            if (e == null) { r.send(404, "text/plain", new byte[0]); return; }
            List<Map.Entry<String, JSONObject>> rows;
            synchronized (this) {
                rows = new ArrayList<>(results.getOrDefault(e.getString("id"), Map.of()).entrySet());
            }
            rows.sort((a, b) -> b.getValue().getInt("testscores") - a.getValue().getInt("testscores"));
            StringBuilder h = new StringBuilder("<html><body><h3>").append(e.getString("title")).append("</h3><ol>");
            for (Map.Entry<String, JSONObject> row : rows) {
                int sc = row.getValue().getInt("testscores");
                h.append("<li>").append(StubServer.findUser(row.getKey()).getString("fullName")).append(": ")
                        .append(sc < 0 ? "awaiting review" : String.valueOf(sc)).append("</li>");
            }
            r.text("text/html; charset=utf-8", h.append("</ol></body></html>").toString());
        });

        // train -> items[] {id, title, desc, category, pubdate, questioncount}
        s.route("/api/exercise_list", r -> {
            if (s.requireUser(r) != null) list(r, exercises, r.param("train"), this::exerciseRow);
        });
        s.route("/api/exercise_get", r -> {
            if (s.requireUser(r) != null) one(r, exercises, this::exerciseRow);
        });
        // id -> title, questions[] {id, type, question, options[], rightanswer, description}
        s.route("/api/exercise_questions", r -> {
            if (s.requireUser(r) == null) return;
            JSONObject x = find(exercises, r.param("id"));
            if (x == null || x.getJSONArray("questions").length() == 0) { r.json(4); return; }
            r.json(0, new JSONObject().put("title", x.getString("title")).put("questions", x.getJSONArray("questions")));
        });

        // train -> items[] of the surveys this user has not answered yet
        s.route("/api/survey_list", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            JSONArray pending = new JSONArray();
            for (JSONObject o : objs(surveys)) {
                if (!answered(o, u)) pending.put(o);
            }
            list(r, pending, r.param("train"), this::surveyRow);
        });
        s.route("/api/survey_get", r -> {
            if (s.requireUser(r) != null) one(r, surveys, this::surveyRow);
        });
        // id -> questions[] {id, type, category, question, options[]}
        s.route("/api/survey_questions", r -> {
            if (s.requireUser(r) == null) return;
            JSONObject v = find(surveys, r.param("id"));
            if (v == null || v.getJSONArray("questions").length() == 0) { r.json(4); return; }
            r.json(0, new JSONObject().put("questions", v.getJSONArray("questions")));
        });
        // id, answers (JSON [{id, answer}]) -> ok; every question needs an answer (else -1), once per user (else -14)
        s.route("/api/survey_commit", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            JSONObject v = find(surveys, r.param("id"));
            if (v == null) { r.json(4); return; }
            JSONObject answers = new JSONObject();
            for (JSONObject o : objs(new JSONArray(r.param("answers").isEmpty() ? "[]" : r.param("answers")))) {
                JSONObject a = o;
                if (!a.optString("answer").isEmpty()) answers.put(a.getString("id"), a.getString("answer"));
            }
            synchronized (this) {
                if (answered(v, u)) { r.json(-14); return; }
                for (JSONObject o : objs(v.getJSONArray("questions"))) {
                    if (!answers.has(o.getString("id"))) { r.json(-1); return; }
                }
                for (JSONObject o : objs(v.getJSONArray("questions"))) {
                    JSONObject q = o;
                    String a = answers.getString(q.getString("id"));
                    JSONObject counts = q.optJSONObject("counts");
                    if (counts == null) q.put("counts", counts = new JSONObject());
                    for (char c : (q.getInt("type") == 4 ? "" : a).toCharArray()) {
                        counts.put(String.valueOf(c), counts.optInt(String.valueOf(c)) + 1);
                    }
                }
                surveyAnswers.computeIfAbsent(v.getString("id"), k -> new LinkedHashMap<>()).put(u.getString("name"), answers);
            }
            r.json(0);
        });
    }

    private interface Row { JSONObject of(JSONObject seed); }

    /**
     * The objects of an array. Indexed, not iterated: under Robolectric the app's org.json (whose
     * JSONArray is no Iterable) serves the server too.
     */
    static List<JSONObject> objs(JSONArray a) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    private static JSONObject find(JSONArray a, String id) {
        for (JSONObject o : objs(a)) {
            if (o.getString("id").equals(id)) return o;
        }
        return null;
    }

    /** The rows of one training's entries ("" = the general ones); ENothing when there is none. */
    private static void list(StubServer.Req r, JSONArray a, String train, Row row) throws IOException {
        JSONArray items = new JSONArray();
        for (JSONObject o : objs(a)) {
            if (o.optString("train").equals(train)) items.put(row.of(o));
        }
        r.json(items.length() == 0 ? 4 : 0, new JSONObject().put("items", items));
    }

    private static void one(StubServer.Req r, JSONArray a, Row row) throws IOException {
        JSONObject o = find(a, r.param("id"));
        if (o == null) r.json(4);
        else r.json(0, new JSONObject().put("items", new JSONArray().put(row.of(o))));
    }

    private synchronized JSONObject result(JSONObject exam, JSONObject user) {
        return results.getOrDefault(exam.getString("id"), Map.of()).get(user.getString("name"));
    }

    private JSONObject examRow(JSONObject e, JSONObject user) {
        JSONObject res = result(e, user);
        int count = res == null ? 0 : res.getInt("count");
        return copy(e, "id", "title", "desc", "category", "pubdate", "duration", "fullmark", "passmark",
                "requirecount", "viewanswer")
                .put("questioncount", e.getJSONArray("questions").length())
                .put("usercompletecount", count)
                .put("uncompletecount", Math.max(0, e.getInt("requirecount") - count))
                .put("iscomplete", res != null)
                .put("testscores", res == null ? 0 : res.getInt("testscores"))
                .put("completetime", res == null ? "" : res.getString("completetime"))
                .put("rankurl", "/exam/rank?id=" + e.getString("id"));
    }

    private JSONObject exerciseRow(JSONObject x) {
        return copy(x, "id", "title", "desc", "category", "pubdate").put("questioncount", x.getJSONArray("questions").length());
    }

    private synchronized JSONObject surveyRow(JSONObject v) {
        return copy(v, "id", "title", "desc", "expiredate").put("invitecount", StubServer.USERS.length())
                .put("completecount", surveyAnswers.getOrDefault(v.getString("id"), Map.of()).size());
    }

    private synchronized boolean answered(JSONObject survey, JSONObject user) {
        return surveyAnswers.getOrDefault(survey.getString("id"), Map.of()).containsKey(user.getString("name"));
    }

    /**
     * Full credit for a question whose answer matches its stored right answer exactly (the same set of
     * letters, or the same text); the score is the full mark times the share of right questions. A text
     * question without a stored answer waits for a teacher: then the score is -1.
     */
    private static int score(JSONObject exam, JSONObject answers) {
        JSONArray qs = exam.getJSONArray("questions");
        int right = 0;
        for (JSONObject o : objs(qs)) {
            JSONObject q = o;
            String want = q.getString("rightanswer");
            String got = answers.optString(q.getString("id")).trim();
            if (q.getInt("type") == 4) {
                if (want.isEmpty()) return -1;
                if (want.equals(got)) right++;
            } else if (sorted(want).equals(sorted(got))) {
                right++;
            }
        }
        return Math.round(exam.getInt("fullmark") * (float) right / qs.length());
    }

    private static String sorted(String letters) {
        return letters.chars().sorted().distinct().collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
    }

    private static JSONObject copy(JSONObject from, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, from.get(k));
        return o;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
