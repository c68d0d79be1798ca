/*
 * Sends JSON requests to a configurable web API on a two-thread daemon pool and turns exceptions
 * into failed ApiResponse records instead of throwing. A single lazily built instance holds the
 * AuthConfig. Its base URL and token are read fresh on each request, so a later login or base-URL
 * change applies to the next call. Each public endpoint builds a body map and goes through get,
 * post or put into send. send builds the headers, attaches the bearer token when asked for and
 * present, and hands the status and raw text to parseResponse, which decides ok and the error
 * text.
 */
package com.mivetix.mod.web;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.json.Json;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Async HTTP client for the Hero Client web API.
 * <p>
 * The base URL is configurable via {@link AuthConfig#baseUrl()}, default
 * {@value AuthConfig#DEFAULT_BASE_URL}.
 * Every call returns a {@link CompletableFuture}; failures resolve to a
 * {@link ApiResponse} with {@code ok=false} and a {@code error} message rather
 * than throwing, so callers can treat the web API as best-effort and keep
 * working when the network is down or the user is logged out.
 */
public final class WebApi {
    private static final Logger log = LoggerFactory.getLogger(WebApi.class);
    /**
     * The connect timeout applies to every request made through the shared client; the longer
     * request timeout is set on each request in send.
     */
    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(8);
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(12);
    private static final String USER_AGENT = "MiveTix-Mod";

    /**
     * volatile so the double-checked locking in get() publishes a fully constructed instance.
     */
    private static volatile WebApi instance;

    private final AuthConfig auth;
    private final HttpClient client;
    private final ExecutorService executor;

    /** Parsed JSON envelope for a web API call. */
    public record ApiResponse(int status, boolean ok, Map<String, Object> body, String error) {
        /**
         * Status 0 marks a call that got no usable HTTP response, such as a network error or
         * interruption, or a 2xx reply whose body could not be parsed; the empty body keeps the
         * accessors usable.
         */
        static ApiResponse failure(String message) {
            return new ApiResponse(0, false, new LinkedHashMap<>(), message);
        }

        /**
         * The accessors read the parsed body with defaults, so a failure response yields empty
         * strings or the caller's fallback.
         */
        public String string(String key) {
            return Json.getString(body, key, "");
        }

        public double number(String key, double fallback) {
            return Json.getDouble(body, key, fallback);
        }

        public boolean bool(String key, boolean fallback) {
            return Json.getBoolean(body, key, fallback);
        }

        public List<Object> list(String key) {
            return Json.getList(body, key);
        }

        /**
         * Prefers the server's own error field over the locally built message; a failure response
         * has an empty body, so error is used.
         */
        public String errorMessage() {
            String serverError = Json.getString(body, "error", "");
            return serverError.isBlank() ? error : serverError;
        }
    }

    private WebApi(AuthConfig auth) {
        this.auth = auth;
        this.client = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.NORMAL)
                .connectTimeout(CONNECT_TIMEOUT)
                .build();
        // Two daemon threads run all requests, so at most two block in client.send at once, and
        // the pool does not keep the JVM alive.
        this.executor = Executors.newFixedThreadPool(2, r -> {
            Thread t = new Thread(r, "hero-web-api");
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * The unsynchronized read is the fast path; the second read under the lock stops two threads
     * from each creating an instance. The AuthConfig is taken from AccountService once, on first
     * use.
     */
    public static WebApi get() {
        WebApi local = instance;
        if (local == null) {
            synchronized (WebApi.class) {
                local = instance;
                if (local == null) {
                    local = new WebApi(AccountService.authConfig());
                    instance = local;
                }
            }
        }
        return local;
    }

    public AuthConfig auth() {
        return auth;
    }

    // ------------------------------------------------------------------
    // Auth
    // ------------------------------------------------------------------

    public CompletableFuture<ApiResponse> login(String identifier, String password) {
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        // The identifier is trimmed but the password is sent as given; withToken is false, so a
        // stored token is not attached.
        body.put("username", identifier == null ? "" : identifier.trim());
        body.put("password", password == null ? "" : password);
        return post("/auth/login", body, false);
    }

    public CompletableFuture<ApiResponse> logout() {
        // Sends an empty JSON object with the current token.
        return post("/auth/logout", new LinkedHashMap<>(), true);
    }

    public CompletableFuture<ApiResponse> me() {
        return get("/auth/me");
    }

    // ------------------------------------------------------------------
    // Account profile & cosmetics
    // ------------------------------------------------------------------

    public CompletableFuture<ApiResponse> profile() {
        return get("/account/profile");
    }

    public CompletableFuture<ApiResponse> updateProfile(Map<String, Object> fields) {
        // A null map becomes an empty JSON object; a non-null map is serialized as passed.
        return put("/account/profile", fields == null ? new LinkedHashMap<>() : fields);
    }

    public CompletableFuture<ApiResponse> ownedCosmetics() {
        return get("/account/cosmetics");
    }

    public CompletableFuture<ApiResponse> setCosmetic(String cosmeticId, String action) {
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("cosmeticId", cosmeticId);
        body.put("action", action);
        return post("/account/cosmetics", body, true);
    }

    // ------------------------------------------------------------------
    // Friends, notifications, plan, progress
    // ------------------------------------------------------------------

    public CompletableFuture<ApiResponse> friends() {
        return get("/account/friends");
    }

    public CompletableFuture<ApiResponse> notifications() {
        return get("/account/notifications");
    }

    public CompletableFuture<ApiResponse> plan() {
        return get("/account/plan");
    }

    public CompletableFuture<ApiResponse> reportProgress(String product, String key) {
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("product", product == null ? "" : product);
        body.put("key", key == null ? "" : key);
        return post("/account/progress", body, true);
    }

    public CompletableFuture<ApiResponse> progress() {
        return get("/account/progress");
    }

    public CompletableFuture<ApiResponse> catalog() {
        return get("/cosmetics/catalog");
    }

    // ------------------------------------------------------------------
    // Cloud sync
    // ------------------------------------------------------------------

    public CompletableFuture<ApiResponse> getSync(String type) {
        // type is URL-encoded because it goes straight into the query string; null becomes an
        // empty value.
        return get("/sync?type=" + encode(type));
    }

    public CompletableFuture<ApiResponse> putSync(String type, String dataJson, String hash) {
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("type", type);
        body.put("data", dataJson);
        // The hash key is added only when non-blank, so it is absent rather than empty.
        if (hash != null && !hash.isBlank()) {
            body.put("hash", hash);
        }
        return put("/sync", body);
    }

    // ------------------------------------------------------------------
    // Analytics / telemetry ingest
    // ------------------------------------------------------------------

    public CompletableFuture<ApiResponse> track(Map<String, Object> event) {
        // withToken is false, so events go without an Authorization header even while logged in.
        return post("/track", event == null ? new LinkedHashMap<>() : event, false);
    }

    // ------------------------------------------------------------------
    // Mod version & session
    // ------------------------------------------------------------------

    /** Mod version summary. */
    public CompletableFuture<ApiResponse> modVersion() {
        return get("/mod/version");
    }

    /** Update metadata for the mod. */
    public CompletableFuture<ApiResponse> modUpdates() {
        return get("/mod/updates");
    }

    /** Report the active session. */
    public CompletableFuture<ApiResponse> reportSession(Map<String, Object> body) {
        return post("/mod/session", body == null ? new LinkedHashMap<>() : body, true);
    }

    // ------------------------------------------------------------------
    // Core HTTP
    // ------------------------------------------------------------------

    private CompletableFuture<ApiResponse> get(String path) {
        // Every GET carries the token when one is stored; only post lets a caller leave it out,
        // and put always sends it.
        return send(path, "GET", null, true);
    }

    private CompletableFuture<ApiResponse> post(String path, Map<String, Object> body, boolean withToken) {
        return send(path, "POST", body, withToken);
    }

    private CompletableFuture<ApiResponse> put(String path, Map<String, Object> body) {
        return send(path, "PUT", body, true);
    }

    private CompletableFuture<ApiResponse> send(String path, String method, Map<String, Object> body, boolean withToken) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // baseUrl() strips trailing slashes and every path starts with one, so a base
                // ending in api/ joined with /auth/me gives api/auth/me.
                String url = baseUrl() + path;
                // A null body is replaced with an empty map, so POST and PUT always send a JSON
                // object.
                Map<String, Object> payload = body == null ? new LinkedHashMap<>() : body;
                String token = auth.token();

                HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url))
                        .timeout(REQUEST_TIMEOUT)
                        .header("User-Agent", USER_AGENT)
                        .header("Accept", "application/json");
                // A blank token means logged out, so no Authorization header is sent even when
                // withToken is true.
                if (withToken && !token.isBlank()) {
                    builder.header("Authorization", "Bearer " + token);
                }
                // GET and DELETE carry no body; any other method sends the payload as JSON with a
                // UTF-8 Content-Type.
                switch (method) {
                    case "GET" -> builder.GET();
                    case "DELETE" -> builder.DELETE();
                    default -> {
                        builder.header("Content-Type", "application/json; charset=utf-8");
                        builder.method(method, HttpRequest.BodyPublishers.ofString(Json.write(payload)));
                    }
                }
                HttpResponse<String> response = client.send(builder.build(), HttpResponse.BodyHandlers.ofString());
                return parseResponse(response.statusCode(), response.body(), url);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before returning the failure, so the pool thread
                // still reports the interruption.
                Thread.currentThread().interrupt();
                return ApiResponse.failure("Request interrupted");
            } catch (Exception e) {
                // Any other exception, including timeouts and invalid URLs rejected by URI.create,
                // is logged and becomes a failure with status 0.
                log.warn("{} {} failed: {}", method, path, e.toString());
                return ApiResponse.failure("Network error: " + e.getMessage());
            }
        }, executor);
    }

    private ApiResponse parseResponse(int status, String raw, String url) {
        Map<String, Object> body;
        try {
            // A blank body counts as an empty object, so a reply with no content still succeeds.
            body = (raw == null || raw.isBlank()) ? new LinkedHashMap<>() : Json.parseObject(raw);
        } catch (Exception e) {
            // Unparseable JSON is fatal only for 2xx replies; for error statuses the text is
            // dropped and the status-based message is used.
            if (status / 100 == 2) {
                return ApiResponse.failure("Malformed response from server");
            }
            body = new LinkedHashMap<>();
        }
        // Success needs a 2xx status and an ok field that is not false, and a missing ok counts as
        // true. For example, 200 with ok false and error x becomes a failure with message x, while
        // 404 with no body gives HTTP 404 from the URL.
        boolean ok = status / 100 == 2 && Json.getBoolean(body, "ok", true);
        if (!ok) {
            String message = Json.getString(body, "error", "");
            if (message.isBlank()) {
                message = "HTTP " + status + " from " + url;
            }
            log.debug("API {} -> {}: {}", url, status, message);
            return new ApiResponse(status, false, body, message);
        }
        return new ApiResponse(status, true, body, "");
    }

    private String baseUrl() {
        String base = auth.baseUrl();
        // Loops so every trailing slash is removed; auth.baseUrl() already falls back to the
        // default when blank.
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    private static String encode(String value) {
        // URLEncoder applies form encoding, so a space becomes a plus sign in the query value.
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
