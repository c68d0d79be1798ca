package com.mivetix.ui.theme.typography;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Central typography system. All fonts, sizes, and styles are defined here.
 * Components request typography by role (e.g., DISPLAY, BODY, CAPTION)
 * rather than hardcoding font details.
 */
public final class TypographySystem {

    /** Semantic text roles used throughout the UI. */
    public enum TextRole {
        /**
         * The size given to each role is the fallback used when no FontDefinition is stored for
         * it, and it is the divisor in getBaseScale.
         */
        DISPLAY("Display", 32),
        HEADING("Heading", 24),
        BODY("Body", 14),
        CAPTION("Caption", 12),
        TOOLTIP("Tooltip", 11),
        CODE("Code", 13),
        MONOSPACE("Monospace", 13);

        private final String displayName;
        private final int defaultSize;

        TextRole(String displayName, int defaultSize) {
            this.displayName = displayName;
            this.defaultSize = defaultSize;
        }

        public String displayName() { return displayName; }
        public int defaultSize() { return defaultSize; }
    }

    /** Font descriptor for a given text role. */
    public record FontDefinition(
            String family,
            int weight,
            int size,
            float lineHeight,
            float letterSpacing,
            List<String> fallbackFonts
    ) {
        public FontDefinition(String family, int weight, int size, float lineHeight) {
            this(family, weight, size, lineHeight, 0f, List.of());
        }

        /**
         * Weight must be 100..900. A null fallback list is turned into an empty list, so callers
         * can iterate it without a null check.
         */
        public FontDefinition {
            if (weight < 100 || weight > 900) {
                throw new IllegalArgumentException("Font weight must be between 100 and 900, got: " + weight);
            }
            if (fallbackFonts == null) fallbackFonts = List.of();
        }
    }

    private final Map<TextRole, FontDefinition> fonts = new EnumMap<>(TextRole.class);
    private String baseFontFamily = "Inter";
    private float globalScale = 1.0f;
    /**
     * Average glyph width as a fraction of font size. For example, a 14 px font gives 8.4 px per
     * character.
     */
    private static final float CHAR_WIDTH_RATIO = 0.6f; // heuristic for sans-serif average char width

    /**
     * Every role gets a definition here, so the getFont fallback only applies if a role is later
     * mapped to null.
     */
    public TypographySystem() {
        setFont(TextRole.DISPLAY, new FontDefinition("Inter", 700, 32, 1.2f, -0.5f, List.of("Arial", "sans-serif")));
        setFont(TextRole.HEADING, new FontDefinition("Inter", 600, 24, 1.3f, -0.25f, List.of("Arial", "sans-serif")));
        setFont(TextRole.BODY, new FontDefinition("Inter", 400, 14, 1.5f, 0f, List.of("Arial", "sans-serif")));
        setFont(TextRole.CAPTION, new FontDefinition("Inter", 400, 12, 1.4f, 0.2f, List.of("Arial", "sans-serif")));
        setFont(TextRole.TOOLTIP, new FontDefinition("Inter", 400, 11, 1.3f, 0.1f, List.of("Arial", "sans-serif")));
        setFont(TextRole.CODE, new FontDefinition("JetBrains Mono", 400, 13, 1.6f, 0f, List.of("Consolas", "monospace")));
        setFont(TextRole.MONOSPACE, new FontDefinition("JetBrains Mono", 400, 13, 1.6f, 0f, List.of("Consolas", "monospace")));
    }

    public void setFont(TextRole role, FontDefinition definition) {
        fonts.put(role, definition);
    }

    /**
     * Stored definitions are never changed by scaling; a scaled copy is built on each call. At
     * scale 1.25, a 14 px size becomes round(17.5) = 18.
     */
    public FontDefinition getFont(TextRole role) {
        var def = fonts.get(role);
        if (def == null) {
            // The fallback ignores globalScale and uses weight 400 with line height 1.5.
            return new FontDefinition(baseFontFamily, 400, role.defaultSize(), 1.5f);
        }
        if (globalScale != 1.0f) {
            return new FontDefinition(def.family(), def.weight(),
                    Math.round(def.size() * globalScale), def.lineHeight(),
                    def.letterSpacing(), def.fallbackFonts());
        }
        return def;
    }

    /** Returns the font family followed by its fallbacks, comma-separated. */
    public String getFontFamily(TextRole role) {
        var def = getFont(role);
        // Builds a list such as "Inter, Arial, sans-serif" with the primary family first.
        StringBuilder sb = new StringBuilder(def.family());
        for (String fallback : def.fallbackFonts()) {
            sb.append(", ").append(fallback);
        }
        return sb.toString();
    }

    /** Returns the font size in pixels for a role. */
    public int getFontSize(TextRole role) {
        return getFont(role).size();
    }

    public float getLineHeight(TextRole role) {
        return getFont(role).lineHeight();
    }

    /** Sets the base font family and applies it to every defined role. */
    public void setBaseFont(String family) {
        this.baseFontFamily = family;
        for (var entry : fonts.entrySet()) {
            var old = entry.getValue();
            entry.setValue(new FontDefinition(family, old.weight(),
                    old.size(), old.lineHeight(), old.letterSpacing(), old.fallbackFonts()));
        }
    }

    /** Returns the ratio of the body font size to its default size. */
    public double getBaseScale() {
        var bodyFont = fonts.get(TextRole.BODY);
        if (bodyFont == null) return 1.0;
        return (double) bodyFont.size() / TextRole.BODY.defaultSize();
    }

    /**
     * Estimates the rendered width of a string for a given role.
     * Heuristic: CHAR_WIDTH_RATIO of font size per character for sans-serif.
     */
    public int getTextWidth(TextRole role, String text) {
        if (text == null || text.isEmpty()) return 0;
        var font = getFont(role);
        float charWidth = font.size() * CHAR_WIDTH_RATIO;
        return Math.round(charWidth * text.length());
    }

    /** Scales all font sizes by a global factor. */
    public void scaleAll(float factor) {
        // Zero or negative factors are rejected, which keeps every scaled size positive.
        if (factor <= 0) throw new IllegalArgumentException("Scale factor must be positive");
        this.globalScale = factor;
    }

    /** Resets to default scale. */
    public void resetScale() {
        this.globalScale = 1.0f;
    }

    public float getScale() { return globalScale; }

    /** Returns the baseline font definition (unscaled). */
    public FontDefinition getDefault(TextRole role) {
        return new FontDefinition(baseFontFamily, 400, role.defaultSize(), 1.5f);
    }
}
