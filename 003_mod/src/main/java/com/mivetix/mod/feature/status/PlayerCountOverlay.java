package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_634;

/**
 * Player count overlay: a single line showing how many players are currently online on
 * the connected server.
 *
 * <p>The count is the size of the client connection's online player list. When no
 * connection / no local player is available the overlay shows {@code "? players"} rather
 * than a misleading {@code 0}; on a single-player world it shows "local world".
 *
 * <p>A static toggle, pure formatting helpers testable without a real {@code Minecraft}
 * instance, and a null-safe render.
 */
public final class PlayerCountOverlay {
    private static final Logger log = LoggerFactory.getLogger(PlayerCountOverlay.class);

    /** Sentinel for "no live connection / no local player" — distinct from a real 0-player server. */
    public static final int UNKNOWN = -1;

    private PlayerCountOverlay() {}

    private static boolean enabled = false;

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("PlayerCount {}", value ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    /**
     * Format the online-player count as a user-facing label. Pure — depends only on the
     * int, testable without a Minecraft instance. Returns {@code "? players"} when the
     * count is unknown ({@link #UNKNOWN}); {@code "N players"} otherwise (pluralised).
     */
    public static String format(int online) {
        // Any negative counts as unknown, not just UNKNOWN itself.
        if (online < 0) return "? players";
        // Only exactly 1 is singular; 0 reads "0 players".
        return online == 1 ? "1 player" : online + " players";
    }

    /**
     * Read the connected server's online-player count from the client connection's player
     * list. Returns {@link #UNKNOWN} when there is no local player, no client connection,
     * or the read fails.
     */
    public static int sampleOnline() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return UNKNOWN;
        // The connection is fetched outside the try, so only the list-size read is guarded.
        class_634 connection = mc.method_1562();
        if (connection == null) return UNKNOWN;
        try {
            return connection.method_2880().size();
        } catch (Throwable t) {
            // Defensive: a miss is a no-op rather than a render crash.
            return UNKNOWN;
        }
    }

    /**
     * Render the player-count line into the overlay slot. No-op when the setting is off or
     * there is no {@code Minecraft} instance. On a single-player world renders
     * {@code "§blocal world"} instead of a count.
     */
    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        String line;
        // Checked before sampling, so single-player never shows a count, and this branch needs no
        // local player. The same check is what makes ConnectionStatusOverlay.sample report LOCAL.
        if (mc.method_1496()) {
            line = "§blocal world";
        } else {
            int online = sampleOnline();
            // Grey for unknown, green for any real count, 0 included.
            line = (online < 0 ? "§8" : "§a") + format(online);
        }
        // The prefix comes before the colour code, so "players · " stays in the white base colour.
        DrawStringCompat.draw(gui, mc.field_1772, "players · " + line, x, y, 0xFFFFFFFF);
    }
}
