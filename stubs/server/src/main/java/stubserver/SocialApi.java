/* Part of the server replacement (stand-in): the social requests of 002_soldenor: friends, friend requests, groups and topics, microblog. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The social data of data/social.json, kept in memory with what users post. Routes, paging and
 * dates are TrainApi's; the JSON keys are the names of the app's item getters.
 */
final class SocialApi {
    private final TrainApi base;
    private final JSONArray people;
    private final JSONObject teams;
    private final JSONArray requests;
    private final JSONArray groups;
    private final JSONArray topics;
    private final JSONArray posts;
    private int next = 100;

    private SocialApi(TrainApi base) {
        this.base = base;
        JSONObject d = TrainApi.seed("social.json");
        people = d.getJSONArray("people");
        teams = d.getJSONObject("teams");
        requests = d.getJSONArray("requests");
        groups = d.getJSONArray("groups");
        topics = d.getJSONArray("topics");
        posts = d.getJSONArray("posts");
    }

    static void register(StubServer s, TrainApi base) {
        SocialApi a = new SocialApi(base);
        // -> items: the user's teams {Title, friends: [person]}; a person has Username, Fullname, Sign, Icon, Popularity, Point, Experience, Popular, Friends
        base.list(s, "/api/friend_list", (u, r) -> a.teamsOf(u));
        // username -> result: 0, or -26 (not a friend)
        base.route(s, "/api/friend_delete", (u, r) -> r.json(a.unfriend(u, r.param("username"))));
        // key, page, size -> items: people (not the user) whose name holds key
        base.list(s, "/api/friend_search", (u, r) -> a.search(u, r.param("key")));
        // username -> result: 0 (request sent), or -26 (nobody), -14 (already a friend or asked)
        base.route(s, "/api/friend_add", (u, r) -> r.json(a.ask(u, r.param("username"))));
        // page, size -> items: requests to the user {ID, Username, Fullname, Icon, Requestdate}
        base.list(s, "/api/friend_requests", (u, r) -> a.requestsTo(u));
        // id, username, agree (true/false) -> result: 0, or -26 (no such request)
        base.route(s, "/api/friend_request_do", (u, r) -> r.json(a.answer(u, r.param("id"), Boolean.parseBoolean(r.param("agree")))));
        // page, size -> items: the user's groups {ID, Name, Category, Icon, Members, Topics, Replies}
        base.list(s, "/api/group_my", (u, r) -> a.groups(u, null));
        // key, page, size -> items: groups whose name or category holds key
        base.list(s, "/api/group_search", (u, r) -> a.groups(u, r.param("key").toLowerCase(Locale.ROOT)));
        // id -> result: 0, or -26 (no group), -14 (member already)
        base.route(s, "/api/group_join", (u, r) -> r.json(a.membership(u, r.param("id"), true)));
        // id -> result: 0, or -26 (no group or not a member)
        base.route(s, "/api/group_exit", (u, r) -> r.json(a.membership(u, r.param("id"), false)));
        // group, page, size -> items: topics {ID, Title, Author, Updatedate, Replies, Hitscount}, last updated first
        base.list(s, "/api/topic_list", (u, r) -> a.topicsOf(r.param("group")));
        // group, title, message -> result: 0, or -26 (no group), -1 (empty title or message)
        base.route(s, "/api/topic_new", (u, r) -> r.json(a.newTopic(u, r.param("group"), r.param("title"), r.param("message"))));
        // topic, page, size -> items: messages {Sender_fullname, Sender_icon, Msg, Senddate}, oldest first; page 1 counts a hit
        base.list(s, "/api/topic_messages", (u, r) -> a.messages(r.param("topic"), r.intParam("page", 1) <= 1));
        // group, topic, message -> result: 0, or -26 (no topic), -1 (empty message)
        base.route(s, "/api/topic_reply", (u, r) -> r.json(a.reply(u, r.param("topic"), r.param("message"))));
        // page, size -> items: posts {ID, Sender_username, Sender_fullname, Sender_icon, Msg, Senddate, Replies}, newest first
        base.list(s, "/api/blog_public", (u, r) -> a.posts(p -> !p.has("to") && !p.has("reply"), true));
        base.list(s, "/api/blog_private", (u, r) -> a.posts(p -> u.equals(p.optString("to")), true));
        base.list(s, "/api/blog_self", (u, r) -> a.posts(p -> u.equals(p.getString("from")) && !p.has("to") && !p.has("reply"), true));
        // id -> items: the replies to a post, oldest first
        base.list(s, "/api/blog_replies", (u, r) -> a.posts(p -> r.param("id").equals(p.optString("reply")), false));
        // text, to (optional: a private message) -> result: 0, or -26 (no such user), -1 (empty text)
        base.route(s, "/api/blog_send", (u, r) -> r.json(a.post(u, r.param("text"), "to", r.param("to"))));
        // id, text -> result: 0, or -26 (no such post), -1 (empty text)
        base.route(s, "/api/blog_reply", (u, r) -> r.json(a.post(u, r.param("text"), "reply", r.param("id"))));
        // id -> result: 0, or -26 (no such post), -33 (somebody else's)
        base.route(s, "/api/blog_delete", (u, r) -> r.json(a.delete(u, r.param("id"))));
    }

