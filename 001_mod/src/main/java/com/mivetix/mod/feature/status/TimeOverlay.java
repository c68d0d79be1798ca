/*
 * Turns the day-time tick count from McCompat.dayTime into a clock string, a day or night flag and
 * a day number. It draws them as one line while enabled and while both field_1724 and field_1687
 * are set.
 */
package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;

import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Time overlay — shows the time of day in-game.
 */
public final class TimeOverlay {
    private static final Logger log = LoggerFactory.getLogger(TimeOverlay.class);

    private static final long TICKS_PER_DAY = 24000L;
    private static final long NIGHT_START = 13000L;

    private static boolean enabled = false;

    private TimeOverlay() {}

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("TimeDisplay {}", v ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    /** Format a day-time tick count as {@code HH:MM}. */
    public static String formatClock(long dayTime) {
        // floorMod keeps negative counts in range, so -1000 becomes 23000 and formats as 05:00.
        long timeOfDay = Math.floorMod(dayTime, TICKS_PER_DAY);
        // Minecraft 0 ticks ~ 06:00 (sunrise). Add 6 hours (6000 ticks).
        long hours = (timeOfDay / 1000L + 6L) % 24L;
        // Each 1000-tick hour scales to 60 minutes. For 18500, hours are (18 + 6) % 24 = 0 and
        // minutes are 500 × 60 / 1000 = 30, giving "00:30".
        long minutes = (timeOfDay % 1000L) * 60L / 1000L;
        return String.format(Locale.ROOT, "%02d:%02d", hours, minutes);
    }

    public static boolean isNight(long dayTime) {
        long timeOfDay = Math.floorMod(dayTime, TICKS_PER_DAY);
        // Night is the last 11000 ticks of each cycle, from 13000 to 23999.
        return timeOfDay >= NIGHT_START && timeOfDay < TICKS_PER_DAY;
    }

    public static long dayNumber(long dayTime) {
        // Days count from 1: ticks 0 to 23999 are day 1, 24000 is day 2, and -1 gives day 0.
        return Math.floorDiv(dayTime, TICKS_PER_DAY) + 1L;
    }

    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        long dayTime = McCompat.dayTime(mc.field_1687);
        boolean night = isNight(dayTime);
        String text = (night ? "\u00a79\u263E " : "\u00a7e\u2600 ") + "\u00a7f" + formatClock(dayTime) + " \u00a77" + (night ? "Night" : "Day") + " \u00a78Day " + dayNumber(dayTime);
        DrawStringCompat.draw(gui, mc.field_1772, text, x, y, -1);
    }
}
