package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import java.util.Locale;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * A compass line: the player's horizontal look direction as a 16-point cardinal
 * label (e.g. {@code N}, {@code NNE}, {@code SW}), a compass bearing (0°–359°,
 * where 0° = north) and an axis tag.
 *
 * <p>A static toggle, a pure heading→label/format line that is testable without a
 * Minecraft instance, and a null-safe render that only reads the local player's
 * look direction.
 */
public final class DirectionHudOverlay {
    private static final Logger log = LoggerFactory.getLogger(DirectionHudOverlay.class);

    /** 16-point compass labels indexed by Minecraft yaw sector, starting at south (yaw 0). */
    private static final String[] POINTS = {
        "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW",
        "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE"
    };

    /**
     * Pitch magnitude (degrees) beyond which we flag that the player is looking
     * nearly straight up or down.
     */
    public static final int PITCH_ARROW_THRESHOLD = 45;

    private DirectionHudOverlay() {}

    private static boolean enabled = false;

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("DirectionHud {}", value ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    /**
     * The 16-point compass label for a Minecraft yaw. The yaw is bucketed into
     * 22.5° sectors and wrapped, so {@code 0 → "S"}, {@code 90 → "W"},
     * {@code ±180 → "N"}, {@code -90 → "E"}. Pure.
     */
    public static String pointFor(float yaw) {
        // round, not floor, so each label covers ±11.25° around its centre, and floorMod folds
        // negative yaws: 100 → 4.44 → 4 → "W"; -90 → -4 → 12 → "E".
        int index = Math.floorMod(Math.round(yaw / 22.5f), 16);
        return POINTS[index];
    }

    /**
     * The whole compass bearing in degrees, {@code [0, 360)}, where 0 = north,
     * 90 = east, 180 = south, 270 = west. {@code (mcYaw + 180) mod 360}.
     */
    public static int compassDegrees(float yaw) {
        // Rounding happens before the modulo, so 179.6 → 359.6 → 360 → 0 and the bearing never
        // reads 360.
        return Math.floorMod(Math.round(yaw + 180f), 360);
    }

    /**
     * A short axis tag for the bearing, useful when you only need a cardinal:
     * {@code (+Z)} south, {@code (-Z)} north, {@code (+X)} east, {@code (-X)} west.
     */
    public static String axisTag(float yaw) {
        // Snap any bearing to the nearest of the four cardinals.
        int sector = Math.floorMod(Math.round(compassDegrees(yaw) / 90f), 4);
        // Half sectors round up: bearing 45 → 0.5 → 1 (east), 225 → 2.5 → 3 (west), 315 → 3.5 → 4
        // → 0 (north).
        return switch (sector) {
            case 0 -> "(-Z)"; // north
            case 1 -> "(+X)"; // east
            case 2 -> "(+Z)"; // south
            default -> "(-X)"; // west
        };
    }

    /**
     * A small arrow flagging that pitch is near vertical. Pure.
     */
    public static String pitchArrow(float pitch) {
        // Inclusive at the threshold: a pitch of exactly ±45 already shows the arrow.
        if (pitch >= PITCH_ARROW_THRESHOLD) return "v"; // looking down
        if (pitch <= -PITCH_ARROW_THRESHOLD) return "^"; // looking up
        return "";
    }

    /**
     * The rendered overlay line for the local player's yaw/pitch. Pure —
     * depends only on the two floats, so it can be tested without a Minecraft
     * instance. Example: {@code "§bSW §f225° §7(-X)"}.
     */
    public static String formatLine(float yaw, float pitch) {
        String arrow = pitchArrow(pitch);
        // %03d pads the bearing to three digits (7 → "007") so the line width stays steady, and
        // Locale.ROOT keeps the digits ASCII.
        return "§b" + pointFor(yaw) + " §f" + String.format(Locale.ROOT,
            "%03d", compassDegrees(yaw)) + "° §7" + axisTag(yaw)
            + (arrow.isEmpty() ? "" : " §d" + arrow);
    }

    /**
     * Render the compass line. No-op when not enabled or no local player.
     */
    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;
        DrawStringCompat.draw(gui, mc.field_1772,
            formatLine(mc.field_1724.method_36454 (), mc.field_1724.method_36455 ()), x, y, 0xFFFFFFFF);
    }
}
