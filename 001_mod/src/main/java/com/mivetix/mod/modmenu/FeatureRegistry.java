/*
 * Holds the static catalog of client features with their on/off flags and string settings, and
 * persists both to a properties file. The static initializer registers each feature into two
 * insertion-ordered maps, one for the display record and one for the catalog metadata, and seeds
 * featureStates with each default. isEnabled and setEnabled route a fixed set of ids to their
 * backing feature classes, while every other id lives only in featureStates. load reads the file
 * from the config folder and re-applies the defaults once when the stored schema version is below
 * CONFIG_VERSION; save writes featureStates and featureValues back to the same file. The snapshot
 * methods capture and restore those same two maps.
 */
package com.mivetix.mod.modmenu;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.feature.crosshair.CrosshairManager;
import com.mivetix.mod.feature.freelook.FreelookFeature;
import com.mivetix.mod.feature.fullbright.FullbrightFeature;
import com.mivetix.mod.feature.hudinfo.CompassOverlay;
import com.mivetix.mod.feature.hudinfo.CoordOverlay;
import com.mivetix.mod.feature.keystrokes.KeystrokesOverlay;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.perfstats.PerformanceStatsOverlay;
import com.mivetix.mod.feature.status.ArmorStatusOverlay;
import com.mivetix.mod.feature.status.BiomeOverlay;
import com.mivetix.mod.feature.status.DamageIndicatorOverlay;
import com.mivetix.mod.feature.status.DirectionIndicatorOverlay;
import com.mivetix.mod.feature.status.PotionStatusOverlay;
import com.mivetix.mod.feature.status.SpeedIndicatorOverlay;
import com.mivetix.mod.feature.status.SprintIndicatorOverlay;
import com.mivetix.mod.feature.status.TimeOverlay;
import com.mivetix.mod.feature.waypoints.WaypointManager;
import com.mivetix.mod.feature.zoom.ZoomFeature;
import com.mivetix.mod.json.Json;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_310;

/**
 * Registry of all available features
 */
public class FeatureRegistry {
    private static final Logger log = LoggerFactory.getLogger(FeatureRegistry.class);
    
    /**
     * Groups features for getByCategory and the catalog export; STORAGE and DEVELOPER get no
     * registrations in the static block, so getByCategory returns an empty list for them.
     */
    public enum Category {
        VISUAL,
        HUD,
        SOCIAL,
        PERFORMANCE,
        TOOLS,
        MISC,
        GAMEPLAY,
        CHAT,
        SECURITY,
        STORAGE,
        NETWORK,
        AUDIO,
        INTERFACE,
        ACCESSIBILITY,
        DEVELOPER,
        SYSTEM
    }
    
    /**
     * Display record kept in features; defaultEnabled seeds featureStates at class load, and icon
     * is a single uppercase letter in every registration shown.
     */
    public record Feature(
        String id,
        String name,
        String description,
        Category category,
        boolean defaultEnabled,
        String icon
    ) {}

    /**
     * Catalog metadata captured at registration time, used by the catalog
     * export. {@code lifecycle} is one of the LIFECYCLE_* values and
     * {@code spec} is the feature's spec index.
     */
    public record FeatureInfo(
        String id,
        String name,
        String description,
        Category category,
        boolean defaultEnabled,
        String lifecycle,
        int spec
    ) {
        /**
         * The static block passes these same strings as literals to register.
         */
        public static final String LIFECYCLE_STABLE = "stable";
        public static final String LIFECYCLE_BETA = "beta";
        public static final String LIFECYCLE_EXPERIMENTAL = "experimental";

        /**
         * Matches exactly and is case-sensitive, so "Stable" or null return false.
         */
        public static boolean isValidLifecycle(String lifecycle) {
            return LIFECYCLE_STABLE.equals(lifecycle)
                || LIFECYCLE_BETA.equals(lifecycle)
                || LIFECYCLE_EXPERIMENTAL.equals(lifecycle);
        }
    }
    
    /**
     * Insertion-ordered, so iteration follows registration order; filled by register and read by
     * every lookup and the export.
     */
    private static final Map<String, Feature> features = new LinkedHashMap<>();
    /**
     * Kept in step with features by register, so both maps hold the same ids in the same order.
     */
    private static final Map<String, FeatureInfo> featureInfos = new LinkedHashMap<>();
    /**
     * Stored on/off flag per id, written by setEnabled and load and persisted by save;
     * ConcurrentHashMap rejects null keys and values, so a null id throws here.
     */
    private static final Map<String, Boolean> featureStates = new ConcurrentHashMap<>();
    /**
     * String overrides per id, persisted under VALUE_PREFIX; a null value is never stored because
     * setValue turns it into a removal.
     */
    private static final Map<String, String> featureValues = new ConcurrentHashMap<>();

    /** Prefix under which feature string/number values are persisted. */
    private static final String VALUE_PREFIX = "value.";

    /** Property key under which the schema version is persisted. */
    private static final String CONFIG_VERSION_KEY = "__config_version";

    /**
     * Schema version of the persisted feature config. Files with an older
     * version get the catalog defaults re-applied once on load.
     */
    private static final int CONFIG_VERSION = 2;

