/*
 * Gathers small helpers that take Object-typed arguments, check the runtime type, and then hand
 * off to ResourceKeysCompat, SlotCompat, McBridge or HeroKeybindCompat. A helper given an argument
 * of the wrong type returns a fallback ("unknown", 0, null or false) or does nothing. It also
 * reads a target version name from a bundled resource and computes armor defense from item
 * attribute modifiers.
 */
package com.mivetix.mod.compat;

import com.mivetix.mod.keybind.HeroKeybindCompat;
import com.mivetix.mod.mcbridge.McBridge;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_9285;
import net.minecraft.class_9334;

/**
 * Entry point for cross-version Minecraft API differences.
 */
public final class McCompat {

    private McCompat() {}

    /**
     * A class_5321 is formatted by ResourceKeysCompat.string, null becomes "unknown", and anything
     * else becomes its String.valueOf.
     */
    public static String resourceKeyString(Object key) {
        if (key == null) {
            return "unknown";
        }
        if (key instanceof class_5321<?> rk) {
            return ResourceKeysCompat.string(rk);
        }
        return String.valueOf(key);
    }

    /**
     * Same dispatch as resourceKeyString but uses ResourceKeysCompat.path for a class_5321.
     */
    public static String resourceKeyPath(Object key) {
        if (key == null) {
            return "unknown";
        }
        if (key instanceof class_5321<?> rk) {
            return ResourceKeysCompat.path(rk);
        }
        return String.valueOf(key);
    }

    public static String mcVersionName() {
        try {
            // Reads mivetix-target.txt from the classpath. Blank content, or text still holding an
            // unexpanded ${ placeholder, falls through to "unknown", and so does any read error.
            try (InputStream in = McCompat.class.getClassLoader().getResourceAsStream("mivetix-target.txt")) {
                if (in != null) {
                    String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                    if (!text.isEmpty() && !text.contains("${")) {
                        return text;
                    }
                }
            }
        } catch (Throwable ignored) {
            // fall through
        }
        return "unknown";
    }

    public static int selectedSlot(Object inventory) {
        if (inventory instanceof class_1661 inv) {
            return SlotCompat.selected(inv);
        }
        return 0;
    }

    private static final class_1304[] ARMOR_SLOTS = {
        class_1304.field_6169,
        class_1304.field_6174,
        class_1304.field_6172,
        class_1304.field_6166
    };

    public static class_1304[] armorSlots() {
        return ARMOR_SLOTS;
    }

    /**
     * Sums the amounts of the entries in the stack's class_9334.field_49636 component whose
     * attribute matches class_5134.field_23724, rounding each entry separately;
     * class_9285.field_49326 is used when the component is absent. For example, entries of 2.6 and
     * 0.4 round to 3 and 0, giving 3. A negative total becomes 0, and any exception gives 0.
     */
    public static int armorDefense(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return 0;
        }
        try {
            class_9285 modifiers =
                    stack.method_58695(class_9334.field_49636, class_9285.field_49326);
            int defense = 0;
            for (class_9285.class_9287 entry : modifiers.comp_2393()) {
                if (entry.comp_2395().method_55838(class_5134.field_23724)) {
                    defense += (int) Math.round(entry.comp_2396().comp_2449());
                }
            }
            return Math.max(defense, 0);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    public static void displayClientMessage(Object player, Object message, boolean overlay) {
        // Does nothing unless player is a class_1657 and message a class_2561.
        if (player instanceof class_1657 && message instanceof class_2561 c) {
            McBridge.chatMessage(player, c, overlay);
        }
    }

    public static long dayTime(Object level) {
        return McBridge.dayTime(level);
    }

    public static String itemKeyString(Object stack) {
        if (stack instanceof class_1799 itemStack) {
            class_6880<class_1792> holder = McBridge.itemHolder(itemStack);
            // Null when the holder has no key or stack is not a class_1799;
            // InventoryAdapter.getItemCount treats null as never matching.
            return holder.method_40230().map(ResourceKeysCompat::string).orElse(null);
        }
        return null;
    }

    public static void setScreen(Object minecraft, Object screen) {
        if (minecraft instanceof class_310 client) {
            McBridge.openScreen(client, screen);
        }
    }

    /**
     * Returns false only when the argument is not a class_304; otherwise it is passed to
     * HeroKeybindCompat.register.
     */
    public static boolean registerKeyMapping(Object mapping) {
        if (mapping instanceof class_304 keyMapping) {
            HeroKeybindCompat.register(keyMapping);
            return true;
        }
        return false;
    }
}
