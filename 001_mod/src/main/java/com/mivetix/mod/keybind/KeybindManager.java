/*
 * Keeps, for each named action, a default key, a description, the current key code, the registered
 * mapping and the registration order. registerAll calls reg for every action. reg restores any
 * persisted code, registers the mapping and adds an end-of-tick listener that forwards presses to
 * FeatureRouter. rebind updates the code, applies it to the mapping and the game options, then
 * persists it, and both reset methods go through rebind. findConflictsIn and keyName are static
 * helpers for conflict lists and display names.
 */
package com.mivetix.mod.keybind;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.FeatureRouter;
import com.mivetix.mod.MiveTixBootstrap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

/**
 * Registers Hero Client keybinds, persists rebinds and detects key conflicts.
 */
public class KeybindManager {
    private static final Logger log = LoggerFactory.getLogger(KeybindManager.class);

    /**
     * Built from the bootstrap in the constructor, it receives every press that the tick listeners
     * forward.
     */
    private final FeatureRouter router;
    /**
     * Holds only actions whose mapping was created and registered without an exception, while
     * bindings holds every action passed to reg.
     */
    private final Map<String, class_304> mappings = new java.util.concurrent.ConcurrentHashMap<>();
    // Live key code per action — single source of truth behind reset/conflict logic.
    private final Map<String, Integer> bindings = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Codes as first given to reg, for example 67 for zoom; getDefaultKey falls back to
     * GLFW_KEY_UNKNOWN for names not in this map.
     */
    private final Map<String, Integer> defaultKeys = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, String> descriptions = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Guarded by its own lock in reg and getActions; the contains check keeps each name once even
     * if reg runs again.
     */
    private final List<String> actionOrder = java.util.Collections.synchronizedList(new ArrayList<>());

    public KeybindManager(MiveTixBootstrap bootstrap) {
        this.router = new FeatureRouter(bootstrap);
    }

    public FeatureRouter getRouter() { return router; }

    /**
     * A default of -1 (GLFW_KEY_UNKNOWN) leaves the action unbound, and findConflictsIn ignores
     * it. Each call creates and registers a new mapping and tick listener for every action.
     */
    public void registerAll() {
        reg("dashboard", 296, "Hero Dashboard");
        reg("overlay_toggle", 79, "Toggle Overlay");
        reg("social_menu", 89, "Social Menu");
        reg("marketplace", 75, "Marketplace");
        reg("screenshot", 291, "Screenshot");
        reg("replay", 74, "Replay");
        reg("builder", 66, "Build Planner");
        reg("creator", 59, "Creator Toolkit");
        reg("notifications", 78, "Notifications");
        reg("mod_menu", 77, "Mod Menu");
        reg("settings", 344, "Hero Settings");
        reg("accessibility", -1, "Accessibility Settings");
        reg("macro", -1, "Macros");
        reg("backup", -1, "Backup");
        reg("voice", 86, "Voice Chat");
        reg("commands", 300, "Commands");
        reg("friends", 298, "Friends");
        reg("guilds", -1, "Guilds");
        reg("profile", 85, "Profile");
        reg("inventory", 73, "Inventory Tools");
        reg("performance", 297, "Performance");
        reg("hud_editor", 72, "HUD Editor");
        reg("keybinds", -1, "Keybind Editor");
        reg("crosshair_editor", 88, "Crosshair Editor");
        reg("waypoint_manager", 295, "Waypoint Manager");
        reg("performance_profiles", 80, "Performance Profiles");
        reg("zoom", 67, "Zoom");
        reg("fullbright", 71, "Fullbright");
        reg("freelook", 342, "Freelook (hold)");
        // Counts only actions whose registration succeeded.
        log.info("Registered {} keybinds", mappings.size());
    }

    /**
     * Prefix for persisted codes in FeatureRegistry, so zoom is stored under keybind.zoom.
     */
    private static final String VALUE_PREFIX = "keybind.";

