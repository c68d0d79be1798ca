/*
 * Keeps a static catalog of client features, each with an on/off state and optional string
 * settings, and saves both to a properties file in the game's config directory. A static
 * initializer registers every feature into two insertion-ordered maps and seeds the state map with
 * each catalog default. Reads and writes go through isEnabled and setEnabled, which hand a fixed
 * set of ids to their owning subsystems and keep the rest only in featureStates; panic_mode is
 * routed to setPanic, which snapshots live states, switches everything else off and later restores
 * the snapshot. load() applies either the saved states, or the catalog defaults when the file is
 * missing or its version stamp is older than CONFIG_VERSION, and save() writes the pre-panic
 * states back. Backup callers pair getStateSnapshot and getValueSnapshot with applyStateSnapshot.
 */
package com.mivetix.mod.modmenu;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.feature.command.MacroService;
import com.mivetix.mod.feature.crosshair.CrosshairManager;
import com.mivetix.mod.feature.freelook.FreelookFeature;
import com.mivetix.mod.feature.fullbright.FullbrightFeature;
import com.mivetix.mod.feature.fullbright.NightVisionFeature;
import com.mivetix.mod.feature.hudinfo.CompassOverlay;
import com.mivetix.mod.feature.hudinfo.CoordOverlay;
import com.mivetix.mod.feature.hudinfo.ItemCounterOverlay;
import com.mivetix.mod.feature.keystrokes.KeystrokesOverlay;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.perfstats.PerformanceStatsOverlay;
import com.mivetix.mod.feature.pvp.PvpManager;
import com.mivetix.mod.feature.replay.ReplayManager;
import com.mivetix.mod.feature.screenshot.ScreenshotManager;
import com.mivetix.mod.feature.social.FriendAlerts;
import com.mivetix.mod.feature.status.ArmorStatusOverlay;
import com.mivetix.mod.feature.status.BiomeOverlay;
import com.mivetix.mod.feature.status.ComboOverlay;
import com.mivetix.mod.feature.status.ConnectionStatusOverlay;
import com.mivetix.mod.feature.status.DamageIndicatorOverlay;
import com.mivetix.mod.feature.status.DayCounterOverlay;
import com.mivetix.mod.feature.status.DirectionHudOverlay;
import com.mivetix.mod.feature.status.DirectionIndicatorOverlay;
import com.mivetix.mod.feature.status.MotdOverlay;
import com.mivetix.mod.feature.status.PingOverlay;
import com.mivetix.mod.feature.status.PlayerCountOverlay;
import com.mivetix.mod.feature.status.PotionStatusOverlay;
import com.mivetix.mod.feature.status.ReachOverlay;
import com.mivetix.mod.feature.status.ServerAddressOverlay;
import com.mivetix.mod.feature.status.SpeedIndicatorOverlay;
import com.mivetix.mod.feature.status.SprintIndicatorOverlay;
import com.mivetix.mod.feature.status.TimeOverlay;
import com.mivetix.mod.feature.status.XpOverlay;
import com.mivetix.mod.feature.survival.AutoEat;
import com.mivetix.mod.feature.waypoints.DeathWaypoint;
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
 * Central feature toggle registry for all Hero Client features.
 * Provides on/off states, configurable values, and feature metadata.
 */
public class FeatureRegistry {
    /**
     * Shared by all static members; failed saves, loads and per-feature toggles are logged here as
     * warnings rather than thrown to the caller.
     */
    private static final Logger log = LoggerFactory.getLogger(FeatureRegistry.class);

    /**
     * Grouping used by getByCategory and exported by name in the catalog JSON; STORAGE and
     * DEVELOPER have no registered feature, so getByCategory returns an empty list for them.
     */
    public enum Category {
        VISUAL, HUD, SOCIAL, PERFORMANCE, TOOLS, MISC,
        GAMEPLAY, CHAT, SECURITY, STORAGE, NETWORK, AUDIO,
        INTERFACE, ACCESSIBILITY, DEVELOPER, SYSTEM
    }

    /**
     * Menu-facing entry holding the display fields plus a one-character icon; several features
     * share an icon (for example "C" or "R"), so the icon cannot serve as a lookup key.
     */
    public record Feature(String id, String name, String description, Category category, boolean defaultEnabled, String icon) {}

    /**
     * Catalog entry kept in parallel with Feature under the same id, adding a lifecycle tag and an
     * integer spec that exportCatalogJson writes out unchanged.
     */
    public record FeatureInfo(String id, String name, String description, Category category, boolean defaultEnabled, String lifecycle, int spec) {
        public static final String LIFECYCLE_STABLE = "stable";
        public static final String LIFECYCLE_BETA = "beta";
        public static final String LIFECYCLE_EXPERIMENTAL = "experimental";

        /**
         * Accepts only the three lifecycle constants, compared case-sensitively, so "Stable"
         * fails; a null argument yields false because equals is called on the constants.
         * register() stores its tag as given without calling this check.
         */
        public static boolean isValidLifecycle(String lifecycle) {
            return LIFECYCLE_STABLE.equals(lifecycle) || LIFECYCLE_BETA.equals(lifecycle) || LIFECYCLE_EXPERIMENTAL.equals(lifecycle);
        }
    }

    /**
     * Registered features in registration order; the shown code fills it only from the static
     * initializer, after which it is only read.
     */
    private static final Map<String, Feature> features = new LinkedHashMap<>();
    /**
     * Same keys and same order as features; getInfo, getAll and exportCatalogJson read from here.
     */
    private static final Map<String, FeatureInfo> featureInfos = new LinkedHashMap<>();
    /**
     * Last recorded state per id. As a ConcurrentHashMap it rejects null keys and values and has
     * no defined iteration order, which save() and the panic snapshot inherit. For ids that
     * isEnabled delegates, the subsystem's own flag is reported instead of the entry here.
     */
    private static final Map<String, Boolean> featureStates = new ConcurrentHashMap<>();
    /**
     * Free-form string settings per id; the concurrent map cannot hold null, which is why setValue
     * turns a null value into a removal.
     */
    private static final Map<String, String> featureValues = new ConcurrentHashMap<>();

    /** Prefix for persisted non-boolean setting values; these survive a version-gated
     *  re-default of the feature states. */
    private static final String VALUE_PREFIX = "value.";
    /**
     * Reserved property key for the schema stamp; load() skips it when reading states, and save()
     * and writeVersion always write it.
     */
    private static final String CONFIG_VERSION_KEY = "__config_version";
    /**
     * A stored stamp below this triggers a one-time reset of states: a file stamped 1, or with no
     * stamp (read as 0), is re-defaulted, while a file stamped 2 or higher loads its states
     * normally.
     */
    private static final int CONFIG_VERSION = 2;

