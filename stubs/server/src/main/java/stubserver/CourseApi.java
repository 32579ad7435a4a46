/* Part of the server replacement (stand-in): the requests of 002_soldenor: courses, news, comments, search, contacts. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Courses (channels 101, 102, the subcategories of 102, special topics) with their coursewares,
 * news (channels 201, 202, and training t20's news), comments with replies and likes, likes of
 * items, learning records, contacts, the home page's groups and new content. Lists answer a page (page from 1, size) as {items, end}, or
 * result 4 when there is nothing. Seed: course.json, news.json, content_*.json. Pages, packages,
 * media and placeholder images are served under /course, /news and /content.
 */
final class CourseApi {
    private CourseApi() {}

    /** A comment or a reply, with who liked it. */
    private static final class Comment {
        String id, user, fullname, text, datetime;
        final Set<String> likes = new HashSet<>();
        final List<Comment> replies = new ArrayList<>();
    }

    private static final List<JSONObject> COURSES = new ArrayList<>();
    private static final Map<String, JSONObject> WARES = new LinkedHashMap<>();
    private static final List<JSONObject> NEWS = new ArrayList<>();
    /** Special topics: a title, an image and the ids of their courses. */
    private static final List<JSONObject> TOPICS = new ArrayList<>();
    /** The course channels, one home page group each. */
    private static final JSONArray CHANNELS = new JSONArray();
    private static final List<JSONObject> CONTACTS = new ArrayList<>();
    /** Comments by "flag|id|cwid", oldest first. */
    private static final Map<String, List<Comment>> COMMENTS = new HashMap<>();
    private static final Map<String, Comment> COMMENT_BY_ID = new HashMap<>();
    /** "user|flag|id" of each like of an item. */
    private static final Set<String> LIKES = new HashSet<>();
    /** "user|courseware id" of each courseware a user opened. */
    private static final Set<String> LEARNED = new HashSet<>();
    /** Page views by item id, on top of the seed's. */
    private static final Map<String, Integer> VIEWS = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static int nextId = 1;

