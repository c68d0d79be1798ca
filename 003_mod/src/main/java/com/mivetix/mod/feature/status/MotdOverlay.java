package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.feature.multiplayer.ServerInfoHelper;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * MOTD overlay: a one-line readout of the connected server's message-of-the-day.
 *
 * <p>A static toggle, pure formatting helpers that are testable without a real
 * {@code Minecraft} instance, and a null-safe render. The MOTD source is
 * {@link ServerInfoHelper}.
 */
public final class MotdOverlay {
    private static final Logger log = LoggerFactory.getLogger(MotdOverlay.class);

    /** Maximum characters shown before the MOTD is truncated with an ellipsis. */
    public static final int MAX_LENGTH = 48;

    private MotdOverlay() {}

    private static boolean enabled = false;

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("MotdDisplay {}", value ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    /** Raw MOTD string as read from {@link ServerInfoHelper}. */
    public static String sample() {
        return ServerInfoHelper.motd();
    }

    /**
     * Format a MOTD for the overlay. Pure — depends only on the string, testable
     * without a Minecraft instance.
     *
     * <p>Strips formatting codes ({@code §x} / {@code &x}), collapses runs of
     * whitespace to a single space, and truncates to {@link #MAX_LENGTH} with an
     * ellipsis. A null/blank MOTD reads as {@code "no motd"} rather than a blank line.
     */
    public static String format(String motd) {
        if (motd == null) return "no motd";
        // Codes are stripped before whitespace is collapsed, so "a §l b" becomes "a  b" and then
        // "a b", not a double space.
        String cleaned = stripCodes(motd).replaceAll("\\s+", " ").trim();
        // A MOTD made only of codes or whitespace also reads as "no motd".
        if (cleaned.isEmpty()) return "no motd";
        if (cleaned.length() > MAX_LENGTH) {
            // 45 characters plus "..." gives exactly MAX_LENGTH (48) in total.
            return cleaned.substring(0, MAX_LENGTH - 3) + "...";
        }
        return cleaned;
    }

    /**
     * The rendered overlay line given a MOTD string. Pure.
     * Example: {@code "motd · §fSecondary World PvP"}.
     */
    public static String lineFor(String motd) {
        return "motd · §f" + format(motd);
    }

    /**
     * Drop formatting codes ({@code §X} and {@code &X}) so a colourized MOTD still
     * reads as clean text. A trailing code character with nothing after it is kept. Pure.
     */
    private static String stripCodes(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Any § or & with a character after it drops both, whatever that character is: "R&D" →
            // "R", "&&x" → "x".
            if ((ch == '§' || ch == '&') && i + 1 < text.length()) {
                // This increment plus the loop's own increment skips the marker and the code
                // character together.
                i++; // skip the format code character
                continue;
            }
            out.append(ch);
        }
        return out.toString();
    }

    /**
     * Render the MOTD line. No-op when not enabled or no {@code Minecraft} instance.
     */
    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        // The MOTD is re-read and re-formatted on every render call; nothing is cached here.
        String line = lineFor(sample());
        DrawStringCompat.draw(gui, mc.field_1772, line, x, y, 0xFFFFFFFF);
    }
}
