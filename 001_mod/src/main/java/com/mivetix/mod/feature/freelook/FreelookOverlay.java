package com.mivetix.mod.feature.freelook;

import com.mivetix.mod.DrawStringCompat;

import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Freelook indicator — a small label centred at the top of the screen while the camera is
 * detached from the player's facing.
 */
public final class FreelookOverlay {

    private static final String LABEL = "\u00a7b\u25c9 \u00a7fFreelook";

    private FreelookOverlay() {}

    public static void render(class_332 gui, class_327 font, int screenWidth) {
        if (!FreelookFeature.isActive()) return;
        int w = font.method_1727(LABEL);
        int x = (screenWidth - w) / 2;
        int y = 4;
        gui.method_25294(x - 4, y - 2, x + w + 4, y + 10, 0x80000000);
        DrawStringCompat.draw(gui, font, LABEL, x, y, -1);
    }
}
