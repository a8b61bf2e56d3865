/*
 * Stand-in for the app's content servers, which can't be had: the *.example hosts in the code
 * (api.newsfeed.example, photos.example, api.example, api.news.example, content.example,
 * news.example, games.example). One JDK HttpServer on 127.0.0.1 answers them all; the app reaches
 * it through the JVM proxy settings (setProxy), so each request carries its absolute URL. There is
 * no TLS here: setProxy also sends https requests to it the same way, as plain HTTP.
 * Lists, banners, contents, pushed items and counters are computed per request from content.json
 * beside this file; images are solid colours from the small files beside it, at the size their
 * names ask for; the games page is game.html.
 */
package com.talvizo.qunimei.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ContentServer {
    private static final String OCTET = "application/octet-stream";
    private static final Pattern SIZE = Pattern.compile("_(\\d+)x(\\d+)\\.");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Object> data;
    /** Per channel id: its entries, newest first, and its banners, newest first. */
    private final Map<String, List<Map<String, Object>>> lists = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> banners = new HashMap<>();
    /** Entries, banners, comments ("owner/comment") and photos ("album/photo") by id. */
    private final Map<String, Map<String, Object>> byId = new HashMap<>();
    private final Map<String, String> owner = new HashMap<>();
    /** A news item's comments, served with its content (E9), not in the list. */
    private final Map<String, List<Object>> newsComments = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** The server's clock (seconds): entries stamped later are not published yet. */
    private volatile long now = Long.MAX_VALUE;
    private Matcher m;

    private ContentServer() throws IOException {
        data = obj(new Json(new String(resource("content.json"), StandardCharsets.UTF_8)).value());
        for (Map.Entry<String, Object> e : obj(data.get("channels")).entrySet()) {
            String ch = e.getKey();
            Map<String, Object> sec = obj(e.getValue());
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < num(sec, "count"); i++) {
                long seq = num(sec, "firstSeq") + i;
                String type = (String) sec.get("type");
                long topicEvery = sec.containsKey("topicEvery") ? num(sec, "topicEvery") : 0;
                Map<String, Object> item = type.equals("NEWS") ? news(sec, seq, i)
                        : !type.equals("ARTICLE") ? album(sec, seq, i)
                        : topicEvery > 0 && i % topicEvery == topicEvery - 1 // a topic row between the articles
                        ? banner(obj(sec.get("banners")), "t" + seq, seq, i, "topic") : article(sec, "a" + seq, seq, i);
                index(item, ch);
                list.add(0, item);
            }
            lists.put(ch, list);
            if (sec.containsKey("banners")) {
                Map<String, Object> b = obj(sec.get("banners"));
                List<Map<String, Object>> bl = new ArrayList<>();
                for (int i = 0; i < num(b, "count"); i++) {
                    long seq = num(b, "firstSeq") + i;
                    Map<String, Object> banner = banner(b, "b" + seq, seq, i, (String) pick(b, "types", i));
                    index(banner, ch);
                    bl.add(0, banner);
                }
                banners.put(ch, bl);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static ContentServer start() {
        try {
            ContentServer s = new ContentServer();
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Sets the server's clock (seconds); news stamped later than it are not served yet. */
    public void setTime(long seconds) {
        now = seconds;
    }

    /** Routes the JVM's plain HTTP traffic (every *.example host) through the server on this port. */
    public static void setProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.clearProperty("http.nonProxyHosts");
        try {
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
                }

                @Override
                protected URLConnection openConnection(URL u, Proxy p) throws IOException {
                    return openConnection(u);
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier run in this JVM
        }
    }

    // ---- generated entries, from the templates in content.json ----

    private Map<String, Object> news(Map<String, Object> sec, long seq, int i) {
        String id = "n" + seq;
        List<Object> images = new ArrayList<>();
        for (int k = 1; k <= num(pick(sec, "imageCounts", i)); k++) {
            images.add("/img/" + id + "_" + k + "_320x240.png");
        }
        List<Object> subjects = list(sec.get("subjects"));
        newsComments.put(id, comments(sec, id, i));
        return map("id", id, "seq", seq,
                "title", subjects.get(i % subjects.size()) + " " + pick(sec, "events", i / subjects.size()),
                "timeStamp", num(sec, "firstTime") + i * num(sec, "step"), "source", pick(sec, "sources", i),
                "images", images, "type", "DEFAULT", "viewCount", 100L + i * 37 % 900, "likeCount", i * 7L % 40,
                "shareCount", i * 3L % 11, "favoriteCount", (long) (i % 9), "like", false, "read", false,
                "isFavorite", false);
    }

    private Map<String, Object> article(Map<String, Object> sec, String id, long seq, int i) {
        List<Object> openers = list(sec.get("openers"));
        List<Object> size = list(pick(sec, "imageSizes", i));
        String dims = size.get(0) + "x" + size.get(1);
        long gifEvery = num(sec, "gifEvery");
        Map<String, Object> img = map("url", "/img/" + id + "_" + dims + ".png", "w", size.get(0), "h", size.get(1));
        if (gifEvery > 0 && i % gifEvery == gifEvery - 1) {
            img.put("url", "/img/" + id + "_" + dims + ".gif");
            img.put("preview", "/img/" + id + "_p_" + dims + ".png");
        }
        List<Object> content = List.of(map("text", map("content",
                openers.get(i % openers.size()) + "" + pick(sec, "closers", i / openers.size()))), map("img", img));
        return map("id", id, "seq", seq, "type", "DEFAULT", "source", pick(sec, "sources", i), "content", content,
                "comments", comments(sec, id, i), "shareCount", i * 3L % 11, "likeCount", i * 7L % 40,
                "favoriteCount", (long) (i % 9), "isLiked", false, "isFavorite", false);
    }

    private List<Object> comments(Map<String, Object> sec, String id, int i) {
        List<Object> out = new ArrayList<>();
        for (int j = 0; j < num(pick(sec, "commentCounts", i)); j++) {
            Map<String, Object> t = obj(pick(sec, "comments", i + j));
            out.add(map("id", id + "c" + (j + 1), "text", t.get("text"), "author", t.get("author"),
                    "likedCount", (long) ((i + j) % 7), "isLiked", false));
        }
        return out;
    }

    private Map<String, Object> album(Map<String, Object> sec, long seq, int i) {
        String id = "alb" + seq;
        List<Object> photos = new ArrayList<>();
        for (int j = 0; j < num(pick(sec, "photoCounts", i)); j++) {
            List<Object> size = list(pick(sec, "sizes", i + j));
            String pid = id + "p" + (j + 1);
            photos.add(map("id", pid, "url", "/img/" + pid + "_" + size.get(0) + "x" + size.get(1) + ".png",
                    "w", size.get(0), "h", size.get(1), "score", pick(sec, "scores", i + j),
                    "scoreCount", 1L + (i + j) % 5, "favoriteCount", (long) ((i + j) % 4),
                    "shareCount", (long) (i * j % 3), "isFavorite", false));
        }
        List<Object> size = list(pick(sec, "sizes", i));
        Map<String, Object> a = map("id", id, "seq", seq, "type", "DEFAULT",
                "cover", "/img/" + id + "_cover_" + size.get(0) + "x" + size.get(1) + ".png",
                "w", size.get(0), "h", size.get(1), "content", photos);
        rescore(a);
        return a;
    }

    private Map<String, Object> banner(Map<String, Object> b, String id, long seq, int i, String type) {
        List<Object> themes = list(b.get("themes"));
        return map("id", id, "seq", seq, "timeStamp", num(b, "firstTime") + i * num(b, "step"),
                "source", b.get("source"), "top_image", "/img/" + id + "_top_640x320.png",
                "image", "/img/" + id + "_320x240.png",
                "title", themes.get(i % themes.size()) + "" + pick(b, "parts", i / themes.size()),
                "read", false, "type", type, "tag", pick(b, "tags", i));
    }

    private void index(Map<String, Object> item, String ch) {
        String id = (String) item.get("id");
        byId.put(id, item);
        owner.put(id, ch);
        for (Object o : list(item.getOrDefault("comments", newsComments.getOrDefault(id, List.of())))) {
            byId.put(id + "/" + obj(o).get("id"), obj(o));
        }
        if (item.containsKey("cover")) {
            for (Object o : list(item.get("content"))) {
                byId.put(id + "/" + obj(o).get("id"), obj(o));
            }
        }
    }

    /** The album's score is the mean of its photos' scores. */
    private static void rescore(Map<String, Object> album) {
        double sum = 0;
        List<Object> photos = list(album.get("content"));
        for (Object p : photos) {
            sum += ((Number) obj(p).get("score")).doubleValue();
        }
        album.put("score", sum / photos.size());
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            }
            String url = host + uri.getPath();
            ex.getRequestBody().readAllBytes();
            if (uri.getPath().startsWith("/img/") && ex.getRequestMethod().equals("GET")) {
                image(ex, uri.getPath());
            } else {
                synchronized (this) {
                    route(ex, url);
                }
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Everything but images, one request at a time (the entries and their counters are shared). */
    private void route(HttpExchange ex, String url) throws IOException {
        if (ex.getRequestMethod().equals("POST")) {
            if (post(url)) {
                reply(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
        } else if (url.matches("games\\.example/game/?")) {
            String rows = "";
            for (Object o : list(data.get("games"))) {
                Map<String, Object> g = obj(o);
                String icon = "https://games.example/img/" + g.get("id") + "_icon_96x96.png";
                String args = js(g.get("name")) + "," + js(icon) + "," + js("https://games.example/game/" + g.get("id") + "/");
                rows += "<div class=\"game\"><img src=\"" + icon + "\"><b>" + g.get("name") + "</b><p>" + g.get("text")
                        + "</p><button onclick=\"newsgame.play(" + args + ")\">Play</button><button onclick=\"newsgame.share("
                        + args + "," + js(g.get("text")) + ")\">Share</button></div>\n";
            }
            String page = new String(resource("game.html"), StandardCharsets.UTF_8).replace("<!--GAMES-->", rows);
            reply(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            return;
        } else if (match(url, "games\\.example/game/(\\w+)/?")) {
            for (Object o : list(data.get("games"))) {
                Map<String, Object> g = obj(o);
                if (g.get("id").equals(m.group(1))) {
                    String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + g.get("name")
                            + "</title></head><body><h3>" + g.get("name") + "</h3><p>" + g.get("text") + "</p></body></html>";
                    reply(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        } else {
            Object body = get(url);
            if (body != null) {
                reply(ex, 200, OCTET, Json.write(body).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        reply(ex, 404, "text/plain", ("not found: " + url).getBytes(StandardCharsets.UTF_8));
    }

    /** GET answers in JSON, or null when nothing is at the URL. */
    private Object get(String url) {
        String feed = "api\\.newsfeed\\.example/v1/";
        if (match(url, feed + "newest/category/(\\w+)/to/(-?\\d+)/limit/(\\d+)")) {
            return entries(g1(), false, g(2), Long.MAX_VALUE, g(3));
        } else if (match(url, feed + "load_more/category/(\\w+)/from/(-?\\d+)(?:/to/(-?\\d+))?/limit/(\\d+)")) {
            return entries(g1(), false, m.group(3) == null ? -1 : g(3), g(2), g(4));
        } else if (match(url, feed + "banner/newest/category/(\\w+)/to/(-?\\d+)/limit/(\\d+)")) {
            return banners(g1(), null, g(2), Long.MAX_VALUE, g(3));
        } else if (match(url, feed + "banner/history/category/(\\w+)/type/([^/]+)/to/(-?\\d+)/limit/(\\d+)")) {
            return banners(g1(), m.group(2), g(3), Long.MAX_VALUE, g(4));
        } else if (match(url, feed + "banner/history/category/(\\w+)/type/([^/]+)/from/(-?\\d+)/limit/(\\d+)")) {
            return banners(g1(), m.group(2), -1, g(3), g(4));
        } else if (match(url, feed + "item/(news|tuwen)/(\\w+)") && byId.containsKey(m.group(2))) {
            return item(m.group(1), m.group(2));
        } else if (match(url, "photos\\.example/v2/newest/category/(\\w+)/limit/(\\d+)")) {
            return entries(g1(), true, -1, Long.MAX_VALUE, g(2));
        } else if (match(url, "photos\\.example/v1/newer/category/(\\w+)/than/(-?\\d+)/limit/(\\d+)")) {
            return entries(g1(), true, g(2), Long.MAX_VALUE, g(3));
        } else if (match(url, "photos\\.example/v2/load_more/category/(\\w+)/from/(-?\\d+)/limit/(\\d+)")) {
            return entries(g1(), true, -1, g(2), g(3));
        } else if (match(url, "api\\.example/v1/banner/item_data/(\\w+)") && byId.containsKey(m.group(1))
                && byId.get(m.group(1)).containsKey("top_image")) {
            return topic(m.group(1));
        } else if (match(url, "content\\.example/v1/item_data/(\\w+)") && byId.containsKey(m.group(1))
                && byId.get(m.group(1)).containsKey("images")) {
            return newsContent(byId.get(m.group(1)));
        } else if (match(url, "news\\.example/v2/random/limit/(\\d+)/seed/(\\d+)")) {
            return random(g(1), g(2));
        }
        return null;
    }

    /** A channel's entries with lower < seq < upper, newest first, at most limit; gap when more lie between. */
    private Object entries(String ch, boolean photos, long lower, long upper, long limit) {
        List<Map<String, Object>> all = lists.get(ch);
        Map<String, Object> sec = all == null ? null : obj(obj(data.get("channels")).get(ch));
        if (sec == null || photos != sec.get("type").equals("PHOTOALBUM")) {
            return null;
        }
        List<Map<String, Object>> published = new ArrayList<>();
        for (Map<String, Object> e : all) {
            if (!e.containsKey("timeStamp") || num(e, "timeStamp") <= now) {
                published.add(e);
            }
        }
        return envelope(ch, published, null, lower, upper, limit);
    }

    private Object banners(String ch, String type, long lower, long upper, long limit) {
        List<Map<String, Object>> all = banners.get(ch);
        if (all == null) {
            return null;
        }
        Map<String, Object> env = envelope(ch, all, type, lower, upper, limit);
        env.put("refresh_interval", obj(obj(obj(data.get("channels")).get(ch)).get("banners")).get("refresh_interval"));
        return env;
    }

    private static Map<String, Object> envelope(String ch, List<Map<String, Object>> all, String type,
                                                long lower, long upper, long limit) {
        List<Object> content = new ArrayList<>();
        int matching = 0;
        for (Map<String, Object> e : all) {
            long seq = num(e, "seq");
            if (seq > lower && seq < upper && (type == null || type.equals(e.get("type"))) && matching++ < limit) {
                content.add(e);
            }
        }
        return map("channelid", ch, "gap", matching > limit, "count", (long) content.size(), "content", content);
    }

    /** A pushed item: the news item or article of that type name, plus its channel's id; null for another type. */
    private Object item(String type, String id) {
        Map<String, Object> e = byId.get(id);
        String ch = owner.get(id);
        if (e.containsKey("top_image") || !obj(obj(data.get("channels")).get(ch)).get("type")
                .equals(type.equals("news") ? "NEWS" : "ARTICLE")) {
            return null;
        }
        Map<String, Object> out = new LinkedHashMap<>(e);
        out.put("channelid", ch);
        return out;
    }

    private Object topic(String id) {
        Map<String, Object> b = byId.get(id);
        String ch = owner.get(id);
        List<Object> paragraphs = list(obj(obj(obj(data.get("channels")).get(ch)).get("banners")).get("paragraphs"));
        List<Object> items = new ArrayList<>();
        for (int k = 0; k < paragraphs.size(); k++) {
            items.add(map("text", map("content", paragraphs.get(k))));
            if (k < paragraphs.size() - 1) {
                items.add(map("img", map("url", "/img/" + id + "_" + (k + 1) + "_640x960.png", "w", 640L, "h", 960L)));
            }
        }
        return map("channelid", ch, "content", map("id", id, "seq", b.get("seq"), "content", items));
    }

    private Object newsContent(Map<String, Object> news) {
        List<Object> paragraphs = list(obj(obj(data.get("channels")).get(owner.get(news.get("id")))).get("paragraphs"));
        List<Object> images = new ArrayList<>();
        StringBuilder html = new StringBuilder();
        for (int k = 0; k < paragraphs.size(); k++) {
            html.append("<p>").append(paragraphs.get(k)).append("</p>");
            if (k < list(news.get("images")).size()) {
                String url = "http://news.example" + list(news.get("images")).get(k);
                String name = url.substring(url.lastIndexOf('/') + 1);
                images.add(url);
                html.append("<p><img data-name=\"").append(name)
                        .append("\" src=\"file:///android_asset/drawable/webview_image_loading_static.png\"></p>");
            }
        }
        return map("id", news.get("id"), "html", html.toString(), "images", images, "comments", newsComments.get(news.get("id")));
    }

    /** The offline batch: limit random articles of the article channels, the same for the same seed. */
    private Object random(long limit, long seed) {
        Map<String, Object> off = obj(data.get("offline"));
        List<String> channels = new ArrayList<>();
        for (Map.Entry<String, Object> e : obj(data.get("channels")).entrySet()) {
            if (obj(e.getValue()).get("type").equals("ARTICLE")) {
                channels.add(e.getKey());
            }
        }
        channels.sort(Comparator.naturalOrder());
        Random r = new Random(seed);
        List<Object> content = new ArrayList<>();
        for (int k = 0; k < Math.min(limit, num(off, "perSeed")); k++) {
            String ch = channels.get(r.nextInt(channels.size()));
            long seq = num(off, "firstSeq") + seed * num(off, "perSeed") + k;
            String id = "r" + seed + "x" + k;
            Map<String, Object> a = article(obj(obj(data.get("channels")).get(ch)), id, seq, r.nextInt(1000));
            a.put("channelid", ch);
            if (!byId.containsKey(id)) {
                index(a, ch); // counters keep applying when the same seed is asked again
            }
            content.add(byId.get(id));
        }
        return map("count", (long) content.size(), "content", content);
    }

    /** Counter posts; false when nothing is at the URL. */
    private boolean post(String url) {
        String item = "(\\w+)", counts = "(?:api\\.example|api\\.news\\.example)/v1/";
        if (match(url, "api\\.example/v1/view_count/" + item)) {
            return add(g1(), "viewCount", 1);
        } else if (match(url, counts + "like_count/" + item)) {
            return add(g1(), "likeCount", 1);
        } else if (match(url, "api\\.example/v1/like_count/" + item + "/" + item)) {
            return add(g1() + "/" + m.group(2), "likedCount", 1);
        } else if (match(url, counts + "fav_count/" + item + "/(fav|unfav)")) {
            return add(g1(), "favoriteCount", m.group(2).equals("fav") ? 1 : -1);
        } else if (match(url, counts + "share_count/" + item)) {
            return add(g1(), "shareCount", 1);
        } else if (match(url, "photos\\.example/v1/fav_count/" + item + "/" + item + "/(fav|unfav)")) {
            return add(g1() + "/" + m.group(2), "favoriteCount", m.group(3).equals("fav") ? 1 : -1);
        } else if (match(url, "photos\\.example/v1/share_count/" + item + "/" + item)) {
            return add(g1() + "/" + m.group(2), "shareCount", 1);
        } else if (match(url, "photos\\.example/v1/score/" + item + "/" + item + "/(-?\\d+)")
                && byId.containsKey(g1() + "/" + m.group(2))) {
            Map<String, Object> photo = byId.get(g1() + "/" + m.group(2));
            double score = ((Number) photo.get("score")).doubleValue();
            long count = num(photo, "scoreCount");
            photo.put("score", (score * count + g(3)) / (count + 1));
            photo.put("scoreCount", count + 1);
            rescore(byId.get(g1()));
            return true;
        }
        return false;
    }

    private boolean add(String key, String field, long delta) {
        Map<String, Object> e = byId.get(key);
        if (e == null || !e.containsKey(field)) {
            return false;
        }
        e.put(field, Math.max(0, num(e, field) + delta));
        return true;
    }

    private void image(HttpExchange ex, String path) throws IOException {
        Matcher s = SIZE.matcher(path);
        boolean sized = s.find();
        String shape = sized && Long.parseLong(s.group(2)) > Long.parseLong(s.group(1)) ? "tall" : "wide";
        boolean gif = path.endsWith(".gif");
        String name = shape + (gif ? ".gif" : Math.floorMod(path.hashCode(), 3) + ".png");
        byte[] body = resource(name);
        if (sized && !gif) {
            // A PNG comes at the size its name asks for, in the colour of its placeholder file.
            int w = Integer.parseInt(s.group(1));
            int h = Integer.parseInt(s.group(2));
            int[] pixels = new int[w * h];
            Arrays.fill(pixels, ImageIO.read(new ByteArrayInputStream(body)).getRGB(0, 0));
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            img.setRGB(0, 0, w, h, pixels, 0, w);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            body = out.toByteArray();
        }
        reply(ex, 200, gif ? "image/gif" : "image/png", body);
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] resource(String name) throws IOException {
        synchronized (files) {
            if (!files.containsKey(name)) {
                try (InputStream in = ContentServer.class.getResourceAsStream(name)) {
                    if (in == null) {
                        throw new IOException("missing data file " + name);
                    }
                    files.put(name, in.readAllBytes());
                }
            }
            return files.get(name);
        }
    }

    // ---- small helpers ----

    private boolean match(String url, String regex) {
        m = Pattern.compile(regex).matcher(url);
        return m.matches();
    }

    private long g(int group) {
        return Long.parseLong(m.group(group));
    }

    private String g1() {
        return m.group(1);
    }

    private static String js(Object s) {
        return "'" + String.valueOf(s).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "&quot;") + "'";
    }

    private static Object pick(Map<String, Object> sec, String key, long i) {
        List<Object> l = list(sec.get(key));
        return l.get((int) (i % l.size()));
    }

    private static long num(Object o) {
        return ((Number) o).longValue();
    }

    private static long num(Map<String, Object> o, String key) {
        return num(o.get(key));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return (List<Object>) o;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            out.put((String) kv[i], kv[i + 1]);
        }
        return out;
    }

    /** A small JSON reader (objects as maps, arrays as lists, integers as Long) and writer. */
    private static final class Json {
        private final String s;
        private int p;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(p);
            if (c == '{') {
                Map<String, Object> o = new LinkedHashMap<>();
                p++;
                while (skip() != '}') {
                    String k = (String) value();
                    skip();
                    p++; // ':'
                    o.put(k, value());
                    if (skip() == ',') {
                        p++;
                    }
                }
                p++;
                return o;
            } else if (c == '[') {
                List<Object> l = new ArrayList<>();
                p++;
                while (skip() != ']') {
                    l.add(value());
                    if (skip() == ',') {
                        p++;
                    }
                }
                p++;
                return l;
            } else if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (p++; s.charAt(p) != '"'; p++) {
                    char d = s.charAt(p);
                    if (d == '\\') {
                        d = s.charAt(++p);
                        if (d == 'u') {
                            d = (char) Integer.parseInt(s.substring(p + 1, p + 5), 16);
                            p += 4;
                        } else {
                            d = d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d;
                        }
                    }
                    b.append(d);
                }
                p++;
                return b.toString();
            }
            int start = p;
            while (p < s.length() && ",}] \t\r\n".indexOf(s.charAt(p)) < 0) {
                p++;
            }
            String t = s.substring(start, p);
            return t.equals("true") ? Boolean.TRUE : t.equals("false") ? Boolean.FALSE : t.equals("null") ? null
                    : t.matches("-?\\d+") ? (Object) Long.valueOf(t) : (Object) Double.valueOf(t);
        }

        private char skip() {
            while (Character.isWhitespace(s.charAt(p))) {
                p++;
            }
            return s.charAt(p);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<String, Object> e : obj(v).entrySet()) {
                    b.append(sep);
                    write(e.getKey(), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : list(v)) {
                    b.append(sep);
                    write(o, b);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        b.append('\\').append(c);
                    } else if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
                }
                b.append('"');
            } else {
                b.append(v);
            }
        }
    }
}
