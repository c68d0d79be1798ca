package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * HUD "Lv 5" experience-level read-out.
 * <p>
 * Samples the player's experience level and experience progress every frame
 * from the HUD render callback — no state is cached, so the displayed level
 * always matches the game's. Rendering is gated on a toggle (default off) and is
 * purely client-side.
 * <p>
 * The formatting helpers are static and do not touch the game.
 */
public final class XpOverlay {

    private static final Logger log = LoggerFactory.getLogger(XpOverlay.class);

    /**
     * Width in pixels of the experience progress bar. The bar fill is driven by
     * the player's experience progress (0..1).
     */
    public static final int BAR_WIDTH = 56;

    private static boolean enabled = false;

    private XpOverlay() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("XpDisplay {}", value ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    /**
     * The experience progress expressed as a whole-number percentage (0..100).
     * Values above 1 clamp to 100; negative values and NaN clamp to 0.
     */
    public static int progressPercent(float progress) {
        // Comparisons with NaN are always false, so this one negated test sends both NaN and
        // negative progress to 0.
        if (!(progress >= 0.0f)) return 0;       // NaN or negative
        if (progress > 1.0f) return 100;
        // Rounds to the nearest whole percent, e.g. 0.42 gives 42 and 0.996 gives 100.
        return Math.round(progress * 100.0f);
    }

    /**
     * The overlay text for the given sampled state, e.g. "Lv 5 · 42%".
     */
    public static String format(int level, float progress) {
        return "Lv " + level + " \u00b7 " + progressPercent(progress) + "%";
    }

    /**
     * Live sample of the player's experience level, or 0 when no player is loaded.
     * Read fresh on every render so the HUD is always truthful.
     */
    public static int sampleLevel() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return 0;
        return mc.field_1724.field_7520;
    }

    /** Live sample of the player's experience progress (0..1), or 0 with no player. */
    public static float sampleProgress() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return 0.0f;
        return mc.field_1724.field_7510;
    }

    /** Per-HUD-frame hook; no-op unless enabled. */
    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        // Bail out before drawing anything, so no "Lv 0" label or empty bar appears when there is
        // nothing to sample.
        if (mc == null || mc.field_1724 == null) return;
        int level = sampleLevel();
        float progress = sampleProgress();
        DrawStringCompat.draw(gui, mc.field_1772, "\u00a7a" + format(level, progress), x, y, 0xFFFFFFFF);
        // Thin experience progress bar under the label: background, fill, top edge.
        int barY = y + 10;
        // The fill follows the rounded percent, not the raw progress, and truncates: 42% of 56 is
        // 23.52, drawn as 23 pixels. Progress below 0.5% gives 0.
        int fill = (int) (BAR_WIDTH * (progressPercent(progress) / 100.0f));
        gui.method_25294(x, barY, x + BAR_WIDTH, barY + 4, 0xA0000000);
        // Skipped at zero so no zero-width rectangle is issued.
        if (fill > 0) gui.method_25294(x, barY, x + fill, barY + 4, 0xFF22C55E);
        // Drawn last so the 1-pixel top edge sits over both the background and the fill.
        gui.method_25294(x, barY, x + BAR_WIDTH, barY + 1, 0xFF2A2A4A);
    }
}
