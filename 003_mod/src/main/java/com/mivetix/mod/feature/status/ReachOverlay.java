package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Reach display overlay: shows the local player's entity-interaction reach in blocks.
 *
 * <p>The number is colour-coded so a reach above the usual range is obvious at a glance.
 *
 * <p>Pure, testable helpers ({@link #format(double)}, {@link #colorFor(double)}) carry the
 * threshold logic, and {@link #render} treats a failed sample as unknown rather than
 * crashing.
 */
public final class ReachOverlay {
    private static final Logger log = LoggerFactory.getLogger(ReachOverlay.class);

    /** Sentinel for "no reading available" — distinct from a real value. */
    public static final double UNKNOWN = -1.0;

    private ReachOverlay() {}

    private static boolean enabled = false;

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("ReachDisplay {}", value ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    /**
     * Format a reach reading as the user-facing label. Pure — depends only on the double,
     * testable without a Minecraft instance. Shows one decimal place, e.g. "3.0 blk".
     */
    public static String format(double reachBlocks) {
        if (reachBlocks < 0) return "n/a";
        // Locale.ROOT keeps '.' as the decimal separator in every default locale; 3.04 → "3.0
        // blk".
        return String.format(Locale.ROOT, "%.1f blk", reachBlocks);
    }

    /**
     * The colour (ARGB int) that maps a reach reading to a glance-readable band.
     *
     * <ul>
     *   <li>unknown → grey ({@code 0xFF6B7280})
     *   <li>≤ 3.05 → green
     *   <li>≤ 4.05 → gold
     *   <li>&gt; 4.05 → red
     * </ul>
     */
    public static int colorFor(double reachBlocks) {
        if (reachBlocks < 0) return 0xFF6B7280;       // grey
        // The 0.05 margin keeps a reading of exactly 3.0 green: 3.04 shows "3.0" in green, while
        // 3.06 shows "3.1" in gold. The same applies at 4.05.
        if (reachBlocks <= 3.05) return 0xFF22C55E;   // green
        if (reachBlocks <= 4.05) return 0xFFFBBF24;   // gold
        return 0xFFEF4444;                            // red
    }

    /**
     * Read the local player's entity-interaction reach in blocks, or {@link #UNKNOWN}
     * when there is no local player or the read fails.
     */
    public static double sampleReach() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return UNKNOWN;
        try {
            // The value is returned as read, so a negative result would display as unknown.
            return mc.field_1724.method_55755 ();
        } catch (Throwable t) {
            // Defensive: a miss is a no-op rather than a render crash.
            return UNKNOWN;
        }
    }

    /**
     * Render the reach line into the overlay slot. No-op when the setting is off or there
     * is no {@code Minecraft} instance.
     */
    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        double reach = sampleReach();
        int color = colorFor(reach);
        DrawStringCompat.draw(gui, mc.field_1772,
            (reach < 0 ? "§8" : "") + "reach " + format(reach), x, y, color);
    }
}
