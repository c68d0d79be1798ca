package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Connection status indicator: a small line that shows {@link State#OFFLINE},
 * {@link State#LOCAL} (a single-player world) or {@link State#ONLINE} (a connected
 * multiplayer server).
 *
 * <p>Pure label/colour helpers that are testable without a real {@code Minecraft}
 * instance, plus a null-safe sample and render.
 */
public final class ConnectionStatusOverlay {
    private static final Logger log = LoggerFactory.getLogger(ConnectionStatusOverlay.class);

    /** Coarse connection state — what the indicator renders. */
    public enum State {
        /** No world / no connection. */
        OFFLINE,
        /** Single-player integrated server. */
        LOCAL,
        /** Live multiplayer connection. */
        ONLINE
    }

    private ConnectionStatusOverlay() {}

    private static boolean enabled = false;

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("ConnectionStatus {}", value ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    /** Short lowercase label per state, e.g. {@code online} / {@code local}. */
    public static String labelFor(State state) {
        // sample never returns null; this branch only covers direct callers.
        if (state == null) return "unknown";
        // This switch expression has no default, so adding a State constant fails compilation
        // until labelFor and colorCodeFor both handle it.
        return switch (state) {
            case LOCAL -> "local";
            case ONLINE -> "online";
            case OFFLINE -> "offline";
        };
    }

    /** Colour code per state — green = online, aqua = local, red = offline, grey = unknown. */
    public static String colorCodeFor(State state) {
        if (state == null) return "§8";
        return switch (state) {
            case LOCAL -> "§b";
            case ONLINE -> "§a";
            case OFFLINE -> "§c";
        };
    }

    /**
     * Sample the live connection state. Returns OFFLINE when there is no {@code Minecraft}
     * instance, no local player, or no network handler; otherwise LOCAL for an integrated
     * server and ONLINE for anything else.
     */
    public static State sample() {
        class_310 mc = class_310.method_1551();
        // Any missing piece reads as OFFLINE instead of throwing; the LOCAL/ONLINE split is only
        // reached once all three are present.
        if (mc == null || mc.field_1724 == null || mc.method_1562() == null) {
            return State.OFFLINE;
        }
        return mc.method_1496() ? State.LOCAL : State.ONLINE;
    }

    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        State state = sample();
        // The colour code leads the line, so it tints the whole text over the white base, e.g.
        // "§aconn · online".
        String line = colorCodeFor(state) + "conn · " + labelFor(state);
        DrawStringCompat.draw(gui, mc.field_1772, line, x, y, 0xFFFFFFFF);
    }
}
