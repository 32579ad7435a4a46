/* Part of the server replacement (stand-in): the requests of 002_soldenor: questions and answers. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Questions and answers: paged lists (all, by category, mine, my answers, followed, search, by id),
 * the category tree with question counts, asking and answering with an optional picture (sent as
 * base64 in the form field "image", or as the body of an upload, served back under /qa/img/),
 * following, likes (once per user) and the best answer (chosen by the asker, once). Seed: qa.json;
 * what users post is kept in memory.
 */
final class QaApi {
    private final JSONObject seed = new JSONObject(new String(StubServer.bytes("qa.json"), java.nio.charset.StandardCharsets.UTF_8));
    private final JSONArray categories = seed.getJSONArray("categories");
    private final JSONArray questions = seed.getJSONArray("questions");
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private int lastId = 100;

    private QaApi() {}

    static void register(StubServer s) {
        (s.qa = new QaApi()).routes(s);
    }

    /** The user's rows of every question, as the question list gives them. */
    synchronized List<JSONObject> rows(StubServer.Req r, JSONObject u) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < questions.length(); i++) out.add(row(r, questions.getJSONObject(i), u.getString("name")));
        return out;
    }

    private void routes(StubServer s) {
        // type (all|new|category|mine|myanswer|attention|search|id), category, flag (all|resolved|unresolved),
        // key, id, page (from 1), size -> items[] of question rows, total; ENothing when the first page is empty
        s.route("/api/qa_list", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            String me = u.getString("name");
            String type = r.param("type");
            String cat = r.param("category");
            String flag = r.param("flag");
            String key = r.param("key").toLowerCase();
            Predicate<JSONObject> keep;
            switch (type) {
                case "category": keep = q -> inCategory(q, cat); break;
                case "mine": keep = q -> q.getString("user").equals(me); break;
                case "myanswer": keep = q -> answeredBy(q, me); break;
                case "attention": keep = q -> has(q.getJSONArray("followers"), me); break;
                case "id": keep = q -> q.getString("id").equals(r.param("id")); break;
                case "search": keep = q -> (cat.isEmpty() || inCategory(q, cat))
                        && q.getString("question").toLowerCase().contains(key)
                        && (!flag.equals("resolved") || !q.getString("best").isEmpty())
                        && (!flag.equals("unresolved") || q.getString("best").isEmpty()); break;
                default: keep = q -> true;
            }
            int size = Math.max(1, r.intParam("size", 10));
            int page = Math.max(1, r.intParam("page", 1));
            JSONArray items = new JSONArray();
            int total = 0;
            synchronized (this) {
                for (int i = questions.length() - 1; i >= 0; i--) {
                    JSONObject q = questions.getJSONObject(i);
                    if (!keep.test(q)) continue;
                    if (total >= (page - 1) * size && total < page * size) items.put(row(r, q, me));
                    total++;
                }
            }
            r.json(total == 0 ? 4 : 0, new JSONObject().put("items", items).put("total", total));
        });
        // -> items[] of the category tree {id, title, questioncount, children[]}
        s.route("/api/qa_categories", r -> {
            if (s.requireUser(r) == null) return;
            synchronized (this) {
                r.json(0, new JSONObject().put("items", tree(categories)));
            }
        });
        // category, anonymous (0/1), value (reward, paid from the asker's points), question, experts, image -> id
        s.route("/api/qa_ask", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            String text = r.param("question").trim();
            int value = r.intParam("value", 0);
            synchronized (this) {
                if (text.isEmpty() || findCategory(categories, r.param("category")) == null
                        || value < 0 || value > u.optInt("value")) { r.json(-1); return; }
                u.put("value", u.optInt("value") - value);
                String id = String.valueOf(++lastId);
                questions.put(new JSONObject().put("id", id).put("question", text).put("user", u.getString("name"))
                        .put("anonymous", r.param("anonymous").equals("1")).put("category", r.param("category"))
                        .put("value", value).put("pubdate", ExamApi.now()).put("pic", image(r))
                        .put("experts", r.param("experts")).put("followers", new JSONArray()).put("best", "")
                        .put("answers", new JSONArray()));
                r.json(0, new JSONObject().put("id", id));
            }
        });
        // qid, anonymous (0/1), answer, image -> ok
        s.route("/api/qa_answer", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            String text = r.param("answer").trim();
            synchronized (this) {
                JSONObject q = find(questions, r.param("qid"));
                if (q == null) { r.json(4); return; }
                if (text.isEmpty()) { r.json(-1); return; }
                q.getJSONArray("answers").put(new JSONObject().put("id", String.valueOf(++lastId)).put("answer", text)
                        .put("user", u.getString("name")).put("anonymous", r.param("anonymous").equals("1"))
                        .put("pubdate", ExamApi.now()).put("pic", image(r)).put("likes", new JSONArray()));
                r.json(0);
            }
        });
        // qid -> attention (the new state, 0/1), pv (the follower count): follows or unfollows
        s.route("/api/qa_follow", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            synchronized (this) {
                JSONObject q = find(questions, r.param("qid"));
                if (q == null) { r.json(4); return; }
                JSONArray f = q.getJSONArray("followers");
                int at = index(f, u.getString("name"));
                if (at >= 0) f.remove(at);
                else f.put(u.getString("name"));
                r.json(0, new JSONObject().put("attention", at >= 0 ? 0 : 1).put("pv", f.length()));
            }
        });
        // qid, page, size -> best (the best answer or absent), items[] (the other answers), total
        s.route("/api/qa_detail", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            int size = Math.max(1, r.intParam("size", 10));
            int page = Math.max(1, r.intParam("page", 1));
            synchronized (this) {
                JSONObject q = find(questions, r.param("qid"));
                if (q == null) { r.json(-1); return; }
                JSONObject reply = new JSONObject();
                List<JSONObject> others = new ArrayList<>();
                for (JSONObject o : ExamApi.objs(q.getJSONArray("answers"))) {
                    JSONObject a = o;
                    if (a.getString("id").equals(q.getString("best"))) reply.put("best", answerRow(r, a, u));
                    else others.add(a);
                }
                JSONArray items = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(others.size(), page * size); i++) {
                    items.put(answerRow(r, others.get(i), u));
                }
                r.json(q.getJSONArray("answers").length() == 0 ? 4 : 0, reply.put("items", items).put("total", others.size()));
            }
        });
        // qid, aid -> pv (the new like count); a second like by the same user gives EDuplicaterating (-14)
        s.route("/api/qa_like", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            synchronized (this) {
                JSONObject q = find(questions, r.param("qid"));
                JSONObject a = q == null ? null : find(q.getJSONArray("answers"), r.param("aid"));
                if (a == null) { r.json(4); return; }
                JSONArray likes = a.getJSONArray("likes");
                if (has(likes, u.getString("name"))) { r.json(-14, new JSONObject().put("pv", likes.length())); return; }
                likes.put(u.getString("name"));
                r.json(0, new JSONObject().put("pv", likes.length()));
            }
        });
        // qid, aid -> ok; only the asker (else ENotBelong -33), only while no best answer is chosen (else -14)
        s.route("/api/qa_best", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            synchronized (this) {
                JSONObject q = find(questions, r.param("qid"));
                if (q == null || find(q.getJSONArray("answers"), r.param("aid")) == null) { r.json(4); return; }
                if (!q.getString("user").equals(u.getString("name"))) { r.json(-33); return; }
                if (!q.getString("best").isEmpty()) { r.json(-14); return; }
                q.put("best", r.param("aid"));
                r.json(0);
            }
        });
        s.route("/qa/img/", r -> {
            byte[] b = images.get(r.path().substring("/qa/img/".length()));
            if (b == null) r.send(404, "text/plain", new byte[0]);
            else r.send(200, "image/jpeg", b);
        });
    }

    /** Keeps the picture of a post (base64 in "image", or an upload's body) and returns its name, or "". */
    private String image(StubServer.Req r) {
        boolean upload = "application/octet-stream".equals(r.ex.getRequestHeaders().getFirst("Content-Type"));
        if (upload ? r.body.length == 0 : r.param("image").isEmpty()) return "";
        String name = "p" + lastId + ".jpg";
        images.put(name, upload ? r.body : Base64.getDecoder().decode(r.param("image")));
        return name;
    }

    private static String url(StubServer.Req r, String pic) {
        return pic.isEmpty() ? "" : "http://" + r.ex.getRequestHeaders().getFirst("Host") + "/qa/img/" + pic;
    }

    private JSONObject row(StubServer.Req r, JSONObject q, String me) {
        boolean hidden = q.getBoolean("anonymous") && !q.getString("user").equals(me);
        JSONObject asker = StubServer.findUser(q.getString("user"));
        JSONObject cat = findCategory(categories, q.getString("category"));
        return new JSONObject().put("id", q.getString("id")).put("question", q.getString("question"))
                .put("questioner_username", hidden ? "" : q.getString("user"))
                .put("questioner_fullname", q.getBoolean("anonymous") ? "Anonymous" : asker.getString("fullName"))
                .put("questioner_icon", "").put("thumburl", url(r, q.getString("pic"))).put("pic_url", url(r, q.getString("pic")))
                .put("pv", q.getJSONArray("followers").length()).put("answercount", q.getJSONArray("answers").length())
                .put("value", q.getInt("value")).put("pubdate", q.getString("pubdate"))
                .put("attention", has(q.getJSONArray("followers"), me) ? 1 : 0)
                .put("qcategorytitle", cat == null ? "" : cat.getString("title"))
                .put("isresolved", !q.getString("best").isEmpty());
    }

    private static JSONObject answerRow(StubServer.Req r, JSONObject a, JSONObject me) {
        return new JSONObject().put("id", a.getString("id")).put("answer", a.getString("answer"))
                .put("answerer_fullname", a.getBoolean("anonymous") ? "Anonymous" : StubServer.findUser(a.getString("user")).getString("fullName"))
                .put("answerer_icon", "").put("thumburl", url(r, a.getString("pic"))).put("pic_url", url(r, a.getString("pic")))
                .put("pv", a.getJSONArray("likes").length()).put("isliked", has(a.getJSONArray("likes"), me.getString("name")) ? 1 : 0)
                .put("pubdate", a.getString("pubdate"));
    }

    private JSONArray tree(JSONArray cats) {
        JSONArray out = new JSONArray();
        for (JSONObject o : ExamApi.objs(cats)) {
            JSONObject c = o;
            int n = 0;
            for (JSONObject q : ExamApi.objs(questions)) {
                if (inCategory(q, c.getString("id"))) n++;
            }
            out.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title")).put("questioncount", n)
                    .put("children", tree(c.optJSONArray("children") == null ? new JSONArray() : c.getJSONArray("children"))));
        }
        return out;
    }

    /** Whether the question is in the category or one of its subcategories. */
    private boolean inCategory(JSONObject q, String cat) {
        JSONObject c = findCategory(categories, cat);
        return c != null && findCategory(new JSONArray().put(c), q.getString("category")) != null;
    }

    private static JSONObject findCategory(JSONArray cats, String id) {
        for (JSONObject o : ExamApi.objs(cats)) {
            JSONObject c = o;
            if (c.getString("id").equals(id)) return c;
            JSONObject in = c.optJSONArray("children") == null ? null : findCategory(c.getJSONArray("children"), id);
            if (in != null) return in;
        }
        return null;
    }

    private static boolean answeredBy(JSONObject q, String user) {
        for (JSONObject o : ExamApi.objs(q.getJSONArray("answers"))) {
            if (o.getString("user").equals(user)) return true;
        }
        return false;
    }

    private static JSONObject find(JSONArray a, String id) {
        for (JSONObject o : ExamApi.objs(a)) {
            if (o.getString("id").equals(id)) return o;
        }
        return null;
    }

    private static int index(JSONArray a, String s) {
        for (int i = 0; i < a.length(); i++) {
            if (a.getString(i).equals(s)) return i;
        }
        return -1;
    }

    private static boolean has(JSONArray a, String s) {
        return index(a, s) >= 0;
    }
}