    private void reg(String name, int key, String description) {
        defaultKeys.put(name, key);
        descriptions.put(name, description);
        // Restore a persisted custom binding (written by rebind) so rebinds survive restarts.
        int effective = key;
        try {
            // A null result means nothing was stored. A stored " 90 " is trimmed and parsed to 90,
            // and a non-numeric value throws, is caught, and leaves the default key in place.
            String persisted = com.mivetix.mod.modmenu.FeatureRegistry.getValue(VALUE_PREFIX + name, null);
            if (persisted != null) effective = Integer.parseInt(persisted.trim());
        } catch (Exception ignored) {}
        // Stored before the mapping is created, so the action stays listed and can be rebound even
        // if registration below throws.
        bindings.put(name, effective);
        synchronized (actionOrder) { if (!actionOrder.contains(name)) actionOrder.add(name); }
        try {
            class_304 mapping = HeroKeybindCompat.create("key.mivetix." + name, effective);
            HeroKeybindCompat.register(mapping);
            mappings.put(name, mapping);
            // Fabric: check wasPressed in client tick
            int boundKey = effective;
            net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.register(client -> {
                // Looping drains every queued click, so several presses in one tick each reach the
                // router.
                while (mapping.method_1436()) {
                    router.onKeyPressed(name, boundKey);
                }
            });
            if (effective != key) log.info("Keybind {} restored to persisted key {}", name, effective);
        } catch (Exception e) {
            log.warn("Failed to register keybind {}: {}", name, e.getMessage());
        }
    }

    /** Live snapshot of current bindings (action -> key code). */
    public Map<String, Integer> getBindings() { return Map.copyOf(bindings); }

    /** Stable, insertion-ordered list of registered actions. */
    public List<String> getActions() {
        // Copying while holding the list's lock keeps a concurrent add from disturbing the copy.
        synchronized (actionOrder) { return List.copyOf(actionOrder); }
    }

    /**
     * For an unknown action the name itself is returned as its description.
     */
    public String getDescription(String action) { return descriptions.getOrDefault(action, action); }

    public int getDefaultKey(String action) { return defaultKeys.getOrDefault(action, GLFW.GLFW_KEY_UNKNOWN); }

    /**
     * Rebind an action to a new GLFW key code, immediately affecting the
     * vanilla key mapping, and persist the new binding.
     */
    public void rebind(String action, int keyCode) {
        // Only actions that reg has added can be rebound; null or unknown names are logged and
        // leave every map unchanged.
        if (action == null || !bindings.containsKey(action)) {
            log.warn("Cannot rebind unknown action {}", action);
            return;
        }
        // The code map is updated first, so conflict checks see the new code even if applying it
        // to the mapping fails.
        bindings.put(action, keyCode);
        class_304 mapping = mappings.get(action);
        if (mapping != null) applyKey(mapping, keyCode);
        // Persist so the custom binding survives a client restart.
        try {
            // Any Throwable from saving is caught and logged, so a storage error never undoes the
            // in-memory binding.
            com.mivetix.mod.modmenu.FeatureRegistry.setValue(VALUE_PREFIX + action, String.valueOf(keyCode));
            // If the store can't persist, the binding still takes effect for this session.
            com.mivetix.mod.modmenu.FeatureRegistry.save();
        } catch (Throwable t) {
            log.warn("Failed to persist keybind {}: {}", action, t.toString());
        }
        log.info("Rebound {} to key {}", action, keyCode);
    }

    /** Reset a single action to its default key. */
    public void resetBinding(String action) {
        // An unknown action gets GLFW_KEY_UNKNOWN here, and rebind then rejects it as unknown.
        if (action == null) return;
        rebind(action, getDefaultKey(action));
    }

    /** Reset every action to its default. */
    public void resetAll() {
        // Each reset goes through rebind, so the store is written and saved once per action.
        for (String action : getActions()) resetBinding(action);
        log.info("All keybinds reset to defaults");
    }

