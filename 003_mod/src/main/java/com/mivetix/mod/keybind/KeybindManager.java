package com.mivetix.mod.keybind;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.FeatureRouter;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

/**
 * High-level manager. Registers all keybinds and routes activations to the
 * appropriate Feature module. Delegates heavy work to {@link FeatureRouter}.
 */
public class KeybindManager {

    private static final Logger log = LoggerFactory.getLogger(KeybindManager.class);

    /**
     * Prefix used to persist per-binding keys into {@link FeatureRegistry}'s
     * value store. The full key becomes {@code "keybind.<action>"}.
     */
    private static final String VALUE_PREFIX = "keybind.";

    private final FeatureRouter router;
    /**
     * Holds only actions whose registration succeeded, while bindings holds every registered
     * action, so lookups here may return null.
     */
    private final Map<String, class_304> mappings = new ConcurrentHashMap<>();
    private final Map<String, Integer> bindings = new ConcurrentHashMap<>();
    private final Map<String, Integer> defaultKeys = new ConcurrentHashMap<>();
    private final Map<String, String> descriptions = new ConcurrentHashMap<>();
    /** Registration-ordered action list so the keybind editor and dashboard
     *  always show rows in the same, source-order layout. */
    private final List<String> actionOrder = Collections.synchronizedList(new ArrayList<>());

    public KeybindManager(MiveTixBootstrap bootstrap) {
        this.router = new FeatureRouter(bootstrap);
    }

    public FeatureRouter getRouter() {
        return router;
    }

    /**
     * Each reg call adds another tick listener, so this is meant to run once.
     */
    public void registerAll() {
        reg("dashboard", GLFW.GLFW_KEY_F7, "Hero Dashboard");
        reg("overlay_toggle", GLFW.GLFW_KEY_O, "Toggle Overlay");
        reg("social_menu", GLFW.GLFW_KEY_Y, "Social Menu");
        reg("marketplace", GLFW.GLFW_KEY_K, "Marketplace");
        reg("screenshot", GLFW.GLFW_KEY_F2, "Screenshot");
        reg("replay", GLFW.GLFW_KEY_J, "Replay");
        reg("builder", GLFW.GLFW_KEY_B, "Build Planner");
        reg("creator", GLFW.GLFW_KEY_SEMICOLON, "Creator Toolkit");
        reg("notifications", GLFW.GLFW_KEY_N, "Notifications");
        reg("mod_menu", GLFW.GLFW_KEY_M, "Mod Menu");
        reg("settings", GLFW.GLFW_KEY_RIGHT_SHIFT, "Hero Settings");
        reg("accessibility", GLFW.GLFW_KEY_UNKNOWN, "Accessibility Settings");
        reg("macro", GLFW.GLFW_KEY_UNKNOWN, "Macros");
        reg("backup", GLFW.GLFW_KEY_UNKNOWN, "Backup");
        reg("voice", GLFW.GLFW_KEY_V, "Voice Chat");
        reg("commands", GLFW.GLFW_KEY_F11, "Commands");
        reg("friends", GLFW.GLFW_KEY_F9, "Friends");
        reg("guilds", GLFW.GLFW_KEY_UNKNOWN, "Guilds");
        reg("profile", GLFW.GLFW_KEY_U, "Profile");
        reg("inventory", GLFW.GLFW_KEY_I, "Inventory Tools");
        reg("performance", GLFW.GLFW_KEY_F8, "Performance");
        reg("hud_editor", GLFW.GLFW_KEY_H, "HUD Editor");
        reg("keybinds", GLFW.GLFW_KEY_UNKNOWN, "Keybind Editor");
        reg("crosshair_editor", GLFW.GLFW_KEY_X, "Crosshair Editor");
        reg("waypoint_manager", GLFW.GLFW_KEY_F6, "Waypoint Manager");
        reg("performance_profiles", GLFW.GLFW_KEY_P, "Performance Profiles");
        reg("panic", GLFW.GLFW_KEY_F10, "Panic Mode (disable all features)");
        reg("compat_badge", GLFW.GLFW_KEY_F12, "Compatibility Badge");
        reg("zoom", GLFW.GLFW_KEY_C, "Zoom");
        reg("fullbright", GLFW.GLFW_KEY_G, "Fullbright");
        reg("freelook", GLFW.GLFW_KEY_LEFT_ALT, "Freelook (hold)");

        log.info("Registered {} keybinds", mappings.size());
    }

