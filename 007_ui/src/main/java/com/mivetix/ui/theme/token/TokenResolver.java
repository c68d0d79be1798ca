/*
 * Resolves named UI design tokens (colours, spacing, radii, opacities, fonts) for a widget or
 * component by checking layered sources in a fixed order: global overrides, per-widget overrides,
 * per-component overrides, the theme and its parents, and finally built-in defaults. The generic
 * resolve path returns a raw Object, while the typed colour, spacing and opacity paths convert the
 * result to a primitive and memoise it in a shared cache. Cache keys are scoped by widget and
 * component ids and end in ":" plus the token, so setters can evict every cached entry for one
 * token with a suffix match. Changing the current theme clears the whole cache and resets the hit
 * and miss counters.
 */
package com.mivetix.ui.theme.token;

import com.mivetix.api.ui.Theme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

public final class TokenResolver {

    /**
     * Built-in fallback values used when no override or theme supplies a token. Colours are ARGB
     * ints, spacing and radius are ints, opacities are floats and fonts are strings, so typed
     * readers must check the boxed type. resolveAll lists only the keys of this map.
     */
    private static final Map<String, Object> ENGINE_DEFAULTS = new ConcurrentHashMap<>();
    
    /**
     * Returns a read-only view over the live map, not a snapshot.
     */
    public static Map<String, Object> engineDefaults() {
        return Collections.unmodifiableMap(ENGINE_DEFAULTS);
    }

    static {
        ENGINE_DEFAULTS.put("surface.primary", 0xFF1A1B2E);
        ENGINE_DEFAULTS.put("surface.secondary", 0xFF232540);
        ENGINE_DEFAULTS.put("surface.tertiary", 0xFF2D2F52);
        ENGINE_DEFAULTS.put("text.normal", 0xFFE8E8F0);
        ENGINE_DEFAULTS.put("text.secondary", 0xFFA0A0B8);
        ENGINE_DEFAULTS.put("text.warning", 0xFFFFC107);
        ENGINE_DEFAULTS.put("text.error", 0xFFF44336);
        ENGINE_DEFAULTS.put("text.success", 0xFF4CAF50);
        ENGINE_DEFAULTS.put("accent.main", 0xFF6C63FF);
        ENGINE_DEFAULTS.put("accent.hover", 0xFF7B73FF);
        ENGINE_DEFAULTS.put("accent.active", 0xFF5A52E0);
        ENGINE_DEFAULTS.put("accent.subtle", 0x1A6C63FF);
        ENGINE_DEFAULTS.put("border.normal", 0xFF3A3D5C);
        ENGINE_DEFAULTS.put("border.focus", 0xFF6C63FF);
        ENGINE_DEFAULTS.put("border.subtle", 0xFF2D3050);
        ENGINE_DEFAULTS.put("shadow.small", 0x20000000);
        ENGINE_DEFAULTS.put("shadow.medium", 0x40000000);
        ENGINE_DEFAULTS.put("shadow.large", 0x60000000);
        ENGINE_DEFAULTS.put("spacing.xs", 2);
        ENGINE_DEFAULTS.put("spacing.sm", 4);
        ENGINE_DEFAULTS.put("spacing.md", 8);
        ENGINE_DEFAULTS.put("spacing.lg", 16);
        ENGINE_DEFAULTS.put("spacing.xl", 24);
        ENGINE_DEFAULTS.put("radius.sm", 4);
        ENGINE_DEFAULTS.put("radius.md", 8);
        ENGINE_DEFAULTS.put("radius.lg", 12);
        ENGINE_DEFAULTS.put("opacity.disabled", 0.4f);
        ENGINE_DEFAULTS.put("opacity.hover", 0.8f);
        ENGINE_DEFAULTS.put("font.body", "Inter");
        ENGINE_DEFAULTS.put("font.heading", "Inter");
    }

    /**
     * Memoised typed results keyed by buildCacheKey output, for example "color:accent.main" or
     * "w:btn:spacing:spacing.md".
     */
    private final Map<String, Object> resolvedCache = new ConcurrentHashMap<>();
    private final Map<String, Object> generalOverrides = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> widgetOverrides = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> componentOverrides = new ConcurrentHashMap<>();
    private final LongAdder cacheHits = new LongAdder();
    private final LongAdder cacheMisses = new LongAdder();
    
    /**
     * Volatile so a theme set on one thread is seen by resolvers on other threads; null means
     * resolution skips the theme step.
     */
    private volatile Theme currentTheme;

    public enum TokenType { COLOR, SPACING, RADIUS, OPACITY, FONT, SHADOW, ICON }
    public enum TokenCategory { SURFACE, TEXT, ACCENT, BORDER, STATUS, MOTION }

