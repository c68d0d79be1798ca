package com.mivetix.mod.config;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_310;

/**
 * SettingsManager manages mod settings with persistence.
 * Settings are stored in a properties file.
 *
 * Uses a simple Properties-based format for human-readable config.
 *
 * **Defaults.** When a key is missing the getters return the built-in default for
 * that key; the caller-supplied {@code defaultValue} is used only when the key has
 * no built-in default or a value cannot be parsed. The in-memory map is seeded
 * from the built-in defaults before {@link #load()} reads the file, and
 * {@link #save()} persists the full map.
 *
 * <p>Every key write is mirrored into {@link FeatureRegistry}, and
 * {@link #save()} calls {@link FeatureRegistry#save()} as well.
 *
 * Thread-safe: uses ConcurrentHashMap for settings storage.
 *
 * Responsibilities:
 * - Load settings from disk on init
 * - Save settings to disk on explicit call
 * - Provide typed getters/setters for common setting types
 */
public final class SettingsManager {

    private static final Logger log = LoggerFactory.getLogger(SettingsManager.class);

    private static final String SETTINGS_FILE = "settings.properties";

    /** Process-wide singleton, lazily initialized. */
    private static volatile SettingsManager instance;

    // Setting keys
    public static final String KEY_ZOOM_LEVEL = "visuals.zoom_level";
    public static final String KEY_FPS_LIMIT = "performance.fps_limit";
    public static final String KEY_RENDER_DISTANCE_MULTIPLIER = "performance.render_distance_multiplier";
    public static final String KEY_PARTICLE_REDUCTION = "performance.particle_reduction";
    public static final String KEY_FULLBRIGHT_MODE = "visuals.fullbright_mode";
    public static final String KEY_CROSSHAIR_STYLE = "visuals.crosshair_style";
    public static final String KEY_FREELOOK_SENSITIVITY = "visuals.freelook_sensitivity";
    public static final String KEY_ENTITY_CULLING = "performance.entity_culling";

    // ---- General ----
    public static final String KEY_LANGUAGE = "general.language";
    public static final String KEY_THEME = "general.theme";
    public static final String KEY_TELEMETRY = "general.telemetry";

    // ---- Performance (advanced) ----
    public static final String KEY_PERFORMANCE_PROFILE = "performance.profile";
    public static final String KEY_FPS_OPTIMIZER = "performance.fps_optimizer";

    // ---- HUD (advanced) ----
    public static final String KEY_HUD_SCALE = "hud.scale";
    public static final String KEY_HUD_OPACITY = "hud.opacity";
    public static final String KEY_HUD_BACKGROUND = "hud.background_style";
    public static final String KEY_HUD_ELEMENT_SPACING = "hud.element_spacing";
    public static final String KEY_HUD_ELEMENT_SCALE = "hud.element_scale";
    public static final String KEY_HUD_ELEMENT_OPACITY = "hud.element_opacity";

    /**
     * Built-in defaults for every known key. Returned by the getters when a key is
     * not present.
     */
    public static final Map<String, String> DEFAULTS = buildDefaults();

    private static Map<String, String> buildDefaults() {
        LinkedHashMap<String, String> d = new LinkedHashMap<>();
        d.put(KEY_LANGUAGE, "en_US");
        d.put(KEY_THEME, "default");
        d.put(KEY_TELEMETRY, "true");
        d.put(KEY_PERFORMANCE_PROFILE, "balanced");
        d.put(KEY_FPS_LIMIT, "260");
        d.put(KEY_RENDER_DISTANCE_MULTIPLIER, "1.0");
        d.put(KEY_PARTICLE_REDUCTION, "0");
        d.put(KEY_ENTITY_CULLING, "false");
        d.put(KEY_FPS_OPTIMIZER, "false");
        d.put(KEY_ZOOM_LEVEL, "0");
        d.put(KEY_FREELOOK_SENSITIVITY, "1.0");
        d.put(KEY_FULLBRIGHT_MODE, "gamma");
        d.put(KEY_CROSSHAIR_STYLE, "cross");
        d.put(KEY_HUD_SCALE, "1.0");
        d.put(KEY_HUD_OPACITY, "100");
        d.put(KEY_HUD_BACKGROUND, "solid");
        d.put(KEY_HUD_ELEMENT_SPACING, "4");
        d.put(KEY_HUD_ELEMENT_SCALE, "1.0");
        d.put(KEY_HUD_ELEMENT_OPACITY, "1.0");
        return Map.copyOf(d);
    }