    /**
     * Puts the same id into both catalog maps. A repeated id would replace the earlier entries but
     * keep their first position, since a LinkedHashMap keeps the original insertion order when a
     * key is put again.
     */
    private static void register(String id, String name, String desc, Category cat, boolean defaultOn, String icon, String lifecycleTag, int implementedSpec) {
        features.put(id, new Feature(id, name, desc, cat, defaultOn, icon));
        featureInfos.put(id, new FeatureInfo(id, name, desc, cat, defaultOn, lifecycleTag, implementedSpec));
    }

    static {
        // ===== VISUAL =====
        register("freelook", "Freelook", "Free camera movement while holding key", Category.VISUAL, true, "F", FeatureInfo.LIFECYCLE_STABLE, 1);
        // Call order in this block fixes the iteration order of the catalog, which getAllFeatures,
        // getByCategory, exportCatalogJson, getStateSnapshot and applyCatalogDefaults all follow.
        register("zoom", "Zoom", "Zoom in on your view", Category.VISUAL, false, "Z", FeatureInfo.LIFECYCLE_STABLE, 1);
        register("fullbright", "Fullbright", "See in the dark with full brightness", Category.VISUAL, false, "B", FeatureInfo.LIFECYCLE_STABLE, 1);
        register("crosshair", "Crosshair", "Custom crosshair overlay", Category.VISUAL, true, "X", FeatureInfo.LIFECYCLE_STABLE, 1);
        register("time_changer", "Time Changer", "Change the in-game time", Category.VISUAL, true, "T", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 1);
        register("weather_changer", "Weather Changer", "Change the in-game weather", Category.VISUAL, true, "W", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 1);
        register("motion_blur", "Motion Blur", "Adds motion blur effect", Category.VISUAL, false, "M", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 4);
        register("shader_toggle", "Shader Toggle", "Toggle shaders on and off", Category.VISUAL, true, "S", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 19);
        register("night_vision", "Night Vision", "Permanent night vision effect", Category.VISUAL, false, "N", FeatureInfo.LIFECYCLE_STABLE, 1);
        register("fov_changer", "FOV Changer", "Adjust field of view", Category.VISUAL, true, "O", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 1);
        register("aspect_ratio", "Aspect Ratio", "Custom aspect ratio override", Category.VISUAL, true, "A", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 1);
        register("perspective", "Perspective", "Third-person perspective modes", Category.VISUAL, true, "P", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 1);
        register("camera_noclip", "Camera NoClip", "Camera passes through blocks", Category.VISUAL, false, "C", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 1);
        register("free_cam", "Free Cam", "Detached free camera movement", Category.VISUAL, false, "V", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 1);
        register("enchant_glint", "Enchant Glint", "Custom enchantment glint effect", Category.VISUAL, true, "E", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 4);
        register("firework_trls", "Firework Trls", "Enhanced firework trl effects", Category.VISUAL, true, "R", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 4);
        register("item_physics", "Item Physics", "Realistic item drop physics", Category.VISUAL, true, "I", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 4);

        // ===== HUD =====
        register("keystrokes", "Keystrokes", "Display WASD and key presses on screen", Category.HUD, true, "K", FeatureInfo.LIFECYCLE_STABLE, 25);
        register("cps", "CPS", "Show clicks per second", Category.HUD, true, "C", FeatureInfo.LIFECYCLE_STABLE, 25);
        register("armor_status", "Armor Status", "Display armor durability and status", Category.HUD, true, "A", FeatureInfo.LIFECYCLE_STABLE, 25);
        register("potion_status", "Potion Status", "Display active potion effects", Category.HUD, true, "P", FeatureInfo.LIFECYCLE_STABLE, 25);
        register("coordinates", "Coordinates", "Show your current position", Category.HUD, true, "O", FeatureInfo.LIFECYCLE_STABLE, 25);
        register("compass", "Compass", "Show cardinal direction indicator", Category.HUD, true, "D", FeatureInfo.LIFECYCLE_STABLE, 25);
        register("waypoints", "Waypoints", "Mark and navigate to waypoints", Category.HUD, true, "W", FeatureInfo.LIFECYCLE_STABLE, 25);
        register("sprint_indicator", "Sprint Indicator", "Show whether you are currently sprinting", Category.HUD, true, "R", FeatureInfo.LIFECYCLE_STABLE, 25);
        register("damage_indicator", "Damage Indicator", "Flash the amount of recent damage taken", Category.HUD, true, "D", FeatureInfo.LIFECYCLE_STABLE, 25);
        register("speed_indicator", "Speed Indicator", "Show current movement speed in blocks per second", Category.HUD, true, "D", FeatureInfo.LIFECYCLE_STABLE, 25);
        register("direction_indicator", "Direction Indicator", "Show cardinal direction with heading degrees", Category.HUD, true, "R", FeatureInfo.LIFECYCLE_STABLE, 25);
        register("time_display", "Time Display", "Show in-game time and day/night cycle", Category.HUD, true, "J", FeatureInfo.LIFECYCLE_STABLE, 25);
        register("biome_display", "Biome Display", "Show the biome you are currently in", Category.HUD, true, "B", FeatureInfo.LIFECYCLE_STABLE, 25);
        register("direction_hud", "Direction HUD", "Show detled direction and facing info", Category.HUD, true, "R", FeatureInfo.LIFECYCLE_STABLE, 25);
        register("day_counter", "Day Counter", "Track in-game day count", Category.HUD, true, "J", FeatureInfo.LIFECYCLE_STABLE, 25);
        register("fps_display", "FPS Display", "Show frames per second counter", Category.HUD, true, "T", FeatureInfo.LIFECYCLE_STABLE, 17);
        register("ping_display", "Ping Display", "Show your current ping/latency", Category.HUD, true, "L", FeatureInfo.LIFECYCLE_STABLE, 17);
        register("memory_stats", "Memory Stats", "Display detled memory usage information", Category.HUD, true, "E", FeatureInfo.LIFECYCLE_STABLE, 17);
        register("performance_stats", "Performance Stats", "Show FPS and memory usage", Category.HUD, true, "S", FeatureInfo.LIFECYCLE_STABLE, 17);
        register("scoreboard_toggle", "Scoreboard Toggle", "Toggle scoreboard visibility", Category.HUD, true, "B", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 25);
        register("bossbar_toggle", "Boss Bar Toggle", "Toggle boss bar visibility", Category.HUD, true, "H", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 25);
        register("tab_overlay", "Tab Overlay", "Enhanced tab list overlay", Category.HUD, true, "Y", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 25);

        // ===== SOCIAL =====
        register("social_hub", "Social Hub", "Friends, guilds, and community features", Category.SOCIAL, true, "H", FeatureInfo.LIFECYCLE_BETA, 49);
        register("voice_chat", "Voice Chat", "In-game voice communication", Category.SOCIAL, true, "V", FeatureInfo.LIFECYCLE_BETA, 54);
        register("profile", "Profile", "View and manage player profiles", Category.SOCIAL, true, "U", FeatureInfo.LIFECYCLE_BETA, 20);
        register("friend_alerts", "Friend Alerts", "Alerts when friends come online", Category.SOCIAL, true, "F", FeatureInfo.LIFECYCLE_BETA, 49);
        register("party_alerts", "Party Alerts", "Alerts for party invitations", Category.SOCIAL, true, "P", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 50);
        register("guild_alerts", "Guild Alerts", "Alerts for guild events", Category.SOCIAL, true, "G", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 51);
        register("whisper_alerts", "Whisper Alerts", "Alerts for private messages", Category.SOCIAL, true, "W", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 52);
        register("visit_alerts", "Visit Alerts", "Alerts when players visit", Category.SOCIAL, true, "V", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 53);
        register("connection_status", "Connection Status", "Display server connection status", Category.SOCIAL, true, "C", FeatureInfo.LIFECYCLE_STABLE, 53);
        register("server_address", "Server Address", "Show current server address", Category.SOCIAL, true, "A", FeatureInfo.LIFECYCLE_STABLE, 52);
        register("motd_display", "MOTD Display", "Show server message of the day", Category.SOCIAL, true, "M", FeatureInfo.LIFECYCLE_BETA, 52);
        register("player_count", "Player Count", "Display online player count", Category.SOCIAL, true, "N", FeatureInfo.LIFECYCLE_STABLE, 52);

        // ===== PERFORMANCE =====
        register("auto_jump", "Auto Jump", "Automatically jump when running", Category.PERFORMANCE, false, "J", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 1);
        register("auto_sprint", "Auto Sprint", "Automatically sprint", Category.PERFORMANCE, false, "S", FeatureInfo.LIFECYCLE_BETA, 1);
        register("sneak_toggle", "Sneak Toggle", "Toggle sneak instead of hold", Category.PERFORMANCE, false, "K", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 1);
        register("fly_speed", "Fly Speed", "Adjust fly speed multiplier", Category.PERFORMANCE, true, "F", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 1);
        register("reach_display", "Reach Display", "Show your attack reach distance", Category.PERFORMANCE, true, "R", FeatureInfo.LIFECYCLE_BETA, 57);
        register("hitboxes", "Hitboxes", "Display entity hitboxes", Category.PERFORMANCE, false, "H", FeatureInfo.LIFECYCLE_BETA, 57);
        register("anti_afk", "Anti AFK", "Prevent being kicked for afk", Category.PERFORMANCE, false, "A", FeatureInfo.LIFECYCLE_STABLE, 58);
        register("anti_knockback", "Anti Knockback", "Reduce knockback taken", Category.PERFORMANCE, false, "K", FeatureInfo.LIFECYCLE_BETA, 57);
        register("anti_fire", "Anti Fire", "Reduce fire damage", Category.PERFORMANCE, false, "F", FeatureInfo.LIFECYCLE_BETA, 57);
        register("anti_fall", "Anti Fall", "Reduce fall damage", Category.PERFORMANCE, false, "L", FeatureInfo.LIFECYCLE_BETA, 57);
        register("no_rotate", "No Rotate", "Prevent forced rotation", Category.PERFORMANCE, false, "O", FeatureInfo.LIFECYCLE_BETA, 57);
        register("no_slow", "No Slow", "Prevent slowdown effects", Category.PERFORMANCE, false, "W", FeatureInfo.LIFECYCLE_BETA, 57);
        register("cps_limiter", "CPS Limiter", "Limit maximum clicks per second", Category.PERFORMANCE, true, "L", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 1);

        // ===== TOOLS =====
        register("marketplace", "Marketplace", "Browse and install cosmetic items", Category.TOOLS, true, "M", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 18);
        register("screenshot", "Screenshot", "Capture and manage screenshots", Category.TOOLS, true, "Q", FeatureInfo.LIFECYCLE_BETA, 47);
        register("replay", "Replay", "Record and replay gameplay", Category.TOOLS, true, "R", FeatureInfo.LIFECYCLE_STABLE, 48);
        register("macros", "Macros", "Create and manage macro keybinds", Category.TOOLS, true, "M", FeatureInfo.LIFECYCLE_BETA, 46);
        register("creator_tools", "Creator Tools", "Content creation and streaming tools", Category.TOOLS, true, "G", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 61);
        register("cloud_sync", "Cloud Sync", "Sync settings and data across devices", Category.TOOLS, true, "Y", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 62);
        register("emote_menu", "Emote Menu", "Access and use emotes", Category.TOOLS, true, "E", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 63);
        register("animation_toggle", "Animation Toggle", "Toggle player animations", Category.TOOLS, true, "A", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 4);
        register("cape_toggle", "Cape Toggle", "Toggle cape visibility", Category.TOOLS, true, "C", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 4);
        register("particle_toggle", "Particle Toggle", "Toggle particle effects", Category.TOOLS, true, "P", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 4);

        // ===== MISC =====
        register("notifications", "Notifications", "Manage in-game notification settings", Category.MISC, true, "N", FeatureInfo.LIFECYCLE_BETA, 26);
        register("auto_tool", "Auto Tool", "Automatically switch to best tool", Category.MISC, false, "T", FeatureInfo.LIFECYCLE_BETA, 58);
        register("auto_switch", "Auto Switch", "Automatically switch items", Category.MISC, false, "S", FeatureInfo.LIFECYCLE_BETA, 58);
        register("auto_eat", "Auto Eat", "Automatically eat when hungry", Category.MISC, false, "E", FeatureInfo.LIFECYCLE_BETA, 58);
        register("auto_fish", "Auto Fish", "Automatically catch fish", Category.MISC, false, "F", FeatureInfo.LIFECYCLE_BETA, 58);

        // ===== GAMEPLAY =====
        register("minimap", "MiniMap", "On-screen minimap display", Category.GAMEPLAY, true, "M", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 58);
        register("radar", "Radar", "Entity radar overlay", Category.GAMEPLAY, true, "R", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 57);
        register("player_esp", "Player ESP", "Highlight players through walls", Category.GAMEPLAY, false, "P", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 57);
        register("chest_esp", "Chest ESP", "Highlight chests through walls", Category.GAMEPLAY, false, "C", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 57);
        register("mob_esp", "Mob ESP", "Highlight mobs through walls", Category.GAMEPLAY, false, "M", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 57);
        register("item_esp", "Item ESP", "Highlight dropped items through walls", Category.GAMEPLAY, false, "I", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 57);
        register("ore_esp", "Ore ESP", "Highlight ores through walls", Category.GAMEPLAY, false, "O", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 57);
        register("bedwars_overlay", "BedWars Overlay", "BedWars game information overlay", Category.GAMEPLAY, true, "B", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 57);
        register("skywars_overlay", "Skywars Overlay", "Skywars game information overlay", Category.GAMEPLAY, true, "S", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 57);
        register("combo_display", "Combo Display", "Show your current combo count", Category.GAMEPLAY, true, "O", FeatureInfo.LIFECYCLE_STABLE, 57);
        register("counter_display", "Counter Display", "General purpose counter display", Category.GAMEPLAY, true, "C", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 57);
        register("kill_sound", "Kill Sound", "Play sound on kill", Category.GAMEPLAY, true, "K", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 57);
        register("xp_display", "XP Display", "Display experience points", Category.GAMEPLAY, true, "X", FeatureInfo.LIFECYCLE_STABLE, 57);
        register("coin_display", "Coin Display", "Display coin count", Category.GAMEPLAY, true, "D", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 57);
        register("item_counter", "Item Counter", "Count items in inventory", Category.GAMEPLAY, true, "I", FeatureInfo.LIFECYCLE_BETA, 57);
        register("loot_tracker", "Loot Tracker", "Track loot from kills and chests", Category.GAMEPLAY, true, "L", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 57);
        register("trade_menu", "Trade Menu", "Enhanced trading interface", Category.GAMEPLAY, true, "T", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 18);
        register("shop_menu", "Shop Menu", "In-game shop interface", Category.GAMEPLAY, true, "H", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 18);
        register("auction_house", "Auction House", "Browse and list auctions", Category.GAMEPLAY, true, "A", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 18);
        register("coords_waypoint", "Coords Waypoint", "Waypoint at current coordinates", Category.GAMEPLAY, true, "W", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 58);
        register("death_waypoint", "Death Waypoint", "Waypoint at death location", Category.GAMEPLAY, true, "D", FeatureInfo.LIFECYCLE_BETA, 58);
        register("base_waypoint", "Base Waypoint", "Waypoint marking your base", Category.GAMEPLAY, true, "B", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 58);
        register("spawn_waypoint", "Spawn Waypoint", "Waypoint at world spawn", Category.GAMEPLAY, true, "S", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 58);

        // ===== CHAT =====
        register("chat_tabs", "Chat Tabs", "Tabbed chat interface", Category.CHAT, true, "T", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 52);
        register("auto_gg", "Auto GG", "Automatically say gg after games", Category.CHAT, false, "G", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 52);
        register("auto_tip", "Auto Tip", "Automatically tip players", Category.CHAT, false, "I", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 52);
        register("auto_glhf", "Auto GLHF", "Automatically say glhf at game start", Category.CHAT, false, "H", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 52);
        register("auto_text", "Auto Text", "Automated text messaging", Category.CHAT, false, "X", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 52);
        register("chat_filter", "Chat Filter", "Filter unwanted chat messages", Category.CHAT, true, "F", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 52);
        register("anti_spam", "Anti Spam", "Block spam messages in chat", Category.CHAT, true, "S", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 52);

        // ===== SECURITY =====
        register("screenshot_mode", "Screenshot Mode", "Hide sensitive info in screenshots", Category.SECURITY, false, "S", FeatureInfo.LIFECYCLE_BETA, 38);
        // Registered like any other feature with default off, but isEnabled never reads its
        // featureStates entry: it reports true exactly while setPanic holds a snapshot, and
        // setEnabled sends it to setPanic.
        register("panic_mode", "Panic Mode", "Disable all features instantly", Category.SECURITY, false, "P", FeatureInfo.LIFECYCLE_STABLE, 38);
        register("staff_mode", "Staff Mode", "Staff-only features and tools", Category.SECURITY, false, "T", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 67);
        register("ac_enabled", "Anti-Cheat", "Built-in anti-cheat protection", Category.SECURITY, true, "A", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 38);
        register("safety_status", "Safety Status", "Display safety status indicator", Category.SECURITY, true, "F", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 67);

        // ===== NETWORK =====
        register("ping_spoofer", "Ping Spoofer", "Spoof your ping value", Category.NETWORK, false, "P", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 37);
        register("time_spoof", "Time Spoof", "Spoof world time to server", Category.NETWORK, false, "T", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 37);
        register("vl_display", "Violation Display", "Show violation level", Category.NETWORK, true, "V", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 67);
        register("ban_timer", "Ban Timer", "Track ban duration", Category.NETWORK, true, "B", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 67);

        // ===== AUDIO =====
        register("sound_toggle", "Sound Toggle", "Toggle specific game sounds", Category.AUDIO, true, "S", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 1);

        // ===== INTERFACE =====
        register("color_picker", "Color Picker", "Custom color selection tool", Category.INTERFACE, true, "C", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 22);
        register("font_selector", "Font Selector", "Choose custom fonts", Category.INTERFACE, true, "F", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 22);
        register("scale_slider", "Scale Slider", "Adjust UI scale", Category.INTERFACE, true, "S", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 21);
        register("opacity_slider", "Opacity Slider", "Adjust UI opacity", Category.INTERFACE, true, "O", FeatureInfo.LIFECYCLE_EXPERIMENTAL, 21);
        register("hud_editor", "HUD Editor", "Open the HUD editor to drag, snap and position HUD elements", Category.INTERFACE, true, "H", FeatureInfo.LIFECYCLE_STABLE, 40);
        register("keybind_editor", "Keybind Editor", "Open the keybind editor to rebind Hero Client keys", Category.INTERFACE, true, "B", FeatureInfo.LIFECYCLE_STABLE, 45);
        // From here the category argument differs from the section heading above: these entries
        // are ACCESSIBILITY and SYSTEM, and getByCategory goes by the argument, not by where the
        // call sits.
        register("color_blind_filter", "Color Blind Filter", "Color filter for color-blind modes (protanopia, deuteranopia, tritanopia, achromatopsia)", Category.ACCESSIBILITY, false, "C", FeatureInfo.LIFECYCLE_BETA, 44);
        register("high_contrast", "High Contrast", "High contrast theme mode", Category.ACCESSIBILITY, false, "H", FeatureInfo.LIFECYCLE_BETA, 44);
        register("ui_scaling", "UI Scaling", "Custom UI scale", Category.ACCESSIBILITY, false, "S", FeatureInfo.LIFECYCLE_BETA, 44);
        register("screen_reader", "Screen Reader", "Screen reader announcements", Category.ACCESSIBILITY, false, "R", FeatureInfo.LIFECYCLE_BETA, 44);
        register("reduced_motion", "Reduced Motion", "Reduced motion and animation", Category.ACCESSIBILITY, false, "M", FeatureInfo.LIFECYCLE_BETA, 44);
        register("keyboard_navigation", "Keyboard Navigation", "Enhanced keyboard navigation", Category.ACCESSIBILITY, true, "K", FeatureInfo.LIFECYCLE_BETA, 44);
        register("update_checker", "Update Checker", "Check updates.example for newer Hero Client releases", Category.SYSTEM, true, "U", FeatureInfo.LIFECYCLE_STABLE, 39);
        register("crash_recovery", "Crash Recovery", "Back up feature state and recover it after a crash", Category.SYSTEM, true, "R", FeatureInfo.LIFECYCLE_STABLE, 66);
        // Registered after all other entries of VISUAL, TOOLS and PERFORMANCE respectively, so
        // these three appear last in their category lists and near the end of the exported
        // catalog.
        register("crosshair_editor", "Crosshair Editor", "Design the crosshair: style, color, size, gap and dot with a live preview", Category.VISUAL, true, "X", FeatureInfo.LIFECYCLE_STABLE, 22);
        register("waypoint_manager", "Waypoint Manager", "Add, edit, filter and teleport to waypoints", Category.TOOLS, true, "W", FeatureInfo.LIFECYCLE_STABLE, 25);
        register("performance_profiles", "Performance Profiles", "Switch between Ultra Low, Low, Medium, High and Ultra profiles", Category.PERFORMANCE, true, "P", FeatureInfo.LIFECYCLE_STABLE, 17);

        // Initialize all states with defaults
        for (String id : features.keySet()) {
            // Seeds an entry for every registered id, panic_mode included, so save() writes one
            // line per feature even before any toggle and isEnabled's default branch finds a
            // stored value.
            featureStates.put(id, features.get(id).defaultEnabled());
        }
        // The category count is the number of enum constants (16), not the number of categories
        // that actually hold features.
        log.info("Registered {} features across {} categories", features.size(), Category.values().length);
    }

