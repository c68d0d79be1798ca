// Stand-in for the maker's sign-in and web service (not rebuilt here): a plain HTTP server on 127.0.0.1.
package standin.web;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the maker's sign-in / web service (the host behind {@code AuthConfig.baseUrl} and the
 * update URL), which is not rebuilt here. A plain HTTP server on 127.0.0.1 that answers the paths
 * {@code com.mivetix.mod.web.WebApi} and {@code UpdateChecker} call, under {@code /api}:
 * <ul>
 *   <li>accounts come from {@code /standin/accounts.json} on the class path; a wrong password is
 *       refused with 401, a good one gets a fresh bearer token;</li>
 *   <li>profile, owned/equipped cosmetics, progress, sync data and session reports are kept in
 *       memory per account and, with the issued tokens and the owned list aside, in the file given
 *       to {@link #keepIn};</li>
 *   <li>the plan always answers free (unpaid);</li>
 *   <li>owned cosmetics are empty unless a test calls {@link #setOwnedCosmetics};</li>
 *   <li>{@code /account/friends} lists only the incoming requests a test sets with
 *       {@link #setFriendRequests} or another account sends with {@link #sendFriendRequest};</li>
 *   <li>each answered request is printed to {@link #log};</li>
 *   <li>the catalog comes from {@code catalog.json}, {@code /mod/updates} from {@code updates.json}
 *       (a test may replace it with {@link #setUpdates}).</li>
 * </ul>
 * Start it with {@link #start()}, which returns the base URL to put in {@code auth.json}'s
 * {@code baseUrl} (with a token from {@link #signIn} for a saved login); the update URL is that
 * base URL plus {@code /mod/updates}. The port is
 * {@code -Dstandin.web.port} or a free one.
 */
public final class WebStandIn {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static WebStandIn running;
    /** Where each answered request is printed (method, path, status); the stand-in game sets its console. */
    public static volatile PrintStream log = System.out;

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;

    private final List<Map<String, Object>> accounts;
    private final List<Map<String, Object>> catalog;
    private Map<String, Object> updates;
    /** token -> username */
    private final Map<String, String> sessions = new HashMap<>();
    /** username -> that account's server-side state */
    private final Map<String, AccountState> state = new HashMap<>();
    private final List<String> tracked = new ArrayList<>();
    /** Where tokens and account state are kept across starts (null: memory only). */
    private Path file;

    private record Kept(Map<String, String> sessions, Map<String, AccountState> state) {}

    private static final class AccountState {
        final Map<String, Object> profile = new LinkedHashMap<>();
        /** Set only by a test's own call ({@link #setOwnedCosmetics}), so not kept in the file. */
        final transient Set<String> owned = new LinkedHashSet<>();
        final Set<String> equipped = new LinkedHashSet<>();
        final Set<String> progress = new LinkedHashSet<>();
        final Map<String, Map<String, Object>> sync = new HashMap<>();
        final List<String> sessionEvents = new ArrayList<>();
        /** relationship id -> name of the player who sent the request */
        final Map<String, String> friendRequests = new LinkedHashMap<>();
    }

    private WebStandIn(int port) throws IOException {
        accounts = listOf(readResource("accounts.json").get("accounts"));
        catalog = listOf(readResource("catalog.json").get("cosmetics"));
        updates = readResource("updates.json");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-web");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/api/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    /** Starts the server once per JVM (later calls reuse it) and returns its base URL. */
    public static synchronized String start() {
        if (running == null) {
            try {
                running = new WebStandIn(Integer.getInteger("standin.web.port", 0));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running.baseUrl;
    }

    /** The running server (null before {@link #start()}), for tests' own calls. */
    public static synchronized WebStandIn running() {
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** Reads the tokens and account state kept in this file, if any, and keeps them there after each request. */
    public synchronized void keepIn(Path file) throws IOException {
        if (Files.exists(file)) {
            Kept kept = GSON.fromJson(Files.readString(file), Kept.class);
            sessions.putAll(kept.sessions());
            state.putAll(kept.state());
        }
        this.file = file;
    }

    public String baseUrl() {
        return baseUrl;
    }

    // ------------------------------------------------------------------
    // Calls for tests
    // ------------------------------------------------------------------

    /**
     * Signs in as {@code POST /auth/login} does (password checked) and returns the token, or null
     * for wrong credentials; for writing a saved login into auth.json before the game starts.
     */
    public synchronized String signIn(String identifier, String password) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("username", identifier);
        body.put("password", password);
        Reply reply = login(body);
        return reply.status() == 200 ? (String) reply.body().get("token") : null;
    }

    /** Gives an account these cosmetics (catalog ids), replacing what it owned; none equipped. */
    public synchronized void setOwnedCosmetics(String username, String... cosmeticIds) {
        AccountState s = stateOf(username);
        s.owned.clear();
        s.equipped.clear();
        s.owned.addAll(List.of(cosmeticIds));
    }

    /** Gives an account pending friend requests from these players, replacing the ones it had. */
    public synchronized void setFriendRequests(String username, String... from) {
        AccountState s = stateOf(username);
        s.friendRequests.clear();
        for (String name : from) {
            s.friendRequests.put(UUID.randomUUID().toString(), name);
        }
    }

    /**
     * The account {@code from} sends the account signed in with {@code token} a friend request; returns that
     * account's name, or null when no one is signed in with the token.
     */
    public synchronized String sendFriendRequest(String from, String token) {
        String to = sessions.get(token);
        if (to != null) {
            stateOf(to).friendRequests.put(UUID.randomUUID().toString(), (String) accountByName(from).get("username"));
        }
        return to;
    }

    /** Replaces the {@code /mod/updates} answer. */
    public synchronized void setUpdates(Map<String, Object> payload) {
        updates = new LinkedHashMap<>(payload);
    }

    /** The sync data last stored for an account and type, or null. */
    public synchronized String syncData(String username, String type) {
        Map<String, Object> entry = stateOf(username).sync.get(type);
        return entry == null ? null : (String) entry.get("data");
    }

    /** Session reports ("start", "end") received for an account, in order. */
    public synchronized List<String> sessionEvents(String username) {
        return List.copyOf(stateOf(username).sessionEvents);
    }

    /** Progress keys recorded for an account. */
    public synchronized List<String> progress(String username) {
        return List.copyOf(stateOf(username).progress);
    }

    /** Telemetry event names received, in order. */
    public synchronized List<String> trackedEvents() {
        return List.copyOf(tracked);
    }

    // ------------------------------------------------------------------
    // HTTP
    // ------------------------------------------------------------------

    private record Reply(int status, Map<String, Object> body) {}

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath().substring("/api".length());
            String method = ex.getRequestMethod();
            Map<String, Object> body = readBody(ex);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
            synchronized (this) {
                reply = route(method, path, query(ex.getRequestURI().getRawQuery()), body, token);
                if (file != null) {
                    Files.writeString(file, GSON.toJson(new Kept(sessions, state)));
                }
            }
        } catch (Exception e) {
            reply = error(400, "Bad request: " + e.getMessage());
        }
        log.println("[web] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + reply.status());
        byte[] bytes = GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status(), bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String method, String path, Map<String, String> query, Map<String, Object> body, String token) {
        String key = method + " " + path;
        // Paths open to everyone.
        switch (key) {
            case "POST /auth/login":
                return login(body);
            case "GET /cosmetics/catalog":
                return ok("cosmetics", catalog);
            case "POST /track":
                tracked.add(string(body, "event"));
                return ok();
            case "GET /mod/updates":
                return new Reply(200, new LinkedHashMap<>(updates));
            case "GET /mod/version":
                return ok("version", updates.get("latestVersion"));
            default:
                break;
        }
        String username = sessions.get(token);
        if (username == null) {
            return isKnownPath(key) ? error(401, "Not signed in") : error(404, "Not found: " + key);
        }
        Map<String, Object> account = accountByName(username);
        AccountState s = stateOf(username);
        switch (key) {
            case "POST /auth/logout":
                sessions.remove(token);
                return ok();
            case "GET /auth/me":
                return ok("heroId", account.get("heroId"), "username", username, "email", account.get("email"));
            case "GET /account/profile":
                return new Reply(200, withOk(s.profile));
            case "PUT /account/profile":
                s.profile.putAll(body);
                return new Reply(200, withOk(s.profile));
            case "GET /account/cosmetics":
                return ok("cosmetics", owned(s));
            case "POST /account/cosmetics":
                return setCosmetic(s, string(body, "cosmeticId"), string(body, "action"));
            case "GET /account/friends":
                return ok("friends", friends(s));
            case "GET /account/notifications":
                return ok("notifications", List.of());
            case "GET /account/plan":
                return ok("plan", "free", "paid", false);
            case "POST /account/progress":
                s.progress.add(string(body, "key"));
                return ok();
            case "GET /account/progress":
                return ok("progress", new ArrayList<>(s.progress));
            case "GET /sync": {
                Map<String, Object> entry = s.sync.get(query.getOrDefault("type", ""));
                return ok("type", query.getOrDefault("type", ""),
                        "data", entry == null ? "" : entry.get("data"),
                        "hash", entry == null ? "" : entry.get("hash"));
            }
            case "PUT /sync": {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("data", string(body, "data"));
                entry.put("hash", string(body, "hash"));
                s.sync.put(string(body, "type"), entry);
                return ok();
            }
            case "POST /mod/session":
                s.sessionEvents.add(string(body, "event"));
                return ok();
            default:
                return error(404, "Not found: " + key);
        }
    }

    private static boolean isKnownPath(String key) {
        return switch (key) {
            case "POST /auth/logout", "GET /auth/me", "GET /account/profile", "PUT /account/profile",
                 "GET /account/cosmetics", "POST /account/cosmetics", "GET /account/friends",
                 "GET /account/notifications", "GET /account/plan", "POST /account/progress",
                 "GET /account/progress", "GET /sync", "PUT /sync", "POST /mod/session" -> true;
            default -> false;
        };
    }

    private Reply login(Map<String, Object> body) {
        String identifier = string(body, "username").trim();
        String password = string(body, "password");
        for (Map<String, Object> account : accounts) {
            boolean match = identifier.equals(account.get("username"))
                    || identifier.equalsIgnoreCase(String.valueOf(account.get("email")));
            if (match && password.equals(account.get("password"))) {
                String username = (String) account.get("username");
                String token = UUID.randomUUID().toString();
                sessions.put(token, username);
                return ok("token", token, "heroId", account.get("heroId"), "username", username);
            }
        }
        return error(401, "Wrong username or password");
    }

    /** One of each type can be equipped; equipping another of that type takes the old one off. */
    private Reply setCosmetic(AccountState s, String id, String action) {
        if (!s.owned.contains(id)) {
            return error(403, "Cosmetic not owned: " + id);
        }
        switch (action) {
            case "equip" -> {
                String type = String.valueOf(catalogEntry(id).get("type"));
                s.equipped.removeIf(other -> type.equals(String.valueOf(catalogEntry(other).get("type"))));
                s.equipped.add(id);
            }
            case "unequip" -> s.equipped.remove(id);
            default -> {
                return error(400, "Unknown action: " + action);
            }
        }
        return ok("cosmetics", owned(s));
    }

    private List<Map<String, Object>> owned(AccountState s) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : s.owned) {
            Map<String, Object> item = new LinkedHashMap<>(catalogEntry(id));
            item.put("id", id);
            item.put("equipped", s.equipped.contains(id));
            out.add(item);
        }
        return out;
    }

    private static List<Map<String, Object>> friends(AccountState s) {
        List<Map<String, Object>> out = new ArrayList<>();
        s.friendRequests.forEach((id, name) -> {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", id);
            item.put("username", name);
            item.put("displayName", name);
            item.put("status", "incoming");
            out.add(item);
        });
        return out;
    }

    private Map<String, Object> catalogEntry(String id) {
        for (Map<String, Object> c : catalog) {
            if (id.equals(c.get("id"))) {
                return c;
            }
        }
        return Map.of();
    }

    private Map<String, Object> accountByName(String username) {
        for (Map<String, Object> a : accounts) {
            if (username.equals(a.get("username"))) {
                return a;
            }
        }
        throw new IllegalArgumentException("No account " + username);
    }

    private AccountState stateOf(String username) {
        return state.computeIfAbsent(username, u -> {
            AccountState s = new AccountState();
            s.profile.put("displayName", accountByName(u).get("displayName"));
            return s;
        });
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private static Reply ok(Object... keyValues) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("ok", true);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            body.put((String) keyValues[i], keyValues[i + 1]);
        }
        return new Reply(200, body);
    }

    private static Map<String, Object> withOk(Map<String, Object> fields) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("ok", true);
        body.putAll(fields);
        return body;
    }

    private static Reply error(int status, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("ok", false);
        body.put("error", message);
        return new Reply(status, body);
    }

    private static String string(Map<String, Object> body, String key) {
        Object v = body.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    private static Map<String, Object> readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.isBlank() ? new LinkedHashMap<>() : parseObject(text);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> parseObject(String text) {
        Object value = GSON.fromJson(text, Object.class);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("body is not a JSON object");
        }
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> listOf(Object value) {
        return value instanceof List ? (List<Map<String, Object>>) value : List.of();
    }

    private static Map<String, Object> readResource(String name) throws IOException {
        try (InputStream in = WebStandIn.class.getResourceAsStream("/standin/" + name)) {
            if (in == null) {
                throw new IOException("Missing data file /standin/" + name + " on the class path");
            }
            return parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
