/*
 * Part of the server replacement (stand-in): the requests of 001_com, the e-book store. Seed books are
 * data/books.xml (covers data/bookcover-*.png). Lists answer in the store's list XML (TotalCount and
 * Records); the single sign-on checks enc = MD5(userId + org + today as yyyy-MM-dd) for a seed user and
 * hands out a token; a CFX (see the reader stand-in's DRMProcessorAssistant for its plain format) needs
 * that token. The rights issuer (licence and return) is a licence server: it always refuses.
 */
package stubserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

final class BookApi {
    private BookApi() {}

    /** A seed book. */
    static final class Book {
        String id, title, creator, publisher, date, abstractText, cover, body;
        List<String> lists = new ArrayList<>();
    }

    static final Map<String, Book> BOOKS = load();
    /** Single sign-on tokens and their users. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private static Map<String, Book> load() {
        Map<String, Book> books = new LinkedHashMap<>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(StubServer.bytes("books.xml")));
            NodeList nodes = doc.getElementsByTagName("book");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                Book b = new Book();
                b.id = e.getAttribute("id");
                b.cover = e.getAttribute("cover");
                for (String l : e.getAttribute("lists").split(" ")) if (!l.isEmpty()) b.lists.add(l);
                b.title = text(e, "title");
                b.creator = text(e, "creator");
                b.publisher = text(e, "publisher");
                b.date = text(e, "date");
                b.abstractText = text(e, "abstract");
                b.body = text(e, "body");
                books.put(b.id, b);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return books;
    }

    private static String text(Element e, String tag) {
        return e.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    static void register(StubServer s) {
        s.route("/book/commend", r -> list(r, b -> b.lists.contains("commend"), null));
        s.route("/book/top", r -> list(r, b -> b.lists.contains("top"), null));
        s.route("/book/store", r -> list(r, b -> true, r.intParam("sort", 0) == 1
                ? Comparator.comparing((Book b) -> b.date).reversed() : Comparator.comparing((Book b) -> b.title)));
        s.route("/book/search", r -> list(r, matcher(r.param("key"), r.intParam("type", 0)), null));
        s.route("/book/cover/", r -> {
            Book b = BOOKS.get(r.path().substring("/book/cover/".length()));
            if (b == null) r.send(404, "text/plain", "no such book".getBytes(StandardCharsets.UTF_8));
            else r.send(200, "image/png", StubServer.bytes(b.cover));
        });
        s.route("/book/login", BookApi::login);
        s.route("/book/cfx", BookApi::cfx);
        s.route("/book/file/", r -> {
            Book b = BOOKS.get(r.path().substring("/book/file/".length()));
            if (b == null) r.send(404, "text/plain", "no such book".getBytes(StandardCharsets.UTF_8));
            else r.send(200, "application/octet-stream", bookFile(b).getBytes(StandardCharsets.UTF_8));
        });
        // The rights issuer is a licence server: it refuses every licence and every return.
        s.route("/book/license", r -> refuse(r, "RORequest"));
        s.route("/book/return", r -> refuse(r, "ROLogOffRequest"));
    }

    /** The book file in the reader stand-in's plain format. */
    static String bookFile(Book b) {
        return "PLAINBOOK 1\nid: " + b.id + "\ntitle: " + b.title + "\n" + b.body + "\n";
    }

    private static Predicate<Book> matcher(String key, int type) {
        String k = key.trim().toLowerCase(Locale.ROOT);
        return b -> {
            List<String> fields = switch (type) {
                case 1 -> List.of(b.title);
                case 2 -> List.of(b.creator);
                case 3 -> List.of(b.publisher);
                case 4 -> List.of(b.abstractText);
                default -> List.of(b.title, b.creator, b.publisher, b.abstractText);
            };
            return !k.isEmpty() && fields.stream().anyMatch(f -> f.toLowerCase(Locale.ROOT).contains(k));
        };
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** One page (pageNum from 1) of the books that match, in the store's list XML. */
    private static void list(StubServer.Req r, Predicate<Book> filter, Comparator<Book> order) throws IOException {
        int pageNum = Math.max(1, r.intParam("pageNum", 1));
        int pageSize = Math.max(1, r.intParam("pageSize", 20));
        List<Book> all = new ArrayList<>(BOOKS.values().stream().filter(filter).toList());
        if (order != null) all.sort(order);
        String base = "http://" + r.ex.getRequestHeaders().getFirst("Host");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Result><TotalCount>")
                .append(all.size()).append("</TotalCount><Records>");
        for (int i = (pageNum - 1) * pageSize; i < Math.min(all.size(), pageNum * pageSize); i++) {
            Book b = all.get(i);
            sb.append("<Record><Identifier>").append(b.id).append("</Identifier><Title>").append(esc(b.title))
                    .append("</Title><Creator>").append(esc(b.creator)).append("</Creator><Publisher>")
                    .append(esc(b.publisher)).append("</Publisher><PublishDate>").append(b.date)
                    .append("</PublishDate><Abstract>").append(esc(b.abstractText)).append("</Abstract><CoverUrl>")
                    .append(base).append("/book/cover/").append(b.id).append("</CoverUrl></Record>");
        }
        r.text("text/xml; charset=utf-8", sb.append("</Records></Result>").toString());
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Single sign-on: a token for a seed user whose enc is right for today. */
    private static void login(StubServer.Req r) throws IOException {
        String user = r.param("userId");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        boolean known = false;
        // By index: the app's tests run this server beside Android's older org.json.
        for (int i = 0; i < StubServer.USERS.length(); i++) {
            known |= StubServer.USERS.getJSONObject(i).getString("name").equals(user);
        }
        boolean ok = known && r.param("org").equals("apabi_usp")
                && r.param("enc").equalsIgnoreCase(md5(user + r.param("org") + today));
        if (!ok) {
            r.text("text/xml; charset=utf-8", "<Result Code=\"1\"><message>unknown user or wrong enc</message></Result>");
            return;
        }
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, user);
        r.text("text/xml; charset=utf-8", "<Result Code=\"0\"><token>" + token + "</token></Result>");
    }

    /** The CFX of a book, for a signed-on reader. */
    private static void cfx(StubServer.Req r) throws IOException {
        Book b = BOOKS.get(r.param("bookId"));
        if (!TOKENS.containsKey(r.param("token")) || b == null) {
            r.send(403, "text/plain", "sign on first".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "http://" + r.ex.getRequestHeaders().getFirst("Host");
        r.text("text/plain; charset=utf-8", "CFX 1\nbook=" + b.id + "\nlicense=" + base + "/book/license\ncontent="
                + base + "/book/file/" + b.id + "\n");
    }

    /** The licence server's answer to a licence or return request: 400 if malformed, else 403. */
    private static void refuse(StubServer.Req r, String kind) throws IOException {
        String body = new String(r.body, StandardCharsets.UTF_8);
        boolean wellFormed = body.startsWith(kind + "\n") && body.contains("\nbook=");
        r.send(wellFormed ? 403 : 400, "text/plain",
                (wellFormed ? "licence refused" : "not a " + kind).getBytes(StandardCharsets.UTF_8));
    }
}