    private void reg(String name, int defaultKey, String description) {
        // Defaults are stored before any persisted value is read, so resetBinding always returns
        // to the key passed here.
        defaultKeys.put(name, defaultKey);
        descriptions.put(name, description);

        // Restore persisted key (if any) so user-rebinds survive restarts.
        // A stored key wins over the default, but a malformed stored value
        // never breaks registration.
        int key = defaultKey;
        try {
            String persisted = FeatureRegistry.getValue(VALUE_PREFIX + name, null);
            // A value that fails to parse leaves the default in place.
            if (persisted != null) key = Integer.parseInt(persisted.trim());
        } catch (Exception ignored) {}

        // Recorded before the mapping is created, so an action whose registration fails still
        // appears in bindings, getActions and conflict scans.
        bindings.put(name, key);
        synchronized (actionOrder) {
            // Registering a name again keeps its single original position in the order.
            if (!actionOrder.contains(name)) actionOrder.add(name);
        }
        try {
            // The mapping starts on the restored key, not the default.
            class_304 mapping = HeroKeybindCompat.create("key.mivetix." + name, key);
            HeroKeybindCompat.register(mapping);
            mappings.put(name, mapping);
            // Poll press events from the end of every client tick.
            int boundKey = key;
            ClientTickEvents.END_CLIENT_TICK
                    .register(client -> {
                        // Loops until method_1436 returns false so every queued activation in the
                        // tick is routed, not just one.
                        while (mapping.method_1436()) {
                            router.onKeyPressed(name, boundKey);
                        }
                    });
            if (key != defaultKey) {
                log.info("Keybind {} restored to persisted key {}", name, key);
            }
        } catch (Exception e) {
            // Log and continue with the remaining bindings.
            log.warn("Failed to register keybind {}: {}", name, e.getMessage());
        }
    }

    /** @return immutable snapshot of current {@code action → keyCode} bindings. */
    public Map<String, Integer> getBindings() {
        // Map.copyOf rejects nulls, which ConcurrentHashMap never holds, so this copy does not
        // fail on content.
        return Map.copyOf(bindings);
    }

    /** @return ordered list of binding action ids (registration order). */
    public List<String> getActions() {
        synchronized (actionOrder) {
            return List.copyOf(actionOrder);
        }
    }

    /** @return human description suitable for UI labels, or the action id itself. */
    public String getDescription(String action) {
        return descriptions.getOrDefault(action, action);
    }

    /** @return the default GLFW keycode this binding ships with, or -1 if unknown. */
    public int getDefaultKey(String action) {
        return defaultKeys.getOrDefault(action, GLFW.GLFW_KEY_UNKNOWN);
    }

    /**
     * Re-binds an action to a new key at runtime. Mutates {@code bindings}
     * map, applies the new GLFW keycode to the existing {@link class_304},
     * and persists the change to {@link FeatureRegistry}
     * so the binding survives a restart. Defensive against unknown actions.
     */
    public void rebind(String action, int keyCode) {
        // Unknown actions are rejected so rebind never adds a binding that reg did not create.
        if (action == null || !bindings.containsKey(action)) {
            log.warn("Cannot rebind unknown action {}", action);
            return;
        }
        // The in-memory binding changes first, so getBindings and conflict scans see the new key
        // even if applying or saving fails.
        bindings.put(action, keyCode);
        class_304 mapping = mappings.get(action);
        if (mapping != null) {
            applyKey(mapping, keyCode);
        }
        // Persist via FeatureRegistry; a failure is logged, not thrown.
        try {
            FeatureRegistry.setValue(VALUE_PREFIX + action, String.valueOf(keyCode));
            // Saved on every rebind; resetAll therefore saves once per action.
            FeatureRegistry.save();
        } catch (Throwable t) {
            log.warn("Failed to persist keybind {}: {}", action, t.toString());
        }
        log.info("Rebound {} to key {}", action, keyCode);
    }

    /**
     * Reset a single binding to its registered default (rebinds and persists).
     */
    public void resetBinding(String action) {
        if (action == null) return;
        // For an unknown action getDefaultKey gives GLFW_KEY_UNKNOWN, but rebind rejects the
        // action before that value is used.
        rebind(action, getDefaultKey(action));
    }

    /**
     * Reset every binding back to its registered default, one rebind per
     * action.
     */
    public void resetAll() {
        // Iterates a snapshot, so registrations during the loop cannot disturb it.
        for (String action : getActions()) {
            resetBinding(action);
        }
        log.info("All keybinds reset to defaults");
    }

