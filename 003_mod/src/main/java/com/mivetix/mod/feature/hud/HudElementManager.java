/*
 * Keeps one ordered, fixed list of HUD elements, each with an id, display name, owning feature id
 * and default anchor given as a fraction of screen width and height. A lazily created single
 * instance registers those defaults into a HudLayout, then answers position, scale, opacity and
 * visibility queries against it. Positions are turned into pixels with the cached screen size, so
 * updateScreenSize should run before getX or getY give useful numbers. save and load move the
 * layout to and from a file under the client's directory, and load overlays the stored values on
 * fresh defaults.
 */
package com.mivetix.mod.feature.hud;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.io.File;
import java.util.List;

import net.minecraft.class_310;

/**
 * Single source of truth for HUD element positions, scale, opacity and visibility —
 * shared between the HUD edit screen, the config save/load and the render pipeline.
 *
 * <p>The default position of each element is a <em>proportional</em> anchor (a fraction
 * of the screen width/height).
 */
public final class HudElementManager {
    private static final Logger log = LoggerFactory.getLogger(HudElementManager.class);

    /**
     * defaultX and defaultY are fractions, not pixels: the constructor passes them to
     * registerDefault, and getX multiplies the stored value by the screen width, so reach's 0.910
     * on a 1920-wide screen gives 1747.
     */
    public record HudElement(String id, String name, String featureId,
                             float defaultX, float defaultY) {}

    // Element ids.
    public static final String KEY_FPS        = "fps";
    public static final String KEY_COORDS     = "coords";
    public static final String KEY_COMPASS    = "compass";
    public static final String KEY_ARMOR      = "armor";
    public static final String KEY_POTION     = "potion";
    public static final String KEY_WAYPOINTS  = "waypoints";
    public static final String KEY_SPRINT     = "sprint";
    public static final String KEY_DAMAGE     = "damage";
    public static final String KEY_SPEED      = "speed";
    public static final String KEY_DIRECTION  = "direction";
    public static final String KEY_TIME       = "time";
    public static final String KEY_BIOME      = "biome";
    public static final String KEY_KEYSTROKES = "keystrokes";
    public static final String KEY_CPS        = "cps";
    public static final String KEY_MEMORY     = "memory";
    public static final String KEY_PERF       = "perf";
    public static final String KEY_PING       = "ping";
    public static final String KEY_DAY        = "day";
    public static final String KEY_DIRHUD     = "dirhud";
    public static final String KEY_XP         = "xp";
    public static final String KEY_COMBO      = "combo";
    public static final String KEY_CONN       = "conn";
    public static final String KEY_PLAYERS    = "players";
    public static final String KEY_REACH      = "reach";
    public static final String KEY_SERVER     = "server";
    public static final String KEY_MOTD       = "motd";
    public static final String KEY_ITEMCOUNT  = "itemcount";
    public static final String KEY_NOTIFICATIONS = "notifications";

    /** Ordered registry: name, owning feature id, and the default proportional anchor. */
    private static final List<HudElement> ELEMENTS = List.of(
            new HudElement(KEY_FPS,        "FPS Display",        "fps_display",         0.002f, 0.004f),
            new HudElement(KEY_COORDS,     "Coordinates",        "coordinates",         0.002f, 0.022f),
            new HudElement(KEY_COMPASS,    "Compass",            "compass",             0.002f, 0.069f),
            new HudElement(KEY_ARMOR,      "Armor Status",       "armor_status",        0.002f, 0.102f),
            new HudElement(KEY_POTION,     "Potion Effects",     "potion_status",       0.002f, 0.222f),
            new HudElement(KEY_WAYPOINTS,  "Waypoints",          "waypoints",           0.002f, 0.278f),
            new HudElement(KEY_SPRINT,     "Sprint Indicator",   "sprint_indicator",    0.002f, 0.330f),
            new HudElement(KEY_DAMAGE,     "Damage Indicator",   "damage_indicator",    0.002f, 0.348f),
            new HudElement(KEY_SPEED,      "Speed Indicator",    "speed_indicator",     0.002f, 0.366f),
            new HudElement(KEY_DIRECTION,  "Direction Indicator", "direction_indicator", 0.002f, 0.384f),
            new HudElement(KEY_TIME,       "Time Display",       "time_display",        0.002f, 0.402f),
            new HudElement(KEY_BIOME,      "Biome Display",      "biome_display",       0.002f, 0.420f),
            new HudElement(KEY_DAY,        "Day Counter",        "day_counter",         0.002f, 0.438f),
            new HudElement(KEY_DIRHUD,     "Direction HUD",      "direction_hud",       0.002f, 0.456f),
            new HudElement(KEY_PING,       "Ping Display",       "ping_display",        0.002f, 0.474f),
            new HudElement(KEY_XP,         "XP Display",         "xp_display",          0.002f, 0.492f),
            new HudElement(KEY_COMBO,      "Combo Display",      "combo_display",       0.002f, 0.522f),
            new HudElement(KEY_CONN,       "Connection Status",  "connection_status",   0.002f, 0.540f),
            new HudElement(KEY_PLAYERS,    "Player Count",       "player_count",        0.002f, 0.558f),
            new HudElement(KEY_SERVER,     "Server Address",     "server_address",      0.002f, 0.576f),
            new HudElement(KEY_MOTD,       "MOTD Display",       "motd_display",        0.002f, 0.594f),
            new HudElement(KEY_ITEMCOUNT,  "Item Counter",       "item_counter",        0.002f, 0.612f),
            new HudElement(KEY_REACH,      "Reach Display",      "reach_display",       0.910f, 0.945f),
            new HudElement(KEY_KEYSTROKES, "Keystrokes",         "keystrokes",          0.002f, 0.790f),
            new HudElement(KEY_CPS,        "CPS",                "cps",                 0.052f, 0.790f),
            new HudElement(KEY_MEMORY,        "Memory Stats",       "memory_stats",        0.930f, 0.855f),
            new HudElement(KEY_PERF,          "Performance Stats",  "performance_stats",   0.860f, 0.885f),
            new HudElement(KEY_NOTIFICATIONS, "Notifications",     "notifications",       0.890f, 0.037f));

