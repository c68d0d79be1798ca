package com.mivetix.mod.feature.hudinfo;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * ItemCounter: displays how many of a given item type the player is
 * carrying, as an in-game HUD overlay.
 *
 * <p>The item currently held is counted across the main inventory
 * slots, using item keys from {@link McCompat}. The HUD only shows
 * data while enabled.
 */
public final class ItemCounterOverlay {

    private static final Logger log = LoggerFactory.getLogger(ItemCounterOverlay.class);

    /** Slots 0–35: hotbar and main inventory. */
    public static final int MAIN_SLOTS = 36;

    private static boolean enabled = false;

    private ItemCounterOverlay() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("ItemCounter {}", v ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    /** Mappings-free text formatter. */
    public static String format(int count, String itemLabel) {
        // A null or empty label falls back to "item", and negative counts are clamped to zero. For
        // example, format(-3, null) gives "x0 item".
        String label = itemLabel == null || itemLabel.isEmpty() ? "item" : itemLabel;
        return "x" + Math.max(0, count) + " " + label;
    }

    /** Last segment of an item key → nicer label. */
    public static String labelFromKey(String itemKey) {
        if (itemKey == null || itemKey.isEmpty()) {
            return "";
        }
        // Only the part after the first colon is kept. For example, "minecraft:golden_apple"
        // becomes "Golden Apple", and a key with no colon is used whole.
        int colon = itemKey.indexOf(':');
        String path = colon >= 0 ? itemKey.substring(colon + 1) : itemKey;
        String[] words = path.split("_");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            // Leading, trailing or doubled underscores produce empty words, which are skipped. So
            // "a__b" becomes "A B" with a single space.
            if (word.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // Only the first letter is uppercased; the rest of each word is kept as written.
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    /** Count of {@code target} items in per-slot item keys and their index-aligned stack sizes. */
    public static int countOf(String target, List<String> itemKeys, List<Integer> stackSizes) {
        // A null target or list counts as zero. Null entries never match, because equals is called
        // on the target.
        if (target == null || itemKeys == null || stackSizes == null) {
            return 0;
        }
        int total = 0;
        for (int i = 0; i < itemKeys.size(); i++) {
            // Each matching slot adds its stack size, so three stacks of 64 count as "x192".
            if (target.equals(itemKeys.get(i))) {
                total += stackSizes.get(i);
            }
        }
        return total;
    }

    /** Item key of the selected hotbar slot, or null when unknown. */
    public static String sampleHeldKey() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) {
            return null;
        }
        class_1661 inv = mc.field_1724.method_31548();
        int sel = McCompat.selectedSlot(inv);
        // A selected index outside the inventory yields null instead of reading out of range.
        if (sel < 0 || sel >= inv.method_5439()) {
            return null;
        }
        return McCompat.itemKeyString(inv.method_5438(sel));
    }

    /** Sample main-inventory slots and count items matching {@code itemKey}. */
    public static int sampleCount(String itemKey) {
        if (itemKey == null) {
            return 0;
        }
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) {
            return 0;
        }
        class_1661 inv = mc.field_1724.method_31548();
        ArrayList<String> keys = new ArrayList<>(MAIN_SLOTS);
        ArrayList<Integer> sizes = new ArrayList<>(MAIN_SLOTS);
        // Capped at MAIN_SLOTS, so slots from 36 upward are never counted. A smaller inventory
        // just yields fewer keys.
        int size = Math.min(MAIN_SLOTS, inv.method_5439());
        for (int i = 0; i < size; i++) {
            keys.add(McCompat.itemKeyString(inv.method_5438(i)));
            sizes.add(inv.method_5438(i).method_7947());
        }
        return countOf(itemKey, keys, sizes);
    }

    /** Draw the HUD line. No-op when disabled or no player. */
    public static void render(class_332 gui, int x, int y) {
        if (!enabled) {
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) {
            return;
        }
        String key = sampleHeldKey();
        // With no readable held key, a grey hint line is drawn instead of a count.
        if (key == null) {
            DrawStringCompat.draw(gui, mc.field_1772, "§8counter · hold an item", x, y, 0xFF6B7280);
            return;
        }
        int count = sampleCount(key);
        DrawStringCompat.draw(gui, mc.field_1772, "§a" + format(count, labelFromKey(key)), x, y, 0xFFFFFFFF);
    }
}
