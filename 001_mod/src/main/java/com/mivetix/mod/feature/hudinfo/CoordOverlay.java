/*
 * Draws two HUD text lines gated by a static enabled flag that setEnabled and toggle change. The
 * first line shows block coordinates; the second shows compass direction, biome path and a 24-hour
 * clock, drawn 10 pixels lower.
 */
package com.mivetix.mod.feature.hudinfo;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_6880;

/**
 * HUD overlay that shows XYZ coordinates, facing direction, biome and time.
 */
public class CoordOverlay {

    private static final Logger log = LoggerFactory.getLogger(CoordOverlay.class);

    private static boolean enabled = false;
    /**
     * Index 0 is yaw 0 and each step adds 45 degrees, so yaw 90 gives W.
     */
    private static final String[] DIRECTIONS = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};

    public static boolean isEnabled() { return enabled; }
    public static void setEnabled(boolean v) { enabled = v; log.info("CoordOverlay {}", v ? "enabled" : "disabled"); }
    public static void toggle() { setEnabled(!enabled); }

    /**
     * Render the coord overlay at the given screen position.
     */
    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;

        class_310 mc = class_310.method_1551();
        // Returns early, drawing nothing, while either client field is null.
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        class_327 font = mc.field_1772;
        class_2338 pos = mc.field_1724.method_24515();
        float yaw = mc.field_1724.method_36454();
        String dir = getDirection(yaw);

        // Biome
        class_6880<class_1959> biome = mc.field_1687.method_23753(pos);
        // A biome without a key falls back to "unknown".
        String biomeName = biome.method_40230().map(McCompat::resourceKeyPath).orElse("unknown");

        // Time
        long dayTime = McCompat.dayTime(mc.field_1687);
        // Day time 0 maps to 06:00. For example, 1000 gives 1+6=7, so 07:00, and 18000 gives
        // 24%24=0, so 00:00.
        int hours = (int) ((dayTime / 1000 + 6) % 24);
        // The remainder within the hour is scaled to 60 minutes, so 500 gives 30.
        int minutes = (int) ((dayTime % 1000) * 60 / 1000);
        String timeStr = String.format("%02d:%02d", hours, minutes);

        // Render
        DrawStringCompat.draw(gui, font,
                "§fX: §7" + pos.method_10263() + " §fY: §7" + pos.method_10264() + " §fZ: §7" + pos.method_10260(),
                x, y, 0xFFFFFFFF);
        DrawStringCompat.draw(gui, font,
                "§7" + dir + " §8| §7" + biomeName + " §8| §7" + timeStr,
                x, y + 10, 0xFFFFFFFF);
    }

    private static String getDirection(float yaw) {
        // Rounds to the nearest sector, and floorMod folds negatives and 8. For example, yaw -100
        // rounds to -2, giving 6 (E), and yaw 350 rounds to 8, giving 0 (S).
        int index = Math.floorMod(Math.round(yaw / 45.0f), 8);
        return DIRECTIONS[index];
    }
}
