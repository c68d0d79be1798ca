package com.mivetix.ui.theme.token;

/**
 * Colour helpers for ARGB ints.
 */
public final class ColorUtil {

    /** WCAG conformance level with the contrast ratio it requires. */
    public enum AccessibilityLevel {
        AA_NORMAL(4.5);

        private final double minimumRatio;

        AccessibilityLevel(double minimumRatio) { this.minimumRatio = minimumRatio; }

        public double minimumRatio() { return minimumRatio; }
    }

    private ColorUtil() {
    }

    /**
     * WCAG contrast ratio of two colours, from 1 (equal luminance) to 21 (black on white); the
     * order of the arguments and the alpha bytes do not matter.
     */
    public static double getContrastRatio(int fgArgb, int bgArgb) {
        double a = luminance(fgArgb);
        double b = luminance(bgArgb);
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    /** "#AARRGGBB" in upper case. */
    public static String toHexString(int argb) {
        return String.format("#%08X", argb);
    }

    private static double luminance(int argb) {
        return 0.2126 * channel(argb >> 16) + 0.7152 * channel(argb >> 8) + 0.0722 * channel(argb);
    }

    private static double channel(int value) {
        double c = (value & 0xFF) / 255.0;
        return c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }
}
