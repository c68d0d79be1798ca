package com.mivetix.mod.feature.waypoints;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Named waypoints (names are unique) and the waypoints feature flag.
 *
 * <p>The list is kept in the feature-config value {@code waypoints.data}, in the format the
 * waypoint screen reads and writes ({@code name|x|y|z|dimension|color}, entries separated by
 * {@code ;}). It is read on first use, so the HUD shows saved waypoints after a restart, and
 * written back and saved after every add or remove.
 */
public final class WaypointManager {

    private static final Logger log = LoggerFactory.getLogger(WaypointManager.class);

    private static final String KEY_DATA = "waypoints.data";

    /** One waypoint; the dimension is a dimension key such as "minecraft:overworld". */
    public record Waypoint(String name, double x, double y, double z, String dimension, int color) {}

    private static final List<Waypoint> waypoints = new ArrayList<>();
    private static boolean loaded = false;

    private static volatile boolean enabled = false;
    private static volatile boolean visible = true;

    private WaypointManager() {}

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("Waypoints {}", v ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    /** Whether the HUD list is shown while the feature is on. */
    public static boolean isVisible() { return visible; }

    /** A copy of the waypoints in the order they were added. */
    public static synchronized List<Waypoint> getWaypoints() {
        ensureLoaded();
        return List.copyOf(waypoints);
    }

    /** The waypoint with exactly this name, or null. */
    public static synchronized Waypoint getWaypoint(String name) {
        ensureLoaded();
        int i = indexOf(name);
        return i >= 0 ? waypoints.get(i) : null;
    }

    /** Adds a waypoint; one with the same name is replaced in place. */
    public static synchronized void addWaypoint(String name, double x, double y, double z, String dimension, int color) {
        if (name == null || name.isBlank()) return;
        ensureLoaded();
        Waypoint wp = new Waypoint(name, x, y, z, dimension, color);
        int i = indexOf(name);
        if (i >= 0) waypoints.set(i, wp);
        else waypoints.add(wp);
        persist();
    }

    public static synchronized void removeWaypoint(String name) {
        ensureLoaded();
        int i = indexOf(name);
        if (i < 0) return;
        waypoints.remove(i);
        persist();
    }

    private static int indexOf(String name) {
        for (int i = 0; i < waypoints.size(); i++) {
            if (waypoints.get(i).name().equals(name)) return i;
        }
        return -1;
    }

    private static void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        waypoints.addAll(decode(FeatureRegistry.getValue(KEY_DATA, null)));
    }

    private static void persist() {
        try {
            FeatureRegistry.setValue(KEY_DATA, encode(waypoints));
            FeatureRegistry.save();
        } catch (Throwable t) {
            log.warn("Failed to save waypoints: {}", t.toString());
        }
    }

    /** Entries with fewer than six fields or unreadable numbers are skipped. */
    static List<Waypoint> decode(String raw) {
        List<Waypoint> out = new ArrayList<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String entry : raw.split(";")) {
            if (entry.isBlank()) continue;
            String[] parts = entry.split("\\|");
            if (parts.length < 6) continue;
            try {
                out.add(new Waypoint(parts[0], Double.parseDouble(parts[1]), Double.parseDouble(parts[2]),
                        Double.parseDouble(parts[3]), parts[4], (int) Long.parseLong(parts[5])));
            } catch (NumberFormatException ignored) {
            }
        }
        return out;
    }

    static String encode(List<Waypoint> list) {
        StringBuilder sb = new StringBuilder();
        for (Waypoint w : list) {
            if (sb.length() > 0) sb.append(';');
            sb.append(w.name()).append('|').append(w.x()).append('|').append(w.y()).append('|')
                    .append(w.z()).append('|').append(w.dimension()).append('|').append(w.color());
        }
        return sb.toString();
    }
}