    // Current settings
    private final Map<String, String> settings;

    // Settings file location
    private File file;

    /**
     * Creates a new settings manager backed by the default settings file.
     */
    public SettingsManager() {
        this(null);
    }

    /**
     * Creates a new settings manager backed by the given file. The file may be
     * null, in which case the manager lazily resolves it against the Minecraft
     * config directory on first save/load.
     */
    public SettingsManager(File file) {
        this.settings = new ConcurrentHashMap<>();
        this.file = file;
        // Defaults are written to the map before load, so keys present in the file overwrite them
        // and keys missing from the file keep their built-in value; save then persists every
        // default as well.
        seedDefaults();
        // Loading from the constructor means a null file with no game directory yet leaves only
        // the defaults in memory, and a later load() has to be called explicitly to pick up the
        // file.
        load();
    }

    /** Process-wide singleton accessor. */
    public static SettingsManager get() {
        SettingsManager local = instance;
        if (local == null) {
            synchronized (SettingsManager.class) {
                // The instance is read again under the lock so two threads racing past the first
                // null check construct only one manager; the field is volatile so the fully built
                // object is what others see.
                local = instance;
                if (local == null) {
                    local = new SettingsManager();
                    instance = local;
                }
            }
        }
        return local;
    }

    // ---- Typed getters ----

