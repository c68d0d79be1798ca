/*
 * Keeps named design values in six string-keyed maps, one per kind (colors, spacing, radii, shadow
 * elevations, font names and type sizes), each with an overloaded setter and getter. Getters never
 * fail on an unknown key and fall back to a fixed default instead. createDefault fills a fresh
 * instance with a dark palette and standard scales, and the all methods hand out snapshots of each
 * map.
 */
package com.mivetix.ui.token;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Central design token store. All design values are defined here
 * and consumed by the theme system and components.
 */
public class DesignTokens {

    /**
     * Insertion-ordered maps keep tokens in the order they were first set; setting an existing key
     * replaces its value but keeps its position.
     */
    private final Map<String, String> colors = new LinkedHashMap<>();
    private final Map<String, Integer> spaces = new LinkedHashMap<>();
    private final Map<String, Integer> radii = new LinkedHashMap<>();
    private final Map<String, Double> shadows = new LinkedHashMap<>();
    private final Map<String, String> fonts = new LinkedHashMap<>();
    private final Map<String, Integer> typography = new LinkedHashMap<>();

    // ── Setters ────────────────────────────────────────────

    public void color(String token, String value) {
        // Values are stored as given, without parsing, so any string format is accepted.
        colors.put(token, value);
    }

    public void space(String token, int px) {
        spaces.put(token, px);
    }

    public void radius(String token, int px) {
        radii.put(token, px);
    }

    public void shadow(String token, double elevation) {
        shadows.put(token, elevation);
    }

    public void font(String token, String name) {
        fonts.put(token, name);
    }

    public void typeSize(String token, int px) {
        typography.put(token, px);
    }

    // ── Getters ────────────────────────────────────────────

    public String color(String token) {
        // An unknown token yields "#000000" rather than null, so a misspelled key goes unnoticed
        // here.
        return colors.getOrDefault(token, "#000000");
    }

    public int space(String token) {
        // Missing keys give 0; for example, space("7") returns 0 with the default set, which
        // defines no "7" step.
        return spaces.getOrDefault(token, 0);
    }

    public int radius(String token) {
        return radii.getOrDefault(token, 0);
    }

    public double shadow(String token) {
        return shadows.getOrDefault(token, 0.0);
    }

    public String font(String token) {
        return fonts.getOrDefault(token, "Inter");
    }

    public int typeSize(String token) {
        // Missing type sizes fall back to 14, and missing fonts, above, fall back to "Inter".
        return typography.getOrDefault(token, 14);
    }

    /**
     * Each snapshot is an unmodifiable copy whose iteration order is unspecified, unlike the
     * backing map, so callers must not rely on token order.
     */
    public Map<String, String> allColors() { return Map.copyOf(colors); }
    public Map<String, Integer> allSpaces() { return Map.copyOf(spaces); }
    public Map<String, Integer> allRadii() { return Map.copyOf(radii); }
    public Map<String, Double> allShadows() { return Map.copyOf(shadows); }
    public Map<String, String> allFonts() { return Map.copyOf(fonts); }
    public Map<String, Integer> allTypography() { return Map.copyOf(typography); }

    // ── Default system tokens ──────────────────────────────

    public static DesignTokens createDefault() {
        // Each call builds a new, independent instance, so changing one result does not affect
        // another.
        DesignTokens t = new DesignTokens();

        // Primary
        t.color("primary", "#6C63FF");
        t.color("primary.hover", "#7B73FF");
        t.color("primary.active", "#5A52E0");
        // Some colors carry eight hex digits instead of six; the store treats both as opaque
        // strings.
        t.color("primary.subtle", "#6C63FF1A");

        // Surfaces
        t.color("surface.0", "#1A1B2E");
        t.color("surface.1", "#202138");
        t.color("surface.2", "#27294A");
        t.color("surface.3", "#2F3158");
        t.color("surface.4", "#383B66");

        // Text
        t.color("text.primary", "#E8E8F0");
        t.color("text.secondary", "#A0A0B8");
        t.color("text.tertiary", "#6E6E88");
        t.color("text.inverse", "#1A1B2E");

        // Borders
        t.color("border.default", "#3A3D5C");
        t.color("border.subtle", "#2D3050");
        t.color("border.focus", "#6C63FF");

        // Status
        t.color("status.success", "#4CAF50");
        t.color("status.warning", "#FFC107");
        t.color("status.error", "#F44336");
        t.color("status.info", "#2196F3");

        // Overlay
        t.color("overlay.dark", "#00000080");
        t.color("overlay.light", "#FFFFFF0A");

        // Spacing
        t.space("0", 0);
        // Spacing keys are step names, not pixel counts: "3" maps to 8 px and "8" to 32 px.
        t.space("1", 2);
        t.space("2", 4);
        t.space("3", 8);
        t.space("4", 12);
        t.space("5", 16);
        t.space("6", 24);
        t.space("8", 32);
        t.space("10", 40);
        t.space("12", 48);
        t.space("16", 64);

        // Radius
        t.radius("none", 0);
        t.radius("sm", 4);
        t.radius("md", 8);
        t.radius("lg", 12);
        t.radius("xl", 16);
        t.radius("full", 9999);

        // Shadows
        t.shadow("none", 0);
        // Integer arguments widen to double elevations.
        t.shadow("sm", 2);
        t.shadow("md", 4);
        t.shadow("lg", 8);
        t.shadow("xl", 16);

        // Fonts
        t.font("body", "Inter");
        t.font("heading", "Inter");
        t.font("mono", "JetBrains Mono");
        t.font("display", "Inter");

        // Type scale
        t.typeSize("xs", 10);
        t.typeSize("sm", 12);
        t.typeSize("base", 14);
        t.typeSize("lg", 16);
        t.typeSize("xl", 20);
        t.typeSize("2xl", 24);
        t.typeSize("3xl", 30);
        t.typeSize("4xl", 36);

        return t;
    }
}
