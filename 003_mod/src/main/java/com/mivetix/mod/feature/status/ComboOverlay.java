package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3966;

/**
 * Combo hits: count entity melee hits in a short window and show "Combo xN".
 *
 * <p>A couple of quick, consecutive hits keeps a combo alive, a miss or a pause breaks it.
 * The windowing logic is kept separate from the render path so it can be tested on its own.
 *
 * <p>The hit check tests whether the client's current hit result is an entity hit.
 */
public final class ComboOverlay {
    private static final Logger log = LoggerFactory.getLogger(ComboOverlay.class);

    /** Window between hits that keeps the streak alive (ms). */
    public static final long COMBO_WINDOW_MS = 2_500L;

    /** Minimum streak worth showing — below this we just don't draw. */
    public static final int MIN_DISPLAYED_COMBO = 2;

    private static volatile boolean enabled = false;
    private static volatile int combo = 0;
    private static volatile long lastHitMillis = 0L;

    private ComboOverlay() {}

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean value) {
        enabled = value;
        // Disabling clears the streak, so re-enabling always starts from zero.
        if (!value) reset();
        log.info("ComboDisplay {}", value ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    public static void reset() {
        combo = 0;
        lastHitMillis = 0L;
    }

    public static int currentCombo(long nowMillis) {
        int c = combo;
        // An expired streak reads as 0 without clearing state; recordClick does the clearing on
        // the next hit. Last hit at 1000: now 3500 still shows (strict >), now 3501 reads 0.
        if (c > 0 && nowMillis - lastHitMillis > COMBO_WINDOW_MS) return 0;
        return c;
    }

    /**
     * Pure recorder. {@code hitEntity=false} breaks the streak; {@code hitEntity=true} either
     * starts a new streak (no prior hit) or extends it (prior hit within the window).
     * Window expiry breaks the streak as if it had never been hit.
     */
    public static void recordClick(boolean hitEntity, long nowMillis) {
        // Clicks while disabled are dropped entirely, so no streak builds in the background.
        if (!enabled) return;
        if (!hitEntity) {
            combo = 0;
            return;
        }
        // The window runs from the previous hit, not the streak start, so hits every 2 s extend
        // the streak without limit.
        if (combo > 0 && nowMillis - lastHitMillis > COMBO_WINDOW_MS) {
            combo = 0; // expired — this hit starts fresh
        }
        combo++;
        lastHitMillis = nowMillis;
    }

    public static void onLeftClick() {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        // Anything other than a class_3966 with a non-null method_17782 counts as a miss and
        // breaks the streak.
        boolean hitEntity = mc != null && mc.field_1765 instanceof class_3966 hit
            && hit.method_17782() != null;
        recordClick(hitEntity, System.currentTimeMillis());
    }

    /** Colour by streak size: green warm-up, gold mid, red hot. */
    public static int colorFor(int streak) {
        // Checked from the highest band down: 10+ red, 5–9 gold, anything lower green.
        if (streak >= 10) return 0xFFEF4444; // red — hot
        if (streak >= 5)  return 0xFFFBBF24; // gold
        return 0xFF22C55E;                    // green
    }

    /** The render string ("Combo xN") or blank below {@link #MIN_DISPLAYED_COMBO}. */
    public static String format(int streak) {
        // A single hit gives a blank string, which render treats as "draw nothing".
        if (streak < MIN_DISPLAYED_COMBO) return "";
        return "Combo x" + streak;
    }

    /** Render at the given position; gated on enabled + active-player + a real streak. */
    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;
        int c = currentCombo(System.currentTimeMillis());
        String text = format(c);
        if (text.isEmpty()) return;
        DrawStringCompat.draw(gui, mc.field_1772, text, x, y, colorFor(c));
    }
}
