package com.mivetix.mod.feature.crosshair;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.compat.PassiveMobCompat;

import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1421;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3966;

/**
 * Manages the Crosshair overlay: custom rendering of crosshair configuration.
 * <p>
 * Holds configuration state (enabled, type, colour, size, thickness, gap, dot)
 * and rendering logic.
 * <p>
 * Rendering uses simple filled rectangles — no textures.
 * <p>
 * <b>Dynamic</b> type: when selected, the crosshair colour tracks the entity
 * the crosshair is aimed at, classified as player, hostile mob or passive mob,
 * and the gap widens with movement speed. The colour blends smoothly towards
 * its target rather than snapping.
 */
public class CrosshairManager {

    /**
     * The DYNAMIC type and the optional sprint expansion both widen the gap. They add on top of
     * the configured gap, so the drawn gap can exceed GAP_MAX.
     */
    private static final Logger log = LoggerFactory.getLogger(CrosshairManager.class);

    /** Crosshair type options. */
    public enum CrosshairType {
        /** Standard thin cross (plus sign). */
        CROSS,
        /** Single dot at center. */
        DOT,
        /** Circle outline. */
        CIRCLE,
        /** Crosshair whose colour + gap reflect the entity being aimed at and movement speed. */
        DYNAMIC
    }

    // ── Config bounds ────────────────────────────────────────────────────────
    public static final int SIZE_MIN = 2;
    public static final int SIZE_MAX = 24;
    public static final int THICKNESS_MIN = 1;
    public static final int THICKNESS_MAX = 6;
    public static final int GAP_MIN = 0;
    public static final int GAP_MAX = 16;

    /** Extra gap (px) the crosshair opens at full sprint speed (optional effect). */
    public static final int EXPAND_MAX = 12;

    // ── State ────────────────────────────────────────────────────────────────
    private static boolean enabled    = false;
    private static CrosshairType type = CrosshairType.CROSS;
    /**
     * ARGB, alpha in the top byte; 0xFFFFFFFF is opaque white.
     */
    private static int color           = 0xFFFFFFFF;
    private static int size            = 8;
    private static int thickness       = 2;
    private static int gap             = 4;
    private static boolean dot         = false;

    /** Optional sprint expansion, off by default. */
    private static boolean dynamicExpand = false;
    private static volatile float expandAmount = 0f;

    /**
     * Smoothed state for the {@link CrosshairType#DYNAMIC} crosshair, stored as
     * the ARGB int that is drawn. Starts white.
     */
    private static int dynamicColor = -1;

    /** Timestamp of the previous dynamic-colour frame, for frame-rate-independent smoothing. */
    private static long lastFrameNanos = 0L;

    // ── Toggle ───────────────────────────────────────────────────────────────

    /** @return whether the crosshair overlay is enabled */
    public static boolean isEnabled() { return enabled; }

    /** Enable or disable the crosshair overlay. Logs the change. */
    public static void setEnabled(boolean value) {
        enabled = value;
        if (!value) {
            // -1 is 0xFFFFFFFF, so re-enabling starts the dynamic colour from opaque white.
            // Zeroing lastFrameNanos makes the first blend after re-enabling use the 1/60 s
            // default step.
            dynamicColor = -1;
            lastFrameNanos = 0L;
            expandAmount = 0f;
        }
        log.info("Crosshair {}", value ? "enabled" : "disabled");
    }

    /** Toggle enabled state. */
    public static void toggle() { setEnabled(!enabled); }

    // ── Type ─────────────────────────────────────────────────────────────────

    public static CrosshairType getType() { return type; }
    public static void setType(CrosshairType value) { type = value; }

    // ── Color ────────────────────────────────────────────────────────────────

    public static int getColor() { return color; }
    public static void setColor(int value) { color = value; }

    // ── Size ─────────────────────────────────────────────────────────────────

    public static int getSize() { return size; }

    /** Set the crosshair size, clamped to [{@value #SIZE_MIN}, {@value #SIZE_MAX}]. */
    public static void setSize(int value) {
        size = clamp(value, SIZE_MIN, SIZE_MAX);
    }

    // ── Thickness ────────────────────────────────────────────────────────────

    public static int getThickness() { return thickness; }

    /** Set the crosshair thickness, clamped to [{@value #THICKNESS_MIN}, {@value #THICKNESS_MAX}]. */
    public static void setThickness(int value) {
        thickness = clamp(value, THICKNESS_MIN, THICKNESS_MAX);
    }

    // ── Gap ──────────────────────────────────────────────────────────────────

    public static int getGap() { return gap; }

