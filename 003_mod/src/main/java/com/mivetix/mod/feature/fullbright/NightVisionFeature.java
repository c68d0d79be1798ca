package com.mivetix.mod.feature.fullbright;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_310;

/**
 * Night Vision — applies the vanilla {@code night_vision} status effect to the local
 * player and refreshes it on every client tick, so the effect stays active for as long
 * as the toggle is on (the duration is renewed before it runs low). A standalone,
 * explicitly-toggled feature, kept separate from {@link FullbrightFeature}.
 *
 * <p>If Fullbright is currently using the night-vision mode, it owns the
 * {@code night_vision} effect instead so a single client-managed effect does not compete with Fullbright.
 *
 * <p>Defaults <em>off</em>.
 */
public class NightVisionFeature {
    private static final Logger log = LoggerFactory.getLogger(NightVisionFeature.class);

    // 600 ticks = 30 seconds — the periodic refresh below re-applies it long before it runs out.
    static final int DURATION_TICKS = 600;

    private static volatile boolean enabled = false;
    // True only while this feature applied the effect — so turning it off never strips a
    // night-vision effect that this feature did not put on the player.
    private static volatile boolean applied = false;

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean v) {
        // Returning early on an unchanged value keeps a repeated call from reapplying or stripping
        // the effect and from logging twice.
        if (enabled == v) return;
        enabled = v;
        // Applies the effect right away instead of waiting for the next client tick.
        if (v) onClientTick();
        else   removeOwnEffect();
        log.info("NightVision {}", v ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    static boolean fullbrightOwnsEffect() {
        return FullbrightFeature.isEnabled() && FullbrightFeature.getMode() == FullbrightMode.NIGHT_VISION;
    }

    /**
     * Drives the effect once per client tick: while enabled, (re)applies night vision
     * with a fresh {@link #DURATION_TICKS} window so it never times out. No-op when
     * not in a world.
     */
    public static void onClientTick() {
        if (!enabled) return;
        // Clearing applied here means a later disable never removes the effect Fullbright now
        // manages.
        if (fullbrightOwnsEffect()) {
            // Fullbright's night-vision mode owns the effect.
            applied = false;
            return;
        }

        class_310 mc = class_310.method_1551();
        // Without a player nothing is applied, and applied is left unchanged; the next tick tries
        // again.
        if (mc == null || mc.field_1724 == null) return;
        try {
            // ambient=false, showParticles=true, showIcon=true.
            mc.field_1724.method_6092(new class_1293(
                    class_1294.field_5925, DURATION_TICKS, 0, false, true, true));
            applied = true;
        } catch (Throwable t) {
            // Never break the tick loop. If the effect cannot be applied, keep the feature
            // off so the state does not claim a visual change that the client did not make.
            log.warn("Night vision apply failed: {}", t.toString());
            enabled = false;
        }
    }

    /**
     * Strips the night-vision effect this feature added, when turned off, unless
     * Fullbright currently owns the effect.
     */
    private static void removeOwnEffect() {
        if (!applied) return;
        // Cleared before the ownership check, so the flag is reset even when Fullbright keeps the
        // effect.
        applied = false;
        if (fullbrightOwnsEffect()) return;
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;
        try { mc.field_1724.method_6016(class_1294.field_5925); } catch (Throwable ignored) {}
    }
}
