package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * A "Day N · NN%" line: the in-game day number plus how far through the current day
 * you are, colour-coded for day vs night. Minecraft days are 24000 ticks long.
 *
 * <p>A static toggle, a pure {@link #formatLine(long)} that is testable without a
 * Minecraft instance, and a null-safe render that only reads the world clock.
 */
public final class DayCounterOverlay {
    private static final Logger log = LoggerFactory.getLogger(DayCounterOverlay.class);

    /** Ticks in one Minecraft day. */
    private static final long TICKS_PER_DAY = 24_000L;

    private DayCounterOverlay() {}

    private static boolean enabled = false;

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("DayCounter {}", value ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    /**
     * The in-game day number for an absolute world day time. Day 1 begins at
     * tick 0, so the count is {@code floor(dayTime / 24000) + 1}. Negative times
     * clamp to day 1. Pure.
     */
    public static long dayNumber(long dayTime) {
        // floorDiv rounds toward negative infinity: 23999 → day 1, 24000 → day 2, -1 → 0 + 0 →
        // clamped to day 1.
        return Math.max(1, Math.floorDiv(dayTime, TICKS_PER_DAY) + 1);
    }

    /**
     * How far through the current day, as a whole percent (0–99). Derived from the
     * time of day so it stays correct across day boundaries. Pure.
     */
    public static int percentOfDay(long dayTime) {
        // floorMod keeps negative times in [0, 24000): -1000 → 23000 → 95%.
        long timeOfDay = Math.floorMod(dayTime, TICKS_PER_DAY);
        // Integer division truncates: 6000 → 25, 23999 → 99, so 100 never appears.
        return (int) (timeOfDay * 100L / TICKS_PER_DAY);
    }

    /**
     * Whether the time of day falls in the night range (13000–23999). Pure.
     */
    public static boolean isNight(long dayTime) {
        long timeOfDay = Math.floorMod(dayTime, TICKS_PER_DAY);
        // After floorMod the upper bound always holds, so only the 13000 lower bound decides
        // night.
        return timeOfDay >= 13_000L && timeOfDay < TICKS_PER_DAY;
    }

    /**
     * The rendered overlay line given an absolute world day time. Pure — depends
     * only on the tick count, so it can be tested without a Minecraft instance.
     *
     * <p>Night gets a blue cue, day a yellow one; the day number renders in white and
     * the percentage in grey. Example:
     * {@code "§e☀ §fDay 4 §7· 64%"} (day) / {@code "§9☾ §fDay 4 §7· 18%"} (night).
     */
    public static String formatLine(long dayTime) {
        String icon = isNight(dayTime) ? "§9☾ " : "§e☀ ";
        return icon + "§fDay " + dayNumber(dayTime) + " §7· " + percentOfDay(dayTime) + "%";
    }

    /**
     * Render the "Day N · NN%" line. No-op when not enabled, no local player, or no
     * world loaded.
     */
    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null) return;
        // Both null checks above are needed because the world is passed straight to
        // McCompat.dayTime.
        DrawStringCompat.draw(gui, mc.field_1772,
            formatLine(McCompat.dayTime(mc.field_1687)), x, y, 0xFFFFFFFF);
    }
}
