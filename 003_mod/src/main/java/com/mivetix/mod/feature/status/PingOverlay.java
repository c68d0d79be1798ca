package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_640;

/**
 * Ping / latency display.
 *
 * <p>A static toggle, pure formatting helpers that are testable without a real
 * {@code Minecraft} instance, and a null-safe render.
 *
 * <p>The latency is read from the local player's entry in the client connection's
 * player list.
 *
 * <p>The overlay colour-codes the reading so a degrading connection is visible at a
 * glance: green under 60ms → yellow 60-119 → gold 120-249 → red 250+.
 */
public final class PingOverlay {
    private static final Logger log = LoggerFactory.getLogger(PingOverlay.class);

    private PingOverlay() {}

    private static boolean enabled = false;

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("PingDisplay {}", value ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    /**
     * The colour code (a section-sign formatting code) that maps a latency reading to a
     * glance-readable band. Returns {@code "§8"} (dark grey) when the ping is unknown.
     *
     * <p>Bands: {@code §a} green (&lt; 60 ms), {@code §e} yellow (60-119),
     * {@code §6} gold (120-249), {@code §c} red (250+).
     */
    public static String colorCodeFor(int pingMs) {
        // Any negative counts as unknown; samplePing uses -1.
        if (pingMs < 0) return "§8";   // unknown
        if (pingMs < 60) return "§a";
        if (pingMs < 120) return "§e";
        // Upper bounds are exclusive: 59 green, 60 and 119 yellow, 120 and 249 gold, 250 red.
        if (pingMs < 250) return "§6";
        return "§c";
    }

    /**
     * Format a latency reading as the user-facing millisecond label. Pure — depends only
     * on the int, testable without a Minecraft instance. {@code "n/a"} when the value is
     * unknown, {@code "0 ms (local)"} for zero, and the number followed by {@code " ms"}
     * otherwise.
     */
    public static String format(int pingMs) {
        if (pingMs < 0) return "n/a";
        // Zero is labelled as local rather than shown as a real 0 ms reading.
        if (pingMs == 0) return "0 ms (local)";
        return pingMs + " ms";
    }

    /**
     * Read the local player's latency from the client connection's player list.
     *
     * <p>Returns the value in milliseconds, or {@code -1} when there is no local
     * player, no client connection, no player-list entry for the local player, or the
     * read fails.
     */
    public static int samplePing() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return -1;
        try {
            class_634 connection = mc.method_1562 ();
            if (connection == null) return -1;
            // The player-list entry is looked up by the local player's method_5667 value; no entry
            // gives -1, and any throw is caught below.
            class_640 info = connection.method_2871 (mc.field_1724.method_5667 ());
            return info == null ? -1 : info.method_2959 ();
        } catch (Throwable t) {
            // Defensive: a miss is a no-op rather than a render crash.
            return -1;
        }
    }

    /**
     * Render the ping line into the overlay slot. No-op when the setting is off or no
     * local player exists.
     */
    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;
        int pingMs = samplePing();
        String line;
        // render builds its own strings instead of calling format(), so a label change must be
        // made in both places.
        if (pingMs < 0) {
            line = "§8? ms §7ping";
        } else if (pingMs == 0) {
            // Zero is always green here without consulting colorCodeFor, which would also return
            // §a for 0.
            line = "§a0 ms §7(local)";
        } else {
            line = colorCodeFor(pingMs) + pingMs + " ms §7ping";
        }
        DrawStringCompat.draw(gui, mc.field_1772, line, x, y, 0xFFFFFFFF);
    }
}