    public record TokenDefinition(String token, Object value, TokenType type, TokenCategory category) {
        /**
         * Falls back to opaque white when the value is not an Integer, matching the white fallback
         * in resolveColor.
         */
        public int colorValue() { return value instanceof Integer i ? i : 0xFFFFFFFF; }
        public int intValue() { return value instanceof Integer i ? i : 0; }
        /**
         * Accepts a Float directly or widens an Integer, so a spacing token such as 8 reads as
         * 8.0f; anything else gives 0.
         */
        public float floatValue() { return value instanceof Float f ? f : value instanceof Integer i ? (float) i : 0f; }
        public String stringValue() { return value != null ? value.toString() : ""; }
    }
    
    public record CacheStats(long size, long hits, long misses) {}

    public void setCurrentTheme(Theme theme) {
        this.currentTheme = theme;
        // A new theme can change any token, so the whole cache is dropped; this also resets the
        // hit and miss counters.
        invalidateCache();
    }

    public void setWidgetOverride(String widgetId, String token, Object value) {
        // The per-widget map is created on first use. The eviction that follows removes that
        // token's cached entries for every widget and component scope, not only this widget.
        widgetOverrides.computeIfAbsent(widgetId, k -> new HashMap<>()).put(token, value);
        invalidateCache(List.of(token));
    }

    public void setComponentOverride(String componentId, String token, Object value) {
        componentOverrides.computeIfAbsent(componentId, k -> new HashMap<>()).put(token, value);
        invalidateCache(List.of(token));
    }

    public void clearWidgetOverrides(String widgetId) {
        var removed = widgetOverrides.remove(widgetId);
        if (removed != null) {
            // Every token the widget had overridden is evicted, because cached results for that
            // widget may have come from the removed map.
            invalidateCache(List.copyOf(removed.keySet()));
        }
    }

    public Optional<Object> resolve(String token) {
        return resolve(token, null, null);
    }

    public Optional<Object> resolve(String token, Theme theme) {
        return resolve(token, null, null, theme);
    }

    public Optional<Object> resolve(String token, String widgetId, String componentId) {
        return resolve(token, widgetId, componentId, currentTheme);
    }

    public void setGeneralOverride(String token, Object value) {
        generalOverrides.put(token, value);
        invalidateCache(List.of(token));
    }

    public void clearGeneralOverrides(List<String> tokens) {
        for (String token : tokens) {
            generalOverrides.remove(token);
            invalidateCache(List.of(token));
        }
    }

    public void clearAllGeneralOverrides() {
        // Copies the keys first so removal does not happen while iterating the live key set.
        List<String> keys = new ArrayList<>(generalOverrides.keySet());
        for (String key : keys) {
            generalOverrides.remove(key);
            invalidateCache(List.of(key));
        }
    }

    public int getGeneralOverridesCount() {
        return generalOverrides.size();
    }

    /**
     * Order of precedence is global override, widget override, component override, theme chain,
     * engine default. A global override therefore beats a widget-specific one. A key present with
     * a null value yields an empty Optional rather than falling through.
     */
    private Optional<Object> resolve(String token, String widgetId, String componentId, Theme theme) {
        if (generalOverrides.containsKey(token)) {
            return Optional.ofNullable(generalOverrides.get(token));
        }
        if (widgetId != null) {
            var wOverrides = widgetOverrides.get(widgetId);
            if (wOverrides != null && wOverrides.containsKey(token)) {
                return Optional.ofNullable(wOverrides.get(token));
            }
        }
        if (componentId != null) {
            var cOverrides = componentOverrides.get(componentId);
            if (cOverrides != null && cOverrides.containsKey(token)) {
                return Optional.ofNullable(cOverrides.get(token));
            }
        }
        if (theme != null) {
            // Opaque white doubles as the not-found marker here, so a theme colour of exactly
            // 0xFFFFFFFF does not stop the search at this step.
            int color = theme.color(token, 0xFFFFFFFF);
            if (color != 0xFFFFFFFF) return Optional.of(color);
            float opacity = theme.opacity(token);
            // An opacity of 1.0f is also the theme's default, so the key set is checked to tell an
            // explicit 1.0f from an absent token.
            if (opacity != 1.0f || (theme.keys().contains(token))) return Optional.of(opacity);
            int spacing = theme.spacing(token, Integer.MIN_VALUE);
            if (spacing != Integer.MIN_VALUE) return Optional.of(spacing);
            // Recurses up the parent chain with the same override ids. The check only stops a
            // theme that is its own parent, not a longer cycle.
            if (theme.parent() != null && theme.parent() != theme) {
                return resolve(token, widgetId, componentId, theme.parent());
            }
        }
        if (ENGINE_DEFAULTS.containsKey(token)) {
            return Optional.ofNullable(ENGINE_DEFAULTS.get(token));
        }
        return Optional.empty();
    }