    /** Registers a feature together with its catalog metadata. */
    private static void register(String id, String name, String description,
                                 Category category, boolean defaultEnabled, String icon,
                                 String lifecycle, int spec) {
        // A repeated id would replace the earlier record but keep its original position in the
        // LinkedHashMap.
        features.put(id, new Feature(id, name, description, category, defaultEnabled, icon));
        featureInfos.put(id, new FeatureInfo(id, name, description, category, defaultEnabled, lifecycle, spec));
    }

    static {
        // Visual Features
        register("freelook", "Freelook", "Free camera movement while holding key", Category.VISUAL, true, "F", "stable", 1);
        // The arguments are id, display name, description, category, default state, icon letter,
        // lifecycle and spec; zoom starts enabled, while fullbright on the next line starts
        // disabled.
        register("zoom", "Zoom", "Zoom in on your view", Category.VISUAL, true, "Z", "stable", 1);
        register("fullbright", "Fullbright", "See in the dark with full brightness", Category.VISUAL, false, "B", "stable", 1);
        register("crosshair", "Crosshair", "Custom crosshair overlay", Category.VISUAL, true, "X", "stable", 1);
        register("time_changer", "Time Changer", "Change the in-game time", Category.VISUAL, true, "T", "experimental", 1);
        register("weather_changer", "Weather Changer", "Change the in-game weather", Category.VISUAL, true, "W", "experimental", 1);
        register("motion_blur", "Motion Blur", "Adds motion blur effect", Category.VISUAL, false, "M", "experimental", 4);
        register("shader_toggle", "Shader Toggle", "Toggle shaders on and off", Category.VISUAL, true, "S", "experimental", 19);
        register("night_vision", "Night Vision", "Permanent night vision effect", Category.VISUAL, false, "N", "experimental", 1);
        register("fov_changer", "FOV Changer", "Adjust field of view", Category.VISUAL, true, "O", "experimental", 1);
        register("aspect_ratio", "Aspect Ratio", "Custom aspect ratio override", Category.VISUAL, true, "A", "experimental", 1);
        register("perspective", "Perspective", "Third-person perspective modes", Category.VISUAL, true, "P", "experimental", 1);
        register("camera_noclip", "Camera NoClip", "Camera passes through blocks", Category.VISUAL, false, "C", "experimental", 1);
        register("free_cam", "Free Cam", "Detached free camera movement", Category.VISUAL, false, "V", "experimental", 1);
        register("enchant_glint", "Enchant Glint", "Custom enchantment glint effect", Category.VISUAL, true, "E", "experimental", 4);
        register("firework_trls", "Firework Trls", "Enhanced firework trl effects", Category.VISUAL, true, "R", "experimental", 4);
        register("item_physics", "Item Physics", "Realistic item drop physics", Category.VISUAL, true, "I", "experimental", 4);

        // HUD Features
        register("keystrokes", "Keystrokes", "Display WASD and key presses on screen", Category.HUD, true, "K", "stable", 25);
        register("cps", "CPS", "Show clicks per second", Category.HUD, true, "C", "experimental", 25);
        register("armor_status", "Armor Status", "Display armor durability and status", Category.HUD, true, "A", "stable", 25);
        register("potion_status", "Potion Status", "Display active potion effects", Category.HUD, true, "P", "stable", 25);
        register("coordinates", "Coordinates", "Show your current position", Category.HUD, true, "O", "stable", 25);
        register("compass", "Compass", "Show cardinal direction indicator", Category.HUD, true, "D", "stable", 25);
        register("waypoints", "Waypoints", "Mark and navigate to waypoints", Category.HUD, true, "W", "stable", 25);
        register("sprint_indicator", "Sprint Indicator", "Show whether you are currently sprinting", Category.HUD, true, "R", "stable", 25);
        register("damage_indicator", "Damage Indicator", "Flash the amount of recent damage taken", Category.HUD, true, "D", "stable", 25);
        register("speed_indicator", "Speed Indicator", "Show current movement speed in blocks per second", Category.HUD, true, "D", "stable", 25);
        register("direction_indicator", "Direction Indicator", "Show cardinal direction with heading degrees", Category.HUD, true, "R", "stable", 25);
        register("time_display", "Time Display", "Show in-game time and day/night cycle", Category.HUD, true, "J", "stable", 25);
        register("biome_display", "Biome Display", "Show the biome you are currently in", Category.HUD, true, "B", "stable", 25);
        register("direction_hud", "Direction HUD", "Show detled direction and facing info", Category.HUD, true, "R", "experimental", 25);
        register("day_counter", "Day Counter", "Track in-game day count", Category.HUD, true, "J", "experimental", 25);
        register("fps_display", "FPS Display", "Show frames per second counter", Category.HUD, true, "T", "experimental", 17);
        register("ping_display", "Ping Display", "Show your current ping/latency", Category.HUD, true, "L", "experimental", 17);
        register("memory_stats", "Memory Stats", "Display detled memory usage information", Category.HUD, true, "E", "experimental", 17);
        register("performance_stats", "Performance Stats", "Show FPS and memory usage", Category.HUD, true, "S", "stable", 17);
        register("scoreboard_toggle", "Scoreboard Toggle", "Toggle scoreboard visibility", Category.HUD, true, "B", "experimental", 25);
        register("bossbar_toggle", "Boss Bar Toggle", "Toggle boss bar visibility", Category.HUD, true, "H", "experimental", 25);
        register("tab_overlay", "Tab Overlay", "Enhanced tab list overlay", Category.HUD, true, "Y", "experimental", 25);

        // Social Features
        register("social_hub", "Social Hub", "Friends, guilds, and community features", Category.SOCIAL, true, "H", "beta", 49);
        register("voice_chat", "Voice Chat", "In-game voice communication", Category.SOCIAL, true, "V", "beta", 54);
        register("profile", "Profile", "View and manage player profiles", Category.SOCIAL, true, "U", "beta", 20);
        register("friend_alerts", "Friend Alerts", "Alerts when friends come online", Category.SOCIAL, true, "F", "beta", 49);
        register("party_alerts", "Party Alerts", "Alerts for party invitations", Category.SOCIAL, true, "P", "experimental", 50);
        register("guild_alerts", "Guild Alerts", "Alerts for guild events", Category.SOCIAL, true, "G", "experimental", 51);
        register("whisper_alerts", "Whisper Alerts", "Alerts for private messages", Category.SOCIAL, true, "W", "experimental", 52);
        register("visit_alerts", "Visit Alerts", "Alerts when players visit", Category.SOCIAL, true, "V", "experimental", 53);
        register("connection_status", "Connection Status", "Display server connection status", Category.SOCIAL, true, "C", "beta", 53);
        register("server_address", "Server Address", "Show current server address", Category.SOCIAL, true, "A", "beta", 52);
        register("motd_display", "MOTD Display", "Show server message of the day", Category.SOCIAL, true, "M", "experimental", 52);
        register("player_count", "Player Count", "Display online player count", Category.SOCIAL, true, "N", "experimental", 52);

        // Performance Features
        register("auto_jump", "Auto Jump", "Automatically jump when running", Category.PERFORMANCE, false, "J", "experimental", 1);
        register("auto_sprint", "Auto Sprint", "Automatically sprint", Category.PERFORMANCE, false, "S", "experimental", 1);
        register("sneak_toggle", "Sneak Toggle", "Toggle sneak instead of hold", Category.PERFORMANCE, false, "K", "experimental", 1);
        register("fly_speed", "Fly Speed", "Adjust fly speed multiplier", Category.PERFORMANCE, true, "F", "experimental", 1);
        register("reach_display", "Reach Display", "Show your attack reach distance", Category.PERFORMANCE, true, "R", "beta", 57);
        register("hitboxes", "Hitboxes", "Display entity hitboxes", Category.PERFORMANCE, false, "H", "beta", 57);
        register("anti_afk", "Anti AFK", "Prevent being kicked for afk", Category.PERFORMANCE, false, "A", "beta", 58);
        register("anti_knockback", "Anti Knockback", "Reduce knockback taken", Category.PERFORMANCE, false, "K", "beta", 57);
        register("anti_fire", "Anti Fire", "Reduce fire damage", Category.PERFORMANCE, false, "F", "beta", 57);
        register("anti_fall", "Anti Fall", "Reduce fall damage", Category.PERFORMANCE, false, "L", "beta", 57);
        register("no_rotate", "No Rotate", "Prevent forced rotation", Category.PERFORMANCE, false, "O", "beta", 57);
        register("no_slow", "No Slow", "Prevent slowdown effects", Category.PERFORMANCE, false, "W", "beta", 57);
        register("cps_limiter", "CPS Limiter", "Limit maximum clicks per second", Category.PERFORMANCE, true, "L", "experimental", 1);

        // Tools Features
        register("marketplace", "Marketplace", "Browse and install cosmetic items", Category.TOOLS, true, "M", "experimental", 18);
        register("screenshot", "Screenshot", "Capture and manage screenshots", Category.TOOLS, true, "Q", "beta", 47);
        register("replay", "Replay", "Record and replay gameplay", Category.TOOLS, true, "R", "beta", 48);
        register("macros", "Macros", "Create and manage macro keybinds", Category.TOOLS, true, "M", "experimental", 46);
        register("creator_tools", "Creator Tools", "Content creation and streaming tools", Category.TOOLS, true, "G", "experimental", 61);
        register("cloud_sync", "Cloud Sync", "Sync settings and data across devices", Category.TOOLS, true, "Y", "experimental", 62);
        register("emote_menu", "Emote Menu", "Access and use emotes", Category.TOOLS, true, "E", "experimental", 63);
        register("animation_toggle", "Animation Toggle", "Toggle player animations", Category.TOOLS, true, "A", "experimental", 4);
        register("cape_toggle", "Cape Toggle", "Toggle cape visibility", Category.TOOLS, true, "C", "experimental", 4);
        register("particle_toggle", "Particle Toggle", "Toggle particle effects", Category.TOOLS, true, "P", "experimental", 4);

        // Misc Features
        register("notifications", "Notifications", "Manage in-game notification settings", Category.MISC, true, "N", "beta", 26);
        register("auto_tool", "Auto Tool", "Automatically switch to best tool", Category.MISC, false, "T", "beta", 58);
        register("auto_switch", "Auto Switch", "Automatically switch items", Category.MISC, false, "S", "beta", 58);
        register("auto_eat", "Auto Eat", "Automatically eat when hungry", Category.MISC, false, "E", "beta", 58);
        register("auto_fish", "Auto Fish", "Automatically catch fish", Category.MISC, false, "F", "beta", 58);

        // Gameplay Features
        register("minimap", "MiniMap", "On-screen minimap display", Category.GAMEPLAY, true, "M", "experimental", 58);
        register("radar", "Radar", "Entity radar overlay", Category.GAMEPLAY, true, "R", "experimental", 57);
        register("player_esp", "Player ESP", "Highlight players through walls", Category.GAMEPLAY, false, "P", "experimental", 57);
        register("chest_esp", "Chest ESP", "Highlight chests through walls", Category.GAMEPLAY, false, "C", "experimental", 57);
        register("mob_esp", "Mob ESP", "Highlight mobs through walls", Category.GAMEPLAY, false, "M", "experimental", 57);
        register("item_esp", "Item ESP", "Highlight dropped items through walls", Category.GAMEPLAY, false, "I", "experimental", 57);
        register("ore_esp", "Ore ESP", "Highlight ores through walls", Category.GAMEPLAY, false, "O", "experimental", 57);
        register("bedwars_overlay", "BedWars Overlay", "BedWars game information overlay", Category.GAMEPLAY, true, "B", "experimental", 57);
        register("skywars_overlay", "Skywars Overlay", "Skywars game information overlay", Category.GAMEPLAY, true, "S", "experimental", 57);
        register("combo_display", "Combo Display", "Show your current combo count", Category.GAMEPLAY, true, "O", "experimental", 57);
        register("counter_display", "Counter Display", "General purpose counter display", Category.GAMEPLAY, true, "C", "experimental", 57);
        register("kill_sound", "Kill Sound", "Play sound on kill", Category.GAMEPLAY, true, "K", "experimental", 57);
        register("xp_display", "XP Display", "Display experience points", Category.GAMEPLAY, true, "X", "experimental", 57);
        register("coin_display", "Coin Display", "Display coin count", Category.GAMEPLAY, true, "D", "experimental", 57);
        register("item_counter", "Item Counter", "Count items in inventory", Category.GAMEPLAY, true, "I", "experimental", 57);
        register("loot_tracker", "Loot Tracker", "Track loot from kills and chests", Category.GAMEPLAY, true, "L", "experimental", 57);
        register("trade_menu", "Trade Menu", "Enhanced trading interface", Category.GAMEPLAY, true, "T", "experimental", 18);
        register("shop_menu", "Shop Menu", "In-game shop interface", Category.GAMEPLAY, true, "H", "experimental", 18);
        register("auction_house", "Auction House", "Browse and list auctions", Category.GAMEPLAY, true, "A", "experimental", 18);

        // Waypoint Features
        register("coords_waypoint", "Coords Waypoint", "Waypoint at current coordinates", Category.GAMEPLAY, true, "W", "experimental", 58);
        register("death_waypoint", "Death Waypoint", "Waypoint at death location", Category.GAMEPLAY, true, "D", "experimental", 58);
        register("base_waypoint", "Base Waypoint", "Waypoint marking your base", Category.GAMEPLAY, true, "B", "experimental", 58);
        register("spawn_waypoint", "Spawn Waypoint", "Waypoint at world spawn", Category.GAMEPLAY, true, "S", "experimental", 58);

        // Chat Features
        register("chat_tabs", "Chat Tabs", "Tabbed chat interface", Category.CHAT, true, "T", "experimental", 52);
        register("auto_gg", "Auto GG", "Automatically say gg after games", Category.CHAT, false, "G", "experimental", 52);
        register("auto_tip", "Auto Tip", "Automatically tip players", Category.CHAT, false, "I", "experimental", 52);
        register("auto_glhf", "Auto GLHF", "Automatically say glhf at game start", Category.CHAT, false, "H", "experimental", 52);
        register("auto_text", "Auto Text", "Automated text messaging", Category.CHAT, false, "X", "experimental", 52);
        register("chat_filter", "Chat Filter", "Filter unwanted chat messages", Category.CHAT, true, "F", "experimental", 52);
        register("anti_spam", "Anti Spam", "Block spam messages in chat", Category.CHAT, true, "S", "experimental", 52);

        // Security Features
        register("screenshot_mode", "Screenshot Mode", "Hide sensitive info in screenshots", Category.SECURITY, false, "S", "experimental", 38);
        register("panic_mode", "Panic Mode", "Disable all features instantly", Category.SECURITY, false, "P", "experimental", 38);
        register("staff_mode", "Staff Mode", "Staff-only features and tools", Category.SECURITY, false, "T", "experimental", 67);
        register("ac_enabled", "Anti-Cheat", "Built-in anti-cheat protection", Category.SECURITY, true, "A", "experimental", 38);
        register("safety_status", "Safety Status", "Display safety status indicator", Category.SECURITY, true, "F", "experimental", 67);

        // Network Features
        register("ping_spoofer", "Ping Spoofer", "Spoof your ping value", Category.NETWORK, false, "P", "experimental", 37);
        register("time_spoof", "Time Spoof", "Spoof world time to server", Category.NETWORK, false, "T", "experimental", 37);
        register("vl_display", "Violation Display", "Show violation level", Category.NETWORK, true, "V", "experimental", 67);
        register("ban_timer", "Ban Timer", "Track ban duration", Category.NETWORK, true, "B", "experimental", 67);

        // Audio Features
        register("sound_toggle", "Sound Toggle", "Toggle specific game sounds", Category.AUDIO, true, "S", "experimental", 1);

        // Interface Features
        register("color_picker", "Color Picker", "Custom color selection tool", Category.INTERFACE, true, "C", "experimental", 22);
        register("font_selector", "Font Selector", "Choose custom fonts", Category.INTERFACE, true, "F", "experimental", 22);
        register("scale_slider", "Scale Slider", "Adjust UI scale", Category.INTERFACE, true, "S", "experimental", 21);
        register("opacity_slider", "Opacity Slider", "Adjust UI opacity", Category.INTERFACE, true, "O", "experimental", 21);
        register("hud_editor", "HUD Editor", "Open the HUD editor to drag, snap and position HUD elements",
            Category.INTERFACE, true, "H", "stable", 40);
        register("keybind_editor", "Keybind Editor", "Open the keybind editor to rebind Hero Client keys",
            Category.INTERFACE, true, "B", "stable", 45);

        // Accessibility Features
        register("color_blind_filter", "Color Blind Filter", "Color filter for color-blind modes (protanopia, deuteranopia, tritanopia, achromatopsia)", Category.ACCESSIBILITY, false, "C", "beta", 44);
        register("high_contrast", "High Contrast", "High contrast theme mode", Category.ACCESSIBILITY, false, "H", "beta", 44);
        register("ui_scaling", "UI Scaling", "Custom UI scale", Category.ACCESSIBILITY, false, "S", "beta", 44);
        register("screen_reader", "Screen Reader", "Screen reader announcements", Category.ACCESSIBILITY, false, "R", "beta", 44);
        register("reduced_motion", "Reduced Motion", "Reduced motion and animation", Category.ACCESSIBILITY, false, "M", "beta", 44);
        register("keyboard_navigation", "Keyboard Navigation", "Enhanced keyboard navigation", Category.ACCESSIBILITY, true, "K", "beta", 44);

        // System / updates
        register("update_checker", "Update Checker", "Check updates.example for newer Hero Client releases",
            Category.SYSTEM, true, "U", "stable", 39);

        // Crash recovery
        register("crash_recovery", "Crash Recovery", "Back up feature state and recover it after a crash",
            Category.SYSTEM, true, "R", "stable", 66);

        // Crosshair editor
        register("crosshair_editor", "Crosshair Editor",
            "Design the crosshair: style, color, size, gap and dot with a live preview",
            Category.VISUAL, true, "X", "stable", 22);

        // Waypoint manager
        register("waypoint_manager", "Waypoint Manager", "Add, edit, filter and teleport to waypoints",
            Category.TOOLS, true, "W", "stable", 25);

        // Performance profiles
        register("performance_profiles", "Performance Profiles",
            "Switch between Ultra Low, Low, Medium, High and Ultra profiles",
            Category.PERFORMANCE, true, "P", "stable", 17);

        // Set default states
        for (String id : features.keySet()) {
            // Gives every registered id a stored flag equal to its default, so a feature without a
            // backing class reports that default even before load runs; setEnabled is not called,
            // so backing classes keep their own initial state.
            featureStates.put(id, features.get(id).defaultEnabled());
        }

        // The category count is the number of enum constants, including categories that received
        // no features.
        log.info("Registered {} features across {} categories",
            features.size(), Category.values().length);
    }
    