    /** Actions currently bound to {@code keyCode}. */
    public List<String> findConflicts(int keyCode) { return findConflictsIn(bindings, keyCode); }

    /**
     * Conflict detection over an explicit bindings map. Returns the sorted
     * list of action names bound to {@code keyCode}; never null.
     */
    public static List<String> findConflictsIn(Map<String, Integer> bindings, int keyCode) {
        // GLFW_KEY_UNKNOWN is never treated as a conflict, so unbound actions are not reported
        // against each other; a null map gives an empty list.
        if (bindings == null || keyCode == GLFW.GLFW_KEY_UNKNOWN) return List.of();
        List<String> result = new ArrayList<>();
        for (Map.Entry<String, Integer> e : bindings.entrySet()) {
            // The null check prevents unboxing a null value. For example, with zoom=67, builder=66
            // and fullbright=67 and a keyCode of 67, the matches are zoom and fullbright.
            if (e.getValue() != null && e.getValue() == keyCode) result.add(e.getKey());
        }
        // Sorting makes the order independent of map iteration, giving [fullbright, zoom] in the
        // example above.
        java.util.Collections.sort(result);
        return result;
    }

    /**
     * Best-effort readable name for a GLFW key code.
     */
    public static String keyName(int keyCode) {
        // Both -1 (unbound) and 0 are shown as NONE.
        if (keyCode == -1 || keyCode == 0) return "NONE";
        // 1. GLFW reflection — covers letters, digits, punctuation.
        try {
            Class<?> glfw = Class.forName("org.lwjgl.glfw.GLFW");
            // Called by reflection with scancode 0. A null or empty result, or any error from the
            // call, falls through to the fixed names below.
            Object name = glfw.getMethod("glfwGetKeyName", int.class, int.class).invoke(null, keyCode, 0);
            if (name instanceof String s && !s.isEmpty()) return s.toUpperCase(java.util.Locale.ROOT);
        } catch (Throwable ignored) {}
        // 2. ASCII fallback for printable keys.
        if (keyCode >= GLFW.GLFW_KEY_A && keyCode <= GLFW.GLFW_KEY_Z) return String.valueOf((char) keyCode);
        if (keyCode >= GLFW.GLFW_KEY_0 && keyCode <= GLFW.GLFW_KEY_9) return String.valueOf((char) keyCode);
        // 3. Named special / function / modifier / keypad keys.
        if (keyCode >= GLFW.GLFW_KEY_KP_0 && keyCode <= GLFW.GLFW_KEY_KP_9) return "KP_" + (keyCode - GLFW.GLFW_KEY_KP_0);
        return switch (keyCode) {
            case GLFW.GLFW_KEY_SPACE -> "SPACE";
            case GLFW.GLFW_KEY_ENTER -> "ENTER";
            case GLFW.GLFW_KEY_TAB -> "TAB";
            case GLFW.GLFW_KEY_ESCAPE -> "ESC";
            case GLFW.GLFW_KEY_BACKSPACE -> "BACKSPACE";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "LSHIFT";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "RSHIFT";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "LCTRL";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "RCTRL";
            case GLFW.GLFW_KEY_LEFT_ALT -> "LALT";
            case GLFW.GLFW_KEY_RIGHT_ALT -> "RALT";
            case GLFW.GLFW_KEY_LEFT_SUPER -> "LSUPER";
            case GLFW.GLFW_KEY_RIGHT_SUPER -> "RSUPER";
            case GLFW.GLFW_KEY_UP -> "UP";
            case GLFW.GLFW_KEY_DOWN -> "DOWN";
            case GLFW.GLFW_KEY_LEFT -> "LEFT";
            case GLFW.GLFW_KEY_RIGHT -> "RIGHT";
            case GLFW.GLFW_KEY_INSERT -> "INSERT";
            case GLFW.GLFW_KEY_DELETE -> "DELETE";
            case GLFW.GLFW_KEY_HOME -> "HOME";
            case GLFW.GLFW_KEY_END -> "END";
            case GLFW.GLFW_KEY_PAGE_UP -> "PGUP";
            case GLFW.GLFW_KEY_PAGE_DOWN -> "PGDN";
            case GLFW.GLFW_KEY_CAPS_LOCK -> "CAPS";
            case GLFW.GLFW_KEY_NUM_LOCK -> "NUM";
            case GLFW.GLFW_KEY_SCROLL_LOCK -> "SCROLL";
            case GLFW.GLFW_KEY_PAUSE -> "PAUSE";
            case GLFW.GLFW_KEY_PRINT_SCREEN -> "PRTSC";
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
            case GLFW.GLFW_KEY_MINUS -> "-";
            case GLFW.GLFW_KEY_EQUAL -> "=";
            case GLFW.GLFW_KEY_COMMA -> ",";
            case GLFW.GLFW_KEY_PERIOD -> ".";
            case GLFW.GLFW_KEY_SLASH -> "/";
            case GLFW.GLFW_KEY_SEMICOLON -> ";";
            case GLFW.GLFW_KEY_APOSTROPHE -> "'";
            case GLFW.GLFW_KEY_LEFT_BRACKET -> "[";
            case GLFW.GLFW_KEY_RIGHT_BRACKET -> "]";
            case GLFW.GLFW_KEY_BACKSLASH -> "\\";
            case GLFW.GLFW_KEY_GRAVE_ACCENT -> "`";
            case GLFW.GLFW_KEY_KP_DIVIDE -> "KP/";
            case GLFW.GLFW_KEY_KP_MULTIPLY -> "KP*";
            case GLFW.GLFW_KEY_KP_SUBTRACT -> "KP-";
            case GLFW.GLFW_KEY_KP_ADD -> "KP+";
            case GLFW.GLFW_KEY_KP_DECIMAL -> "KP.";
            case GLFW.GLFW_KEY_MENU -> "MENU";
            // Any unlisted code is shown raw, for example KEY161.
            default -> "KEY" + keyCode;
        };
    }

