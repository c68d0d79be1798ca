package com.mivetix.mod.feature.fullbright;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.modmenu.FeatureRegistry;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_310;

/**
 * Manages the Fullbright feature with two visual modes (gamma / night vision)
 * selectable at runtime; the chosen mode is persisted in the feature-config
 * store under the settings key {@code visuals.fullbright_mode}.
 * <p>
 * Mode lifecycle:
 * <ul>
 *   <li><b>GAMMA</b>: sets the gamma option to 16.0; save/restore
 *       the player's previous gamma on disable.</li>
 *   <li><b>NIGHT_VISION</b>: grants a 30-second Night Vision effect each client
 *       tick while enabled; removes it on disable.</li>
 * </ul>
 */
public class FullbrightFeature {

    private static final Logger log = LoggerFactory.getLogger(FullbrightFeature.class);

    /** Persisted under this key in the feature-config store, the key SettingsManager saves. */
    public static final String VALUE_KEY = SettingsManager.KEY_FULLBRIGHT_MODE;

    /** The maximum gamma value (normal vanilla max is 1.0). */
    private static final double GAMMA_VALUE = 16.0;

    /** Night vision duration: 30 seconds = 600 ticks. */
    private static final int NIGHT_VISION_DURATION_TICKS = 600;

    private static boolean enabled = false;

    /** The gamma value before fullbright was enabled (gamma mode), to restore on disable. */
    private static double previousGamma = 1.0;

    /** Whether the Night Vision effect has been applied (night-vision mode). */
    private static boolean nightVisionApplied = false;

    // ── Mode ────────────────────────────────────────────────────────────────

    /** @return the selected mode (defaults to {@link FullbrightMode#GAMMA}) */
    public static FullbrightMode getMode() {
        // An unset key falls back to the GAMMA id.
        return FullbrightMode.fromId(
                FeatureRegistry.getValue(VALUE_KEY, FullbrightMode.GAMMA.id()));
    }

    /** Persist the mode; if the feature is on, swap visuals to the new mode. */
    public static void setMode(FullbrightMode mode) {
        // A null mode is stored as GAMMA.
        FullbrightMode resolved = mode == null ? FullbrightMode.GAMMA : mode;
        // SettingsManager owns the key: it mirrors the value into the registry and saves it for the next start.
        SettingsManager.get().setString(VALUE_KEY, resolved.id());
        SettingsManager.get().save();
        log.info("Fullbright mode: {}", resolved.displayName());
        if (enabled) {
            undoCurrentVisuals();
            applyCurrentVisuals();
        }
    }

    /** Cycle to the next mode immediately (persisted, swap if on). */
    public static FullbrightMode cycleMode() {
        setMode(getMode().cycle());
        return getMode();
    }

    // ── State ───────────────────────────────────────────────────────────────

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Enable or disable fullbright for the selected mode. In a headless
     * environment (no client or options) only the enabled flag is changed,
     * no game state is touched.
     */
    public static void setEnabled(boolean value) {
        // Headless guard — no client means no game state to modify.
        class_310 mc = class_310.method_1551();
        boolean clientReady = mc != null && mc.field_1690 != null;

        // Without a client, only the flag changes. No gamma is saved or set, and no effect is
        // granted.
        if (!clientReady) {
            enabled = value;
            log.info("Fullbright {} (headless)", value ? "enabled" : "disabled");
            return;
        }

        // Guards against applying twice, which would save 16.0 as previousGamma and lose the
        // player's real gamma.
        if (value == enabled) return;
        enabled = value;

        if (value) {
            applyCurrentVisuals();
        } else {
            undoCurrentVisuals();
        }
        log.info("Fullbright {} ({})", value ? "enabled" : "disabled",
                getMode().displayName());
    }

    /** Toggle enabled state. */
    public static void toggle() {
        setEnabled(!enabled);
    }

    // ── Mode apply / undo ───────────────────────────────────────────────────

    /** Apply the visual for the currently selected mode. */
    private static void applyCurrentVisuals() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1690 == null) return;
        if (getMode() == FullbrightMode.GAMMA) {
            // Must be read before the write below, otherwise the restore value would be 16.0.
            previousGamma = mc.field_1690.method_42473().method_41753();
            ((com.mivetix.mod.mixin.SimpleOptionAccessor) (Object) mc.field_1690.method_42473()).mivetix$setValue(GAMMA_VALUE);
        } else {
            // Reset first. onClientTick sets the flag again only if a player exists, so with no
            // player, removal later does nothing.
            nightVisionApplied = false;
            onClientTick(); // apply immediately on enable
        }
    }

    /** Remove the visual for the currently selected mode. */
    private static void undoCurrentVisuals() {
        class_310 mc = class_310.method_1551();
        if (getMode() == FullbrightMode.GAMMA) {
            if (mc != null && mc.field_1690 != null) {
                mc.field_1690.method_42473().method_41748(previousGamma);
            }
        } else {
            removeNightVision();
        }
    }

    // ── Tick hook (night-vision mode only) ──────────────────────────────────

    /**
     * Grant the Night Vision effect each client tick (night-vision mode).
     */
    public static void onClientTick() {
        // Returns unless night-vision mode is enabled. Applying the effect every tick renews its
        // 600 ticks before it runs out.
        if (!enabled || getMode() != FullbrightMode.NIGHT_VISION) return;

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;

        class_1293 effect = new class_1293(
                class_1294.field_5925, NIGHT_VISION_DURATION_TICKS,
                0, false, true, true);
        mc.field_1724.method_6092(effect);
        // Records that this feature granted the effect, so disabling knows to remove it.
        nightVisionApplied = true;
    }

    /** Remove the Night Vision effect applied by this feature. */
    private static void removeNightVision() {
        // Skips removal when the effect was never granted since the last enable.
        if (!nightVisionApplied) return;
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1724 != null) {
            mc.field_1724.method_6016(class_1294.field_5925);
        }
        // Cleared even when no player was present to remove the effect from.
        nightVisionApplied = false;
    }
}