    /** Set the crosshair gap, clamped to [{@value #GAP_MIN}, {@value #GAP_MAX}]. */
    public static void setGap(int value) {
        gap = clamp(value, GAP_MIN, GAP_MAX);
    }

    // ── Center dot ───────────────────────────────────────────────────────────

    public static boolean hasDot() { return dot; }
    public static void setDot(boolean value) { dot = value; }

    // ── Dynamic expand (sprint) ──────────────────────────────────────────────

    public static boolean isDynamicExpand() { return dynamicExpand; }

    public static void setDynamicExpand(boolean value) {
        // Logs only on an actual change; the assignment and collapse below still run every call.
        if (dynamicExpand != value) {
            log.info("Crosshair dynamic expand {}", value ? "enabled" : "disabled");
        }
        dynamicExpand = value;
        if (!value) {
            expandAmount = 0f;
        }
    }

    public static void toggleDynamicExpand() { setDynamicExpand(!dynamicExpand); }

    /** @return the current expansion gap in pixels (0 when inactive / collapsed) */
    public static int expandAmount() { return Math.round(expandAmount); }

    /** Clamp a value to [min, max]. */
    private static int clamp(int value, int min, int max) {
        // Assumes min <= max. For example, clamp(30, 2, 24) gives 24 and clamp(-3, 0, 16) gives 0.
        return Math.max(min, Math.min(max, value));
    }

    /** @return the smoothed ARGB colour used for {@link CrosshairType#DYNAMIC} */
    public static int getDynamicColor() { return dynamicColor; }

    // ── Rendering ────────────────────────────────────────────────────────────

    /**
     * Render the crosshair on screen at the given position.
     * <p>
     * Renders a rough plus-shape (cross) using filled rectangles, an optional
     * center dot, or a circle outline using small rectangles.
     *
     * @param gui    the current draw context
     * @param centerX the center X of the screen
     * @param centerY the center Y of the screen
     */
    public static void render(class_332 gui, int centerX, int centerY) {
        if (!enabled) return;

        class_310 mc = class_310.method_1551();

        int actualGap = gap;
        int actualSize = size;
        int renderColor = color;

        // The speed-based gap here and the sprint expansion below are independent, and both can
        // apply in the same frame.
        if (type == CrosshairType.DYNAMIC) {
            // The gap widens with horizontal movement speed.
            double vel = mc.field_1724 != null ? mc.field_1724.method_18798().method_37267() : 0.0;
            // Truncating cast: a speed of 0.28 gives 0.28 * 20 = 5.6, which adds 5 px.
            actualGap += (int) (vel * 20);
            renderColor = computeDynamicColor(mc);
        }

        // Optional sprint expansion (toggled by the user), smoothed with a simple lerp.
        if (dynamicExpand) {
            float vel = mc.field_1724 != null
                    ? (float) mc.field_1724.method_18798().method_37267() : 0f;
            // Normalise: 0.3 blocks/tick ≈ full sprint.
            float target = Math.min(vel / 0.3f, 1f) * EXPAND_MAX;
            // Each rendered frame closes a quarter of the remaining distance, for example from 0
            // towards 12: 3, 5.25, 6.94 and so on.
            expandAmount += (target - expandAmount) * 0.25f; // lerp
            // Snaps once within 0.05 px so the value settles exactly on the target instead of
            // approaching it forever.
            if (Math.abs(target - expandAmount) < 0.05f) expandAmount = target;
            actualGap += Math.round(expandAmount);
        } else if (expandAmount != 0f) {
            // Covers expansion left over when dynamicExpand was switched off between frames.
            expandAmount = 0f; // collapse instantly when disabled
        }

        // Safety clamp — combined gap cannot go negative.
        actualGap = Math.max(0, actualGap);

        int alpha = (renderColor >> 24) & 0xFF;
        int red   = (renderColor >> 16) & 0xFF;
        int green = (renderColor >> 8)  & 0xFF;
        int blue  = renderColor & 0xFF;
        int argb  = (alpha << 24) | (red << 16) | (green << 8) | blue;

        // CIRCLE ignores the gap, so the speed-based widening has no visible effect on it.
        switch (type) {
            case CROSS   -> renderCross(gui, centerX, centerY, actualSize, actualGap, thickness, argb);
            // The dot takes thickness + 1 as its half-width. Thickness 2 gives radius 3, a 6x6
            // square.
            case DOT     -> renderDot(gui, centerX, centerY, thickness + 1, argb);
            case CIRCLE  -> renderCircle(gui, centerX, centerY, actualSize, thickness, argb);
            case DYNAMIC -> renderCross(gui, centerX, centerY, actualSize, actualGap, thickness, argb);
        }

        // Overlay center dot on any type when explicitly requested.
        if (dot && type != CrosshairType.DOT) {
            // Fixed radius 2, so this overlay dot is always a 4x4 square whatever the thickness.
            renderDot(gui, centerX, centerY, 2, argb);
        }
    }