    static void register(StubServer s) {
        load();
        s.route("/api/browse", r -> list(s, r, (u, out) -> {
            boolean news = r.param("type").contains("news");
            String train = r.param("train");
            for (JSONObject o : news ? NEWS : COURSES) {
                // a course belongs to its channel and to its subcategory, if it has one
                boolean inCategory = o.optString("category").equals(r.param("category"))
                        || o.optString("subcategory").equals(r.param("category"));
                if (train.isEmpty() ? inCategory : o.optString("train").equals(train)) {
                    out.add(news ? news(o, u, r) : course(o, u, r));
                }
            }
        }, (u, head) -> {
            for (JSONObject o : NEWS) {
                boolean mine = r.param("train").isEmpty() ? o.optString("category").equals(r.param("category"))
                        : o.optString("train").equals(r.param("train"));
                if (r.param("type").contains("news") && mine && o.optBoolean("banner")) head.put(news(o, u, r));
            }
        }));
        // the courses meant for the user's position
        s.route("/api/positioncourse", r -> list(s, r, (u, out) -> {
            for (JSONObject o : positionCourses(u)) out.add(course(o, u, r));
        }, null));
        s.route("/api/markcourse", r -> list(s, r, (u, out) -> {
            for (JSONObject o : COURSES) {
                if (o.optString("markid").equals(r.param("mark"))) out.add(course(o, u, r));
            }
        }, null));
        // a special topic's courses, with the topic (title and image) as the head item
        s.route("/api/specialtopic", r -> list(s, r, (u, out) -> {
            JSONObject t = find(TOPICS, r.param("id"));
            for (int i = 0; t != null && i < t.getJSONArray("courses").length(); i++) {
                out.add(course(find(COURSES, t.getJSONArray("courses").getString(i)), u, r));
            }
        }, (u, head) -> {
            JSONObject t = find(TOPICS, r.param("id"));
            if (t != null) head.put(new JSONObject().put("id", t.getString("id")).put("title", t.getString("title"))
                    .put("flag", "course").put("image", img(r, t.getString("image"))));
        }));
        s.route("/api/newsbyid", r -> list(s, r, (u, out) -> {
            for (JSONObject o : NEWS) {
                if (o.optString("id").equals(r.param("id"))) out.add(news(o, u, r));
            }
        }, null));
        s.route("/api/coursewarebyid", r -> list(s, r, (u, out) -> {
            JSONObject w = WARES.get(r.param("id"));
            if (w != null) out.add(ware(w, u, r));
        }, null));
        // items of flag (course or news) whose title, brief or description hold key, in category if given
        s.route("/api/search", r -> list(s, r, (u, out) -> {
            boolean news = r.param("flag").contains("news");
            String key = r.param("key").toLowerCase(Locale.ROOT);
            for (JSONObject o : news ? NEWS : COURSES) {
                String text = (o.optString("title") + " " + o.optString("brief") + " " + o.optString("description"))
                        .toLowerCase(Locale.ROOT);
                boolean inCategory = r.param("category").isEmpty() || o.optString("category").equals(r.param("category"));
                if (inCategory && text.contains(key)) out.add(news ? news(o, u, r) : course(o, u, r));
            }
        }, null));
        // three courses picked at random
        s.route("/api/shake", r -> list(s, r, (u, out) -> {
            List<JSONObject> all = new ArrayList<>(COURSES);
            Collections.shuffle(all, RANDOM);
            for (int i = 0; i < 3 && i < all.size(); i++) out.add(course(all.get(i), u, r));
        }, null));
        // id -> course, coursewares; 4 when the course has no courseware, -1 for an unknown course
        s.route("/api/courseinfo", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            synchronized (CourseApi.class) {
                JSONObject c = find(COURSES, r.param("id"));
                if (c == null) {
                    r.json(-1);
                    return;
                }
                JSONArray wares = new JSONArray();
                JSONArray seed = c.getJSONArray("coursewares");
                for (int i = 0; i < seed.length(); i++) wares.put(ware(WARES.get(seed.getJSONObject(i).getString("id")), u, r));
                r.json(wares.length() == 0 ? 4 : 0, new JSONObject().put("course", course(c, u, r)).put("coursewares", wares));
            }
        });
        // flag, id -> pv (the item's likes); -14 when the user liked it before
        s.route("/api/rate", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            synchronized (CourseApi.class) {
                String key = r.param("flag") + "|" + r.param("id");
                boolean added = LIKES.add(u.getString("name") + "|" + key);
                r.json(added ? 0 : -14, new JSONObject().put("pv", likes(key, seedPv(r.param("id")))));
            }
        });
        // flag, id, cwid -> the item's comments, newest first, each with its first two replies
        s.route("/api/comments", r -> list(s, r, (u, out) -> {
            List<Comment> all = COMMENTS.getOrDefault(r.param("flag") + "|" + r.param("id") + "|" + r.param("cwid"), List.of());
            for (int i = all.size() - 1; i >= 0; i--) {
                Comment c = all.get(i);
                JSONArray children = new JSONArray();
                for (int k = 0; k < 2 && k < c.replies.size(); k++) children.put(comment(c.replies.get(k), u));
                out.add(comment(c, u).put("children", children));
            }
        }, null));
        // flag, id, cwid, text, private -> commentcount
        s.route("/api/sendcomment", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            if (r.param("text").trim().isEmpty()) {
                r.json(-1);
                return;
            }
            synchronized (CourseApi.class) {
                String key = r.param("flag") + "|" + r.param("id") + "|" + r.param("cwid");
                COMMENTS.computeIfAbsent(key, k -> new ArrayList<>()).add(newComment(u.getString("name"), r.param("text"), now()));
                r.json(0, new JSONObject().put("commentcount", COMMENTS.get(key).size()));
            }
        });
        // comment -> pv; -14 when the user liked the comment before, -1 for an unknown comment
        s.route("/api/likecomment", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            synchronized (CourseApi.class) {
                Comment c = COMMENT_BY_ID.get(r.param("comment"));
                if (c == null) {
                    r.json(-1);
                    return;
                }
                boolean added = c.likes.add(u.getString("name"));
                r.json(added ? 0 : -14, new JSONObject().put("pv", c.likes.size()));
            }
        });
        // comment -> its replies, oldest first
        s.route("/api/replies", r -> list(s, r, (u, out) -> {
            Comment c = COMMENT_BY_ID.get(r.param("comment"));
            for (int i = 0; c != null && i < c.replies.size(); i++) out.add(comment(c.replies.get(i), u));
        }, null));
        // comment, text -> a reply; -1 for an unknown comment or no text
        s.route("/api/reply", r -> {
            JSONObject u = s.requireUser(r);
            if (u == null) return;
            synchronized (CourseApi.class) {
                Comment c = COMMENT_BY_ID.get(r.param("comment"));
                if (c == null || r.param("text").trim().isEmpty()) {
                    r.json(-1);
                    return;
                }
                c.replies.add(newComment(u.getString("name"), r.param("text"), now()));
                r.json(0);
            }
        });
        // key (quick: name or a number starts with it; else any field holds it), or id, jid, room
        s.route("/api/contacts", r -> list(s, r, (u, out) -> {
            String key = r.param("key").toLowerCase(Locale.ROOT);
            for (JSONObject o : CONTACTS) {
                boolean match;
                if (!r.param("id").isEmpty()) match = o.getString("id").equals(r.param("id"));
                else if (!r.param("jid").isEmpty()) match = o.getString("jid").equals(r.param("jid"));
                else if (!r.param("room").isEmpty()) match = contains(o.optJSONArray("rooms"), r.param("room"));
                else if (r.param("quick").equals("1")) {
                    match = o.getString("name").toLowerCase(Locale.ROOT).startsWith(key)
                            || o.getString("mobilenumber").startsWith(key) || o.getString("shortnumber").startsWith(key);
                } else {
                    match = (o.getString("name") + " " + o.getString("dep") + " " + o.getString("org") + " " + o.getString("position")
                            + " " + o.getString("mobilenumber") + " " + o.getString("phonenumber")).toLowerCase(Locale.ROOT).contains(key);
                }
                if (match) {
                    JSONObject c = new JSONObject(o.toString());
                    c.remove("rooms");
                    out.add(c.put("icon", img(r, "user_" + o.getString("id"))));
                }
            }
        }, null));
        // the home page: the news banner, one group per course channel, pending exams and surveys, a training notice
        s.route("/api/recommend", r -> list(s, r, (u, out) -> {
            JSONArray banner = new JSONArray();
            for (JSONObject o : NEWS) {
                if (o.optBoolean("banner") && o.optString("train").isEmpty()) {
                    banner.put(new JSONObject().put("id", o.getString("id")).put("title", o.getString("title"))
                            .put("url", img(r, o.getString("image"))).put("flag", "news"));
                }
            }
            out.add(new JSONObject().put("type", "news").put("items", banner));
            for (int i = 0; i < CHANNELS.length(); i++) {
                JSONObject ch = CHANNELS.getJSONObject(i);
                JSONArray items = new JSONArray();
                for (JSONObject o : COURSES) {
                    if (o.getString("category").equals(ch.getString("id")) && items.length() < 4) {
                        items.put(new JSONObject().put("id", o.getString("id")).put("title", o.getString("title"))
                                .put("url", img(r, o.getString("image"))).put("flag", "course"));
                    }
                }
                out.add(new JSONObject().put("type", "course").put("categoryid", ch.getString("id"))
                        .put("categoryname", ch.getString("title")).put("items", items));
            }
            out.add(new JSONObject().put("type", "exam").put("items", new JSONArray(s.exams.rows("exam", u, true))));
            out.add(new JSONObject().put("type", "survey").put("items", new JSONArray(s.exams.rows("survey", u, true))));
            JSONArray train = new JSONArray();
            for (JSONObject t : s.trains.trainings(u, "train_noapply")) {
                train.put(new JSONObject().put("id", t.getString("ID")).put("title", t.getString("Title")).put("flag", t.getString("Flag")));
            }
            out.add(new JSONObject().put("type", "train").put("items", train));
        }, null));
        // without id: the five newest courses and news; with id and type: that item
        s.route("/api/newcontent", r -> list(s, r, (u, out) -> {
            String type = r.param("type");
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject o : COURSES) all.add(newContent(1, course(o, u, r)));
            for (JSONObject o : NEWS) all.add(newContent(2, news(o, u, r)));
            String[] others = {"exam", "exercise", "survey", "train", "qa"};
            for (int k = 0; k < others.length; k++) {
                List<JSONObject> items = k == 3 ? s.trains.trainings(u, null) : k == 4 ? s.qa.rows(r, u)
                        : s.exams.rows(others[k], u, false);
                for (JSONObject o : items) all.add(newContent(3 + k, o));
            }
            if (r.param("id").isEmpty()) {
                all.removeIf(o -> o.getInt("kind") > 2);
                all.sort((a, b) -> b.getJSONObject("item").getString("pubdate").compareTo(a.getJSONObject("item").getString("pubdate")));
                out.addAll(all.subList(0, Math.min(5, all.size())));
                return;
            }
            for (JSONObject o : all) {
                int kind = o.getInt("kind");
                String name = kind == 1 ? "course" : kind == 2 ? "news" : others[kind - 3];
                JSONObject item = o.getJSONObject("item");
                if (item.optString("id", item.optString("ID")).equals(r.param("id")) && type.contains(name)) out.add(o);
            }
        }, null));

        s.route("/course/page/", r -> {
            String id = file(r, ".html");
            JSONObject w = WARES.get(id);
            if (w == null) {
                r.send(404, "text/plain", new byte[0]);
                return;
            }
            viewed(s, r, id, true);
            r.text("text/html; charset=utf-8", html(w));
        });
        s.route("/news/page/", r -> {
            JSONObject n = find(NEWS, file(r, ".html"));
            if (n == null) {
                r.send(404, "text/plain", new byte[0]);
                return;
            }
            viewed(s, r, n.getString("id"), false);
            r.text("text/html; charset=utf-8", html(n));
        });
        // a courseware's package for offline use: a zip with its entry file; needs a session
        s.route("/course/package/", r -> {
            JSONObject w = WARES.get(file(r, ".zip"));
            if (w == null || s.user(r) == null) {
                r.send(w == null ? 404 : 403, "text/plain", new byte[0]);
                return;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(buf)) {
                zip.putNextEntry(new ZipEntry(entry(w)));
                zip.write(w.getString("type").startsWith("text") ? html(w).getBytes(StandardCharsets.UTF_8) : wav());
                zip.closeEntry();
            }
            r.send(200, "application/zip", buf.toByteArray());
        });
        s.route("/course/media/", r -> {
            String id = file(r, ".wav");
            if (WARES.get(id) == null) {
                r.send(404, "text/plain", new byte[0]);
                return;
            }
            viewed(s, r, id, true);
            r.send(200, "audio/wav", wav());
        });
        s.route("/content/img/", r -> r.send(200, "image/png", png(file(r, ".png"))));
    }

    private interface Fill { void fill(JSONObject user, List<JSONObject> out) throws IOException; }

    private interface Head { void fill(JSONObject user, JSONArray head) throws IOException; }

    /** Answers one page of a list for the session's user: {items, end, head on page 1}, or 4 when empty. */
    private static void list(StubServer s, StubServer.Req r, Fill fill, Head head) throws IOException {
        JSONObject u = s.requireUser(r);
        if (u == null) return;
        List<JSONObject> all = new ArrayList<>();
        JSONArray heads = new JSONArray();
        synchronized (CourseApi.class) {
            fill.fill(u, all);
            if (head != null) head.fill(u, heads);
        }
        all.sort((a, b) -> b.optString("pubdate").compareTo(a.optString("pubdate")));
        int page = Math.max(1, r.intParam("page", 1));
        int size = Math.max(1, r.intParam("size", 10));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) items.put(all.get(i));
        JSONObject data = new JSONObject().put("items", items).put("end", page * size >= all.size());
        if (page == 1 && heads.length() > 0) data.put("head", heads);
        r.json(all.isEmpty() && heads.length() == 0 ? 4 : 0, data);
    }

    private static void load() {
        if (!COURSES.isEmpty()) return; // the seed is read once: every server in this JVM shares it
        JSONObject c = new JSONObject(new String(StubServer.bytes("course.json"), StandardCharsets.UTF_8));
        JSONObject n = new JSONObject(new String(StubServer.bytes("news.json"), StandardCharsets.UTF_8));
        JSONArray courses = c.getJSONArray("courses");
        for (int i = 0; i < courses.length(); i++) {
            JSONObject o = courses.getJSONObject(i);
            COURSES.add(o);
            JSONArray wares = o.getJSONArray("coursewares");
            for (int k = 0; k < wares.length(); k++) WARES.put(wares.getJSONObject(k).getString("id"), wares.getJSONObject(k).put("setid", o.getString("id")));
        }
        JSONArray news = n.getJSONArray("news");
        for (int i = 0; i < news.length(); i++) NEWS.add(news.getJSONObject(i));
        JSONArray topics = c.getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) TOPICS.add(topics.getJSONObject(i));
        JSONArray channels = c.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) CHANNELS.put(channels.getJSONObject(i));
        JSONArray contacts = StubServer.array("content_contacts.json");
        for (int i = 0; i < contacts.length(); i++) CONTACTS.add(contacts.getJSONObject(i));
        JSONArray comments = StubServer.array("content_comments.json");
        for (int i = 0; i < comments.length(); i++) {
            JSONObject o = comments.getJSONObject(i);
            Comment cm = newComment(o.getString("user"), o.getString("comment"), o.getString("datetime"));
            JSONArray replies = o.getJSONArray("replies");
            for (int k = 0; k < replies.length(); k++) {
                JSONObject rp = replies.getJSONObject(k);
                cm.replies.add(newComment(rp.getString("user"), rp.getString("comment"), rp.getString("datetime")));
            }
            COMMENTS.computeIfAbsent(o.getString("flag") + "|" + o.getString("id") + "|" + o.getString("cwid"), k -> new ArrayList<>()).add(cm);
        }
    }

    private static Comment newComment(String user, String text, String datetime) {
        Comment c = new Comment();
        c.id = "cm" + nextId++;
        c.user = user;
        JSONObject u = StubServer.USERS.getJSONObject(0);
        for (int i = 0; i < StubServer.USERS.length(); i++) {
            if (StubServer.USERS.getJSONObject(i).getString("name").equals(user)) u = StubServer.USERS.getJSONObject(i);
        }
        c.fullname = u.getString("fullName");
        c.text = text;
        c.datetime = datetime;
        COMMENT_BY_ID.put(c.id, c);
        return c;
    }

    private static JSONObject comment(Comment c, JSONObject u) {
        String department = "";
        for (int i = 0; i < StubServer.USERS.length(); i++) {
            JSONObject o = StubServer.USERS.getJSONObject(i);
            if (o.getString("name").equals(c.user)) department = o.optString("department");
        }
        return new JSONObject().put("id", c.id).put("username", c.user).put("fullname", c.fullname).put("department", department)
                .put("headimage", "").put("datetime", c.datetime).put("comment", c.text).put("pv", c.likes.size())
                .put("isliked", c.likes.contains(u.getString("name"))).put("reply", c.replies.size());
    }

    /** A course as the lists show it, for the user. */
    private static JSONObject course(JSONObject o, JSONObject u, StubServer.Req r) {
        String id = o.getString("id");
        JSONObject c = item(o, "course", 0, u, r).put("type", "text/html").put("url", "")
                .put("thumbs", img(r, o.getString("image"))).put("credit", o.optString("credit"))
                .put("enabledownload", o.optBoolean("enabledownload")).put("pv", likes("course|" + id, seedPv(id)))
                .put("specialtopic", "").put("coursewarecount", o.getJSONArray("coursewares").length())
                .put("commentcount", comments("course|" + id + "|"));
        if (o.has("markid")) {
            c.put("markid", o.getString("markid")).put("marktitle", o.getString("marktitle")).put("markpicurl", img(r, "mark"));
        }
        return c;
    }

    /** A courseware (model 1) of a course, for the user. */
    private static JSONObject ware(JSONObject w, JSONObject u, StubServer.Req r) {
        JSONObject course = find(COURSES, w.getString("setid"));
        String id = w.getString("id");
        // audio and video are a medium; text and flash coursewares a page
        boolean text = !w.getString("type").matches("(audio|video)/.*");
        return item(w, "course", 1, u, r).put("type", w.getString("type"))
                .put("url", base(r) + (text ? "/course/page/" + id + ".html" : "/course/media/" + id + ".wav"))
                .put("image", img(r, course.getString("image"))).put("pubdate", course.getString("pubdate"))
                .put("description", course.getString("brief")).put("setid", w.getString("setid"))
                .put("coursewarecount", course.getJSONArray("coursewares").length())
                .put("entryfilepath", entry(w)).put("downloadurl", "/course/package/" + id + ".zip")
                .put("islearned", LEARNED.contains(u.getString("name") + "|" + id))
                .put("commentcount", comments("course|" + w.getString("setid") + "|" + id));
    }

    private static JSONObject news(JSONObject o, JSONObject u, StubServer.Req r) {
        String id = o.getString("id");
        return item(o, "news", 0, u, r).put("type", "text/html").put("url", base(r) + "/news/page/" + id + ".html")
                .put("commentcount", comments("news|" + id + "|"));
    }

    /** The fields every item has. */
    private static JSONObject item(JSONObject o, String flag, int model, JSONObject u, StubServer.Req r) {
        String id = o.getString("id");
        String image = o.optString("image");
        return new JSONObject().put("id", id).put("title", o.getString("title")).put("flag", flag).put("model", model)
                .put("image", image.isEmpty() ? "" : img(r, image)).put("brief", o.optString("brief"))
                .put("description", o.optString("description")).put("pubdate", o.optString("pubdate"))
                .put("vc", o.optInt("vc") + VIEWS.getOrDefault(id, 0)).put("enablecomment", o.optBoolean("enablecomment", true))
                .put("israted", LIKES.contains(u.getString("name") + "|" + flag + "|" + id));
    }

    private static JSONObject newContent(int kind, JSONObject item) {
        String title = item.optString("title", item.optString("question"));
        return new JSONObject().put("kind", kind).put("title", title)
                .put("description", item.optString("brief", item.optString("desc", title))).put("item", item);
    }

    /** A page view: counts it, and with a session marks a courseware learned by the user. */
    private static void viewed(StubServer s, StubServer.Req r, String id, boolean ware) {
        JSONObject u = s.user(r);
        synchronized (CourseApi.class) {
            VIEWS.merge(id, 1, Integer::sum);
            if (ware && u != null) LEARNED.add(u.getString("name") + "|" + id);
        }
    }

    private static int seedPv(String id) {
        JSONObject c = find(COURSES, id);
        return c == null ? 0 : c.optInt("pv");
    }

    private static int likes(String key, int seed) {
        int n = seed;
        for (String like : LIKES) {
            if (like.endsWith("|" + key)) n++;
        }
        return n;
    }

    private static int comments(String key) {
        return COMMENTS.getOrDefault(key, List.of()).size();
    }

    private static JSONObject find(List<JSONObject> list, String id) {
        for (JSONObject o : list) {
            if (o.getString("id").equals(id)) return o;
        }
        return null;
    }

    /** The courses meant for the user's position (the list and the count of my centre). */
    static List<JSONObject> positionCourses(JSONObject u) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : COURSES) {
            if (contains(o.optJSONArray("positions"), u.optString("position"))) out.add(o);
        }
        return out;
    }

    private static boolean contains(JSONArray a, String value) {
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.getString(i).equals(value)) return true;
        }
        return false;
    }

    private static String entry(JSONObject w) {
        return w.getString("type").startsWith("text") ? "index.html" : "media.wav";
    }

    private static String html(JSONObject o) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + o.getString("title") + "</title></head><body><h1>"
                + o.getString("title") + "</h1>" + o.optString("body") + "</body></html>";
    }

    /** The last part of the path less its suffix: /course/page/w1.html -> w1. */
    private static String file(StubServer.Req r, String suffix) {
        String p = r.path();
        p = p.substring(p.lastIndexOf('/') + 1);
        return p.endsWith(suffix) ? p.substring(0, p.length() - suffix.length()) : p;
    }

    private static String base(StubServer.Req r) {
        return "http://" + r.ex.getRequestHeaders().getFirst("Host");
    }

    private static String img(StubServer.Req r, String name) {
        return base(r) + "/content/img/" + name + ".png";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    /** Half a second of silence as an 8 kHz, 8-bit mono WAV file. */
    private static byte[] wav() {
        int n = 4000;
        byte[] b = new byte[44 + n];
        java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        java.util.Arrays.fill(b, 44, b.length, (byte) 0x80);
        return b;
    }

    /** A placeholder image: one solid colour picked from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.8f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, c.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
