/*
 * Holds design tokens per registry instance, seeded from a static table of built-in tokens, with
 * plugin tokens stored twice: in the main map under "namespace:token" and in a per-namespace index
 * under the bare token. Lookup, validation, listing and category filtering all read the main map.
 * Removing a namespace walks its index to delete the matching full names from the main map. A
 * token's category is worked out from its name each time it is asked for, never from its stored
 * type.
 */
package com.mivetix.ui.theme.token;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TokenRegistry for HERO Design System.
 *
 * <p>Manages the lifecycle of design tokens:
 * <ul>
 *   <li>Token registration (built-in + plugin-defined)</li>
 *   <li>Token validation</li>
 *   <li>Namespace isolation for plugin tokens</li>
 *   <li>Dark mode and high contrast variant metadata</li>
 * </ul>
 *
 * <p>Platform-independent — no Minecraft dependencies.
 */
public final class TokenRegistry {

    /** Registered token entry with metadata. */
    public record RegisteredToken(
        String token,          // Full self-describing token name
        TokenResolver.TokenType type,
        Object defaultValue,
        String description,
        String contrastPartner, // Token name of contrast partner
        String accessibilityVariant,
        String darkModeVariant,
        String highContrastVariant,
        java.util.Optional<String> pluginNamespace
    ) {
        /**
         * Only pluginNamespace is normalised, so callers can use Optional methods on it;
         * contrastPartner and the three variant fields may still be null.
         */
        public RegisteredToken {
            if (pluginNamespace == null) pluginNamespace = java.util.Optional.empty();
        }

        /**
         * For tokens with no contrast partner or variants: all four of those strings are null and
         * the namespace is empty.
         */
        public RegisteredToken(String token, TokenResolver.TokenType type, Object defaultValue, String description) {
            this(token, type, defaultValue, description, null, null, null, null, java.util.Optional.empty());
        }

        /**
         * Sets only the contrast partner; the variants stay null and the namespace stays empty.
         */
        public RegisteredToken(String token, TokenResolver.TokenType type, Object defaultValue, String description, String contrastPartner) {
            this(token, type, defaultValue, description, contrastPartner, null, null, null, java.util.Optional.empty());
        }
    }

    /**
     * Keyed by full token name: built-ins by their dotted name, plugin tokens by
     * "namespace:token".
     */
    private final Map<String, RegisteredToken> tokens;
    /**
     * Namespace to (bare token to entry); holds the same RegisteredToken objects that are in
     * tokens, and removePluginNamespace depends on that.
     */
    private final Map<String, Map<String, RegisteredToken>> pluginTokens;

