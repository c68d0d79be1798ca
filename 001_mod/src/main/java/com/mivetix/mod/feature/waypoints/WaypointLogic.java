package com.mivetix.mod.feature.waypoints;

import java.util.Locale;

/**
 * Pure helpers for the waypoint HUD list.
 */
public final class WaypointLogic {

    private WaypointLogic() {}

    /**
     * Whether two dimension keys name the same dimension, with or without a namespace:
     * "minecraft:the_end" and "the_end" match.
     */
    public static boolean sameDimension(String playerDim, String waypointDim) {
        if (playerDim == null || waypointDim == null) return false;
        return path(playerDim).equals(path(waypointDim));
    }

    /**
     * The HUD line of a waypoint: its name and whole-block distance in the same dimension, e.g.
     * "Base 42m"; its dimension instead when elsewhere, e.g. "Portal (nether)".
     */
    public static String formatLabel(String name, String dimension, boolean sameDimension, Double distanceOrNull) {
        if (sameDimension && distanceOrNull != null) {
            return "\u00a7f" + name + " \u00a77" + Math.round(distanceOrNull) + "m";
        }
        String dim = dimension == null ? "unknown" : path(dimension);
        if (dim.startsWith("the_")) dim = dim.substring(4);
        return "\u00a77" + name + " \u00a78(" + dim + ")";
    }

    private static String path(String dimension) {
        int colon = dimension.indexOf(':');
        return (colon >= 0 ? dimension.substring(colon + 1) : dimension).trim().toLowerCase(Locale.ROOT);
    }
}
