package com.mivetix.mod.mcbridge;

/**
 * Thin pass-throughs to a few Minecraft API calls. Most take Object so callers
 * do not need the concrete Minecraft types.
 */
public final class McBridge {
    private McBridge() {}

    // Sets the client's current screen; a screen argument that is not a screen (null included)
    // closes the current one.
    public static void openScreen(Object minecraft, Object screen) {
        if (minecraft instanceof net.minecraft.class_310 client) {
            client.method_1507(screen instanceof net.minecraft.class_437 s ? s : null);
        }
    }

    // Returns whether a screen is currently open.
    public static boolean screenOpen(Object minecraft) {
        // Any other object type, including null, is treated as no screen open, so callers never
        // get an exception here.
        if (minecraft instanceof net.minecraft.class_310 client) {
            return client.field_1755 != null;
        }
        return false;
    }

    // Returns the level's day time, or 0 when the object is not a level.
    public static long dayTime(Object level) {
        // Non-level arguments, including null, fall through to 0 rather than throwing.
        if (level instanceof net.minecraft.class_1937 world) {
            return world.method_8532();
        }
        return 0L;
    }

    // Sends a message to the player; overlay selects the action bar instead of chat.
    public static void chatMessage(Object player, net.minecraft.class_2561 message, boolean overlay) {
        // Non-player arguments are dropped silently; no message is sent and nothing is reported.
        if (player instanceof net.minecraft.class_1657 p) {
            p.method_7353(message, overlay);
        }
    }

    // Returns the stack's item holder.
    public static net.minecraft.class_6880<net.minecraft.class_1792> itemHolder(net.minecraft.class_1799 stack) {
        // No null check: a null stack throws NullPointerException here.
        return stack.method_41409();
    }

    // Adds a button widget to the title screen through Fabric's Screens API;
    // ignored when either argument has the wrong type.
    public static void addTitleScreenButton(Object titleScreen, Object button) {
        // Both type checks must pass; a mismatch on either side adds nothing.
        if (titleScreen instanceof net.minecraft.class_442 ts && button instanceof net.minecraft.class_339 w) {
            net.fabricmc.fabric.api.client.screen.v1.Screens.getButtons(ts).add(w);
        }
    }
}
