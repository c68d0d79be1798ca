/*
 * Builds Fabric key mappings that all share one lazily created "mivetix:main" category, registers
 * them, and turns raw key codes into keyboard input keys.
 */
package com.mivetix.mod.keybind;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public final class HeroKeybindCompat {
    /**
     * Null until heroCategory() first runs, then holds the cached category; volatile so other
     * threads see the stored value.
     */
    private static volatile KeyMapping.Category heroCategory;

    private HeroKeybindCompat() {
    }

    /**
     * Treats the code as a keyboard keysym, not a scan code or mouse button.
     */
    public static InputConstants.Key key(int keyCode) {
        return InputConstants.Type.KEYSYM.getOrCreate(keyCode);
    }

    public static KeyMapping create(String translationKey, int defaultKey) {
        // The category is created on first use, so every mapping built here shares the
        // "mivetix:main" category.
        return new KeyMapping(translationKey, defaultKey, heroCategory());
    }

    public static void register(KeyMapping keyMapping) {
        KeyBindingHelper.registerKeyBinding(keyMapping);
    }

    private static KeyMapping.Category heroCategory() {
        // Read the field once so the null check and the return use the same value.
        KeyMapping.Category category = heroCategory;
        if (category == null) {
            category = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("mivetix", "main"));
            heroCategory = category;
        }

        return category;
    }
}