    private String id(String prefix) { return prefix + (++next); }

    private JSONObject person(String name) {
        for (JSONObject o : TrainApi.objects(people)) if (o.getString("Username").equals(name)) return o;
        return null;
    }

    private List<String> friends(String user) {
        List<String> out = new ArrayList<>();
        JSONArray ts = teams.optJSONArray(user);
        for (int i = 0; ts != null && i < ts.length(); i++) {
            out.addAll(TrainApi.strings(ts.getJSONObject(i).getJSONArray("members")));
        }
        return out;
    }

    private JSONObject personView(JSONObject p) {
        return new JSONObject(p.toString()).put("Popularity", p.getInt("Popular")).put("Friends", friends(p.getString("Username")).size());
    }

    private List<JSONObject> teamsOf(String user) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ts = teams.optJSONArray(user);
        for (int i = 0; ts != null && i < ts.length(); i++) {
            JSONArray fs = new JSONArray();
            for (String m : TrainApi.strings(ts.getJSONObject(i).getJSONArray("members"))) fs.put(personView(person(m)));
            out.add(new JSONObject().put("Title", ts.getJSONObject(i).getString("Title")).put("friends", fs));
        }
        return out;
    }

    /** Takes b out of a's teams; true when it was there. */
    private boolean drop(String a, String b) {
        boolean found = false;
        JSONArray ts = teams.optJSONArray(a);
        for (int i = 0; ts != null && i < ts.length(); i++) {
            JSONArray m = ts.getJSONObject(i).getJSONArray("members");
            for (int j = m.length() - 1; j >= 0; j--) if (m.getString(j).equals(b)) { m.remove(j); found = true; }
        }
        return found;
    }

    private int unfriend(String user, String other) {
        boolean found = drop(user, other);
        drop(other, user);
        return found ? 0 : -26;
    }

    private List<JSONObject> search(String user, String key) {
        List<JSONObject> out = new ArrayList<>();
        String k = key.toLowerCase(Locale.ROOT);
        for (JSONObject p : TrainApi.objects(people)) {
            if (!p.getString("Username").equals(user)
                    && (p.getString("Username") + " " + p.getString("Fullname")).toLowerCase(Locale.ROOT).contains(k)) out.add(personView(p));
        }
        return out;
    }

    private int ask(String user, String other) {
        if (person(other) == null || other.equals(user)) return -26;
        if (friends(user).contains(other)) return -14;
        for (JSONObject q : TrainApi.objects(requests)) {
            if (q.getString("from").equals(user) && q.getString("to").equals(other)) return -14;
        }
        requests.put(new JSONObject().put("ID", id("r")).put("from", user).put("to", other).put("at", base.hoursNow()));
        return 0;
    }

    private List<JSONObject> requestsTo(String user) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject q : TrainApi.objects(requests)) {
            if (!q.getString("to").equals(user)) continue;
            JSONObject p = person(q.getString("from"));
            out.add(new JSONObject().put("ID", q.getString("ID")).put("Username", p.getString("Username"))
                    .put("Fullname", p.getString("Fullname")).put("Icon", p.getString("Icon")).put("Requestdate", base.date(q.getDouble("at"))));
        }
        return out;
    }

    private void befriend(String a, String b) {
        if (!teams.has(a)) teams.put(a, new JSONArray());
        JSONArray ts = teams.getJSONArray(a);
        if (ts.length() == 0) ts.put(new JSONObject().put("Title", "My friends").put("members", new JSONArray()));
        if (!friends(a).contains(b)) ts.getJSONObject(0).getJSONArray("members").put(b);
    }

    private int answer(String user, String id, boolean agree) {
        for (int i = 0; i < requests.length(); i++) {
            JSONObject q = requests.getJSONObject(i);
            if (!q.getString("ID").equals(id) || !q.getString("to").equals(user)) continue;
            requests.remove(i);
            if (agree) {
                befriend(user, q.getString("from"));
                befriend(q.getString("from"), user);
            }
            return 0;
        }
        return -26;
    }

    // ---- groups and topics ---------------------------------------------------------------------

    private List<JSONObject> groups(String user, String key) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : TrainApi.objects(groups)) {
            boolean in = key == null ? TrainApi.strings(g.getJSONArray("members")).contains(user)
                    : (g.getString("Name") + " " + g.getString("Category")).toLowerCase(Locale.ROOT).contains(key);
            if (!in) continue;
            int nTopics = 0, nReplies = 0;
            for (JSONObject t : TrainApi.objects(topics)) {
                if (t.getString("group").equals(g.getString("ID"))) {
                    nTopics++;
                    nReplies += t.getJSONArray("messages").length() - 1;
                }
            }
            JSONObject v = new JSONObject(g.toString()).put("Members", g.getJSONArray("members").length()).put("Topics", nTopics);
            v.remove("members");
            out.add(v.put("Replies", nReplies));
        }
        return out;
    }

    private int membership(String user, String id, boolean join) {
        JSONObject g = TrainApi.find(groups, id);
        if (g == null) return -26;
        JSONArray m = g.getJSONArray("members");
        int at = TrainApi.strings(m).indexOf(user);
        if (join) {
            if (at >= 0) return -14;
            m.put(user);
        } else {
            if (at < 0) return -26;
            m.remove(at);
        }
        return 0;
    }

    private JSONObject messageView(JSONObject m) {
        JSONObject p = person(m.getString("from"));
        return new JSONObject().put("Sender_username", p.getString("Username")).put("Sender_fullname", p.getString("Fullname"))
                .put("Sender_icon", p.getString("Icon")).put("Msg", m.getString("Msg")).put("Senddate", base.date(m.getDouble("at")));
    }

    private static double lastAt(JSONObject t) {
        JSONArray ms = t.getJSONArray("messages");
        return ms.getJSONObject(ms.length() - 1).getDouble("at");
    }

    private List<JSONObject> topicsOf(String group) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : TrainApi.objects(topics)) if (o.getString("group").equals(group)) out.add(o);
        out.sort(Comparator.comparingDouble(SocialApi::lastAt).reversed());
        out.replaceAll(t -> new JSONObject().put("ID", t.getString("ID")).put("Title", t.getString("Title"))
                .put("Author", person(t.getJSONArray("messages").getJSONObject(0).getString("from")).getString("Fullname"))
                .put("Updatedate", base.date(lastAt(t))).put("Replies", t.getJSONArray("messages").length() - 1)
                .put("Hitscount", t.getInt("hits")));
        return out;
    }

    private int newTopic(String user, String group, String title, String message) {
        if (TrainApi.find(groups, group) == null) return -26;
        if (title.isBlank() || message.isBlank()) return -1;
        JSONArray ms = new JSONArray().put(new JSONObject().put("from", user).put("Msg", message).put("at", base.hoursNow()));
        topics.put(new JSONObject().put("ID", id("p")).put("group", group).put("Title", title).put("hits", 0).put("messages", ms));
        return 0;
    }

    private List<JSONObject> messages(String topic, boolean hit) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject t = TrainApi.find(topics, topic);
        if (t == null) return out;
        if (hit) t.put("hits", t.getInt("hits") + 1);
        for (JSONObject m : TrainApi.objects(t.getJSONArray("messages"))) out.add(messageView(m));
        return out;
    }

    private int reply(String user, String topic, String message) {
        JSONObject t = TrainApi.find(topics, topic);
        if (t == null) return -26;
        if (message.isBlank()) return -1;
        t.getJSONArray("messages").put(new JSONObject().put("from", user).put("Msg", message).put("at", base.hoursNow()));
        return 0;
    }

    // ---- microblog -----------------------------------------------------------------------------

    private List<JSONObject> posts(java.util.function.Predicate<JSONObject> which, boolean newestFirst) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : TrainApi.objects(posts)) if (which.test(o)) out.add(o);
        Comparator<JSONObject> byTime = Comparator.comparingDouble(p -> p.getDouble("at"));
        out.sort(newestFirst ? byTime.reversed() : byTime);
        out.replaceAll(p -> {
            int replies = 0;
            for (JSONObject o : TrainApi.objects(posts)) if (p.getString("ID").equals(o.optString("reply"))) replies++;
            return messageView(p).put("ID", p.getString("ID")).put("Replies", replies);
        });
        return out;
    }

    /** Adds a post of user; link is "to" (a private message to that user) or "reply" (to that post). */
    private int post(String user, String text, String link, String target) {
        if (!target.isEmpty() && (link.equals("to") ? person(target) == null : TrainApi.find(posts, target) == null)) return -26;
        if (text.isBlank()) return -1;
        JSONObject p = new JSONObject().put("ID", id("m")).put("from", user).put("Msg", text).put("at", base.hoursNow());
        if (!target.isEmpty()) p.put(link, target);
        posts.put(p);
        return 0;
    }

    private int delete(String user, String id) {
        for (int i = 0; i < posts.length(); i++) {
            JSONObject p = posts.getJSONObject(i);
            if (!p.getString("ID").equals(id)) continue;
            if (!p.getString("from").equals(user)) return -33;
            posts.remove(i);
            for (int j = posts.length() - 1; j >= 0; j--) if (id.equals(posts.getJSONObject(j).optString("reply"))) posts.remove(j);
            return 0;
        }
        return -26;
    }
}