    /**
     * @return all actions currently bound to the supplied keyCode, sorted.
     */
    public List<String> findConflicts(int keyCode) {
        return findConflictsIn(bindings, keyCode);
    }

    /**
     * Pure conflict scan over an arbitrary {@code action → keyCode} map —
     * the instance {@link #findConflicts(int)} delegates here.
     * An unbound key (-1) and {@code null} values never match. The returned
     * list is sorted for stable UI ordering.
     *
     * @param bindings action → keyCode map to scan
     * @param keyCode  the key to check
     * @return actions currently bound to keyCode
     */
    public static List<String> findConflictsIn(
            Map<String, Integer> bindings, int keyCode) {
        // Returning nothing for -1 keeps unbound actions from being reported as conflicting with
        // each other.
        if (bindings == null || keyCode == -1) return List.of();
        ArrayList<String> result = new ArrayList<>();
        for (Map.Entry<String, Integer> e : bindings.entrySet()) {
            // Null values are skipped before unboxing, which would otherwise throw.
            if (e.getValue() != null && e.getValue() == keyCode) {
                result.add(e.getKey());
            }
        }
        // Sorted by action id; the result is a fresh, modifiable list.
        java.util.Collections.sort(result);
        return result;
    }

    /**
     * Get a human-readable name for a GLFW key code. Used by the keybind
     * editor to display the currently bound key next to each action.
     */
    public static String keyName(int keyCode) {
        // Code 0 is also shown as NONE.
        if (keyCode == GLFW.GLFW_KEY_UNKNOWN || keyCode == 0) return "NONE";

        // Layout-aware name through glfwGetKeyName, looked up reflectively;
        // falls back to the switch below.
        try {
            Class<?> glfw = Class.forName("org.lwjgl.glfw.GLFW");
            // Scancode 0 is passed, so only the key code decides the name; keys with no printable
            // name give null and fall through to the table below.
            String name = (String) glfw.getMethod("glfwGetKeyName", int.class, int.class)
                    .invoke(null, keyCode, 0);
            if (name != null && !name.isEmpty()) {
                // Locale.ROOT keeps locale-specific case rules out of the upper-casing.
                return name.toUpperCase(Locale.ROOT);
            }
        } catch (Throwable ignored) {
            // Fall through to the fallback names.
        }

        // Common fallback for letter / digit / punctuation keys
        if (keyCode >= GLFW.GLFW_KEY_A && keyCode <= GLFW.GLFW_KEY_Z) {
            // GLFW letter and digit codes equal their ASCII characters, so GLFW_KEY_A maps
            // straight to "A".
            return String.valueOf((char) keyCode);
        }
        if (keyCode >= GLFW.GLFW_KEY_0 && keyCode <= GLFW.GLFW_KEY_9) {
            return String.valueOf((char) keyCode);
        }
        if (keyCode >= GLFW.GLFW_KEY_KP_0 && keyCode <= GLFW.GLFW_KEY_KP_9) {
            // Keypad digits are contiguous, so GLFW_KEY_KP_3 becomes "KP_3".
            return "KP_" + (keyCode - GLFW.GLFW_KEY_KP_0);
        }
        return switch (keyCode) {
            case GLFW.GLFW_KEY_SPACE -> "SPACE";
            case GLFW.GLFW_KEY_APOSTROPHE -> "'";
            case GLFW.GLFW_KEY_COMMA -> ",";
            case GLFW.GLFW_KEY_MINUS -> "-";
            case GLFW.GLFW_KEY_PERIOD -> ".";
            case GLFW.GLFW_KEY_SLASH -> "/";
            case GLFW.GLFW_KEY_SEMICOLON -> ";";
            case GLFW.GLFW_KEY_EQUAL -> "=";
            case GLFW.GLFW_KEY_LEFT_BRACKET -> "[";
            case GLFW.GLFW_KEY_BACKSLASH -> "\\";
            case GLFW.GLFW_KEY_RIGHT_BRACKET -> "]";
            case GLFW.GLFW_KEY_GRAVE_ACCENT -> "`";
            case GLFW.GLFW_KEY_ESCAPE -> "ESC";
            case GLFW.GLFW_KEY_ENTER -> "ENTER";
            case GLFW.GLFW_KEY_TAB -> "TAB";
            case GLFW.GLFW_KEY_BACKSPACE -> "BACKSPACE";
            case GLFW.GLFW_KEY_INSERT -> "INSERT";
            case GLFW.GLFW_KEY_DELETE -> "DELETE";
            case GLFW.GLFW_KEY_RIGHT -> "RIGHT";
            case GLFW.GLFW_KEY_LEFT -> "LEFT";
            case GLFW.GLFW_KEY_DOWN -> "DOWN";
            case GLFW.GLFW_KEY_UP -> "UP";
            case GLFW.GLFW_KEY_PAGE_UP -> "PGUP";
            case GLFW.GLFW_KEY_PAGE_DOWN -> "PGDN";
            case GLFW.GLFW_KEY_HOME -> "HOME";
            case GLFW.GLFW_KEY_END -> "END";
            case GLFW.GLFW_KEY_CAPS_LOCK -> "CAPS";
            case GLFW.GLFW_KEY_SCROLL_LOCK -> "SCROLL";
            case GLFW.GLFW_KEY_NUM_LOCK -> "NUM";
            case GLFW.GLFW_KEY_PRINT_SCREEN -> "PRTSC";
            case GLFW.GLFW_KEY_PAUSE -> "PAUSE";
            case GLFW.GLFW_KEY_F1 -> "F1";
            case GLFW.GLFW_KEY_F2 -> "F2";
            case GLFW.GLFW_KEY_F3 -> "F3";
            case GLFW.GLFW_KEY_F4 -> "F4";
            case GLFW.GLFW_KEY_F5 -> "F5";
            case GLFW.GLFW_KEY_F6 -> "F6";
            case GLFW.GLFW_KEY_F7 -> "F7";
            case GLFW.GLFW_KEY_F8 -> "F8";
            case GLFW.GLFW_KEY_F9 -> "F9";
            case GLFW.GLFW_KEY_F10 -> "F10";
            case GLFW.GLFW_KEY_F11 -> "F11";
            case GLFW.GLFW_KEY_F12 -> "F12";
            case GLFW.GLFW_KEY_KP_DIVIDE -> "KP/";
            case GLFW.GLFW_KEY_KP_MULTIPLY -> "KP*";
            case GLFW.GLFW_KEY_KP_SUBTRACT -> "KP-";
            case GLFW.GLFW_KEY_KP_ADD -> "KP+";
            case GLFW.GLFW_KEY_KP_DECIMAL -> "KP.";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "LSHIFT";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "LCTRL";
            case GLFW.GLFW_KEY_LEFT_ALT -> "LALT";
            case GLFW.GLFW_KEY_LEFT_SUPER -> "LSUPER";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "RSHIFT";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "RCTRL";
            case GLFW.GLFW_KEY_RIGHT_ALT -> "RALT";
            case GLFW.GLFW_KEY_RIGHT_SUPER -> "RSUPER";
            case GLFW.GLFW_KEY_MENU -> "MENU";
            // Any unlisted code shows as "KEY" followed by its number.
            default -> "KEY" + keyCode;
        };
    }