    /**
     * Stays null if the constructor throws, so get() then returns null and tries to construct
     * again on its next call.
     */
    private static volatile HudElementManager INSTANCE;

    private final HudLayout layout = new HudLayout();
    /**
     * These 1920x1080 values scale every position until updateScreenSize supplies a positive width
     * or height.
     */
    private volatile int screenWidth  = 1920;
    private volatile int screenHeight = 1080;

    /**
     * Registers defaults in ELEMENTS order; load relies on these being present before it copies
     * saved values over them.
     */
    private HudElementManager() {
        for (HudElement e : ELEMENTS) {
            layout.registerDefault(e.id(), e.defaultX(), e.defaultY());
        }
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, the inner
     * one stops two threads that both saw null from each building an instance, and volatile makes
     * the finished object visible to other threads.
     */
    public static HudElementManager get() {
        if (INSTANCE == null) {
            synchronized (HudElementManager.class) {
                if (INSTANCE == null) {
                    try { INSTANCE = new HudElementManager(); }
                    catch (Throwable t) { log.error("Failed to initialize HudElementManager", t); }
                }
            }
        }
        return INSTANCE;
    }

    public HudLayout layout()          { return layout; }
    public List<HudElement> elements() { return ELEMENTS; }

    /**
     * Linear search over the roughly thirty entries; returns null for an unknown or null id, since
     * equals(null) is false.
     */
    public HudElement byId(String id) {
        for (HudElement e : ELEMENTS) { if (e.id().equals(id)) return e; }
        return null;
    }

    /** Refresh the cached screen dimensions; non-positive values are ignored. */
    public void updateScreenSize(int w, int h) {
        // Each axis is updated on its own, so a call with a zero or negative value keeps the last
        // positive size for that axis instead of collapsing positions to zero.
        if (w > 0) screenWidth = w;
        if (h > 0) screenHeight = h;
    }

    public int getScreenWidth()  { return screenWidth; }
    public int getScreenHeight() { return screenHeight; }

    /**
     * The stored fraction times the cached size, rounded: FPS at 0.002 x 1920 = 3.84 gives x 4,
     * and 0.004 x 1080 = 4.32 gives y 4. An id with no layout entry yields 0.
     */
    public int   getX(String elementId)     { HudLayout.HudPosition p = layout.get(elementId); return p == null ? 0 : Math.round(p.x * screenWidth); }
    public int   getY(String elementId)     { HudLayout.HudPosition p = layout.get(elementId); return p == null ? 0 : Math.round(p.y * screenHeight); }
    /**
     * 1.0f is passed to the layout as the value to use when the element has no stored scale.
     */
    public float getScale(String elementId) { return layout.getScale(elementId, 1.0f); }
    public void  setScale(String elementId, float scale) { layout.setScale(elementId, scale); }

    public float getOpacity(String elementId) { return layout.getOpacity(elementId, 1.0f); }
    public void  setOpacity(String elementId, float opacity) { layout.setOpacity(elementId, opacity); }

    /**
     * Whether an element is shown. Requires BOTH the layout flag AND its owning feature
     * being enabled — so a feature toggled off in the mod menu stays hidden even if the
     * editor had it visible.
     */
    public boolean isVisible(String elementId) {
        HudLayout.HudPosition p = layout.get(elementId);
        if (p == null || !p.visible) return false;
        HudElement el = byId(elementId);
        // An id missing from ELEMENTS, or one without a feature id, is decided by the layout flag
        // alone; every listed element does name a feature, so for them the registry check applies.
        return el == null || el.featureId() == null || FeatureRegistry.isEnabled(el.featureId());
    }

    public void reset() { layout.reset(); }

    public void save() {
        // Any error is logged and swallowed, so a failed write never propagates to the screen or
        // shutdown code that calls save.
        try { layout.save(defaultFile()); }
        catch (Throwable t) { log.warn("Failed to save HUD layout", t); }
    }

    public void load() {
        try {
            File file = defaultFile();
            // With no saved file the layout simply returns to the registered defaults.
            if (file == null || !file.exists()) { layout.reset(); return; }
            HudLayout loaded = HudLayout.load(file);
            // Copy persisted values over the defaults (defaults were registered in ctor).
            layout.reset();
            for (HudElement e : ELEMENTS) {
                HudLayout.HudPosition pos = loaded.get(e.id());
                if (pos != null) layout.set(e.id(), pos.x, pos.y, pos.visible, pos.scale, pos.opacity);
            }
            log.info("HUD layout loaded from {}", file.getName());
        } catch (Throwable t) {
            // A failure while reading or copying is only logged, leaving the layout in whatever
            // state it had reached by then.
            log.warn("Failed to load HUD layout", t);
        }
    }

    /**
     * Builds config/mivetix_hud.json under the client's directory field when the client and that
     * field are available, otherwise under the working directory; any exception while reading the
     * client falls back to the same relative path.
     */
    public static File defaultFile() {
        try {
            class_310 mc = class_310.method_1551();
            File base = mc != null && mc.field_1697 != null ? mc.field_1697 : new File(".");
            return new File(base, "config/mivetix_hud.json");
        } catch (Throwable t) {
            return new File("config/mivetix_hud.json");
        }
    }
}
