package com.mivetix.mod.web;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.json.Json;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_310;

/**
 * Persistent authentication config, stored alongside the rest of the
 * mod's settings under <code>&lt;gameDir&gt;/config/mivetix/auth.json</code>.
 * <p>
 * The {@code token} is a bearer token issued by the web API
 * ({@link WebApi#login}). All fields are optional — an empty token means
 * the user is logged out.
 * <p>
 * Thread-safe; fields are guarded by a synchronized block where compound
 * state matters. Loading/saving is tolerant of a missing or partially
 * written file.
 */
public final class AuthConfig {
    private static final Logger log = LoggerFactory.getLogger(AuthConfig.class);
    private static final String FILE_NAME = "auth.json";
    public static final String DEFAULT_BASE_URL = "https://api.example/api";

    /**
     * Lock keeps compound updates and the file write consistent; single fields are volatile for
     * lock-free reads.
     */
    private final Object lock = new Object();
    private File file;

    private volatile String token = "";
    private volatile String heroId = "";
    private volatile String username = "";
    private volatile boolean autoSync = true;
    private volatile String baseUrl = DEFAULT_BASE_URL;

    public AuthConfig() {
        this(null);
    }

    /**
     * With a null file the path is resolved lazily from the game directory, and load is a no-op
     * until it can be resolved.
     */
    public AuthConfig(File file) {
        this.file = file;
        load();
    }

    public String token() { return token; }
    public String heroId() { return heroId; }
    public String username() { return username; }
    public boolean autoSync() { return autoSync; }
    public String baseUrl() {
        // Falls back to the default even if a blank value was loaded from disk.
        return baseUrl == null || baseUrl.isBlank() ? DEFAULT_BASE_URL : baseUrl;
    }

    /** True when a token has been stored. */
    public boolean isLoggedIn() {
        return token != null && !token.isBlank();
    }

    public void setCredentials(String token, String heroId, String username) {
        synchronized (lock) {
            this.token = token == null ? "" : token.trim();
            this.heroId = heroId == null ? "" : heroId.trim();
            this.username = username == null ? "" : username.trim();
        }
        // Saves outside the lock; save takes the lock itself before reading the fields.
        save();
    }

    public void setAutoSync(boolean autoSync) {
        // Not locked, since it is a single volatile write.
        this.autoSync = autoSync;
        save();
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl == null || baseUrl.isBlank() ? DEFAULT_BASE_URL : baseUrl.trim();
        save();
    }

    /** Forget the session token while keeping the rest of the settings. */
    public void clearToken() {
        synchronized (lock) {
            this.token = "";
        }
        save();
    }

    /** Reload from disk. Missing/unreadable files leave defaults in place. */
    public void load() {
        File target = resolveFile();
        // A missing file keeps the in-memory defaults rather than resetting them.
        if (target == null || !target.exists()) {
            return;
        }
        try {
            String text = new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8);
            // A parse failure leaves all fields unchanged, because assignment happens only after
            // parsing succeeds.
            Map<String, Object> obj = Json.parseObject(text);
            synchronized (lock) {
                this.token = Json.getString(obj, "token", "");
                this.heroId = Json.getString(obj, "heroId", "");
                this.username = Json.getString(obj, "username", "");
                this.autoSync = Json.getBoolean(obj, "autoSync", true);
                // Stored as loaded, possibly blank; the baseUrl accessor applies the default.
                this.baseUrl = Json.getString(obj, "baseUrl", DEFAULT_BASE_URL);
            }
            log.info("Loaded auth config (loggedIn={}, user={})", isLoggedIn(), username.isBlank() ? "-" : username);
        } catch (Exception e) {
            log.warn("Failed to load auth config, continuing logged out: {}", e.toString());
        }
    }

    /** Persist the current fields to disk. Silent no-op if the dir can't be resolved. */
    public void save() {
        File target = resolveFile();
        if (target == null) {
            return;
        }
        synchronized (lock) {
            try {
                File dir = target.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                LinkedHashMap<String, Object> obj = new LinkedHashMap<>();
                obj.put("token", token);
                obj.put("heroId", heroId);
                obj.put("username", username);
                obj.put("autoSync", autoSync);
                obj.put("baseUrl", baseUrl);
                // Writes in place, so a crash mid-write can leave a partial file, which load
                // tolerates by logging and keeping defaults.
                Files.write(target.toPath(), Json.write(obj).getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                log.warn("Failed to save auth config: {}", e.toString());
            }
        }
    }

    public File file() {
        return resolveFile();
    }

    private File resolveFile() {
        if (file != null) {
            return file;
        }
        try {
            class_310 mc = class_310.method_1551();
            if (mc == null || mc.field_1697 == null) {
                return null;
            }
            File dir = new File(mc.field_1697, "config/mivetix");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Cached so later calls skip the game-directory lookup.
            file = new File(dir, FILE_NAME);
            if (!file.exists()) {
                // Writes the current defaults so the file exists on first run.
                save();
            }
            return file;
        } catch (Throwable t) {
            return file;
        }
    }

    /** Debug snapshot of the current settings. */
    public Map<String, Object> describe() {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("loggedIn", isLoggedIn());
        map.put("heroId", heroId);
        map.put("username", username);
        map.put("autoSync", autoSync);
        map.put("baseUrl", baseUrl());
        // The token itself is left out of the debug snapshot; only logged-in state is reported.
        map.put("file", file() != null ? file().getAbsolutePath() : "(unresolved)");
        return map;
    }
}
