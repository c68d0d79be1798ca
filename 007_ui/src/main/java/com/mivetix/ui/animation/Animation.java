package com.mivetix.ui.animation;

import com.mivetix.ui.animation.interpolation.AdvancedInterpolation;

/**
 * One eased 0..1 run over a fixed wall-clock duration, driven by AnimationEngine: start begins
 * it, progress reads it, reset stops it.
 */
public class Animation {

    /** Easing curve, applied to a linear 0..1 time. */
    public enum EasingType {
        LINEAR("linear"),
        EASE_IN_OUT("easeInOut");

        private final String curve;

        EasingType(String curve) { this.curve = curve; }

        public float ease(float t) {
            return AdvancedInterpolation.getInterpolation(curve, t);
        }
    }

    private final long durationMs;
    private final EasingType easing;
    /** -1 while not started. */
    private volatile long startMs = -1;

    public Animation(long durationMs, EasingType easing) {
        if (durationMs <= 0) throw new IllegalArgumentException("durationMs must be positive");
        this.durationMs = durationMs;
        this.easing = easing;
    }

    /** Starts, or restarts, from 0. */
    public void start() { startMs = System.currentTimeMillis(); }

    public void reset() { startMs = -1; }

    public boolean isRunning() { return startMs >= 0 && !isFinished(); }

    public boolean isFinished() { return startMs >= 0 && elapsed() >= durationMs; }

    /** Eased progress; 0 before start, 1 once finished. */
    public float progress() {
        if (startMs < 0) return 0f;
        return easing.ease(Math.min(1f, (float) elapsed() / durationMs));
    }

    private long elapsed() { return System.currentTimeMillis() - startMs; }
}
