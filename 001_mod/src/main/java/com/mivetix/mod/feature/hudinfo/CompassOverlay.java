package com.mivetix.mod.feature.hudinfo;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.feature.status.DirectionIndicatorOverlay;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Compass overlay — a horizontal strip of the cardinal marks around the player's heading, with
 * the heading in degrees below it.
 */
public class CompassOverlay {

    private static final Logger log = LoggerFactory.getLogger(CompassOverlay.class);

    /** Marks every 45 degrees clockwise from north (bearing 0). */
    private static final String[] MARKS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    /** Strip width in pixels; one pixel per degree, so the strip spans 60 degrees each way. */
    private static final int STRIP_W = 120;
    private static final int HALF_SPAN = STRIP_W / 2;

    private static boolean enabled = false;

    public static boolean isEnabled() { return enabled; }
    public static void setEnabled(boolean v) { enabled = v; log.info("Compass {}", v ? "enabled" : "disabled"); }
    public static void toggle() { setEnabled(!enabled); }

    /**
     * Render the compass with its top-left corner at the given screen position.
     */
    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        class_327 font = mc.field_1772;

        int bearing = DirectionIndicatorOverlay.compassDegrees(mc.field_1724.method_36454());

        gui.method_25294(x, y, x + STRIP_W, y + 12, 0x80000000);
        for (int i = 0; i < MARKS.length; i++) {
            int offset = signedDelta(i * 45, bearing);
            if (Math.abs(offset) > HALF_SPAN - 6) continue;
            String mark = MARKS[i];
            // Main directions are white, the diagonals grey; north is red like a needle.
            String color = i == 0 ? "\u00a7c" : i % 2 == 0 ? "\u00a7f" : "\u00a77";
            int labelX = x + HALF_SPAN + offset - font.method_1727(mark) / 2;
            DrawStringCompat.draw(gui, font, color + mark, labelX, y + 2, -1);
        }
        // Centre marker under the heading.
        gui.method_25294(x + HALF_SPAN, y + 11, x + HALF_SPAN + 1, y + 14, 0xFFFFD60A);
        String degrees = "\u00a77" + bearing + "\u00b0";
        DrawStringCompat.draw(gui, font, degrees, x + HALF_SPAN - font.method_1727(degrees) / 2, y + 15, -1);
    }

    /** Shortest signed difference {@code mark - heading} in degrees, in -180..179. */
    static int signedDelta(int mark, int heading) {
        return Math.floorMod(mark - heading + 180, 360) - 180;
    }
}