    /**
     * Apply a key code to the mapping and to every matching mapping in the game options.
     */
    private void applyKey(class_304 mapping, int keyCode) {
        try {
            // Converted with the same input type the mapping was created with.
            class_3675.class_306 key = HeroKeybindCompat.key(keyCode);
            mapping.method_1422(key);
            // Also update the matching entry in the game's key binding list.
            class_310 mc = class_310.method_1551();
            class_315 options = mc != null ? mc.field_1690 : null;
            // Without game options, only the key-code lookup is refreshed.
            if (options == null || options.field_1839 == null) { class_304.method_1426(); return; }
            // method_1431() is the (String) translation key used to match mappings.
            for (class_304 km : options.field_1839) {
                // Entries are matched by translation key, so an options entry for the same action
                // also receives the new key.
                if (km != null && km.method_1431().equals(mapping.method_1431())) km.method_1422(key);
            }
            // Refresh the game's key-code lookup so the new key triggers the mapping immediately.
            class_304.method_1426();
        } catch (Exception e) {
            log.warn("Failed to apply key to mapping: {}", e.getMessage());
        }
    }

    /**
     * Takes one queued click from the same queue that the tick listener in reg drains, so a click
     * consumed here is not forwarded to the router. Unknown names return false.
     */
    public boolean consumeClick(String name) {
        class_304 m = mappings.get(name);
        return m != null && m.method_1436();
    }

    /**
     * Reports whether the mapping's key is currently held; unknown names return false.
     */
    public boolean isKeyDown(String name) {
        class_304 m = mappings.get(name);
        return m != null && m.method_1434();
    }

    /**
     * Returns an immutable copy, so callers cannot add or remove mappings.
     */
    public Map<String, class_304> getMappings() { return Map.copyOf(mappings); }
}