    /**
     * Update the mapping's bound key, and the matching entry in the game
     * options' key list so the change takes effect immediately.
     */
    private void applyKey(class_304 mapping, int keyCode) {
        try {
            // Built once and applied to both the mapping and every matching options entry.
            class_3675.class_306 translate = HeroKeybindCompat.key(keyCode);
            mapping.method_1422(translate);
            class_310 mc = class_310.method_1551();
            class_315 options = (mc != null) ? mc.field_1690 : null;
            if (options != null && options.field_1839 != null) {
                for (class_304 km : options.field_1839) {
                    // Entries are matched by equal method_1431 values, not identity, so a separate
                    // instance with the same value is updated too.
                    if (km != null && km.method_1431().equals(mapping.method_1431())) {
                        km.method_1422(translate);
                    }
                }
            }
            class_304.method_1426();
        } catch (Exception e) {
            // On failure the bindings map, already updated by rebind, keeps the new key even
            // though the mapping may not.
            log.warn("Failed to apply key to mapping: {}", e.getMessage());
        }
    }

    /** Consume the key press events for a given binding name. */
    public boolean consumeClick(String name) {
        class_304 mapping = mappings.get(name);
        // Unknown names, and actions whose registration failed, return false.
        return mapping != null && mapping.method_1436();
    }

    /** Whether the key is currently being held down (e.g. for overlay toggle). */
    public boolean isKeyDown(String name) {
        class_304 mapping = mappings.get(name);
        return mapping != null && mapping.method_1434();
    }

    /** Expose all mappings for the settings screen. */
    public Map<String, class_304> getMappings() {
        // A snapshot; later registrations do not appear in it.
        return Map.copyOf(mappings);
    }
}