    public int resolveColor(String token) {
        return resolveColor(token, null, null);
    }

    public int resolveColor(String token, Theme theme) {
        return resolveColor(token, null, null, theme);
    }

    public int resolveColor(String token, String widgetId, String componentId) {
        return resolveColor(token, widgetId, componentId, currentTheme);
    }

    private int resolveColor(String token, String widgetId, String componentId, Theme theme) {
        // The "color:" prefix keeps colour results apart from spacing or opacity results cached
        // for the same token.
        String cacheKey = buildCacheKey(widgetId, componentId, "color:" + token);
        Object cached = resolvedCache.get(cacheKey);
        if (cached instanceof Integer i) { 
            cacheHits.increment();
            return i; 
        }
        cacheMisses.increment();
        
        Optional<Object> resolved = resolve(token, widgetId, componentId, theme);
        int result;
        if (resolved.isPresent() && resolved.get() instanceof Integer i) {
            result = i;
        } else if (resolved.isPresent() && resolved.get() instanceof Float f) {
            // A Float result, such as an opacity override, is read as a grey level: 0.5f becomes
            // 127 per channel, giving 0xFF7F7F7F.
            result = floatColorToInt(f);
        } else {
            result = 0xFFFFFFFF;
        }
        // Misses are cached too, including the white fallback, until a setter or theme change
        // evicts them.
        resolvedCache.put(cacheKey, result);
        return result;
    }

    public int resolveSpacing(String token) {
        return resolveSpacing(token, null, null);
    }

    public int resolveSpacing(String token, Theme theme) {
        return resolveSpacing(token, null, null, theme);
    }

    public int resolveSpacing(String token, String widgetId, String componentId) {
        return resolveSpacing(token, widgetId, componentId, currentTheme);
    }

    private int resolveSpacing(String token, String widgetId, String componentId, Theme theme) {
        String cacheKey = buildCacheKey(widgetId, componentId, "spacing:" + token);
        Object cached = resolvedCache.get(cacheKey);
        if (cached instanceof Integer i) { 
            cacheHits.increment();
            return i; 
        }
        cacheMisses.increment();
        
        // This path reads only the theme and its direct parent; the override maps and deeper
        // ancestors are not consulted, unlike resolve.
        if (theme != null) {
            int val = theme.spacing(token, Integer.MIN_VALUE);
            if (val != Integer.MIN_VALUE) { resolvedCache.put(cacheKey, val); return val; }
            if (theme.parent() != null && theme.parent() != theme) {
                int pval = theme.parent().spacing(token, Integer.MIN_VALUE);
                if (pval != Integer.MIN_VALUE) { resolvedCache.put(cacheKey, pval); return pval; }
            }
        }
        Object def = ENGINE_DEFAULTS.get(token);
        // An unknown token or a non-Integer default resolves to 0 and is cached.
        int result = def instanceof Integer di ? di : 0;
        resolvedCache.put(cacheKey, result);
        return result;
    }

    public int resolveRadius(String token) {
        // Radius shares the spacing path and cache entries, so "radius.md" is cached as
        // "spacing:radius.md" and resolves to 8 from the defaults.
        return resolveSpacing(token);
    }

    public int resolveRadius(String token, Theme theme) {
        return resolveSpacing(token, theme);
    }

    public int resolveRadius(String token, String widgetId, String componentId) {
        return resolveSpacing(token, widgetId, componentId);
    }

    public float resolveOpacity(String token) {
        return resolveOpacity(token, null, null);
    }

    public float resolveOpacity(String token, Theme theme) {
        return resolveOpacity(token, null, null, theme);
    }

    public float resolveOpacity(String token, String widgetId, String componentId) {
        return resolveOpacity(token, widgetId, componentId, currentTheme);
    }

