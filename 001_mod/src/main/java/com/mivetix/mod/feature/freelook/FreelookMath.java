package com.mivetix.mod.feature.freelook;

/**
 * Camera arithmetic for freelook, kept free of game state.
 */
public final class FreelookMath {

    private static final float MAX_PITCH = 90.0f;

    private FreelookMath() {}

    /** Holds the pitch to -90..90 degrees (straight up to straight down). */
    public static float clampPitch(float pitch) {
        return Math.max(-MAX_PITCH, Math.min(MAX_PITCH, pitch));
    }

    /** Wraps an angle into -180..180 degrees, e.g. 270 gives -90. */
    public static float normalizeAngle(float degrees) {
        float a = degrees % 360.0f;
        if (a >= 180.0f) a -= 360.0f;
        if (a < -180.0f) a += 360.0f;
        return a;
    }

    /**
     * Frame-rate independent easing factor {@code 1 - e^(-rate * dt)}: the share of the remaining
     * distance to cover this frame, in 0..1.
     */
    public static float smoothingFactor(double dtSeconds, double rate) {
        if (dtSeconds <= 0 || rate <= 0) return 0.0f;
        return (float) (1.0 - Math.exp(-rate * dtSeconds));
    }

    /** Interpolates between two angles along the shorter way round, e.g. 170 to -170 passes 180. */
    public static float lerpAngle(float from, float to, float t) {
        return from + normalizeAngle(to - from) * t;
    }

    public static float lerpValue(float from, float to, float t) {
        return from + (to - from) * t;
    }
}
