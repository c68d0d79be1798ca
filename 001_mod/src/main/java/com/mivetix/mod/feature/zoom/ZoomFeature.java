package com.mivetix.mod.feature.zoom;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Locale;

/**
 * Zoom: while on, ZoomMixin narrows the FOV by the zoom level. The level changes with the scroll
 * wheel while zoomed, and the applied level eases toward it so zooming in and out is animated.
 */
public final class ZoomFeature {

    private static final Logger log = LoggerFactory.getLogger(ZoomFeature.class);

    private static final double DEFAULT_LEVEL = 4.0;
    private static final double MIN_LEVEL = 2.0;
    private static final double MAX_LEVEL = 16.0;
    /** Level change per scroll notch. */
    private static final double SCROLL_STEP = 1.0;
    /** Easing speed of the applied level, per second. */
    private static final double ANIMATION_RATE = 12.0;

    private static boolean enabled = false;
    /** The chosen level (2x..16x). */
    private static double level = DEFAULT_LEVEL;
    /** The level applied this frame; eases toward {@link #level} while on and toward 1 while off. */
    private static double animatedLevel = 1.0;
    private static long lastFrameNanos = 0L;

    /** Unzoomed FOV of the last frame, written by ZoomMixin before it applies the zoom. */
    public static double currentFov = 70.0;

    private ZoomFeature() {}

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean v) {
        if (v == enabled) return;
        enabled = v;
        log.info("Zoom {}", v ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    /** The chosen level as a label, e.g. "4x". */
    public static String getLevelLabel() {
        return String.format(Locale.ROOT, "%.0fx", level);
    }

    /**
     * Changes the level by one step per notch while zoomed (up zooms in). Returns whether the
     * scroll was used, so vanilla hotbar scrolling is left alone while zoom is off.
     */
    public static boolean applyScroll(double amountY) {
        if (!enabled || amountY == 0) return false;
        level = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level + Math.signum(amountY) * SCROLL_STEP));
        return true;
    }

    /** Advances the zoom easing by the time since the previous FOV query. */
    public static void tickAnimation() {
        long now = System.nanoTime();
        double dt = lastFrameNanos == 0L ? 1.0 / 60.0 : Math.min((now - lastFrameNanos) / 1_000_000_000.0, 0.1);
        lastFrameNanos = now;
        double target = enabled ? level : 1.0;
        double factor = 1.0 - Math.exp(-ANIMATION_RATE * dt);
        animatedLevel += (target - animatedLevel) * factor;
        // Settles exactly on the target once the difference is invisible.
        if (Math.abs(target - animatedLevel) < 0.001) animatedLevel = target;
    }

    /** The level to apply this frame (1 = no zoom). */
    public static double getZoomLevel() {
        return animatedLevel;
    }
}
