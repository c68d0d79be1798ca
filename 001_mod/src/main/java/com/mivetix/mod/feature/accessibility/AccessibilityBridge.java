package com.mivetix.mod.feature.accessibility;

import com.mivetix.mod.modmenu.FeatureRegistry;

/**
 * Mod-side accessibility settings, kept in {@link FeatureRegistry} under the accessibility
 * feature ids (so the mod menu and the accessibility screen switch the same flags) plus two
 * values for the colour-blind mode and the UI scale. Callers save the registry after a change.
 */
public final class AccessibilityBridge {

    /** Colour-blind mode ids; index-aligned with {@link #MODE_LABELS}. */
    public static final String[] MODES = {"none", "protanopia", "deuteranopia", "tritanopia", "achromatopsia"};
    /** Short button labels for {@link #MODES}. */
    public static final String[] MODE_LABELS = {"Off", "Protan", "Deutan", "Tritan", "Mono"};

    private static final String ID_COLOR_BLIND = "color_blind_filter";
    private static final String ID_HIGH_CONTRAST = "high_contrast";
    private static final String ID_UI_SCALING = "ui_scaling";
    private static final String ID_SCREEN_READER = "screen_reader";
    private static final String ID_REDUCED_MOTION = "reduced_motion";
    private static final String ID_KEYBOARD_NAV = "keyboard_navigation";

    private static final String VALUE_MODE = "accessibility.color_blind_mode";
    private static final String VALUE_UI_SCALE = "accessibility.ui_scale";

    private static final double UI_SCALE_MIN = 0.5;
    private static final double UI_SCALE_MAX = 4.0;

    /** Row-major RGB matrices per mode (same order as MODES; "none" has no matrix). */
    private static final float[][] MATRICES = {
        null,
        {0.567f, 0.433f, 0f,     0.558f, 0.442f, 0f,     0f,     0.242f, 0.758f},
        {0.625f, 0.375f, 0f,     0.700f, 0.300f, 0f,     0f,     0.300f, 0.700f},
        {0.950f, 0.050f, 0f,     0f,     0.433f, 0.567f, 0f,     0.475f, 0.525f},
        {0.299f, 0.587f, 0.114f, 0.299f, 0.587f, 0.114f, 0.299f, 0.587f, 0.114f},
    };

    private AccessibilityBridge() {}

    // ── Colour-blind filter ─────────────────────────────────────────────────

    /** The active mode id; "none" while the colour-blind filter feature is off. */
    public static String getColorBlindMode() {
        if (!FeatureRegistry.isEnabled(ID_COLOR_BLIND)) return MODES[0];
        return FeatureRegistry.getValue(VALUE_MODE, MODES[0]);
    }

    /** Selects a mode; "none" (or an unknown id) also switches the filter feature off. */
    public static void setColorBlindMode(String mode) {
        String resolved = indexOf(mode) < 0 ? MODES[0] : mode;
        FeatureRegistry.setValue(VALUE_MODE, resolved);
        FeatureRegistry.setEnabled(ID_COLOR_BLIND, !MODES[0].equals(resolved));
    }

    /**
     * Filters an ARGB colour for HUD text: the colour-blind matrix of the active mode, then a
     * contrast stretch when high contrast is on. Alpha is kept.
     */
    public static int filterColor(int argb) {
        int a = argb >>> 24;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        int mode = indexOf(getColorBlindMode());
        float[] m = mode > 0 ? MATRICES[mode] : null;
        if (m != null) {
            int nr = channel(m[0] * r + m[1] * g + m[2] * b);
            int ng = channel(m[3] * r + m[4] * g + m[5] * b);
            int nb = channel(m[6] * r + m[7] * g + m[8] * b);
            r = nr; g = ng; b = nb;
        }
        if (isHighContrast()) {
            // Pushes each channel away from mid-grey, e.g. 0x80 stays, 0xC0 becomes 0xE0.
            r = channel((r - 128) * 1.5f + 128);
            g = channel((g - 128) * 1.5f + 128);
            b = channel((b - 128) * 1.5f + 128);
        }
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    // ── Toggles ─────────────────────────────────────────────────────────────

    public static boolean isHighContrast() { return FeatureRegistry.isEnabled(ID_HIGH_CONTRAST); }
    public static void setHighContrast(boolean value) { FeatureRegistry.setEnabled(ID_HIGH_CONTRAST, value); }

    public static boolean isReducedMotion() { return FeatureRegistry.isEnabled(ID_REDUCED_MOTION); }
    public static void setReducedMotion(boolean value) { FeatureRegistry.setEnabled(ID_REDUCED_MOTION, value); }

    public static boolean isScreenReaderEnabled() { return FeatureRegistry.isEnabled(ID_SCREEN_READER); }
    public static void setScreenReaderEnabled(boolean value) { FeatureRegistry.setEnabled(ID_SCREEN_READER, value); }

    public static boolean isKeyboardNavigationEnabled() { return FeatureRegistry.isEnabled(ID_KEYBOARD_NAV); }
    public static void setKeyboardNavigation(boolean value) { FeatureRegistry.setEnabled(ID_KEYBOARD_NAV, value); }

    // ── UI scale ────────────────────────────────────────────────────────────

    /** The UI scale, 1.0 while the UI scaling feature is off or no scale was chosen. */
    public static double getUiScale() {
        if (!FeatureRegistry.isEnabled(ID_UI_SCALING)) return 1.0;
        try {
            return clampScale(Double.parseDouble(FeatureRegistry.getValue(VALUE_UI_SCALE, "1.0")));
        } catch (NumberFormatException e) {
            return 1.0;
        }
    }

    /** Stores the scale held to 0.5..4.0; any scale other than 1.0 switches UI scaling on. */
    public static void setUiScale(double scale) {
        double clamped = clampScale(scale);
        FeatureRegistry.setValue(VALUE_UI_SCALE, String.valueOf(clamped));
        FeatureRegistry.setEnabled(ID_UI_SCALING, clamped != 1.0);
    }

    // ── Internal ────────────────────────────────────────────────────────────

    private static double clampScale(double scale) {
        if (Double.isNaN(scale)) return 1.0;
        return Math.max(UI_SCALE_MIN, Math.min(UI_SCALE_MAX, scale));
    }

    private static int indexOf(String mode) {
        if (mode == null) return -1;
        for (int i = 0; i < MODES.length; i++) {
            if (MODES[i].equals(mode)) return i;
        }
        return -1;
    }

    private static int channel(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
