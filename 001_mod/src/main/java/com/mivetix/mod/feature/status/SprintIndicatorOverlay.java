package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Sprint indicator overlay — shows whether sprinting is currently active.
 */
public final class SprintIndicatorOverlay {
    private static final Logger log = LoggerFactory.getLogger(SprintIndicatorOverlay.class);

    private static boolean enabled = false;

    private SprintIndicatorOverlay() {}

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("SprintIndicator {}", v ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    /** True if the client player is currently sprinting. */
    public static boolean isSprinting() {
        class_310 mc = class_310.method_1551();
        // False when there is no client player.
        return mc.field_1724 != null && mc.field_1724.method_5624();
    }

    /** Draw a small colored sprint status indicator at {@code (x, y)}. */
    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;

        boolean sprinting = mc.field_1724.method_5624();
        // Inactive state still shows a dim label, so the widget keeps its place on screen.
        String text = sprinting ? "\u00a7a\u00bb SPRINTING" : "\u00a78\u00bb sprint";
        DrawStringCompat.draw(gui, mc.field_1772, text, x, y, sprinting ? 0xFF22C55E : 0xFF6B7280);
    }
}