    /**
     * Static initialisers run in textual order, so this map must be created before the static
     * block below calls reg, or reg would throw on a null map.
     */
    private static final Map<String, RegisteredToken> BUILT_IN = new LinkedHashMap<>();
    static {
        // Core tokens — self-describing names
        reg("surface.primary", TokenResolver.TokenType.COLOR, 0xFF1A1B2E, "Primary surface background", "text.normal");
        reg("surface.secondary", TokenResolver.TokenType.COLOR, 0xFF232540, "Secondary surface background", "text.normal");
        reg("surface.tertiary", TokenResolver.TokenType.COLOR, 0xFF2D2F52, "Tertiary surface background", "text.normal");
        // Contrast partners name other built-in tokens; overlay and text.inverse point at each
        // other, as surface.primary and text.normal do.
        reg("surface.overlay", TokenResolver.TokenType.COLOR, 0x80000000, "Overlay surface", "text.inverse");

        reg("text.normal", TokenResolver.TokenType.COLOR, 0xFFE8E8F0, "Primary text color", "surface.primary");
        reg("text.secondary", TokenResolver.TokenType.COLOR, 0xFFA0A0B8, "Secondary text color", "surface.primary");
        reg("text.warning", TokenResolver.TokenType.COLOR, 0xFFFFC107, "Warning text color", "surface.primary");
        reg("text.error", TokenResolver.TokenType.COLOR, 0xFFF44336, "Error text color", "surface.primary");
        reg("text.success", TokenResolver.TokenType.COLOR, 0xFF4CAF50, "Success text color", "surface.primary");
        reg("text.inverse", TokenResolver.TokenType.COLOR, 0xFF1A1B2E, "Inverse text color", "surface.overlay");

        reg("accent.main", TokenResolver.TokenType.COLOR, 0xFF6C63FF, "Primary accent color", "surface.primary");
        reg("accent.hover", TokenResolver.TokenType.COLOR, 0xFF7B73FF, "Accent hover state", "surface.primary");
        reg("accent.active", TokenResolver.TokenType.COLOR, 0xFF5A52E0, "Accent active/pressed state", "surface.primary");
        reg("accent.subtle", TokenResolver.TokenType.COLOR, 0x1A6C63FF, "Subtle accent background", "text.normal");

        reg("border.normal", TokenResolver.TokenType.COLOR, 0xFF3A3D5C, "Default border color", "surface.primary");
        reg("border.focus", TokenResolver.TokenType.COLOR, 0xFF6C63FF, "Focus ring border color", "surface.primary");
        reg("border.subtle", TokenResolver.TokenType.COLOR, 0xFF2D3050, "Subtle border color", "surface.primary");

        // Shadow, spacing, radius, opacity and font tokens go through the four-argument reg, so
        // they have no contrast partner.
        reg("shadow.small", TokenResolver.TokenType.SHADOW, 0x20000000, "Small shadow (2px elevation)");
        reg("shadow.medium", TokenResolver.TokenType.SHADOW, 0x40000000, "Medium shadow (4px elevation)");
        reg("shadow.large", TokenResolver.TokenType.SHADOW, 0x60000000, "Large shadow (8px elevation)");

        reg("spacing.xs", TokenResolver.TokenType.SPACING, 2, "Extra small spacing (2px)");
        reg("spacing.sm", TokenResolver.TokenType.SPACING, 4, "Small spacing (4px)");
        reg("spacing.md", TokenResolver.TokenType.SPACING, 8, "Medium spacing (8px)");
        reg("spacing.lg", TokenResolver.TokenType.SPACING, 16, "Large spacing (16px)");
        reg("spacing.xl", TokenResolver.TokenType.SPACING, 24, "Extra large spacing (24px)");

        reg("radius.sm", TokenResolver.TokenType.RADIUS, 4, "Small border radius (4px)");
        reg("radius.md", TokenResolver.TokenType.RADIUS, 8, "Medium border radius (8px)");
        reg("radius.lg", TokenResolver.TokenType.RADIUS, 12, "Large border radius (12px)");

        // defaultValue is an Object: colours and sizes are boxed Integers, opacities Floats and
        // fonts Strings, so readers must cast according to the type.
        reg("opacity.disabled", TokenResolver.TokenType.OPACITY, 0.4f, "Disabled state opacity");
        reg("opacity.hover", TokenResolver.TokenType.OPACITY, 0.8f, "Hover state opacity");

        reg("font.body", TokenResolver.TokenType.FONT, "Inter", "Body text font family");
        reg("font.heading", TokenResolver.TokenType.FONT, "Inter", "Heading text font family");
    }

    private static void reg(String token, TokenResolver.TokenType type, Object defaultValue, String description) {
        BUILT_IN.put(token, new RegisteredToken(token, type, defaultValue, description));
    }

    /**
     * A repeated name would overwrite the earlier entry while keeping its original place in the
     * LinkedHashMap.
     */
    private static void reg(String token, TokenResolver.TokenType type, Object defaultValue, String description, String contrastPartner) {
        BUILT_IN.put(token, new RegisteredToken(token, type, defaultValue, description, contrastPartner));
    }

