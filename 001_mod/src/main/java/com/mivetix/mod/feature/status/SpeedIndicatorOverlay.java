package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Speed indicator overlay — shows the player's horizontal movement speed in blocks/second.
 *
 * <p>Recomputes movement-per-tick once per render frame from the player's
 * velocity, scales by 20 ticks/second, and smooths the displayed value with
 * an exponential moving average so the digits don't jitter.</p>
 */
public final class SpeedIndicatorOverlay {
    private static final Logger log = LoggerFactory.getLogger(SpeedIndicatorOverlay.class);

    /** Smoothing factor for the EMA — lower = smoother, higher = more responsive. */
    private static final float SMOOTHING = 0.35f;

    private static boolean enabled = false;
    private static volatile float smoothedBps = 0f;

    private SpeedIndicatorOverlay() {}

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean v) {
        enabled = v;
        if (!v) smoothedBps = 0f;
        log.info("SpeedIndicator {}", v ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    /** Currently-displayed smoothed speed in blocks per second. */
    public static float blocksPerSecond() { return smoothedBps; }

    /**
     * Re-sample player motion. Called once per render.
     */
    public static void sample() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) {
            smoothedBps = 0f;
            return;
        }
        // Horizontal velocity magnitude, in blocks per tick.
        double perTick = mc.field_1724.method_18798().method_37267();
        float bps = (float)(perTick * 20.0);
        // Each sample moves 35% of the way toward the new reading: from 0 to 10 b/s it reads 3.5,
        // then 5.8, then 7.3.
        smoothedBps += (bps - smoothedBps) * SMOOTHING;
        // Snaps very small values to 0 so the decaying average settles at exactly zero instead of
        // showing tiny leftovers.
        if (smoothedBps < 0.05f) smoothedBps = 0f;
    }

    /** Render at {@code (x, y)} (top-left of the bounding box). */
    public static void render(class_332 gui, int x, int y) {
        // Re-sample every render frame, even while disabled.
        sample();
        if (!enabled) return;

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;

        // Below 0.1 b/s the text is drawn grey to show the player as standing still.
        boolean moving = smoothedBps > 0.1f;
        String text = String.format(Locale.ROOT, "\u00a77\u00bb \u00a7f%.1f \u00a77b/s", smoothedBps);
        DrawStringCompat.draw(gui, mc.field_1772, text, x, y, moving ? -1 : 0xFF6B7280);
    }
}
