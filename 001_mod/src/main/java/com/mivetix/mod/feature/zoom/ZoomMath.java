package com.mivetix.mod.feature.zoom;

/**
 * Zoom arithmetic, kept free of game state.
 */
public final class ZoomMath {

    /** Narrowest field of view the zoom produces, in degrees. */
    private static final double MIN_FOV = 1.0;

    private ZoomMath() {}

    /**
     * The field of view at a zoom level: the base FOV divided by the level, e.g. 70 at 4x gives
     * 17.5. Levels at or below 1 leave the FOV unchanged.
     */
    public static double zoomedFov(double baseFov, double zoomLevel) {
        if (!(zoomLevel > 1.0)) return baseFov;
        return Math.max(MIN_FOV, baseFov / zoomLevel);
    }
}
