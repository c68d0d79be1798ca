package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.feature.multiplayer.ServerInfoHelper;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Server address overlay: a one-line readout of the connected server's address.
 *
 * <p>Mirrors {@link MotdOverlay}: a static toggle, pure formatting helpers that are
 * testable without a real {@code Minecraft} instance, and a null-safe render. The
 * address comes from the {@link ServerInfoHelper} snapshot.
 */
public final class ServerAddressOverlay {
    private static final Logger log = LoggerFactory.getLogger(ServerAddressOverlay.class);

    private ServerAddressOverlay() {}

    private static boolean enabled = false;

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("ServerAddress {}", value ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    /** The current {@link ServerInfoHelper} snapshot. */
    public static ServerInfoHelper.ServerInfo sample() {
        return ServerInfoHelper.snapshot();
    }

    /**
     * Format the server address for the overlay. Pure — depends only on the
     * {@link ServerInfoHelper.ServerInfo} snapshot, testable without a Minecraft
     * instance.
     *
     * <p>A "local" address reads as {@code "local world"}. A null snapshot, or a
     * snapshot that is not connected, reads as {@code "offline"}; a missing or blank
     * address reads as {@code "unknown"}.
     */
    public static String format(ServerInfoHelper.ServerInfo info) {
        // A snapshot that is not connected reads offline whatever address it carries.
        if (info == null || !info.connected()) return "offline";
        // An exact, case-sensitive match on "local", checked before the blank test.
        if ("local".equals(info.serverAddress())) return "local world";
        String addr = info.serverAddress();
        // isBlank also treats a whitespace-only address as unknown.
        return addr == null || addr.isBlank() ? "unknown" : addr;
    }

    /**
     * The rendered overlay line for a snapshot. Pure.
     * Example: {@code "server · §fplay.example"} or {@code "server · §8offline"}.
     */
    public static String lineFor(ServerInfoHelper.ServerInfo info) {
        // These two checks repeat format's early cases so offline and local get their own colours.
        // Everything else, "unknown" included, renders white.
        if (info == null || !info.connected()) return "server · §8offline";
        if ("local".equals(info.serverAddress())) return "server · §alocal world";
        return "server · §f" + format(info);
    }

    /**
     * Render the server-address line. No-op when not enabled or no {@code Minecraft}
     * instance.
     */
    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        // A fresh snapshot is taken on every render call, the same source sample() returns.
        DrawStringCompat.draw(gui, mc.field_1772,
            lineFor(ServerInfoHelper.snapshot()), x, y, 0xFFFFFFFF);
    }
}