    public static boolean isEnabled(String id) {
        // Unregistered ids return false here, even if setEnabled or load stored a flag for them.
        Feature feature = features.get(id);
        if (feature == null) {
            return false;
        }

        // Features backed by a class report that class's own state; all
        // others fall back to the stored state or the catalog default.
        return switch (id) {
            // For the ids listed in this switch, the stored flag is ignored and the backing class
            // is asked instead, so the two can differ if that class changes its own state.
            case "freelook" -> FreelookFeature.isEnabled();
            case "zoom" -> ZoomFeature.isEnabled();
            case "fullbright" -> FullbrightFeature.isEnabled();
            case "keystrokes" -> KeystrokesOverlay.isEnabled();
            case "armor_status" -> ArmorStatusOverlay.isEnabled();
            case "potion_status" -> PotionStatusOverlay.isEnabled();
            case "sprint_indicator" -> SprintIndicatorOverlay.isEnabled();
            case "damage_indicator" -> DamageIndicatorOverlay.isEnabled();
            case "speed_indicator" -> SpeedIndicatorOverlay.isEnabled();
            case "direction_indicator" -> DirectionIndicatorOverlay.isEnabled();
            case "time_display" -> TimeOverlay.isEnabled();
            case "biome_display" -> BiomeOverlay.isEnabled();
            case "coordinates" -> CoordOverlay.isEnabled();
            case "compass" -> CompassOverlay.isEnabled();
            case "crosshair" -> CrosshairManager.isEnabled();
            // Three catalog ids share one overlay, so enabling fps_display also makes
            // performance_stats and memory_stats report enabled.
            case "performance_stats", "fps_display", "memory_stats" ->
                PerformanceStatsOverlay.isEnabled();
            case "waypoints" -> WaypointManager.isEnabled();
            // Maps to the toast flag of the instance returned by NotificationManager.get().
            case "notifications" -> NotificationManager.get().isToastEnabled();
            // The catalog default is used only when no flag was stored; the static initializer
            // stores one for each registered id.
            default -> featureStates.getOrDefault(id, feature.defaultEnabled());
        };
    }
    
