package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Direction indicator overlay — compact player-heading display.
 *
 * <p>Shows the eight-way cardinal label (N, NE, E, …) plus a small arrow glyph
 * and the rounded compass angle (0–359°) as a single text chip.</p>
 */
public final class DirectionIndicatorOverlay {
    private static final Logger log = LoggerFactory.getLogger(DirectionIndicatorOverlay.class);

    /** Eight cardinal labels indexed by 45° heading sector starting at south. */
    private static final String[] CARDINALS = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};

    /** Matching directional arrows for the labels above. */
    private static final String[] ARROWS = {"\u2193", "\u2199", "\u2190", "\u2196", "\u2191", "\u2197", "\u2192", "\u2198"};

    private static boolean enabled = false;

    private DirectionIndicatorOverlay() {}

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("DirectionIndicator {}", v ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    /** Cardinal label for a yaw angle (yaw 0 == south in Minecraft). */
    public static String cardinalFor(float yaw) {
        // Round yaw to the nearest 45° sector and wrap into [0,8).
        int index = Math.floorMod(Math.round(yaw / 45.0f), 8);
        return CARDINALS[index];
    }

    /** Compass angle in degrees where 0 == facing north (clockwise). */
    public static int compassDegrees(float yaw) {
        // Minecraft yaw: 0=S, 90=W, 180=N, 270=E. Convert to true bearing.
        int rounded = Math.round(180f + yaw);
        return Math.floorMod(rounded, 360);
    }

    /** Render the text chip at {@code (x, y)} (top-left). */
    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;

        float yaw = mc.field_1724.method_36454();
        // Same sector calculation as cardinalFor, repeated so the arrow and the label use the same
        // index.
        int index = Math.floorMod(Math.round(yaw / 45.0f), 8);
        String text = "\u00a7b" + ARROWS[index]
                + " \u00a7f" + CARDINALS[index]
                + " \u00a77" + compassDegrees(yaw) + "\u00b0";
        DrawStringCompat.draw(gui, mc.field_1772, text, x, y, -1);
    }
}
