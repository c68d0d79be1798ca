package com.mivetix.mod.web;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.json.Json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Hero Studios account session on top of {@link WebApi} and {@link AuthConfig}:
 * sign in and out, the cached profile and owned cosmetics, the cosmetics
 * catalog, equip/unequip, session reports and telemetry events.
 * <p>
 * Server replies are flat JSON objects: login and {@code /auth/me} carry
 * {@code token} (login only), {@code heroId} and {@code username}; the
 * cosmetics calls carry a {@code cosmetics} array of objects with
 * {@code id}, {@code name}, {@code type}, {@code rarity} and, for owned items,
 * {@code equipped}.
 * <p>
 * Fetches that fail complete with null and leave a message in
 * {@link #lastFetchError()}; nothing here throws for network trouble.
 */
public final class AccountService {
    private static final Logger log = LoggerFactory.getLogger(AccountService.class);

    private static volatile AccountService instance;

    private final AuthConfig auth;
    private volatile List<Map<String, Object>> owned = List.of();
    private volatile String lastStatus = "ready";
    private volatile String lastFetchError = "";
    private volatile long sessionStartMs;

    private AccountService(AuthConfig auth) {
        this.auth = auth;
    }

    /** Creates the singleton, or reloads auth.json when it already exists. */
    public static AccountService init() {
        synchronized (AccountService.class) {
            if (instance == null) {
                instance = new AccountService(new AuthConfig());
            } else {
                instance.auth.load();
            }
            return instance;
        }
    }

    public static AccountService get() {
        AccountService local = instance;
        return local != null ? local : init();
    }

    /** The shared auth settings, also used by {@link WebApi#get()}. */
    public static AuthConfig authConfig() {
        return get().auth;
    }

    public AuthConfig auth() { return auth; }
    public boolean isLoggedIn() { return auth.isLoggedIn(); }
    public String username() { return auth.username(); }
    public String heroId() { return auth.heroId(); }
    public String lastStatus() { return lastStatus; }
    public String lastFetchError() { return lastFetchError; }
    public void clearFetchError() { lastFetchError = ""; }

    /** Cached owned cosmetics from the last successful {@link #refreshOwned()}. */
    public List<Map<String, Object>> ownedCosmetics() {
        return owned;
    }

    // ------------------------------------------------------------------
    // Sign in / out, profile
    // ------------------------------------------------------------------

    /** Signs in and stores the returned token; the response tells the caller how it went. */
    public CompletableFuture<WebApi.ApiResponse> login(String identifier, String password) {
        lastStatus = "signing in";
        return WebApi.get().login(identifier, password).thenApply(res -> {
            String token = res.string("token");
            if (res.ok() && !token.isBlank()) {
                auth.setCredentials(token, res.string("heroId"), res.string("username"));
                lastStatus = "signed in";
                log.info("Signed in as {}", auth.username());
                reportSessionStart();
                return res;
            }
            lastStatus = "sign in failed: " + res.errorMessage();
            // A 2xx reply without a token is still a failed sign-in.
            return res.ok() ? new WebApi.ApiResponse(res.status(), false, res.body(), "No session token in reply") : res;
        });
    }

    /** Reports the session's end, ends it on the server and forgets it locally whatever the server says. */
    public CompletableFuture<WebApi.ApiResponse> logout() {
        return reportSessionEnd().thenCompose(end -> WebApi.get().logout()).thenApply(res -> {
            auth.clearToken();
            owned = List.of();
            lastStatus = "signed out";
            return res;
        });
    }

    /** Refreshes username and Hero ID; a 401 means the stored token is no longer valid. */
    public CompletableFuture<WebApi.ApiResponse> refreshMe() {
        return WebApi.get().me().thenApply(res -> {
            if (res.ok()) {
                auth.setCredentials(auth.token(), res.string("heroId"), res.string("username"));
                lastStatus = "profile up to date";
            } else if (res.status() == 401) {
                auth.clearToken();
                owned = List.of();
                lastStatus = "session expired, sign in again";
            } else {
                fetchFailed("profile", res);
            }
            return res;
        });
    }

    /** Owned cosmetics, cached for the renderer; null when the fetch failed. */
    public CompletableFuture<List<Map<String, Object>>> refreshOwned() {
        return WebApi.get().ownedCosmetics().thenApply(res -> {
            if (!res.ok()) {
                fetchFailed("owned cosmetics", res);
                return null;
            }
            List<Map<String, Object>> list = maps(res.list("cosmetics"));
            owned = list;
            return list;
        });
    }

    /** The public cosmetics catalog (works signed out); null when the fetch failed. */
    public CompletableFuture<List<Map<String, Object>>> refreshCatalog() {
        return WebApi.get().catalog().thenApply(res -> {
            if (!res.ok()) {
                fetchFailed("catalog", res);
                return null;
            }
            return maps(res.list("cosmetics"));
        });
    }

    private void fetchFailed(String what, WebApi.ApiResponse res) {
        lastFetchError = "Could not load " + what + ": " + res.errorMessage();
        log.warn(lastFetchError);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(List<Object> items) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Map) {
                out.add((Map<String, Object>) item);
            }
        }
        return List.copyOf(out);
    }

    // ------------------------------------------------------------------
    // Cosmetics
    // ------------------------------------------------------------------

    public CompletableFuture<Boolean> equip(String cosmeticId) {
        return setCosmetic(cosmeticId, "equip");
    }

    public CompletableFuture<Boolean> unequip(String cosmeticId) {
        return setCosmetic(cosmeticId, "unequip");
    }

    /** On success the owned list is fetched again so the cache shows the server's state. */
    private CompletableFuture<Boolean> setCosmetic(String cosmeticId, String action) {
        return WebApi.get().setCosmetic(cosmeticId, action).thenCompose(res -> {
            if (!res.ok()) {
                lastStatus = action + " failed: " + res.errorMessage();
                return CompletableFuture.completedFuture(false);
            }
            lastStatus = (action.equals("equip") ? "equipped " : "unequipped ") + cosmeticId;
            return refreshOwned().handle((list, err) -> true);
        });
    }

    /** Ids of the equipped owned cosmetics of one type ("cape", "wings"). */
    public List<String> equippedByType(String type) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> c : owned) {
            if (type.equals(Json.getString(c, "type", "")) && Json.getBoolean(c, "equipped", false)) {
                ids.add(Json.getString(c, "id", ""));
            }
        }
        return ids;
    }

    /** ARGB tint for a rarity, the same colours the account screen uses for its text. */
    public static int colorForRarity(String rarity) {
        return switch (rarity == null ? "" : rarity.toLowerCase()) {
            case "common" -> 0xFFAAAAAA;
            case "rare" -> 0xFF5555FF;
            case "epic" -> 0xFFAA00AA;
            case "legendary" -> 0xFFFFAA00;
            case "mythic" -> 0xFFFF5555;
            default -> 0xFF55FF55;
        };
    }

    // ------------------------------------------------------------------
    // Session and telemetry (fire and forget)
    // ------------------------------------------------------------------

    public void reportSessionStart() {
        sessionStartMs = System.currentTimeMillis();
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("event", "start");
        WebApi.get().reportSession(body);
    }

    public CompletableFuture<WebApi.ApiResponse> reportSessionEnd() {
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("event", "end");
        if (sessionStartMs > 0) {
            body.put("durationSeconds", (System.currentTimeMillis() - sessionStartMs) / 1000);
        }
        return WebApi.get().reportSession(body);
    }

    /** Sends a telemetry event unless the user turned telemetry off in the settings. */
    public void track(String event, String detail) {
        if (!SettingsManager.get().getBoolean(SettingsManager.KEY_TELEMETRY, true)) {
            return;
        }
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        body.put("event", event);
        body.put("detail", detail == null ? "" : detail);
        WebApi.get().track(body);
    }
}