    public static void setEnabled(String id, boolean enabled) {
        // The flag is recorded first, even for ids that were never registered, and the same ids
        // that isEnabled routes are then pushed to their backing class.
        featureStates.put(id, enabled);
        
        // Sync with actual feature implementations
        switch (id) {
            case "freelook" -> FreelookFeature.setEnabled(enabled);
            case "zoom" -> ZoomFeature.setEnabled(enabled);
            case "fullbright" -> FullbrightFeature.setEnabled(enabled);
            case "keystrokes" -> KeystrokesOverlay.setEnabled(enabled);
            case "armor_status" -> ArmorStatusOverlay.setEnabled(enabled);
            case "potion_status" -> PotionStatusOverlay.setEnabled(enabled);
            case "sprint_indicator" -> SprintIndicatorOverlay.setEnabled(enabled);
            case "damage_indicator" -> DamageIndicatorOverlay.setEnabled(enabled);
            case "speed_indicator" -> SpeedIndicatorOverlay.setEnabled(enabled);
            case "direction_indicator" -> DirectionIndicatorOverlay.setEnabled(enabled);
            case "time_display" -> TimeOverlay.setEnabled(enabled);
            case "biome_display" -> BiomeOverlay.setEnabled(enabled);
            case "coordinates" -> CoordOverlay.setEnabled(enabled);
            case "compass" -> CompassOverlay.setEnabled(enabled);
            case "crosshair" -> CrosshairManager.setEnabled(enabled);
            case "performance_stats", "fps_display", "memory_stats" ->
                PerformanceStatsOverlay.setEnabled(enabled);
            case "waypoints" -> WaypointManager.setEnabled(enabled);
            case "notifications" -> NotificationManager.get().setToastEnabled(enabled);
            // These ids change only featureStates, which is exactly what the default branch of
            // isEnabled reads back.
            default -> {} // Other features only keep the stored state
        }
    }
    
