package com.mivetix.mod.keybind;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

/** Keybind creation and registration under the client's key category. */
public final class HeroKeybindCompat {

    /**
     * Every binding lands in the shared client category; the default key is interpreted as a
     * keyboard key code, not a mouse button.
     */
    public static class_304 create(String translationKey, int defaultKey) {
        return new class_304(
                translationKey,
                class_3675.class_307.field_1668,
                defaultKey,
                "key.categories.mivetix");
    }

    /**
     * Resolves a key code to the keyboard input type, matching what create uses.
     */
    public static class_3675.class_306 key(int keyCode) {
        return class_3675.class_307.field_1668.method_1447(keyCode);
    }

    public static void register(class_304 binding) {
        KeyBindingHelper.registerKeyBinding(binding);
    }

    private HeroKeybindCompat() {}
}
