package com.mivetix.mod.modmenu;

import com.mivetix.mod.feature.accessibility.AccessibilityBridge;

/**
 * Color + label resolution for the per-card lifecycle pill in the
 * ModMenu screen. Pure data: no Minecraft / GUI dependencies, so the
 * mapping is unit-testable without standing up a head-less MC.
 *
 * <p>Three categories:
 *
 * <ul>
 *   <li>{@link #STABLE} — green.
 *   <li>{@link #BETA} — amber.
 *   <li>{@link #EXPERIMENTAL} — violet; labelled "Planned".
 * </ul>
 */
public final class LifecycleBadge {

    public static final String STABLE = "stable";
    public static final String BETA = "beta";
    public static final String EXPERIMENTAL = "experimental";

    private LifecycleBadge() {}

    /**
     * Returns a packed ARGB color for the given lifecycle, solid (alpha
     * = 0xFF). Caller can mask alpha if it wants a faded pill.
     */
    public static int color(String lifecycle) {
        // Null and unrecognised lifecycles share the grey fallback, so a card with an unexpected
        // value still draws a pill.
        if (lifecycle == null) return 0xFF6B7280;
        return switch (lifecycle) {
            case STABLE -> 0xFF22C55E;
            case BETA -> 0xFFFBBF24;
            case EXPERIMENTAL -> 0xFFA78BFA;
            default -> 0xFF6B7280;
        };
    }

    /**
     * Human-readable badge label. Falls back to a generic "?" rather
     * than throwing, so a category that hasn't been threaded through
     * here yet doesn't crash the menu.
     */
    public static String label(String lifecycle) {
        if (lifecycle == null) return "?";
        return switch (lifecycle) {
            case STABLE -> "Stable";
            case BETA -> "Beta";
            case EXPERIMENTAL -> "Planned";
            default -> "?";
        };
    }

    /**
     * Returns a 0..1 pulse phase. nowMs / 700 gives one full sine cycle about every 4398 ms (700 ×
     * 2π). Only the low 8 bits of seedKey count: seed 128 shifts by π, so that card pulses
     * opposite to seed 0.
     */
    public static float pulsePhase(long nowMs, int seedKey) {
        // Respect the reduced-motion accessibility toggle: hold a static
        // solid dot instead of pulsing.
        if (reducedMotion()) return 1f;
        // The low 8 bits of the seed offset the phase across one full sine period.
        double t = nowMs / 700.0 + (seedKey & 0xFF) * (2 * Math.PI / 256);
        return (float) (0.5 + 0.5 * Math.sin(t));
    }

    private static boolean reducedMotion() {
        // Any failure reading the accessibility toggle falls back to animating rather than
        // breaking the menu render.
        try {
            return AccessibilityBridge.isReducedMotion();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * A phase outside 0..1 short-circuits to 0 or 255 and ignores base. Example: base 255, delta
     * 100, phase 0.5 gives 255 − 50 = 205. Phase 0 gives 155. Results are clamped to 0..255.
     */
    public static int pulseAlpha(float phase, int base, int delta) {
        if (phase < 0f) return 0;
        if (phase > 1f) return 255;
        int v = base - Math.round(delta * (1f - phase));
        return Math.max(0, Math.min(255, v));
    }

    /**
     * Convenience predicate: {@code true} for {@link #STABLE} and
     * {@link #BETA}, {@code false} for anything else.
     */
    public static boolean isShipped(String lifecycle) {
        // Calling equals on the constant makes a null lifecycle return false instead of throwing.
        return STABLE.equals(lifecycle) || BETA.equals(lifecycle);
    }
}