    /**
     * Resolves the current state: an unregistered id yields false; ids wired to a subsystem report
     * that subsystem's own flag, so a featureStates entry for them can differ without effect here;
     * panic_mode reports whether a snapshot is held; anything else reads featureStates, falling
     * back to the catalog default.
     */
    public static boolean isEnabled(String id) {
        Feature f = features.get(id);
        // Returning here means the default branch below never uses a null Feature when reading its
        // default.
        if (f == null) return false;
        // For static features, check their own enabled state
        return switch (id) {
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
            case "direction_hud" -> DirectionHudOverlay.isEnabled();
            case "day_counter" -> DayCounterOverlay.isEnabled();
            case "ping_display" -> PingOverlay.isEnabled();
            case "time_display" -> TimeOverlay.isEnabled();
            case "biome_display" -> BiomeOverlay.isEnabled();
            case "coordinates" -> CoordOverlay.isEnabled();
            case "compass" -> CompassOverlay.isEnabled();
            case "crosshair" -> CrosshairManager.isEnabled();
            case "performance_stats" -> PerformanceStatsOverlay.isEnabled();
            case "xp_display" -> XpOverlay.isEnabled();
            case "combo_display" -> ComboOverlay.isEnabled();
            case "connection_status" -> ConnectionStatusOverlay.isEnabled();
            case "player_count" -> PlayerCountOverlay.isEnabled();
            case "reach_display" -> ReachOverlay.isEnabled();
            case "server_address" -> ServerAddressOverlay.isEnabled();
            case "motd_display" -> MotdOverlay.isEnabled();
            case "replay" -> ReplayManager.isFeatureEnabled();
            case "macros" -> MacroService.isFeatureEnabled();
            case "screenshot" -> ScreenshotManager.isFeatureEnabled();
            case "anti_afk" -> PvpManager.isAntiAfkEnabled();
            case "night_vision" -> NightVisionFeature.isEnabled();
            case "auto_sprint" -> PvpManager.isAutoSprintEnabled();
            case "waypoints" -> WaypointManager.isEnabled();
            // Unlike the other cases this goes through a singleton instance, and the notifications
            // toggle maps to that manager's toast setting rather than a plain enabled flag.
            case "notifications" -> NotificationManager.get().isToastEnabled();
            case "item_counter" -> ItemCounterOverlay.isEnabled();
            case "death_waypoint" -> DeathWaypoint.isEnabled();
            case "auto_eat" -> AutoEat.isEnabled();
            case "friend_alerts" -> FriendAlerts.isEnabled();
            // Panic Mode is engaged while a snapshot of live feature states is held;
            // releasing it restores that snapshot.
            case "panic_mode" -> panicSnapshot != null;
            // Example: for "hitboxes" untouched since startup, the seeded entry false is returned;
            // the fallback to the catalog default only applies when no entry exists, which no
            // method in this class causes for a registered id.
            default -> featureStates.getOrDefault(id, f.defaultEnabled());
        };
    }

