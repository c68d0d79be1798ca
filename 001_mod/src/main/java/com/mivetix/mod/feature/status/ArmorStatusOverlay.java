/*
 * Draws a durability summary for four class_1304 slots read from field_1724 through method_6118. A
 * first pass over the slot list sums McCompat.armorDefense and the current and maximum durability.
 * A second pass draws one line per non-empty slot, stacking down from y + 22, with a 60-pixel bar
 * when the maximum is positive. The totals are drawn last, at y and y + 10.
 */
package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;

import java.util.List;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Armor status overlay — shows helmet/chest/legs/boots durability + total armor.
 */
public class ArmorStatusOverlay {
    private static final Logger log = LoggerFactory.getLogger(ArmorStatusOverlay.class);

    private static boolean enabled = false;

    public static boolean isEnabled() { return enabled; }
    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("ArmorStatus {}", v ? "enabled" : "disabled");
    }
    public static void toggle() { setEnabled(!enabled); }

    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        class_327 font = mc.field_1772;

        // Both passes use this order, which also sets the top-to-bottom order of the per-slot
        // lines.
        List<class_1304> slots = List.of(
            class_1304.field_6169,
            class_1304.field_6174,
            class_1304.field_6172,
            class_1304.field_6166
        );

        int totalDefense = 0;
        int totalDurability = 0;
        int maxDurability = 0;
        for (class_1304 slot : slots) {
            class_1799 stack = mc.field_1724.method_6118(slot);
            if (stack.method_7960()) continue;
            totalDefense += McCompat.armorDefense(stack);
            // With method_7986 true, the remaining value is method_7936 minus method_7919.
            // Otherwise a stack with a positive method_7936 counts as fully intact, and one with
            // zero adds nothing to either total.
            if (stack.method_7986()) {
                totalDurability += stack.method_7936() - stack.method_7919();
                maxDurability += stack.method_7936();
            } else if (stack.method_7936() > 0) {
                totalDurability += stack.method_7936();
                maxDurability += stack.method_7936();
            }
        }

        // Per-slot durability
        int lineY = y + 22;
        for (class_1304 slot : slots) {
            class_1799 stack = mc.field_1724.method_6118(slot);
            if (stack.method_7960()) continue;
            String name = switch (slot) {
                case field_6169 -> "Helmet";
                case field_6174 -> "Chestplate";
                case field_6172 -> "Leggings";
                case field_6166 -> "Boots";
                default -> "";
            };
            int max = stack.method_7936();
            // Example: max 363 with method_7919 at 100 gives remaining 263 and pct about 0.72.
            // That is above 0.5, so the first code is used and the bar fills Math.round(60 × 0.72)
            // = 43 pixels.
            int remaining = max > 0 ? max - stack.method_7919() : 0;
            double pct = max > 0 ? (double) remaining / max : 1.0;
            // A max of zero or less shows remaining 0 with its own code, and pct is set to 1.0 so
            // there is no division by zero.
            String color = max <= 0 ? "\u00a7f" : pct > 0.5 ? "\u00a7a" : pct > 0.25 ? "\u00a7e" : "\u00a7c";
            DrawStringCompat.draw(gui, font, color + name + "\u00a77 " + remaining + "/" + max, x, lineY, 0xFFFFFFFF);
            if (max > 0) {
                int barW = 60;
                int filled = (int) Math.round(barW * pct);
                int barColor = pct > 0.5 ? 0xFF55FF55 : pct > 0.25 ? 0xFFFFFF55 : 0xFFFF5555;
                gui.method_25294(x, lineY + 9, x + barW, lineY + 12, 0xFF202020);
                if (filled > 0) gui.method_25294(x, lineY + 9, x + filled, lineY + 12, barColor);
                // Lines with a bar take 16 pixels (text plus the bar from +9 to +12); lines
                // without one take 12.
                lineY += 16;
            } else {
                lineY += 12;
            }
        }

        // Total line at top
        if (maxDurability > 0) {
            // The integer percent truncates, so 499 of 1000 gives 49, and exactly 50 fails the >
            // 50 test and takes the middle code.
            int pct = totalDurability * 100 / maxDurability;
            String color = pct > 50 ? "\u00a7a" : pct > 25 ? "\u00a7e" : "\u00a7c";
            // The points figure uses integer division, so a totalDefense of 15 shows 7.
            DrawStringCompat.draw(gui, font, "\u00a77Armor: \u00a7f" + totalDefense + " (\u00a77" + (totalDefense / 2) + " \u00a77pts)", x, y, 0xFFFFFFFF);
            DrawStringCompat.draw(gui, font, color + totalDurability + "\u00a77/" + maxDurability, x, y + 10, 0xFFFFFFFF);
        } else {
            DrawStringCompat.draw(gui, font, "\u00a77Armor: \u00a7f" + totalDefense, x, y, 0xFFFFFFFF);
        }
    }
}
