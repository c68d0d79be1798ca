package com.mivetix.mod.feature.crosshair;

/**
 * Pure logic behind the DYNAMIC crosshair: what the crosshair is over, the colour for it, and
 * the colour fade between frames.
 */
public final class CrosshairLogic {

    /** What the crosshair is over. */
    public enum TargetType { NONE, PLAYER, HOSTILE, PASSIVE }

    private CrosshairLogic() {}

    /** Player wins over hostile, hostile over passive; no entity (or none of them) is NONE. */
    public static TargetType classify(boolean hitEntity, boolean player, boolean hostile, boolean passive) {
        if (!hitEntity) return TargetType.NONE;
        if (player) return TargetType.PLAYER;
        if (hostile) return TargetType.HOSTILE;
        if (passive) return TargetType.PASSIVE;
        return TargetType.NONE;
    }

    /** Hostile red, passive green, player aqua, nothing white (the crosshair editor's legend). */
    public static int colorFor(TargetType type) {
        if (type == null) return 0xFFFFFFFF;
        return switch (type) {
            case HOSTILE -> 0xFFFF5555;
            case PASSIVE -> 0xFF55FF55;
            case PLAYER -> 0xFF55FFFF;
            case NONE -> 0xFFFFFFFF;
        };
    }

    /** Per-channel blend of two ARGB colours (alpha included); t is held to 0..1. */
    public static int lerpArgb(int from, int to, double t) {
        double k = Math.max(0.0, Math.min(1.0, t));
        int out = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int a = (from >>> shift) & 0xFF;
            int b = (to >>> shift) & 0xFF;
            out |= ((int) Math.round(a + (b - a) * k) & 0xFF) << shift;
        }
        return out;
    }

    /** Frame-rate independent easing factor {@code 1 - e^(-rate * dt)}, in 0..1. */
    public static double smoothingFactor(double dtSeconds, double rate) {
        if (dtSeconds <= 0 || rate <= 0) return 0.0;
        return 1.0 - Math.exp(-rate * dtSeconds);
    }
}
