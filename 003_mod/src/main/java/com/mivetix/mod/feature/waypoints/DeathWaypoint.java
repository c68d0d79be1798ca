package com.mivetix.mod.feature.waypoints;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.notification.NotificationManager;

import net.minecraft.class_310;

/**
 * Death waypoints: when the client player dies, the death position and
 * dimension are captured; once the player respawns, a waypoint is added at
 * that position so the player can navigate back.
 *
 * <h3>Detection</h3>
 * The signal is the rising edge of "health &le; 0", sampled every client
 * tick. The falling edge (respawn) turns the pending capture into a waypoint.
 */
public final class DeathWaypoint {

    private static final Logger log = LoggerFactory.getLogger(DeathWaypoint.class);

    /** Distinct colour for the death waypoint marker (red). */
    public static final int WAYPOINT_COLOR = 0xFFEF4444;

    /** Module toggle. Default off. */
    private static volatile boolean enabled = false;

    /** Tracker for the rising-edge death detection. */
    private static final Tracker tracker = new Tracker();

    /** Captured position + dimension of the last death, and whether one is pending. */
    private static double pendingX, pendingY, pendingZ;
    private static String pendingDimension;
    private static boolean hasPending;

    /** Monotonic death counter — each death creates "Death #N". */
    private static int deathSeq;

    private DeathWaypoint() {}

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean value) {
        enabled = value;
        // Disabling drops the edge state and any pending capture but keeps deathSeq, so numbering
        // continues after re-enabling.
        if (!value) {
            tracker.reset();
            hasPending = false;
        }
        log.info("DeathWaypoint {}", value ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    /**
     * Pure: returns the human-visible label for a given death sequence number.
     */
    public static String waypointName(int sequence) {
        // Values below 1 are shown as 1, e.g. 0 gives "Death #1".
        return "Death #" + Math.max(1, sequence);
    }

    /**
     * Pure death tracker — edge detection over "dead right now", supplied by
     * the caller.
     */
    public static final class Tracker {

        /** What just happened on the most recent sample, if anything. */
        public enum Event { NONE, DIED, RESPAWNED }

        private boolean wasDead;

        /**
         * Advance one tick.
         *
         * @param playerPresent there's a player entity to sample
         * @param dead          player is dead this tick (health &le; 0)
         * @return the edge transition that just occurred (DIED / RESPAWNED)
         */
        public Event sample(boolean playerPresent, boolean dead) {
            // Losing the player clears wasDead, so the next live sample yields NONE rather than
            // RESPAWNED.
            if (!playerPresent) {
                wasDead = false;
                return Event.NONE;
            }
            // DIED fires once per death; further dead samples return NONE until the dead flag
            // turns false.
            if (dead && !wasDead) {
                wasDead = true;
                return Event.DIED;
            }
            if (!dead && wasDead) {
                wasDead = false;
                return Event.RESPAWNED;
            }
            return Event.NONE;
        }

        public void reset() { wasDead = false; }
    }

    /**
     * Client-tick driver — samples the death flag, captures position + dimension
     * when the player dies, and adds the death waypoint when they respawn.
     */
    public static void clientTick(class_310 mc) {
        // Disabled ticks don't sample, so a player already dead when the module is enabled is
        // reported as DIED on the first enabled tick, at the current position.
        if (!enabled) return;
        // Without field_1724 or field_1687 any pending capture is discarded and never becomes a
        // waypoint.
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null) {
            tracker.sample(false, false);
            hasPending = false;
            return;
        }
        try {
            // <= covers negative health as well as exactly 0.
            boolean dead = mc.field_1724.method_6032() <= 0.0f;
            Tracker.Event ev = tracker.sample(true, dead);
            switch (ev) {
                case DIED -> {
                    pendingX = mc.field_1724.method_23317();
                    pendingY = mc.field_1724.method_23318();
                    pendingZ = mc.field_1724.method_23321();
                    // Read on the DIED tick, so the waypoint keeps the dimension of the death, not
                    // of the respawn.
                    pendingDimension = McCompat.resourceKeyString(
                            mc.field_1687.method_27983());
                    hasPending = true;
                }
                case RESPAWNED -> {
                    if (hasPending) {
                        hasPending = false;
                        // Incremented before naming, so the first waypoint is "Death #1"; numbers of
                        // waypoints already saved (e.g. in an earlier run) are skipped.
                        do {
                            deathSeq++;
                        } while (WaypointManager.getWaypoint(waypointName(deathSeq)) != null);
                        String name = waypointName(deathSeq);
                        WaypointManager.addWaypoint(
                                name,
                                pendingX, pendingY, pendingZ,
                                pendingDimension == null ? "unknown" : pendingDimension,
                                WAYPOINT_COLOR);
                        NotificationManager
                                .info("Death waypoint set: " + name);
                    }
                }
                default -> {}
            }
        } catch (Throwable t) {
            // Failures are only logged; tracker and pending state keep whatever this tick reached.
            log.warn("Death waypoint tick failed: {}", t.toString());
        }
    }

    /** Clears all internal tick state, including the death counter. */
    static void resetState() {
        tracker.reset();
        hasPending = false;
        // Unlike setEnabled(false), this also restarts numbering at 1.
        deathSeq = 0;
    }

    /** Whether a death capture is pending (not yet turned into a waypoint). */
    static boolean hasPendingCapture() { return hasPending; }
}