    public static void toggle(String id) {
        // Reads through isEnabled, so backed features flip their live state rather than the stored
        // flag; if the keystrokes overlay is off while featureStates says true, toggle turns it
        // on. For an unregistered id, isEnabled is false, so this stores true but isEnabled keeps
        // returning false.
        setEnabled(id, !isEnabled(id));
    }
    
    /**
     * Sets a string configuration value for a feature. Values are persisted
     * alongside the boolean enabled/disabled state. A {@code null} value
     * clears the override.
     */
    public static void setValue(String id, String value) {
        // ConcurrentHashMap cannot hold null, so null means remove, and getValue then returns the
        // caller's default again.
        if (value == null) {
            featureValues.remove(id);
        } else {
            featureValues.put(id, value);
        }
    }

    /**
     * Returns the string configuration value for a feature, falling back to
     * {@code defaultValue} when no explicit value has been set.
     */
    public static String getValue(String id, String defaultValue) {
        // After setValue("fov_changer", "90"), getValue("fov_changer", "70") returns "90"; after
        // setValue("fov_changer", null) it returns "70". Ids are not checked against the registry.
        return featureValues.getOrDefault(id, defaultValue);
    }

    public static List<Feature> getAllFeatures() {
        // Immutable copy in registration order; later changes to the map do not appear in it.
        return List.copyOf(features.values());
    }

