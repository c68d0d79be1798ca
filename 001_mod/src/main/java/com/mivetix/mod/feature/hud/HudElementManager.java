package com.mivetix.mod.feature.hud;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.io.File;
import java.util.List;

import net.minecraft.class_310;

/**
 * Single source of truth for the client's HUD overlays. Owns a {@link HudLayout}
 * pre-populated with one entry per registered HUD element and exposes
 * resolved screen coordinates, scale, opacity, persistence and reset
 * semantics to the HUD overlay. Persistence is lazy: {@link #save} and
 * {@link #load} are the only points that touch disk.
 */
public final class HudElementManager {

    private static final Logger log = LoggerFactory.getLogger(HudElementManager.class);

    /* ── Element ids (strings used as persistence keys) ───────────── */
    public static final String KEY_FPS = "fps";
    public static final String KEY_COORDS = "coords";
    public static final String KEY_COMPASS = "compass";
    public static final String KEY_ARMOR = "armor";
    public static final String KEY_POTION = "potion";
    public static final String KEY_WAYPOINTS = "waypoints";
    public static final String KEY_SPRINT = "sprint";
    public static final String KEY_DAMAGE = "damage";
    public static final String KEY_SPEED = "speed";
    public static final String KEY_DIRECTION = "direction";
    public static final String KEY_TIME = "time";
    public static final String KEY_BIOME = "biome";
    public static final String KEY_KEYSTROKES = "keystrokes";
    public static final String KEY_CPS = "cps";
    public static final String KEY_MEMORY = "memory";
    public static final String KEY_PERF = "perf";
    public static final String KEY_NOTIFICATIONS = "notifications";

    /**
     * Static description of an HUD element registered with the manager.
     * {@code featureId} is the id checked with {@link FeatureRegistry} for the
     * enable gate; {@code null} means only the layout decides visibility.
     */
    public record HudElement(String id, String name, String featureId,
                             float defaultX, float defaultY) {}

    /**
     * Default positions are fractions of the screen size, not pixels. At 1920x1080 the CPS entry
     * at (0.052, 0.870) resolves to (100, 940).
     */
    private static final List<HudElement> ELEMENTS = List.of(
            new HudElement(KEY_FPS,           "FPS Display",         "fps_display",       0.002f, 0.004f),
            new HudElement(KEY_COORDS,        "Coordinates",         "coordinates",       0.002f, 0.022f),
            new HudElement(KEY_COMPASS,       "Compass",             "compass",           0.002f, 0.069f),
            new HudElement(KEY_ARMOR,         "Armor Status",        "armor_status",      0.002f, 0.102f),
            new HudElement(KEY_POTION,        "Potion Effects",      "potion_status",     0.002f, 0.222f),
            new HudElement(KEY_WAYPOINTS,     "Waypoints",           "waypoints",         0.002f, 0.278f),
            new HudElement(KEY_SPRINT,        "Sprint Indicator",    "sprint_indicator",  0.002f, 0.330f),
            new HudElement(KEY_DAMAGE,        "Damage Indicator",    "damage_indicator",  0.002f, 0.348f),
            new HudElement(KEY_SPEED,         "Speed Indicator",     "speed_indicator",   0.002f, 0.366f),
            new HudElement(KEY_DIRECTION,     "Direction Indicator", "direction_indicator", 0.002f, 0.384f),
            new HudElement(KEY_TIME,          "Time Display",        "time_display",      0.002f, 0.402f),
            new HudElement(KEY_BIOME,         "Biome Display",       "biome_display",     0.002f, 0.420f),
            new HudElement(KEY_KEYSTROKES,    "Keystrokes",          "keystrokes",        0.002f, 0.870f),
            new HudElement(KEY_CPS,           "CPS",                 "cps",               0.052f, 0.870f),
            new HudElement(KEY_MEMORY,        "Memory Stats",        "memory_stats",      0.930f, 0.855f),
            new HudElement(KEY_PERF,          "Performance Stats",   "performance_stats", 0.930f, 0.885f),
            new HudElement(KEY_NOTIFICATIONS, "Notifications",       "notifications",     0.890f, 0.037f)
    );

    /**
     * Volatile so that the double-checked locking in get() never publishes a half-built instance
     * to another thread.
     */
    private static volatile HudElementManager INSTANCE;

    private final HudLayout layout = new HudLayout();

    /**
     * These are fallback sizes, used until updateScreenSize reports a real one, so that
     * coordinates resolve before the first frame.
     */
    private volatile int screenWidth = 1920;
    private volatile int screenHeight = 1080;

    /**
     * Every element gets a default entry here, so layout.get returns non-null for each registered
     * id unless the layout is later changed.
     */
    private HudElementManager() {
        for (HudElement e : ELEMENTS) {
            layout.registerDefault(e.id(), e.defaultX(), e.defaultY());
        }
    }