    private float resolveOpacity(String token, String widgetId, String componentId, Theme theme) {
        String cacheKey = buildCacheKey(widgetId, componentId, "opacity:" + token);
        Object cached = resolvedCache.get(cacheKey);
        if (cached instanceof Float f) { 
            cacheHits.increment();
            return f; 
        }
        cacheMisses.increment();
        
        if (theme != null) {
            float val = theme.opacity(token);
            // As in resolve, an explicit 1.0f is recognised through the theme's key set, not
            // through the value alone.
            if (val != 1.0f || theme.keys().contains(token)) { resolvedCache.put(cacheKey, val); return val; }
            if (theme.parent() != null && theme.parent() != theme) {
                float pval = theme.parent().opacity(token);
                if (pval != 1.0f || theme.parent().keys().contains(token)) { resolvedCache.put(cacheKey, pval); return pval; }
            }
        }
        Object def = ENGINE_DEFAULTS.get(token);
        // With no theme value the result falls back to a Float default, then a widened Integer
        // default, then fully opaque 1.0f.
        float result = def instanceof Float df ? df : def instanceof Integer di ? di.floatValue() : 1.0f;
        resolvedCache.put(cacheKey, result);
        return result;
    }

    public void cacheToken(String token, Object value) {
        // Stored under a "token:" prefix, so per-token invalidation matches it the same way it
        // matches typed entries.
        resolvedCache.put(buildCacheKey(null, null, "token:" + token), value);
    }

    public void invalidateCache() {
        resolvedCache.clear();
        cacheHits.reset();
        cacheMisses.reset();
    }

    public void invalidateCache(List<String> tokens) {
        for (String token : tokens) {
            // Matches by suffix so scoped keys are evicted too: token "spacing.md" removes both
            // "spacing:spacing.md" and "w:btnc:card:spacing:spacing.md". Unlike the full clear,
            // the counters are kept.
            resolvedCache.keySet().removeIf(k -> k.endsWith(":" + token));
        }
    }

    public CacheStats getCacheStats() {
        // Size is read from the live map, so it can change while the counters are being summed.
        return new CacheStats(resolvedCache.size(), cacheHits.sum(), cacheMisses.sum());
    }

    private String buildCacheKey(String widgetId, String componentId, String token) {
        // Unscoped lookups use the bare prefixed token. Scoped ones join the parts, for example
        // widget "btn" and component "card" give "w:btnc:card:color:x", and widget "btn" alone
        // gives "w:btn:color:x".
        if (widgetId == null && componentId == null) return token;
        return (widgetId != null ? "w:" + widgetId : "") + (componentId != null ? "c:" + componentId : "") + ":" + token;
    }

    // Treats the float as a grey level and expands it to an opaque ARGB colour
    private int floatColorToInt(float value) {
        // Each channel truncates value times 255, so 1.0f gives 0xFFFFFFFF and 0f gives opaque
        // black.
        return 0xFF000000 | ((int)(value * 255) << 16) | ((int)(value * 255) << 8) | (int)(value * 255);
    }

    public List<TokenDefinition> resolveAll() {
        return resolveAll(null, null);
    }

    public List<TokenDefinition> resolveAll(String widgetId, String componentId) {
        List<TokenDefinition> definitions = new ArrayList<>();
        // Only tokens with an engine default are listed; a token that exists only in a theme or
        // override is skipped. The order follows ConcurrentHashMap iteration and is not sorted.
        for (String token : ENGINE_DEFAULTS.keySet()) {
            // Uses the current theme via the public overload, and bypasses the typed caches.
            Optional<Object> resolved = resolve(token, widgetId, componentId);
            resolved.ifPresent(v -> {
                TokenType type = inferType(token);
                TokenCategory category = inferCategory(token);
                definitions.add(new TokenDefinition(token, v, type, category));
            });
        }
        return definitions;
    }

    private TokenType inferType(String token) {
        if (token.startsWith("spacing.")) return TokenType.SPACING;
        if (token.startsWith("radius.")) return TokenType.RADIUS;
        if (token.startsWith("opacity.")) return TokenType.OPACITY;
        if (token.startsWith("font.")) return TokenType.FONT;
        if (token.startsWith("shadow.")) return TokenType.SHADOW;
        // Surface, text, accent and border tokens, and any unrecognised prefix, are treated as
        // colours.
        return TokenType.COLOR;
    }

    private TokenCategory inferCategory(String token) {
        if (token.startsWith("surface.")) return TokenCategory.SURFACE;
        if (token.startsWith("text.")) return TokenCategory.TEXT;
        if (token.startsWith("accent.")) return TokenCategory.ACCENT;
        if (token.startsWith("border.")) return TokenCategory.BORDER;
        // Prefix checks run first, so "text.warning" is TEXT, not STATUS; this test only matters
        // for tokens outside the four prefixes.
        if (token.contains("success") || token.contains("warning") || token.contains("error") || token.contains("info")) return TokenCategory.STATUS;
        // Spacing, radius, opacity, font and shadow tokens all fall through to this default.
        return TokenCategory.MOTION;
    }
}