    public static Map<String, FeatureInfo> getAll() {
        // Map.copyOf returns an unmodifiable map with unspecified iteration order, so callers that
        // need registration order should use getAllFeatures or exportCatalogJson.
        return Map.copyOf(featureInfos);
    }

    public static FeatureInfo getInfo(String id) {
        // Returns null for an unknown id.
        return featureInfos.get(id);
    }

    public static List<Feature> getByCategory(Category category) {
        // Scans all features in registration order and keeps those whose category is identical to
        // the one given.
        return features.values().stream()
            .filter(f -> f.category() == category)
            .toList();
    }

    /**
     * Builds the JSON by hand: string fields go through Json.quote, while booleans and numbers are
     * appended raw. With two features the result has the shape
     * {"generatedAt":<millis>,"featureCount":2,"features":[{...},{...}]}, with entries in
     * registration order.
     */
    public static String exportCatalogJson() {
        StringBuilder sb = new StringBuilder();
        // Milliseconds from System.currentTimeMillis at the moment of export, so two exports of
        // the same catalog differ in this field.
        sb.append("{\"generatedAt\":").append(System.currentTimeMillis());
        sb.append(",\"featureCount\":").append(featureInfos.size());
        sb.append(",\"features\":[");
        // Puts a comma between entries but not before the first one.
        boolean first = true;
        for (FeatureInfo info : featureInfos.values()) {
            if (!first) sb.append(',');
            first = false;
            // The icon is not part of FeatureInfo, so it is looked up from the Feature with the
            // same id; register fills both maps together, so the empty-string fallback covers an
            // id present only in featureInfos.
            Feature feature = features.get(info.id());
            sb.append("{\"id\":").append(Json.quote(info.id()))
              .append(",\"name\":").append(Json.quote(info.name()))
              .append(",\"description\":").append(Json.quote(info.description()))
              .append(",\"category\":").append(Json.quote(info.category().name()))
              .append(",\"defaultEnabled\":").append(info.defaultEnabled())
              .append(",\"lifecycle\":").append(Json.quote(info.lifecycle()))
              .append(",\"spec\":").append(info.spec())
              .append(",\"icon\":").append(Json.quote(feature != null ? feature.icon() : ""))
              .append('}');
        }
        // Closes the features array and the outer object; an empty catalog gives "features":[].
        sb.append("]}");
        return sb.toString();
    }

