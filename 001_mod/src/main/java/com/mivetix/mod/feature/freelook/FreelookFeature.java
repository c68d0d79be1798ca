package com.mivetix.mod.feature.freelook;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.keybind.KeybindManager;

import net.minecraft.class_304;
import net.minecraft.class_310;

/**
 * Manages the Freelook / Cameralock feature: holds enable state and active
 * state, camera rotation values, and toggle/hold logic.
 * <p>
 * Freelook allows the camera to rotate independently of the player's facing
 * direction. The player entity is NOT affected — only the camera rotation.
 */
public class FreelookFeature {

    private static final Logger log = LoggerFactory.getLogger(FreelookFeature.class);

    private static boolean enabled = false;

    /** Whether freelook is currently active (key held). */
    private static boolean active = false;

    /** Camera rotation: target values and the smoothed values the renderer reads. */
    private static float targetYaw;
    private static float targetPitch;
    private static float renderYaw;
    private static float renderPitch;

    /** Timestamp of the previous camera-animation frame, for frame-rate independence. */
    private static long lastFrameNanos = 0L;

    // ── Toggle ──────────────────────────────────────────────────────────────

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        // Skips redundant calls, so an unchanged setting neither re-snaps the camera nor logs
        // again.
        if (value == enabled) return;
        enabled = value;
        if (!value) {
            // Deactivate freelook and restore camera when feature is disabled.
            active = false;
            // Snapping also zeroes the frame timestamp, so the next animation frame uses the 1/60
            // s default step.
            snapToPlayer();
        }
        log.info("Freelook {}", value ? "enabled" : "disabled");
    }

    // ── Active state (key held) ─────────────────────────────────────────────

    public static boolean isActive() {
        // Both flags are required, so a stale active flag has no effect once the feature is off.
        return active && enabled;
    }

    public static void setActive(boolean value) {
        // While disabled, each call forces the inactive state and re-snaps to the player. tick()
        // keeps calling this every tick the key is held, because active stays false.
        if (!enabled) {
            active = false;
            snapToPlayer();
            return;
        }

        if (value && !active) {
            // Activating: initialize camera rotation to match player.
            class_310 mc = class_310.method_1551();
            // Without a player the old camera values are kept, but active still becomes true
            // below.
            if (mc != null && mc.field_1724 != null) {
                targetYaw = mc.field_1724.method_36454();
                targetPitch = FreelookMath.clampPitch(mc.field_1724.method_36455());
                // Render values start equal to the targets, so activation causes no visible swing.
                renderYaw = targetYaw;
                renderPitch = targetPitch;
            }
        } else if (!value && active) {
            // Deactivating: snap back to the player.
            snapToPlayer();
        }

        // Set after the camera is initialised so that the value/active comparisons above see the
        // previous state.
        active = value;
    }

    // ── Camera rotation (render thread) ─────────────────────────────────────

    /** Current render-thread camera yaw. */
    public static float getCameraYaw() {
        return renderYaw;
    }

    /** Current render-thread camera pitch. */
    public static float getCameraPitch() {
        return renderPitch;
    }

    // ── Camera rotation (target values) ─────────────────────────────────────

    /** The animation target yaw. */
    public static float getTargetYaw() {
        return targetYaw;
    }

    /** The animation target pitch. */
    public static float getTargetPitch() {
        return targetPitch;
    }

    /**
     * Apply a yaw delta to the target camera rotation.
     * The animation smoothly follows.
     */
    public static void addCameraYaw(float delta) {
        // Normalised after every delta so that repeated yaw input keeps the target bounded.
        targetYaw = FreelookMath.normalizeAngle(targetYaw + delta);
    }

    /**
     * Apply a pitch delta to the target camera rotation.
     * The animation smoothly follows.
     */
    public static void addCameraPitch(float delta) {
        // Added, as vanilla turns the player: a positive delta looks further down.
        targetPitch = FreelookMath.clampPitch(targetPitch + delta);
    }

    // ── Animation update (render thread only) ──────────────────────────────

    /**
     * Per-frame camera animation update. Smoothly adjusts renderYaw/renderPitch
     * towards targetYaw/targetPitch. Call this from the render thread only.
     */
    public static void tickAnimation() {
        long now = System.nanoTime();
        // The step is capped at 0.1 s so that a long stall cannot push the camera far in one
        // frame.
        double dtSeconds = lastFrameNanos == 0L
                ? 1.0 / 60.0
                : Math.min((now - lastFrameNanos) / 1_000_000_000.0, 0.1);
        lastFrameNanos = now;
        advance(dtSeconds);
    }

    /**
     * Advance camera smoothing framerate-independently: the rendered camera
     * exponentially approaches the target, with yaw interpolated as an angle.
     *
     * @param dtSeconds seconds elapsed since the previous frame
     */
    public static void advance(double dtSeconds) {
        float factor = FreelookMath.smoothingFactor(dtSeconds, 14.0);
        renderYaw = FreelookMath.lerpAngle(renderYaw, targetYaw, factor);
        // Pitch uses a plain lerp because it is clamped and never wraps.
        renderPitch = FreelookMath.lerpValue(renderPitch, targetPitch, factor);
    }

    // ── Internal ────────────────────────────────────────────────────────────

    /** Snap the camera back to the player's current look direction. */
    private static void snapToPlayer() {
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1724 != null) {
            // Target and render values are set together, so the camera jumps straight back with no
            // easing.
            targetYaw = renderYaw = mc.field_1724.method_36454();
            targetPitch = renderPitch = FreelookMath.clampPitch(mc.field_1724.method_36455());
        }
        lastFrameNanos = 0L;
    }

    // ── Toggle with keybind (hold behaviour) ───────────────────────────────

    /** Toggle feature enabled state. */
    public static void toggle() {
        setEnabled(!enabled);
    }

    /**
     * Called every client tick to synchronize active state with the
     * "freelook" key binding.
     */
    public static void tick() {
        KeybindManager kb = MiveTixMod.getKeybindManager();
        boolean held = false;
        if (kb != null) {
            class_304 mapping = kb.getMappings().get("freelook");
            // A missing keybind manager or an absent "freelook" mapping counts as not held.
            held = mapping != null && mapping.method_1434();
        }

        // setActive runs only on a change, so the camera is initialised once per press.
        if (held != active) {
            setActive(held);
        }
    }
}