    /**
     * Records the state, then pushes it to the owning subsystem. The id is not checked against the
     * catalog, so an unknown id is still stored in featureStates and later written by save(). A
     * call made while panic is engaged changes the live state but not the held snapshot, so
     * releasing panic overwrites it.
     */
    public static void setEnabled(String id, boolean enabled) {
        // Engaging Panic Mode disables every other feature; releasing it restores
        // the prior snapshot.
        if ("panic_mode".equals(id)) {
            // Panic bypasses the plain put below: setPanic writes the panic entry itself, and
            // isEnabled reads the snapshot rather than that entry.
            setPanic(enabled);
            return;
        }
        featureStates.put(id, enabled);
        applyToManager(id, enabled);
    }

    /**
     * Forwards a state to the subsystem that owns it. The case list matches the delegating cases
     * in isEnabled one for one, so a newly wired feature needs a case in both switches for reads
     * and writes to agree. Ids without a case, such as hitboxes, live only in featureStates;
     * exceptions from a subsystem propagate to the caller.
     */
    private static void applyToManager(String id, boolean enabled) {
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
            case "direction_hud" -> DirectionHudOverlay.setEnabled(enabled);
            case "day_counter" -> DayCounterOverlay.setEnabled(enabled);
            case "ping_display" -> PingOverlay.setEnabled(enabled);
            case "time_display" -> TimeOverlay.setEnabled(enabled);
            case "biome_display" -> BiomeOverlay.setEnabled(enabled);
            case "coordinates" -> CoordOverlay.setEnabled(enabled);
            case "compass" -> CompassOverlay.setEnabled(enabled);
            case "crosshair" -> CrosshairManager.setEnabled(enabled);
            case "performance_stats" -> PerformanceStatsOverlay.setEnabled(enabled);
            case "xp_display" -> XpOverlay.setEnabled(enabled);
            case "combo_display" -> ComboOverlay.setEnabled(enabled);
            case "connection_status" -> ConnectionStatusOverlay.setEnabled(enabled);
            case "player_count" -> PlayerCountOverlay.setEnabled(enabled);
            case "reach_display" -> ReachOverlay.setEnabled(enabled);
            case "server_address" -> ServerAddressOverlay.setEnabled(enabled);
            case "motd_display" -> MotdOverlay.setEnabled(enabled);
            case "replay" -> ReplayManager.setFeatureEnabled(enabled);
            case "macros" -> MacroService.setFeatureEnabled(enabled);
            case "screenshot" -> ScreenshotManager.setFeatureEnabled(enabled);
            case "anti_afk" -> PvpManager.setAntiAfk(enabled);
            case "night_vision" -> NightVisionFeature.setEnabled(enabled);
            case "auto_sprint" -> PvpManager.setAutoSprint(enabled);
            case "waypoints" -> WaypointManager.setEnabled(enabled);
            case "notifications" -> NotificationManager.get().setToastEnabled(enabled);
            case "item_counter" -> ItemCounterOverlay.setEnabled(enabled);
            case "death_waypoint" -> DeathWaypoint.setEnabled(enabled);
            case "auto_eat" -> AutoEat.setEnabled(enabled);
            case "friend_alerts" -> FriendAlerts.setEnabled(enabled);
            // Nothing to push for catalog-only features; the caller has already put their value
            // into featureStates.
            default -> { }
        }
    }

    /** True while Panic Mode holds a snapshot of pre-panic feature states. */
    public static boolean isPanicEngaged() {
        // Reads the volatile snapshot reference, so a release on another thread is seen; the
        // featureStates entry for panic_mode is not consulted.
        return panicSnapshot != null;
    }

    /** The engaged snapshot (feature id -> pre-panic state); null when panic is off. */
    private static volatile Map<String, Boolean> panicSnapshot;

    /**
     * Used wherever panic_mode must be excluded or forced off: building the snapshot, the bulk
     * disable, state restores, save and load.
     */
    private static final String PANIC_ID = "panic_mode";

    /**
     * Engaging records each feature's live state once, then forces all others off; releasing
     * clears the reference and replays the recorded states. Failures are caught per feature and
     * logged, so the loop carries on past a subsystem that throws.
     */
    private static void setPanic(boolean engaged) {
        if (engaged) {
            // Snapshot every live feature state, then disable all except the panic flag.
            if (panicSnapshot == null) {
                Map<String, Boolean> snap = new LinkedHashMap<>();
                // Walks featureStates rather than the catalog, so any unregistered id stored by
                // setEnabled is captured too, in the map's unspecified order; values come from
                // isEnabled, so wired subsystems contribute their own flags.
                for (Map.Entry<String, Boolean> e : featureStates.entrySet()) {
                    if (!PANIC_ID.equals(e.getKey())) snap.put(e.getKey(), isEnabled(e.getKey()));
                }
                // Assigned only after the map is complete, so a reader of the volatile field never
                // sees a half-filled snapshot.
                panicSnapshot = snap;
            }
            // This entry only records the flag; isEnabled for panic_mode already returns true
            // because the snapshot is now set.
            featureStates.put(PANIC_ID, true);
            for (String id : features.keySet()) {
                if (PANIC_ID.equals(id)) continue;
                featureStates.put(id, false);
                // Catching Throwable per feature keeps an error from one subsystem from leaving
                // the remaining features switched on.
                try { applyToManager(id, false); }
                catch (Throwable t) { log.warn("Panic could not disable feature '{}': {}", id, t.toString()); }
            }
            // The count is every registered feature except panic_mode, whether or not it was on
            // before.
            log.warn("Panic mode engaged - {} features disabled", features.size() - 1);
        } else {
            // Release: restore the snapshot and clear the panic flag.
            featureStates.put(PANIC_ID, false);
            // Copied to a local and cleared before restoring, so isEnabled("panic_mode") already
            // reads false while the restore runs.
            Map<String, Boolean> snap = panicSnapshot;
            panicSnapshot = null;
            // Releasing when not engaged finds no snapshot and only writes the false panic entry.
            if (snap != null) {
                for (Map.Entry<String, Boolean> e : snap.entrySet()) {
                    // Each restored value is written to featureStates and to the subsystem;
                    // features with no subsystem case get their pre-panic value back only through
                    // this put.
                    featureStates.put(e.getKey(), e.getValue());
                    try { applyToManager(e.getKey(), e.getValue()); }
                    catch (Throwable t) { log.warn("Panic restore failed for '{}': {}", e.getKey(), t.toString()); }
                }
                log.info("Panic mode released - restored {} feature states", snap.size());
            }
        }
    }

    /**
     * Flips the value isEnabled reports, so for wired ids the subsystem's flag decides the
     * starting point; for panic_mode it engages when no snapshot is held and releases otherwise.
     * An unregistered id reads false and is therefore stored as true.
     */
    public static void toggle(String id) {
        setEnabled(id, !isEnabled(id));
    }

    /**
     * A null value removes the setting, since the concurrent map cannot store null; the id is not
     * checked against the catalog, and a null id throws NullPointerException.
     */
    public static void setValue(String id, String value) {
        if (value == null) {
            featureValues.remove(id);
        } else {
            featureValues.put(id, value);
        }
    }
    /**
     * Returns defaultValue when the id has no setting; a null id throws because the concurrent map
     * rejects null keys.
     */
    public static String getValue(String id, String defaultValue) {
        return featureValues.getOrDefault(id, defaultValue);
    }

    /**
     * Immutable copy in registration order.
     */
    public static List<Feature> getAllFeatures() {
        return List.copyOf(features.values());
    }

    /**
     * Map.copyOf gives an immutable map whose iteration order is unspecified; catalog order is
     * kept only by getAllFeatures, getByCategory and exportCatalogJson.
     */
    public static Map<String, FeatureInfo> getAll() {
        return Map.copyOf(featureInfos);
    }

    /**
     * Null for an unregistered id.
     */
    public static FeatureInfo getInfo(String id) {
        return featureInfos.get(id);
    }

    /**
     * Matches on the category each feature was registered with, keeping registration order, and
     * returns an unmodifiable list that is empty for a category with no features.
     */
    public static List<Feature> getByCategory(Category category) {
        return features.values().stream().filter(f -> f.category() == category).toList();
    }

    /**
     * Builds the catalog as a JSON string by hand: text fields pass through Json.quote, while
     * defaultEnabled and spec are written as bare JSON literals. For freelook those come out as
     * "defaultEnabled":true and "spec":1, and the category text given to Json.quote is VISUAL.
     */
    public static String exportCatalogJson() {
        StringBuilder sb = new StringBuilder();
        // generatedAt is epoch milliseconds from the wall clock, so two exports of the same
        // catalog differ in this field.
        sb.append("{\"generatedAt\":").append(System.currentTimeMillis());
        sb.append(",\"featureCount\":").append(featureInfos.size());
        sb.append(",\"features\":[");
        // The flag puts a comma before every object except the first, which avoids a trailing
        // comma in the array.
        boolean first = true;
        for (FeatureInfo info : featureInfos.values()) {
            if (!first) sb.append(',');
            first = false;
            // Looked up only for the icon, which FeatureInfo lacks; both maps share their keys,
            // and the null check falls back to an empty icon string.
            Feature f = features.get(info.id());
            sb.append("{\"id\":").append(Json.quote(info.id()));
            sb.append(",\"name\":").append(Json.quote(info.name()));
            sb.append(",\"description\":").append(Json.quote(info.description()));
            sb.append(",\"category\":").append(Json.quote(info.category().name()));
            sb.append(",\"defaultEnabled\":").append(info.defaultEnabled());
            sb.append(",\"lifecycle\":").append(Json.quote(info.lifecycle()));
            sb.append(",\"spec\":").append(info.spec());
            sb.append(",\"icon\":").append(Json.quote(f != null ? f.icon() : ""));
            sb.append('}');
        }
        sb.append("]}");
        return sb.toString();
    }

    // ---- Backup/Restore ----------------------------------------------------

    /** Snapshot of every registered feature's enabled state (pre-panic state while Panic is engaged). */
    public static Map<String, Boolean> getStateSnapshot() {
        // Covers registered ids only, in registration order, unlike save() which walks
        // featureStates.
        LinkedHashMap<String, Boolean> snapshot = new LinkedHashMap<>();
        for (String id : features.keySet()) {
            boolean enabled;
            try {
                // If a wired subsystem's getter throws, the recorded state is used, and then the
                // catalog default, so every registered feature still gets an entry.
                enabled = isEnabled(id);
            } catch (Throwable t) {
                Feature f = features.get(id);
                enabled = featureStates.getOrDefault(id, f != null && f.defaultEnabled());
            }
            // While panic is engaged the forced-off live state is replaced by the pre-panic value;
            // panic_mode is not in the snapshot, so it reports true. Example: zoom on before panic
            // and off now is captured as true.
            Map<String, Boolean> snap = panicSnapshot;
            if (snap != null && snap.containsKey(id)) {
                enabled = snap.get(id);
            }
            snapshot.put(id, enabled);
        }
        return snapshot;
    }

    /** Copy of every feature setting value. */
    public static Map<String, String> getValueSnapshot() {
        // A separate copy, so later edits to it do not reach the registry; its order follows the
        // concurrent map's iteration.
        return new LinkedHashMap<>(featureValues);
    }

    /** Restores a state/value snapshot captured earlier, re-applying each state via
     *  {@link #setEnabled(String,boolean)} so the owning subsystems react. */
    public static void applyStateSnapshot(Map<String, Boolean> states, Map<String, String> values) {
        // A null states map leaves every toggle as it is, and only values are merged.
        if (states != null) {
            // Releasing first replays the pre-panic snapshot, then the loop below overwrites it,
            // so the result follows the backup for every id it lists and the pre-panic state for
            // the rest.
            if (isPanicEngaged()) setPanic(false);  // release panic before bulk-restoring
            for (Map.Entry<String, Boolean> e : states.entrySet()) {
                // panic_mode and ids no longer in the catalog are skipped, so a backup can neither
                // engage panic nor add unknown entries.
                if (PANIC_ID.equals(e.getKey())) continue;
                if (!features.containsKey(e.getKey())) continue;
                try {
                    // A null Boolean counts as off.
                    setEnabled(e.getKey(), Boolean.TRUE.equals(e.getValue()));
                } catch (Throwable t) {
                    log.warn("Failed to restore feature '{}': {}", e.getKey(), t.toString());
                }
            }
            // Written even when panic was never engaged, so the entry reads false after any
            // restore that carried states.
            featureStates.put(PANIC_ID, false);
        }
        // Values are merged, not replaced: keys absent from the backup keep their current setting,
        // and a null value in the backup removes the key.
        if (values != null) {
            for (Map.Entry<String, String> e : values.entrySet()) {
                setValue(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Writes states and settings to config/mivetix_features.properties under the directory given
     * by class_310.method_1551().field_1697; any failure is logged and the in-memory registry is
     * left as it was.
     */
    public static void save() {
        try {
            File configDir = new File(class_310.method_1551().field_1697, "config");
            // If the directory cannot be created, opening the FileWriter below throws and the
            // outer catch logs it.
            if (!configDir.exists()) configDir.mkdirs();
            File file = new File(configDir, "mivetix_features.properties");
            Properties props = new Properties();
            // Stamp the schema/version so a catalog re-default can detect stale states.
            props.setProperty(CONFIG_VERSION_KEY, String.valueOf(CONFIG_VERSION));
            // Persist each feature's pre-panic toggle rather than the panic-forced state,
            // and never persist panic_mode as engaged.
            for (Map.Entry<String, Boolean> entry : featureStates.entrySet()) {
                // panic_mode is always written as false, so a restart never starts with it
                // engaged.
                if (PANIC_ID.equals(entry.getKey())) {
                    props.setProperty(entry.getKey(), "false");
                    continue;
                }
                // Values come from isEnabled, so wired subsystems' flags are saved rather than the
                // featureStates entry, which can differ for them.
                boolean value = isEnabled(entry.getKey());
                // Read once into a local because a release on another thread could clear the
                // volatile field between the null check and the get.
                Map<String, Boolean> snap = panicSnapshot;
                if (snap != null && snap.containsKey(entry.getKey())) {
                    value = snap.get(entry.getKey());
                }
                props.setProperty(entry.getKey(), String.valueOf(value));
            }
            // Setting values persist under a distinct prefix so the version-gated reset on
            // load can wipe the states but keep these.
            for (Map.Entry<String, String> entry : featureValues.entrySet()) {
                // Example: setValue("zoom", "4") is written as the property value.zoom=4, which
                // load() splits back into id zoom and value 4.
                props.setProperty(VALUE_PREFIX + entry.getKey(), entry.getValue());
            }
            // The whole file is rewritten each time; Properties.store escapes keys and values and
            // writes the comment and a timestamp line ahead of them.
            try (FileWriter writer = new FileWriter(file)) {
                props.store(writer, "MiveTix Feature States");
            }
            log.info("Saved {} feature states", featureStates.size());
        } catch (Exception e) {
            log.warn("Failed to save feature states", new Object[]{e});
        }
    }

    /**
     * Reads the saved file and applies it to the registry and subsystems along one of three paths:
     * no file applies the defaults and writes a fresh file; a stamp older than CONFIG_VERSION
     * keeps settings and resets every state to its default; otherwise each saved state is applied.
     * Errors are logged and leave in place whatever was applied before them.
     */
    public static void load() {
        try {
            File file = new File(class_310.method_1551().field_1697, "config/mivetix_features.properties");
            if (!file.exists()) {
                // First run: no saved states, so the catalog defaults win. Apply the defaults via
                // setEnabled() so the owning subsystems honour them.
                applyCatalogDefaults();
                log.info("No feature config found \u2014 applied catalog defaults for {} features", features.size());
                // save() already writes the version stamp; writeVersion then re-reads the file and
                // stamps it again, and still creates a minimal stamped file if save() failed.
                save();
                writeVersion(file);
                return;
            }

            Properties props = new Properties();
            try (FileReader reader = new FileReader(file)) {
                props.load(reader);
            }

            // Setting values always load, whatever the config version.
            for (String key : props.stringPropertyNames()) {
                // Example: key value.zoom becomes setting id zoom. Settings load before the
                // version check, so the re-default path keeps them.
                if (key.startsWith(VALUE_PREFIX)) {
                    featureValues.put(key.substring(VALUE_PREFIX.length()), props.getProperty(key));
                }
            }

            // A missing stamp reads as 0 and triggers the re-default; a non-numeric stamp throws
            // NumberFormatException into the outer catch after settings have loaded but before any
            // state is applied.
            int storedVersion = Integer.parseInt(props.getProperty(CONFIG_VERSION_KEY, "0"));
            if (storedVersion < CONFIG_VERSION) {
                // Older config: keep values, RE-DEFAULT every feature to the catalog's
                // defaultEnabled, then stamp the new version so this runs exactly once.
                // Remove all saved non-value states so applyCatalogDefaults() sets everything.
                props.stringPropertyNames().stream()
                        .filter(k -> !k.startsWith(VALUE_PREFIX) && !k.equals(CONFIG_VERSION_KEY))
                        .forEach(props::remove);
                // Old state keys were dropped above so none survive into the rewritten file; the
                // defaults are then applied to every feature in registration order.
                applyCatalogDefaults();
                log.info("Feature config from v{} \u2014 re-applied catalog defaults (v{})", storedVersion, CONFIG_VERSION);
                // Persist the new version (+values) so the re-default is one-shot.
                props.setProperty(CONFIG_VERSION_KEY, String.valueOf(CONFIG_VERSION));
                // Also persist the re-defaulted feature states.
                for (Map.Entry<String, Boolean> entry : featureStates.entrySet()) {
                    // Writes the raw featureStates entries, which now hold the applied defaults;
                    // panic_mode is written false because applying its default went through
                    // setPanic(false).
                    props.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
                }
                file.getParentFile().mkdirs();
                try (FileWriter w = new FileWriter(file)) {
                    props.store(w, "Hero Client feature states (re-defaulted on upgrade)");
                }
                // Returns before the per-key pass below, so states saved in the old file are never
                // applied.
                return;
            }

            // Current-version path: settings are put again with the same values as the earlier
            // pass, the stamp is skipped, and every other key is treated as a feature state.
            for (String key : props.stringPropertyNames()) {
                if (key.startsWith(VALUE_PREFIX)) {
                    featureValues.put(key.substring(VALUE_PREFIX.length()), props.getProperty(key));
                    continue;
                }
                if (key.equals(CONFIG_VERSION_KEY)) continue;
                // Boolean.parseBoolean gives true only for "true" in any letter case; anything
                // else, including a damaged value, becomes false.
                boolean enabled = Boolean.parseBoolean(props.getProperty(key));
                if (PANIC_ID.equals(key)) {
                    // Never restore Panic as engaged, so a restart can't resume a stale kill switch.
                    featureStates.put(key, false);
                    continue;
                }
                // Keys not in the catalog are stored too and written back by the next save(); for
                // wired ids setEnabled also pushes the value to the subsystem. Features absent
                // from the file keep their current state, which the static initializer set to the
                // default.
                featureStates.put(key, enabled);
                setEnabled(key, enabled);  // honour the saved state in the owning subsystem
            }
            log.info("Loaded {} feature states", featureStates.size());
        } catch (Exception e) {
            log.warn("Failed to load feature states", new Object[]{e});
        }
    }

    /** Apply every registered feature's catalog defaultEnabled via setEnabled() so the owning
     *  subsystems honour it. Used for a fresh config and for an outdated config's re-default. */
    private static void applyCatalogDefaults() {
        // Runs in registration order over every feature, panic_mode included, whose default false
        // goes through setPanic(false) and so releases any held snapshot when its turn comes.
        for (Feature f : features.values()) {
            try {
                // Each feature is wrapped separately so one failing subsystem does not stop the
                // rest from receiving their defaults.
                setEnabled(f.id(), f.defaultEnabled());
            } catch (Throwable t) {
                log.warn("Failed to apply default state for feature '{}': {}", f.id(), t.toString());
            }
        }
    }

    /** Ensure the config file exists carrying the current CONFIG_VERSION so future loads skip
     *  re-defaulting. Writes a minimal file (just the version) when none existed. */
    private static void writeVersion(File file) {
        // Loads whatever the file already holds so existing states and settings survive, and only
        // the stamp key is replaced; failures are logged rather than thrown, as load() calls this
        // on its first-run path.
        try {
            Properties props = new Properties();
            if (file.exists()) {
                try (FileReader r = new FileReader(file)) { props.load(r); }
            }
            props.setProperty(CONFIG_VERSION_KEY, String.valueOf(CONFIG_VERSION));
            // Creates the config directory when save() failed before making it, so the writer
            // below can open the file.
            file.getParentFile().mkdirs();
            try (FileWriter w = new FileWriter(file)) {
                props.store(w, "Hero Client feature states");
            }
        } catch (Throwable t) {
            log.warn("Failed to stamp feature config version", new Object[]{t});
        }
    }
}