    /**
     * Returns a snapshot of feature id -> enabled state. Uses the class's own
     * state (via {@link #isEnabled}); falls back to the stored state when a
     * single feature fails.
     */
    public static Map<String, Boolean> getStateSnapshot() {
        // LinkedHashMap keeps the snapshot in registration order.
        LinkedHashMap<String, Boolean> snapshot = new LinkedHashMap<>();
        for (String id : features.keySet()) {
            boolean enabled;
            try {
                // Goes through the backing classes, so the snapshot shows live state for routed
                // ids.
                enabled = isEnabled(id);
            } catch (Throwable t) {
                // If a backing class throws, the stored flag is used instead, and then the catalog
                // default.
                Feature feature = features.get(id);
                enabled = featureStates.getOrDefault(id, feature != null && feature.defaultEnabled());
            }
            snapshot.put(id, enabled);
        }
        return snapshot;
    }

    /** Snapshot of the current string-value overrides. */
    public static Map<String, String> getValueSnapshot() {
        // A copy, so later setValue calls do not change it; its order is the iteration order of
        // the ConcurrentHashMap, not insertion order.
        return new LinkedHashMap<>(featureValues);
    }

    /**
     * Applies a previously captured state + values snapshot. Unknown ids are
     * ignored and each feature is restored on its own, so one failure does
     * not stop the rest.
     */
    public static void applyStateSnapshot(Map<String, Boolean> states, Map<String, String> values) {
        // A null map is skipped; flags are restored before values.
        if (states != null) {
            for (Map.Entry<String, Boolean> entry : states.entrySet()) {
                // Unregistered ids are skipped here, unlike load, which stores any key it reads.
                if (!features.containsKey(entry.getKey())) continue;
                try {
                    // A null Boolean counts as disabled, because only TRUE equals TRUE.
                    setEnabled(entry.getKey(), Boolean.TRUE.equals(entry.getValue()));
                } catch (Throwable t) {
                    // Logs the failure and moves on to the next entry, so one broken feature does
                    // not stop the rest.
                    log.warn("Failed to restore feature '{}': {}", entry.getKey(), t.toString());
                }
            }
        }
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                // Values are applied without the registry check, and a null value clears that
                // override.
                setValue(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Writes one properties file containing the version key, one key per stored flag and one
     * value.-prefixed key per string value. It saves featureStates rather than the live result of
     * isEnabled. Any Exception is logged and swallowed.
     */
    public static void save() {
        try {
            // The directory is a config folder under class_310.method_1551().field_1697; load
            // builds the same path.
            File dir = new File(class_310.method_1551().field_1697, "config");
            // The result of mkdirs is not checked; if the folder is still missing, FileWriter
            // throws and the catch below logs it.
            if (!dir.exists()) dir.mkdirs();
            File file = new File(dir, "mivetix_features.properties");

            // The version key is written first so that the next load takes the current-schema path
            // instead of re-defaulting.
            Properties props = new Properties();
            // Persist the schema version so the next load can detect older files.
            props.setProperty(CONFIG_VERSION_KEY, String.valueOf(CONFIG_VERSION));
            for (Map.Entry<String, Boolean> entry : featureStates.entrySet()) {
                props.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
            }
            for (Map.Entry<String, String> entry : featureValues.entrySet()) {
                // setValue("fov_changer", "90") is written as value.fov_changer=90, and load
                // strips the prefix back off.
                props.setProperty(VALUE_PREFIX + entry.getKey(), entry.getValue());
            }

            // The whole file is overwritten rather than merged, and try-with-resources closes the
            // writer even when store throws.
            try (FileWriter writer = new FileWriter(file)) {
                props.store(writer, "MiveTix Feature States");
            }
            // Counts stored flags, which can include unregistered ids that load read from the
            // file.
            log.info("Saved {} feature states", featureStates.size());
        } catch (Exception e) {
            log.warn("Failed to save feature states", e);
        }
    }
    
    /**
     * Has three outcomes: with no file it applies the defaults and stamps the version; with an
     * older version it re-defaults once and rewrites the file; with the current version it applies
     * each stored flag through setEnabled. Any Exception is logged, and whatever was applied
     * before the failure stays in effect.
     */
    public static void load() {
        try {
            // The same path that save writes to.
            File file = new File(class_310.method_1551().field_1697,
                "config/mivetix_features.properties");
            if (!file.exists()) {
                // First run: nothing persisted, so default every feature the
                // way the catalog declares it.
                applyCatalogDefaults();
                log.info("No feature config found — applied catalog defaults for {} features", features.size());
                // Stamp the current schema version into the new file.
                writeVersion(file);
                return;
            }

            // Reads the whole file before anything is applied, so a read failure leaves every
            // state untouched.
            Properties props = new Properties();
            try (FileReader reader = new FileReader(file)) {
                props.load(reader);
            }

            // Always restore persisted string/number values.
            for (String key : props.stringPropertyNames()) {
                // Values are restored before the version check so they survive the re-default
                // branch as well.
                if (key.startsWith(VALUE_PREFIX)) {
                    // The prefix is stripped, so "value.fov_changer" becomes the id "fov_changer".
                    featureValues.put(key.substring(VALUE_PREFIX.length()), props.getProperty(key));
                }
            }

            // A missing key parses as "0", so a file without the key takes the upgrade path; a
            // non-numeric value throws NumberFormatException, which the outer catch logs, leaving
            // values restored and flags untouched.
            int storedVersion = Integer.parseInt(props.getProperty(CONFIG_VERSION_KEY, "0"));
            // A stored 1 is below 2 and re-defaults; a stored version above 2 falls through to the
            // normal path.
            if (storedVersion < CONFIG_VERSION) {
                // Older file: drop its enabled flags, re-apply the catalog
                // defaults, keep only the string/number values, and persist the
                // result right away so the reset happens only once.
                props.stringPropertyNames().stream()
                    .filter(k -> !k.startsWith(VALUE_PREFIX) && !k.equals(CONFIG_VERSION_KEY))
                    .forEach(props::remove);
                // Defaults go through setEnabled, so the backing classes are updated too, not just
                // featureStates.
                applyCatalogDefaults();
                log.info("Feature config from v{} — re-applied catalog defaults (v{})", storedVersion, CONFIG_VERSION);
                // props now holds the file's value keys, the new version and, after the loop
                // below, one flag per stored id.
                props.setProperty(CONFIG_VERSION_KEY, String.valueOf(CONFIG_VERSION));
                // featureStates now holds the defaults for each registered id, plus any other ids
                // stored earlier in this session.
                for (Map.Entry<String, Boolean> entry : featureStates.entrySet()) {
                    props.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
                }
                // The folder already exists because the file was just read, so this call changes
                // nothing.
                file.getParentFile().mkdirs();
                try (FileWriter w = new FileWriter(file)) {
                    props.store(w, "Hero Client feature states (re-defaulted on upgrade)");
                }
                // Returning here means the flags from the older file are never applied.
                return;
            }

            // Current schema: apply persisted enabled states.
            for (String key : props.stringPropertyNames()) {
                // These values were already restored above; continue keeps value keys out of flag
                // handling.
                if (key.startsWith(VALUE_PREFIX)) {
                    featureValues.put(key.substring(VALUE_PREFIX.length()), props.getProperty(key));
                    continue;
                }
                // The version key is not a feature id, so it must not become a flag.
                if (key.equals(CONFIG_VERSION_KEY)) continue;
                // Boolean.parseBoolean gives true only for "true" in any case, so "yes" or "1"
                // load as disabled.
                boolean enabled = Boolean.parseBoolean(props.getProperty(key));
                featureStates.put(key, enabled);
                // Pushes the flag to the backing class; keys that are not registered are still
                // stored, but isEnabled ignores them.
                setEnabled(key, enabled);
            }

            // Counts every stored flag, not only those read from this file.
            log.info("Loaded {} feature states", featureStates.size());
        } catch (Exception e) {
            // Flags applied before the failure stay in effect, because nothing is rolled back.
            log.warn("Failed to load feature states", e);
        }
    }

    /**
     * Applies every catalog feature's declared default state via
     * {@link #setEnabled}. Each feature is isolated so one failing default
     * can't abort the rest.
     */
    private static void applyCatalogDefaults() {
        // Applied in registration order.
        for (Feature feature : features.values()) {
            try {
                // Each failure is caught separately, so the remaining features still get their
                // defaults.
                setEnabled(feature.id(), feature.defaultEnabled());
            } catch (Throwable t) {
                log.warn("Failed to apply default state for feature '{}': {}", feature.id(), t.toString());
            }
        }
    }

    /** Stamps the current {@link #CONFIG_VERSION} into the feature config file. */
    private static void writeVersion(File file) {
        // Reads any existing file first so that its other keys are kept and only the version is
        // replaced; on the first-run path the file does not exist, so the file holds only the
        // version key until the next save.
        try {
            Properties props = new Properties();
            if (file.exists()) {
                try (FileReader reader = new FileReader(file)) {
                    props.load(reader);
                }
            }
            props.setProperty(CONFIG_VERSION_KEY, String.valueOf(CONFIG_VERSION));
            // Creates the config folder, which may not exist yet on the first-run path.
            file.getParentFile().mkdirs();
            try (FileWriter w = new FileWriter(file)) {
                props.store(w, "Hero Client feature states");
            }
        } catch (Throwable t) {
            // Only logged; if the stamp fails, the next load finds no file or no version key and
            // applies the defaults again.
            log.warn("Failed to stamp feature config version", t);
        }
    }
}
