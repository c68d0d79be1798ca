// Stand-in for Minecraft's KeyBinding (intermediary class_304): a named mapping with its bound key, held state and a
// count of presses not yet consumed. The keyboard and mouse handlers update it through the static methods below.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_304 {
    private static final Map<String, class_304> KEYS_BY_ID = new HashMap<>();
    private static final Map<class_3675.class_306, List<class_304>> KEY_TO_BINDINGS = new HashMap<>();

    private final String translationKey;
    private final class_11900 category;
    private class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.boundKey = type.method_1447(code);
        this.category = category;
        synchronized (class_304.class) {
            KEYS_BY_ID.put(translationKey, this);
            KEY_TO_BINDINGS.computeIfAbsent(boundKey, k -> new ArrayList<>()).add(this);
        }
    }

    /** A keyboard binding. */
    public class_304(String translationKey, int code, class_11900 category) {
        this(translationKey, class_3675.class_307.field_1668, code, category);
    }

    /** onKeyPressed: every binding on the key counts one press. */
    public static synchronized void method_1420(class_3675.class_306 key) {
        for (class_304 binding : KEY_TO_BINDINGS.getOrDefault(key, List.of())) {
            binding.timesPressed++;
        }
    }

    /** setKeyPressed: every binding on the key takes the held state. */
    public static synchronized void method_1416(class_3675.class_306 key, boolean pressed) {
        for (class_304 binding : KEY_TO_BINDINGS.getOrDefault(key, List.of())) {
            binding.method_23481(pressed);
        }
    }

    /** unpressAll: releases every binding and drops its pending presses (done when a screen opens). */
    public static synchronized void method_1437() {
        for (class_304 binding : KEYS_BY_ID.values()) {
            binding.pressed = false;
            binding.timesPressed = 0;
        }
    }

    /** updateKeysByCode: rebuilds the key lookup after bound keys were changed with setBoundKey. */
    public static synchronized void method_1426() {
        KEY_TO_BINDINGS.clear();
        for (class_304 binding : KEYS_BY_ID.values()) {
            KEY_TO_BINDINGS.computeIfAbsent(binding.boundKey, k -> new ArrayList<>()).add(binding);
        }
    }

    /** wasPressed: consumes one pending press. */
    public synchronized boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    /** isPressed */
    public boolean method_1434() {
        return pressed;
    }

    /** setPressed */
    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    /** setBoundKey: takes effect for key events after updateKeysByCode, as in the game. */
    public void method_1422(class_3675.class_306 key) {
        this.boundKey = key;
    }

    /** getTranslationKey */
    public String method_1431() {
        return translationKey;
    }

    /** The key the binding is bound to (the game keeps it private; Fabric's KeyBindingHelper.getBoundKeyOf reads it). */
    public class_3675.class_306 boundKey() {
        return boundKey;
    }

    @Override
    public String toString() {
        return translationKey + "=" + boundKey;
    }

    /** Category: the group a binding is listed under in the controls screen. */
    public static final class class_11900 {
        private final class_2960 id;

        private class_11900(class_2960 id) {
            this.id = id;
        }

        /** create */
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }

        /** id */
        public class_2960 id() {
            return id;
        }
    }
}
