/*
 * Builds key mappings that all share one category object for the identifier mivetix:main. That
 * category is created on the first call to create and kept in a volatile field. The key method
 * converts a raw code using the same input type that create uses, and register passes a mapping to
 * Fabric's KeyBindingHelper.
 */
package com.mivetix.mod.keybind;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;

/**
 * Creates and registers Hero Client key mappings under a shared "mivetix:main" category.
 */
public final class HeroKeybindCompat {
    private HeroKeybindCompat() {}

    public static class_304 create(String translationKey, int defaultKey) {
        return new class_304(translationKey, class_3675.class_307.field_1668, defaultKey, heroCategory());
    }

    // Category is created lazily on first use and then cached.
    private static class_304.class_11900 heroCategory() {
        // Reads the volatile field once into a local so the null check and the returned value
        // refer to the same object.
        class_304.class_11900 c = cachedCategory;
        if (c == null) {
            c = class_304.class_11900.method_74698(class_2960.method_60655("mivetix", "main"));
            cachedCategory = c;
        }
        return c;
    }

    private static volatile class_304.class_11900 cachedCategory;

    public static class_3675.class_306 key(int keyCode) {
        return class_3675.class_307.field_1668.method_1447(keyCode);
    }

    public static void register(class_304 mapping) { KeyBindingHelper.registerKeyBinding(mapping); }
}
