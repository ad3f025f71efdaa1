/*
 * Stand-in for the app's backend (the real one cannot be had), used by tests and the start command.
 * Serves the API of network/ApiInterface.kt on 127.0.0.1, computing every answer from stubs/data.json
 * (or the file named by the system property "stub.data") and the request. Each start() loads a fresh
 * copy of the data; changes (passwords, likes, views, tokens) stay in memory and are never written back.
 * Manual run: java -cp gson-2.8.5.jar stubs/server/com/eldarel/videostreaming/stub/StubServer.java [port]
 */
package com.eldarel.videostreaming.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String[] SPECIAL_ROWS = {"Wow Releases", "Viewer's Choice", "Top Charts"};
    private static final Pattern CONTENT_PATH = Pattern.compile("api/content/(\\d+)(/like|/watch-later)?");
    private static final int PAGE_SIZE = 10;

    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    /** Each API call answered, as "METHOD path?query", in the order they came in (tests read it). */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final JsonObject categories;
    private final Map<Integer, JsonObject> languages = new TreeMap<>();
    private final Map<Integer, JsonObject> genres = new TreeMap<>();
    private final Map<Integer, JsonObject> contents = new TreeMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final JsonArray banners;
    private final JsonArray notifications;
    private final Set<String> mediaPaths = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>();            // token -> phone
    private final Map<String, Set<Integer>> likes = new HashMap<>();       // phone -> liked content ids
    private final Map<String, List<Integer>> watchLater = new HashMap<>(); // phone -> ids in order added
    private final SecureRandom random = new SecureRandom();

    /** Ends a request with an HTTP error status and a JSON body. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonElement body;

        Fail(int status, JsonElement body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private StubServer(JsonObject data, int port) throws IOException {
        categories = data.getAsJsonObject("categories");
        for (JsonElement e : data.getAsJsonArray("languages")) languages.put(id(e), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("genres")) genres.put(id(e), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(u.get("phone").getAsString(), u);
        }
        for (JsonElement e : data.getAsJsonArray("content")) {
            JsonObject c = e.getAsJsonObject();
            check(languages.containsKey(c.get("language").getAsInt()), "content language", c);
            for (int g : intList(c, "genre")) {
                check(genres.containsKey(g) && string(genres.get(g), "category").equals(string(c, "category")),
                        "content genre", c);
            }
            check(categories.has(c.get("category").getAsString()), "content category", c);
            contents.put(id(c), c);
            mediaPaths.add(c.get("data").getAsString());
            mediaPaths.add(c.get("thumbnail").getAsString());
        }
        banners = data.getAsJsonArray("banners");
        for (JsonElement e : banners) {
            JsonObject b = e.getAsJsonObject();
            check(contents.containsKey(b.get("content").getAsInt()), "banner content", b);
            mediaPaths.add(b.get("banner_pic").getAsString());
        }
        notifications = data.getAsJsonArray("notifications");
        for (JsonElement e : notifications) {
            check(contents.containsKey(e.getAsJsonObject().get("content").getAsInt()), "notification content", e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Starts a server with a fresh copy of the data on the given port (0 = any free port). */
    public static StubServer start(int port) {
        Path file = Path.of(System.getProperty("stub.data", "stubs/data.json"));
        try {
            JsonObject data = new JsonParser().parse(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            StubServer server = new StubServer(data, port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot start stub server with " + file.toAbsolutePath(), e);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println(server.baseUrl());
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            int status = 200;
            JsonElement body;
            try {
                synchronized (this) {
                    String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
                    if (path.startsWith("media/")) {
                        serveMedia(ex, path);
                        return;
                    }
                    body = route(ex, path);
                }
            } catch (Fail f) {
                status = f.status;
                body = f.body;
            } catch (IllegalStateException | UnsupportedOperationException | ClassCastException
                     | NumberFormatException | NullPointerException e) {
                status = 400; // a body or parameter of the wrong shape
                body = error("Bad request: " + e);
            } catch (RuntimeException e) {
                status = 500;
                body = error(e.toString());
            }
            send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonElement route(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        JsonObject body = "POST".equals(method) ? readBody(ex) : new JsonObject();
        String call = method + " " + path;
        requests.add(call + (ex.getRequestURI().getQuery() == null ? "" : "?" + ex.getRequestURI().getQuery()));
        if (call.equals("POST api/login")) return login(body);
        if (call.equals("POST api/forgot-password")) return forgotPassword(body);

        String token = bearer(ex);
        String phone = token == null ? null : tokens.get(token);
        if (phone == null) throw new Fail(401, error("Unauthorized"));
        JsonObject user = users.get(phone);
        switch (call) {
            case "POST api/logout":
                tokens.remove(token);
                return message("data", "Logged out");
            case "GET api/account":
                return account(user);
            case "POST api/change-password":
                return changePassword(user, body);
            case "GET api/languages":
                return toArray(languages.values());
            case "POST api/languages":
                return saveLanguages(user, body);
            case "POST api/genres":
                return genresFor(intList(body, "language"), category(body));
            case "POST api/banners":
                return bannersFor(intList(body, "language"), category(body), phone);
            case "POST api/category-content":
                return categoryContent(body.getAsJsonObject("filter_options"), page(ex), phone);
            case "POST api/view-all":
                return viewAll(body, page(ex), phone);
            case "GET api/watch-later":
                return watchLaterList(phone);
            case "GET api/notifications":
                return notifications;
            case "POST api/search":
                return search(body, phone);
            default:
                break;
        }
        Matcher m = CONTENT_PATH.matcher(path);
        if (m.matches()) {
            JsonObject c = contents.get(Integer.parseInt(m.group(1)));
            if (c == null) throw new Fail(404, error("Content not found"));
            String action = m.group(2) == null ? "" : m.group(2);
            if (method.equals("GET") && action.isEmpty()) {
                c.addProperty("views", c.get("views").getAsInt() + 1);
                return contentJson(c, phone);
            }
            if (method.equals("POST") && action.equals("/like")) return toggleLike(id(c), phone);
            if (method.equals("POST") && action.equals("/watch-later")) return toggleWatchLater(id(c), phone);
        }
        throw new Fail(404, error("Not found"));
    }

    // ---- account ----

    private JsonElement login(JsonObject body) {
        JsonObject user = users.get(string(body, "phone"));
        if (user == null || !user.get("password").getAsString().equals(string(body, "password"))) {
            JsonObject o = new JsonObject();
            o.addProperty("status", false);
            o.addProperty("error", "Wrong Username or Password");
            throw new Fail(401, o);
        }
        JsonObject o = new JsonObject();
        if (endDate(user).isBefore(LocalDate.now())) {
            o.addProperty("status", false);
            o.addProperty("token", "");
            o.add("user", new JsonObject());
            return o;
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), user.get("phone").getAsString());
        JsonObject u = new JsonObject();
        u.addProperty("notebook_uid", user.get("notebook_uid").getAsString());
        JsonArray chosen = new JsonArray();
        for (int l : intList(user, "languages")) chosen.add(languages.get(l));
        u.add("selected_language", chosen);
        o.addProperty("status", true);
        o.addProperty("token", token.toString());
        o.add("user", u);
        return o;
    }

    private JsonElement forgotPassword(JsonObject body) {
        JsonObject o = new JsonObject();
        if (!users.containsKey(string(body, "phone"))) {
            o.addProperty("msg", "Unknown phone number");
            o.addProperty("isStatus", false);
            throw new Fail(404, o);
        }
        o.addProperty("msg", "A new password has been sent to your registered number");
        o.addProperty("isStatus", true);
        return o;
    }

    private JsonElement account(JsonObject user) {
        JsonObject date = new JsonObject();
        date.addProperty("validity_left", Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(), endDate(user))));
        date.addProperty("recharge_start_date", user.get("recharge_start_date").getAsString());
        date.addProperty("recharge_end_date", user.get("recharge_end_date").getAsString());
        JsonObject o = new JsonObject();
        o.add("date", date);
        return o;
    }

    private JsonElement changePassword(JsonObject user, JsonObject body) {
        String newPassword = string(body, "new_password");
        if (newPassword == null || newPassword.isEmpty()) throw new Fail(400, error("new_password is required"));
        if (!user.get("password").getAsString().equals(string(body, "old_password"))) {
            return message("data", "Wrong password");
        }
        user.addProperty("password", newPassword);
        return message("data", "Password changed");
    }

    private JsonElement saveLanguages(JsonObject user, JsonObject body) {
        List<Integer> ids = intList(body, "language");
        for (int l : ids) {
            if (!languages.containsKey(l)) throw new Fail(400, error("Unknown language id " + l));
        }
        JsonArray saved = new JsonArray();
        for (int l : new LinkedHashSet<>(ids)) saved.add(l);
        user.add("languages", saved);
        return message("data", "Languages saved");
    }

    // ---- catalogue ----

    private JsonElement genresFor(List<Integer> langs, String category) {
        Set<Integer> found = new HashSet<>();
        for (JsonObject c : contents.values()) {
            if (category(c).equals(category) && langs.contains(language(c))) found.addAll(intList(c, "genre"));
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, JsonObject> g : genres.entrySet()) {
            if (found.contains(g.getKey())) out.add(g.getValue());
        }
        return out;
    }

    private JsonElement bannersFor(List<Integer> langs, String category, String phone) {
        JsonArray items = new JsonArray();
        for (JsonElement e : banners) {
            JsonObject b = e.getAsJsonObject();
            JsonObject c = contents.get(b.get("content").getAsInt());
            if (!category(c).equals(category) || !langs.contains(language(c))) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", id(b));
            item.addProperty("banner_pic", absolute(b.get("banner_pic").getAsString()));
            item.add("content", contentJson(c, phone));
            items.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("data", items);
        o.addProperty("genre", categories.get(category).getAsString());
        return o;
    }

    private JsonElement categoryContent(JsonObject filter, int page, String phone) {
        int genreId = filter.get("genre_id").getAsInt();
        Set<Integer> langs = new LinkedHashSet<>(intList(filter, "language"));
        List<JsonObject> all = select(genreId, langs);
        JsonArray rows = new JsonArray();
        for (String heading : SPECIAL_ROWS) addRow(rows, heading, "", sorted(all, heading), page, phone);
        for (int l : langs) {
            List<JsonObject> inLanguage = all.stream().filter(c -> language(c) == l).collect(Collectors.toList());
            if (inLanguage.isEmpty()) continue;
            String heading = genres.get(genreId).get("name").getAsString() + " in "
                    + languages.get(l).get("name").getAsString();
            addRow(rows, heading, String.valueOf(l), inLanguage, page, phone);
        }
        return rows;
    }

    private void addRow(JsonArray rows, String heading, String language, List<JsonObject> items, int page, String phone) {
        JsonArray data = pageOf(items, page, phone);
        if (data.size() == 0) return;
        JsonObject row = new JsonObject();
        row.add("data", data);
        row.addProperty("genre", heading);
        row.addProperty("language", language);
        rows.add(row);
    }

    private JsonElement viewAll(JsonObject body, int page, String phone) {
        List<JsonObject> all = select(body.get("genre_id").getAsInt(), new HashSet<>(intList(body, "language")));
        return pageOf(sorted(all, string(body, "heading")), page, phone);
    }

    private JsonElement search(JsonObject body, String phone) {
        String query = string(body, "query");
        if (query == null) throw new Fail(400, error("query is required"));
        try { // only %-escapes are decoded: a literal '+' stays a '+'
            query = URLDecoder.decode(query.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException malformedEscape) {
            // keep the query as sent
        }
        String needle = query.trim().toLowerCase();
        JsonArray out = new JsonArray();
        if (needle.isEmpty()) return out;
        for (JsonObject c : contents.values()) {
            if (c.get("title").getAsString().toLowerCase().contains(needle)) out.add(contentJson(c, phone));
        }
        return out;
    }

    /** Content in the genre and one of the languages, in id order. */
    private List<JsonObject> select(int genreId, Set<Integer> langs) {
        return contents.values().stream()
                .filter(c -> intList(c, "genre").contains(genreId) && langs.contains(language(c)))
                .collect(Collectors.toList());
    }

    /** Sorts by the rule of a row heading; ties and unknown headings go by id. */
    private List<JsonObject> sorted(List<JsonObject> items, String heading) {
        Comparator<JsonObject> order;
        if ("Wow Releases".equals(heading)) {
            order = Comparator.comparing((JsonObject c) -> c.get("date_published").getAsString()).reversed();
        } else if ("Viewer's Choice".equals(heading)) {
            order = Comparator.comparingInt((JsonObject c) -> totalLikes(id(c))).reversed();
        } else if ("Top Charts".equals(heading)) {
            order = Comparator.comparingInt((JsonObject c) -> c.get("views").getAsInt()).reversed();
        } else {
            order = (a, b) -> 0;
        }
        List<JsonObject> out = new ArrayList<>(items);
        out.sort(order.thenComparingInt(StubServer::id));
        return out;
    }

    private JsonArray pageOf(List<JsonObject> items, int page, String phone) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
            out.add(contentJson(items.get(i), phone));
        }
        return out;
    }

    // ---- per-user state ----

    private JsonElement toggleLike(int id, String phone) {
        Set<Integer> liked = likes.computeIfAbsent(phone, p -> new HashSet<>());
        boolean now = !liked.remove(id);
        if (now) liked.add(id);
        JsonObject o = new JsonObject();
        o.addProperty("liked", now);
        o.addProperty("total_likes", totalLikes(id));
        return o;
    }

    private JsonElement toggleWatchLater(int id, String phone) {
        List<Integer> list = watchLater.computeIfAbsent(phone, p -> new ArrayList<>());
        boolean now = !list.remove(Integer.valueOf(id));
        if (now) list.add(id);
        JsonObject o = new JsonObject();
        o.addProperty("watchlater", now);
        return o;
    }

    private JsonElement watchLaterList(String phone) {
        JsonArray items = new JsonArray();
        for (int id : watchLater.getOrDefault(phone, List.of())) items.add(contentJson(contents.get(id), phone));
        JsonObject holder = new JsonObject();
        holder.add("later_movies", items);
        JsonArray out = new JsonArray();
        out.add(holder);
        return out;
    }

    private int totalLikes(int id) {
        int total = contents.get(id).get("likes").getAsInt();
        for (Set<Integer> liked : likes.values()) total += liked.contains(id) ? 1 : 0;
        return total;
    }

    /** The Content JSON the app reads, with this user's flags and absolute media URLs. */
    private JsonObject contentJson(JsonObject c, String phone) {
        int id = id(c);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", c.get("title").getAsString());
        o.addProperty("description", c.get("description").getAsString());
        o.addProperty("data", absolute(c.get("data").getAsString()));
        o.addProperty("thumbnail", absolute(c.get("thumbnail").getAsString()));
        o.add("language", languages.get(language(c)));
        JsonArray genreList = new JsonArray();
        for (int g : intList(c, "genre")) genreList.add(genres.get(g));
        o.add("genre", genreList);
        o.addProperty("category", category(c));
        o.add("number", c.has("number") ? c.get("number") : JsonNull.INSTANCE);
        o.addProperty("views", c.get("views").getAsInt());
        o.addProperty("date_published", c.get("date_published").getAsString());
        o.addProperty("liked", likes.getOrDefault(phone, Set.of()).contains(id));
        o.addProperty("total_likes", totalLikes(id));
        o.addProperty("watchlater", watchLater.getOrDefault(phone, List.of()).contains(id));
        o.addProperty("notebook_button", c.has("notebook_button") && c.get("notebook_button").getAsBoolean());
        o.add("notebook_url", c.has("notebook_url") ? c.get("notebook_url") : JsonNull.INSTANCE);
        return o;
    }

    // ---- media ----

    private void serveMedia(HttpExchange ex, String path) throws IOException {
        boolean known = ex.getRequestMethod().equals("GET") && mediaPaths.contains(path);
        int seed = Math.floorMod(path.hashCode(), 360);
        if (known && path.endsWith(".wav")) {
            send(ex, 200, "audio/wav", wav(330 + seed % 8 * 55));
        } else if (known && path.endsWith(".png")) {
            BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB(seed / 360f, 0.6f, 0.8f);
            for (int y = 0; y < 36; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(ex, 200, "image/png", png.toByteArray());
        } else {
            throw new Fail(404, error("Not found"));
        }
    }

    /** One second of a sine tone: PCM 16-bit mono 8000 Hz. */
    private static byte[] wav(double frequency) {
        int rate = 8000;
        int samples = rate;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2);
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * frequency * i / rate) * 8000));
        }
        return b.array();
    }

    // ---- helpers ----

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (text.isBlank()) return new JsonObject();
        try {
            return new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, error("Body is not a JSON object"));
        }
    }

    private static String bearer(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
    }

    private static int page(HttpExchange ex) {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String part : query.split("&")) {
                if (!part.startsWith("page=")) continue;
                try {
                    int page = Integer.parseInt(part.substring(5));
                    if (page >= 1) return page;
                } catch (NumberFormatException ignored) {
                    // answered below
                }
                throw new Fail(400, error("page must be a number from 1"));
            }
        }
        return 1;
    }

    private String category(JsonObject o) {
        String category = string(o, "category");
        if (category == null || !categories.has(category)) throw new Fail(400, error("Unknown category " + category));
        return category;
    }

    private String absolute(String relative) {
        return baseUrl + relative.replaceFirst("^/+", "");
    }

    private static List<Integer> intList(JsonObject o, String key) {
        if (o == null || !o.has(key) || !o.get(key).isJsonArray()) throw new Fail(400, error(key + " must be a list"));
        List<Integer> out = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsInt());
        return out;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static int id(JsonElement e) {
        return e.getAsJsonObject().get("id").getAsInt();
    }

    private static int language(JsonObject c) {
        return c.get("language").getAsInt();
    }

    private static LocalDate endDate(JsonObject user) {
        return LocalDate.parse(user.get("recharge_end_date").getAsString());
    }

    private static JsonArray toArray(Iterable<JsonObject> items) {
        JsonArray out = new JsonArray();
        for (JsonObject o : items) out.add(o);
        return out;
    }

    private static JsonObject message(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject error(String message) {
        return message("error", message);
    }

    private static void check(boolean ok, String what, JsonElement where) {
        if (!ok) throw new IllegalStateException("data.json: bad " + what + " in " + where);
    }
}