    public TokenRegistry() {
        // Each instance copies the built-ins, so register can override one here without changing
        // the static table or other registries; the copy does not keep declaration order.
        this.tokens = new ConcurrentHashMap<>(BUILT_IN);
        this.pluginTokens = new ConcurrentHashMap<>();
    }

    /** Registers a token definition. */
    public void register(RegisteredToken token) {
        // Replaces any entry with the same name, built-ins included. The entry is not added to
        // pluginTokens even if it carries a namespace, so removePluginNamespace will not remove
        // it.
        tokens.put(token.token(), token);
    }

    /** Registers a plugin token with namespace prefix. */
    public void registerPluginToken(String namespace, String token, Object defaultValue) {
        // For example namespace "ui" and token "glow" give "ui:glow". The type is always COLOR,
        // whatever the value is.
        String fullToken = namespace + ":" + token;
        RegisteredToken rt = new RegisteredToken(fullToken, TokenResolver.TokenType.COLOR,
            defaultValue, "Plugin token from " + namespace, null, null, null, null,
            java.util.Optional.of(namespace));
        tokens.put(fullToken, rt);
        // The first token of a namespace creates its inner map; registering the same bare token
        // again replaces the entry in both maps.
        pluginTokens.computeIfAbsent(namespace, k -> new ConcurrentHashMap<>()).put(token, rt);
    }

    /** Gets a token definition. */
    public Optional<RegisteredToken> getToken(String token) {
        return Optional.ofNullable(tokens.get(token));
    }

    /** Gets all registered tokens. */
    public List<RegisteredToken> getAllTokens() {
        return List.copyOf(tokens.values());
    }

    /** Gets tokens for a specific plugin namespace. */
    public List<RegisteredToken> getTokensByNamespace(String namespace) {
        Map<String, RegisteredToken> ns = pluginTokens.get(namespace);
        // An unknown namespace gives an empty list rather than null.
        if (ns == null) return java.util.Collections.emptyList();
        return List.copyOf(ns.values());
    }

    /** Gets tokens by category. */
    public List<RegisteredToken> getTokensByCategory(TokenResolver.TokenCategory category) {
        List<RegisteredToken> result = new ArrayList<>();
        for (RegisteredToken rt : tokens.values()) {
            // Scans every token on each call, so the cost grows with the registry size.
            if (inferCategory(rt.token()) == category) {
                result.add(rt);
            }
        }
        return result;
    }

    /** Checks whether a token is registered. */
    public boolean validateToken(String token) {
        return tokens.containsKey(token);
    }

    /** Removes all tokens for a plugin namespace. */
    public void removePluginNamespace(String namespace) {
        // Removal goes by full name, so an entry that register put under the same
        // "namespace:token" name is also deleted.
        Map<String, RegisteredToken> removed = pluginTokens.remove(namespace);
        if (removed != null) {
            for (RegisteredToken rt : removed.values()) {
                tokens.remove(rt.token());
            }
        }
    }

    /** Gets the number of registered tokens. */
    public int registeredCount() { return tokens.size(); }

    /** Gets the number of plugin namespaces. */
    public int pluginNamespaceCount() { return pluginTokens.size(); }

    /**
     * The first matching rule wins, and prefixes are checked before substrings: "text.warning"
     * gives TEXT, "ui:warning" gives STATUS, and "spacing.md" or "ui:surface.x" falls through to
     * MOTION.
     */
    private TokenResolver.TokenCategory inferCategory(String token) {
        if (token.startsWith("surface.")) return TokenResolver.TokenCategory.SURFACE;
        if (token.startsWith("text.")) return TokenResolver.TokenCategory.TEXT;
        if (token.startsWith("accent.")) return TokenResolver.TokenCategory.ACCENT;
        if (token.startsWith("border.")) return TokenResolver.TokenCategory.BORDER;
        if (token.contains("warning") || token.contains("error") ||
            token.contains("success") || token.contains("info")) {
            return TokenResolver.TokenCategory.STATUS;
        }
        return TokenResolver.TokenCategory.MOTION;
    }
}