    public static HudElementManager get() {
        if (INSTANCE == null) {
            synchronized (HudElementManager.class) {
                if (INSTANCE == null) {
                    // If construction fails, the error is logged and INSTANCE stays null. Callers
                    // then get null, and the next call tries again.
                    try {
                        INSTANCE = new HudElementManager();
                    } catch (Throwable t) {
                        log.error("Failed to initialize HudElementManager", t);
                    }
                }
            }
        }
        return INSTANCE;
    }

    /** The underlying layout model — exposed for edit mode and other tooling. */
    public HudLayout layout() {
        return layout;
    }

    /** All registered elements with their default positions and feature links. */
    public List<HudElement> elements() {
        return ELEMENTS;
    }

    /** Look up an element by its layout id, or {@code null} for unknown ones. */
    public HudElement byId(String id) {
        for (HudElement e : ELEMENTS) {
            if (e.id().equals(id)) return e;
        }
        return null;
    }

    /** Keep cached screen size in sync so relative→absolute conversion works. */
    public void updateScreenSize(int w, int h) {
        // Zero or negative sizes, such as from a minimised window, are ignored so that positions
        // do not collapse to 0.
        if (w > 0) screenWidth = w;
        if (h > 0) screenHeight = h;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    /** Absolute X (in pixels) of the element's top-left corner. Missing → 0. */
    public int getX(String elementId) {
        HudLayout.HudPosition p = layout.get(elementId);
        if (p == null) return 0;
        // The relative x is multiplied by the cached width and rounded. For example, 0.930 on a
        // width of 1920 gives 1786.
        return Math.round(p.x * screenWidth);
    }

    /** Absolute Y (in pixels) of the element's top-left corner. Missing → 0. */
    public int getY(String elementId) {
        HudLayout.HudPosition p = layout.get(elementId);
        if (p == null) return 0;
        return Math.round(p.y * screenHeight);
    }

    /** Scale multiplier for the element. Falls back to 1. */
    public float getScale(String elementId) {
        return layout.getScale(elementId, 1f);
    }

    public void setScale(String elementId, float scale) {
        layout.setScale(elementId, scale);
    }

    /** Opacity multiplier for the element. Falls back to 1. */
    public float getOpacity(String elementId) {
        return layout.getOpacity(elementId, 1f);
    }

    public void setOpacity(String elementId, float opacity) {
        layout.setOpacity(elementId, opacity);
    }

    /**
     * Whether the element should be drawn. Element visibility is the
     * conjunction of the layout flag and the linked feature's enabled
     * state — an element whose feature is disabled stays hidden
     * regardless of the layout state.
     */
    public boolean isVisible(String elementId) {
        HudLayout.HudPosition p = layout.get(elementId);
        // A missing layout entry counts as hidden, so the feature gate is not consulted for it.
        if (p == null || !p.visible) return false;
        HudElement el = byId(elementId);
        // An id with no registered element falls through as visible, and so does an element with
        // no featureId. Only a linked feature that is disabled hides an element.
        return el == null || el.featureId() == null || FeatureRegistry.isEnabled(el.featureId());
    }

    /** Returns to the shipped default layout. */
    public void reset() {
        layout.reset();
    }

    /** Persist the current layout to the default config file (non-throwing). */
    public void save() {
        try {
            // Every failure, including one inside defaultFile or layout.save, is swallowed and
            // only logged, so save never throws to the HUD.
            layout.save(defaultFile());
        } catch (Throwable t) {
            log.warn("Failed to save HUD layout", t);
        }
    }

    /**
     * Replace the current layout with whatever is on disk, falling back to
     * defaults when the file is missing. Only registered elements are taken
     * over from the loaded file.
     */
    public void load() {
        try {
            File file = defaultFile();
            // A missing file is treated as a first run, and the layout reverts to the shipped
            // defaults rather than keeping in-memory edits.
            if (file == null || !file.exists()) {
                layout.reset();
                return;
            }
            HudLayout loaded = HudLayout.load(file);
            // The reset happens only after the file has parsed. If HudLayout.load throws, the
            // current layout is left untouched.
            layout.reset();
            // Unknown ids in the file are dropped. Registered ids absent from the file keep the
            // defaults set by the reset above.
            for (HudElement e : ELEMENTS) {
                HudLayout.HudPosition pos = loaded.get(e.id());
                if (pos != null) {
                    layout.set(e.id(), pos.x, pos.y, pos.visible, pos.scale, pos.opacity);
                }
            }
            log.info("HUD layout loaded from {}", file.getName());
        } catch (Throwable t) {
            log.warn("Failed to load HUD layout", t);
        }
    }

    /** Canonical File path the manager uses for save/load (I/O-free). */
    public static File defaultFile() {
        try {
            class_310 mc = class_310.method_1551();
            // A null client or game directory falls back to the working directory.
            File base = (mc != null && mc.field_1697 != null) ? mc.field_1697 : new File(".");
            return new File(base, "config/mivetix_hud.json");
        } catch (Throwable t) {
            // Any failure reaching the client yields a path relative to the working directory.
            return new File("config/mivetix_hud.json");
        }
    }
}