    /**
     * Gets a boolean setting. Falls back to the built-in default for the key; the
     * caller-supplied {@code defaultValue} is used when the key has no built-in
     * default or the stored value is neither "true" nor "false".
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String val = settings.get(key);
        if (val == null) {
            String d = DEFAULTS.get(key);
            // For a missing key the built-in default wins over the caller's value, e.g.
            // getInt(KEY_FPS_LIMIT, 60) returns 260 when the key is absent.
            return d != null ? Boolean.parseBoolean(d) : defaultValue;
        }
        if (val.equalsIgnoreCase("true")) return true;
        if (val.equalsIgnoreCase("false")) return false;
        // An unparseable stored value returns the caller's default, not the built-in one, so "yes"
        // under KEY_TELEMETRY yields defaultValue.
        return defaultValue;
    }

    public void setBoolean(String key, boolean value) {
        setString(key, String.valueOf(value));
    }

    /** Gets an int setting. Falls back to the built-in default for the key. */
    public int getInt(String key, int defaultValue) {
        String val = settings.get(key);
        if (val == null) {
            String d = DEFAULTS.get(key);
            if (d != null) {
                // Built-in defaults are parsed here on every call; a default that is not an int,
                // such as "1.0", falls back to defaultValue.
                try { return Integer.parseInt(d.trim()); } catch (NumberFormatException e) { return defaultValue; }
            }
            return defaultValue;
        }
        try {
            // Values are trimmed so " 260 " read from a hand-edited file still parses.
            return Integer.parseInt(val.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    /** Gets a float setting. Falls back to the built-in default for the key. */
    public float getFloat(String key, float defaultValue) {
        String val = settings.get(key);
        if (val == null) {
            String d = DEFAULTS.get(key);
            if (d != null) {
                try { return Float.parseFloat(d.trim()); } catch (NumberFormatException e) { return defaultValue; }
            }
            return defaultValue;
        }
        try {
            return Float.parseFloat(val.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setFloat(String key, float value) {
        setString(key, String.valueOf(value));
    }

    /** Gets a string setting. Falls back to the built-in default for the key. */
    public String getString(String key, String defaultValue) {
        String val = settings.get(key);
        if (val != null) return val;
        String d = DEFAULTS.get(key);
        return d != null ? d : defaultValue;
    }

    public void setString(String key, String value) {
        if (key == null) {
            return;
        }
        // A null value removes the key rather than storing null, which ConcurrentHashMap would
        // reject; getters then fall back to the built-in default.
        if (value == null) {
            settings.remove(key);
            // The registry is told about the removal with a null value so it does not keep a stale
            // entry.
            mirror(key, null);
            return;
        }
        settings.put(key, value);
        mirror(key, value);
    }

    /** True if the given key is currently present in the settings map. */
    public boolean hasKey(String key) {
        return settings.containsKey(key);
    }

    /** Removes a key so the getters fall back to its built-in default. */
    public void resetKey(String key) {
        if (key == null) {
            return;
        }
        settings.remove(key);
        mirror(key, null);
    }

    /** An immutable snapshot of every current setting key/value. */
    public Map<String, String> getAll() {
        // Map.copyOf gives a snapshot that later writes do not change and that cannot be modified
        // by the caller.
        return Map.copyOf(settings);
    }

    // ---- Lifecycle ----

    /** Saves all settings to disk (and the feature toggles). */
    public void save() {
        File target = resolveFile();
        if (target != null) {
            try {
                Properties props = new Properties();
                for (Map.Entry<String, String> entry : settings.entrySet()) {
                    // Iteration over a ConcurrentHashMap is weakly consistent, so writes made
                    // during save may or may not be included.
                    props.setProperty(entry.getKey(), entry.getValue());
                }
                File dir = target.getParentFile();
                if (dir != null && !dir.exists()) {
                    // The parent directory is created here as well because an explicitly supplied
                    // file may point into a directory that does not exist yet.
                    dir.mkdirs();
                }
                try (FileWriter writer = new FileWriter(target)) {
                    props.store(writer, "MiveTix Settings");
                }
                log.info("Saved {} settings", settings.size());
            } catch (Exception e) {
                // Failure to write settings is only logged, so the feature registry is still saved
                // below.
                log.warn("Failed to save settings", e);
            }
        }
        try {
            // Caught as Throwable so a registry that is missing or not initialised cannot stop
            // save() from returning normally.
            FeatureRegistry.save();
        } catch (Throwable t) {
            log.warn("FeatureRegistry save skipped: {}", t.toString());
        }
    }

    /** Loads settings from disk (no-op if the file does not exist). */
    public void load() {
        File target = resolveFile();
        if (target == null || !target.exists()) {
            return;
        }
        try {
            Properties props = new Properties();
            try (FileReader reader = new FileReader(target)) {
                // FileReader uses the platform default charset, so the file is read with the same
                // encoding FileWriter used when saving it.
                props.load(reader);
            }
            for (String key : props.stringPropertyNames()) {
                String value = props.getProperty(key);
                // Keys from the file that are not in DEFAULTS are kept too and written back on the
                // next save.
                settings.put(key, value);
                mirror(key, value);
            }
            log.info("Loaded {} settings", settings.size());
        } catch (Exception e) {
            // A read error keeps whatever was put before the exception, normally the defaults plus
            // any keys already copied.
            log.warn("Failed to load settings", e);
        }
    }

    /** Resets all settings back to the built-in defaults and saves. */
    public void reset() {
        // seedDefaults clears the map first, so keys that are not built-in are dropped before
        // saving.
        seedDefaults();
        save();
        log.info("Settings reset to defaults");
    }

    /** Seeds the in-memory map with every built-in default. */
    private void seedDefaults() {
        settings.clear();
        settings.putAll(DEFAULTS);
        for (Map.Entry<String, String> entry : DEFAULTS.entrySet()) {
            mirror(entry.getKey(), entry.getValue());
        }
    }

    // ---- Internals ----

    private File resolveFile() {
        if (file != null) {
            return file;
        }
        try {
            // If the client instance or its directory is not ready, file stays null and save/load
            // do nothing for the file; a later call tries again.
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.field_1697 != null) {
                File dir = new File(mc.field_1697, "config/mivetix");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The resolved path is cached in the field, so later calls keep it even if the
                // game directory changes.
                file = new File(dir, SETTINGS_FILE);
            }
        } catch (Throwable ignored) {
            // No game directory available yet.
        }
        return file;
    }

    /**
     * Mirrors a setting into the runtime {@link FeatureRegistry} so the feature
     * toggles stay in sync.
     */
    private static void mirror(String key, String value) {
        try {
            // Throwable is swallowed because this runs from the constructor and a failing registry
            // must not stop settings from loading.
            FeatureRegistry.setValue(key, value);
        } catch (Throwable ignored) {
            // Feature registry not available — harmless.
        }
    }
}