    /**
     * Compute (and smoothly blend towards) the ARGB colour for the
     * {@link CrosshairType#DYNAMIC} crosshair from the entity the crosshair
     * hovers over (player, hostile mob, passive mob, or none). The previous
     * colour is blended towards the target by a frame-rate-independent factor
     * so it fades rather than snaps.
     */
    private static int computeDynamicColor(class_310 mc) {
        CrosshairLogic.TargetType target = CrosshairLogic.TargetType.NONE;

        class_239 hit = mc.field_1765;
        if (hit instanceof class_3966 entityHit && entityHit.method_17782() != null) {
            class_1297 entity = entityHit.method_17782();
            // The checks run in order so that at most one of player, hostile and passive is true.
            // Player wins over hostile, and hostile wins over passive.
            boolean player  = entity instanceof class_1657;
            boolean hostile = !player && entity instanceof class_1588;
            boolean passive = !player && !hostile && isPassive(entity);
            target = CrosshairLogic.classify(true, player, hostile, passive);
        }

        // With no entity hit, target stays NONE and the colour fades towards NONE's colour rather
        // than keeping the last one.
        int goal = CrosshairLogic.colorFor(target);

        long now = System.nanoTime();
        // The first frame after reset assumes 1/60 s. The step is capped at 0.1 s, so a long gap
        // between DYNAMIC frames (a stall, or a switch to another type and back) moves the colour
        // by at most one 100 ms step.
        double dtSeconds = lastFrameNanos == 0L
                ? 1.0 / 60.0
                : Math.min((now - lastFrameNanos) / 1_000_000_000.0, 0.1);
        // Updated only while DYNAMIC is rendered.
        lastFrameNanos = now;

        // Blends from the stored colour, so the result persists between frames and each frame
        // continues the fade.
        dynamicColor = CrosshairLogic.lerpArgb(
                dynamicColor, goal, CrosshairLogic.smoothingFactor(dtSeconds, 12.0));
        return dynamicColor;
    }

    /** Whether the entity is a passive mob. */
    private static boolean isPassive(class_1297 e) {
        // Reached only after the player and hostile checks have failed.
        return e instanceof class_1296
                || e instanceof class_1421
                || PassiveMobCompat.versionPassive(e);
    }

    // ── Render helpers ───────────────────────────────────────────────────────

    /**
     * Render a plus/cross shape using filled rectangles with a gap.
     */
    private static void renderCross(class_332 gui, int cx, int cy,
                                     int size, int gap, int thick, int color) {
        // Top
        gui.method_25294(cx - thick / 2, cy - gap - size,
                 cx + thick / 2 + (thick % 2), cy - gap, color);
        // Bottom
        gui.method_25294(cx - thick / 2, cy + gap,
                 cx + thick / 2 + (thick % 2), cy + gap + size, color);
        // Left
        gui.method_25294(cx - gap - size, cy - thick / 2,
                 cx - gap, cy + thick / 2 + (thick % 2), color);
        // Right
        gui.method_25294(cx + gap, cy - thick / 2,
                 cx + gap + size, cy + thick / 2 + (thick % 2), color);
    }

    /**
     * Render a filled dot at the center.
     */
    private static void renderDot(class_332 gui, int cx, int cy,
                                   int radius, int color) {
        // Draws a filled square 2 * radius wide, not a round dot.
        gui.method_25294(cx - radius, cy - radius, cx + radius, cy + radius, color);
    }

    /**
     * Render a simple circle outline using small segments.
     */
    private static void renderCircle(class_332 gui, int cx, int cy,
                                      int radius, int thick, int color) {
        // Render 24 segments around the circle
        for (int i = 0; i < 360; i += 15) {
            double rad = Math.toRadians(i);
            // 24 points at 15° steps, each radius px from the centre, using size as the radius.
            // The int cast truncates towards zero, so points left of or above the centre sit one
            // pixel closer to it.
            int x = cx + (int)(radius * Math.cos(rad));
            int y = cy + (int)(radius * Math.sin(rad));
            // Draw a small segment at this angle
            gui.method_25294(x - thick / 2, y - thick / 2,
                     x + thick / 2 + (thick % 2), y + thick / 2 + (thick % 2), color);
        }
    }
}
