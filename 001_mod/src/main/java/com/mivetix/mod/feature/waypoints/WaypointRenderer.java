/*
 * Draws a column of waypoint labels on the HUD, one row every 10 pixels starting 10 below the
 * given origin. Nothing is drawn when waypoints are disabled or hidden or there is no player. Each
 * label includes a distance only when the waypoint is in the player's dimension.
 */
package com.mivetix.mod.feature.waypoints;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public class WaypointRenderer {
    private static final Logger log = LoggerFactory.getLogger(WaypointRenderer.class);

    public static void renderHUD(class_332 gui, int x, int y) {
        if (!WaypointManager.isEnabled() || !WaypointManager.isVisible()) return;
        class_310 mc = class_310.method_1551(); if (mc.field_1724 == null) return;
        class_327 font = mc.field_1772;
        String playerDim = McCompat.resourceKeyString(mc.field_1724.method_73183().method_27983());
        int yPos = y + 10;
        for (WaypointManager.Waypoint wp : WaypointManager.getWaypoints()) {
            boolean sameDim = WaypointLogic.sameDimension(playerDim, wp.dimension());
            // The distance is the square root of the player's method_5649 result; for other
            // dimensions it stays null and formatLabel receives null.
            Double distance = sameDim ? Math.sqrt(mc.field_1724.method_5649(wp.x(), wp.y(), wp.z())) : null;
            String label = WaypointLogic.formatLabel(wp.name(), wp.dimension(), sameDim, distance);
            DrawStringCompat.draw(gui, font, label, x, yPos, 0xFFFFFFFF);
            // Rows run from y+10 to y+100, so at most ten labels are drawn: after the row at
            // y+100, yPos becomes y+110, which passes the limit.
            yPos += 10; if (yPos > y + 100) break;
        }
    }
}
