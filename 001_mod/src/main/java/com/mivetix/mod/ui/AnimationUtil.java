package com.mivetix.mod.ui;

/**
 * Shared frame clock and easing helper for the Hero screens.
 */
public final class AnimationUtil {

    /** The first frame assumes a 60 FPS step, and a stall counts as at most 0.1 s. */
    private static final float FIRST_FRAME = 1f / 60f;
    private static final float MAX_DELTA = 0.1f;

    private static long lastNanos = 0L;

    private AnimationUtil() {}

    /**
     * Seconds since the previous call, and advances the clock. The clock is shared, so two
     * screens calling it in one frame split that frame's time between them.
     */
    public static synchronized float getDelta() {
        long now = System.nanoTime();
        float dt = lastNanos == 0L ? FIRST_FRAME : Math.min((now - lastNanos) / 1_000_000_000f, MAX_DELTA);
        lastNanos = now;
        return dt;
    }

    /** Moves {@code a} toward {@code b} by the fraction {@code t}, held to 0..1 so it never overshoots. */
    public static float lerp(float a, float b, float t) {
        float k = Math.max(0f, Math.min(1f, t));
        return a + (b - a) * k;
    }
}
