/*
 * Creates this mod's key mappings under one shared category and registers them through Fabric.
 * create only builds the mapping, so callers must pass it to register as a separate step.
 */
package com.mivetix.mod.keybind;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

/**
 * 本模组"自己的"快捷键的创建与注册工具，所有快捷键统一归入本模组的 category
 * （命名空间 {@code mivetix}，路径 {@code main}）。
 */
public final class HeroKeybindCompat {

    private HeroKeybindCompat() {}

    /** 创建绑定到本模组 category 的快捷键（不注册，需配合 {@link #register}）。 */
    public static KeyMapping create(String translationKey, int defaultKey) {
        // The first create call triggers registration of the category.
        return new KeyMapping(translationKey, defaultKey, heroCategory());
    }

    /** 通过 Fabric 注册快捷键。 */
    public static void register(KeyMapping mapping) {
        KeyMappingHelper.registerKeyMapping(mapping);
    }

    /** 本模组 category，首次使用时注册并缓存。 */
    private static volatile KeyMapping.Category heroCategory;

    /**
     * Lazily registers the category on the first call and caches it in the volatile field; later
     * calls return the cached instance.
     */
    private static KeyMapping.Category heroCategory() {
        KeyMapping.Category c = heroCategory;
        if (c == null) {
            c = KeyMapping.Category.register(Identifier.fromNamespaceAndPath(
                    "mivetix", "main"));
            heroCategory = c;
        }
        return c;
    }

    /**
     * 将 GLFW key code 包装为 {@link InputConstants.Key}。
     */
    public static InputConstants.Key key(int keyCode) {
        // Yields a keyboard-type key for the given code, creating it if needed.
        return InputConstants.Type.KEYBOARD.getOrCreate(keyCode);
    }
}
