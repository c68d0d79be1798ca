package com.mivetix.ui.theme;

import com.mivetix.api.ui.Theme;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.ui.theme.debug.ThemeDebugger;
import com.mivetix.ui.theme.icon.IconManager;
import com.mivetix.ui.theme.token.ColorUtil;
import com.mivetix.ui.theme.token.TokenRegistry;
import com.mivetix.ui.theme.token.TokenResolver;
import com.mivetix.ui.theme.typography.TypographySystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Central theme engine providing theme management with a safe fallback,
 * token resolution, debugging, and live editing.
 *
 * <pre>
 * ThemeEngine engine = new ThemeEngine();
 * engine.register(new ThemeImpl("core:dark", "Dark"));
 * engine.setActive("core:dark");
 *
 * // Access tokens
 * int bg = engine.getTokenResolver().resolveColor("surface.primary");
 *
 * // Type-safe color resolution
 * int accent = engine.resolveColor("accent.primary");
 * int spacing = engine.resolveSpacing("spacing.md");
 * </pre>
 */
public class ThemeEngine {
    private static final Logger log = LoggerFactory.getLogger(ThemeEngine.class);

    // Theme management
    private final Map<String, Theme> themes = new ConcurrentHashMap<>();
    private volatile Theme activeTheme;
    private volatile Theme fallbackTheme;

    // Subsystems
    private final TokenResolver tokenResolver;
    private final TokenRegistry tokenRegistry;
    private final TypographySystem typographySystem;
    private final IconManager iconManager;
    private final ThemeDebugger themeDebugger;

    // Listeners
    private final List<Consumer<Theme>> themeListeners = new ArrayList<>();

    // State
    private volatile String activeIconPack;
    private volatile String activeTypographyPreset;
    private volatile boolean debugMode;

    // Color cache for performance
    private final Map<String, Integer> colorCache = new ConcurrentHashMap<>();

    /**
     * The fallback theme must exist before the subsystems, since it is registered and made active
     * first and then handed to the token resolver.
     */
    public ThemeEngine() {
        this.fallbackTheme = createDefaultTheme();
        this.activeTheme = fallbackTheme;
        // The fallback stays in the map until unregistered, but the fallback field keeps it
        // reachable either way.
        register(fallbackTheme);

        this.tokenResolver = new TokenResolver();
        this.tokenRegistry = new TokenRegistry();
        this.typographySystem = new TypographySystem();
        this.iconManager = new IconManager();
        this.themeDebugger = new ThemeDebugger(tokenResolver, tokenRegistry);

        this.tokenResolver.setCurrentTheme(activeTheme);
        // Fills the cache with every key of the active theme read as a color, including spacing
        // values, which are Integers too.
        buildColorCache();
    }

    // ── Theme management ──────────────────────────────────────────────

    /**
     * Register a theme.
     *
     * @param theme the theme to register
     */
    public void register(Theme theme) {
        // A theme with an ID already present replaces the earlier one; the active theme is not
        // switched over to it.
        themes.put(theme.id(), theme);
        log.info("Registered theme: {} ({})", theme.name(), theme.id());
    }

    /**
     * Unregister a theme by ID.
     *
     * @param id theme ID
     */
    public void unregister(String id) {
        // Removing the active theme leaves it active; only later lookups by ID stop finding it.
        themes.remove(id);
        log.info("Unregistered theme: {}", id);
    }

    /**
     * Get a theme by ID.
     *
     * @param id theme ID
     * @return the theme
     */
    public Optional<Theme> get(String id) {
        return Optional.ofNullable(themes.get(id));
    }

    /**
     * Set the active theme by ID.
     *
     * @param id theme ID
     */
    public void setActive(String id) {
        // Unused; listeners receive only the new theme.
        Theme previous = activeTheme;
        Theme theme = themes.get(id);
        // An unknown ID leaves the active theme, resolver and cache untouched and only logs a
        // warning.
        if (theme != null) {
            activeTheme = theme;
            tokenResolver.setCurrentTheme(theme);
            // Clearing before rebuilding drops keys that the previous theme had and the new one
            // lacks.
            invalidateColorCache();
            buildColorCache();

            // Notify listeners
            for (Consumer<Theme> listener : new ArrayList<>(themeListeners)) {
                // One failing listener is logged and skipped so the rest are still notified.
                try {
                    listener.accept(theme);
                } catch (Exception e) {
                    log.error(e, "Theme listener error during switch to {}", theme.id());
                }
            }
            log.info("Active theme set to: {} ({})", theme.name(), id);
        } else {
            log.warn("Theme not found: {}", id);
        }
    }

    /**
     * Get the currently active theme.
     *
     * @return active theme
     */
    public Theme active() {
        return activeTheme;
    }

    /**
     * Get the fallback/default theme.
     *
     * @return fallback theme
     */
    public Theme fallback() {
        return fallbackTheme;
    }

    /**
     * Get all registered themes.
     *
     * @return list of all themes
     */
    public List<Theme> allThemes() {
        return List.copyOf(themes.values());
    }

    /**
     * Get the number of registered themes.
     *
     * @return theme count
     */
    public int themeCount() {
        return themes.size();
    }

    // ── Subsystem accessors ───────────────────────────────────────────

    /**
     * Get the token resolver.
     *
     * @return token resolver
     */
    public TokenResolver getTokenResolver() {
        return tokenResolver;
    }

    /**
     * Get the token registry.
     *
     * @return token registry
     */
    public TokenRegistry getTokenRegistry() {
        return tokenRegistry;
    }

    /**
     * Get the color utility.
     *
     * @return color utility
     */
    public ColorUtil colorUtil() {
        // Always returns null; callers must use the static methods of ColorUtil.
        return null; // ColorUtil is used through its static methods
    }

    /**
     * Get the typography system.
     *
     * @return typography system
     */
    public TypographySystem getTypographySystem() {
        return typographySystem;
    }

    /**
     * Get the icon manager.
     *
     * @return icon manager
     */
    public IconManager getIconManager() {
        return iconManager;
    }

    /**
     * Get the theme debugger.
     *
     * @return theme debugger
     */
    public ThemeDebugger getThemeDebugger() {
        return themeDebugger;
    }

    // ── Icon pack ─────────────────────────────────────────────────────

    /**
     * Set the active icon pack.
     *
     * @param name icon pack name
     */
    public void setIconPack(String name) {
        this.activeIconPack = name;
        this.iconManager.setActivePack(name);
    }

    /**
     * Get the active icon pack name.
     *
     * @return optional icon pack name
     */
    public Optional<String> getIconPack() {
        return Optional.ofNullable(activeIconPack);
    }

    // ── Typography ────────────────────────────────────────────────────

    /**
     * Set the active typography preset.
     *
     * @param preset preset name
     */
    public void setActiveTypography(String preset) {
        // Only stored; the typography system is not told about the change.
        this.activeTypographyPreset = preset;
    }

    /**
     * Get the active typography preset name.
     *
     * @return optional preset name
     */
    public Optional<String> getActiveTypography() {
        return Optional.ofNullable(activeTypographyPreset);
    }

    // ── Debug mode ────────────────────────────────────────────────────

    /**
     * Enable or disable debug mode.
     *
     * @param debug true for debug mode
     */
    public void setDebugMode(boolean debug) {
        this.debugMode = debug;
        log.info("Debug mode: {}", debug ? "enabled" : "disabled");
    }

    /**
     * Check if debug mode is enabled.
     *
     * @return true if debug mode
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    // ── Listeners ─────────────────────────────────────────────────────

    /**
     * Add a theme change listener.
     *
     * @param listener listener to add
     */
    public void addThemeListener(Consumer<Theme> listener) {
        // Backed by a plain ArrayList; setActive iterates over a copy, so listeners may add or
        // remove listeners from inside their callback.
        themeListeners.add(listener);
    }

    /**
     * Remove a theme change listener.
     *
     * @param listener listener to remove
     */
    public void removeThemeListener(Consumer<Theme> listener) {
        themeListeners.remove(listener);
    }

    // ── Color resolution shortcuts ────────────────────────────────────

    /**
     * Resolve a color value from the active theme.
     *
     * @param key color key
     * @return color value
     */
    public int resolveColor(String key) {
        // Misses, including keys the theme lacks, are cached as opaque white, 0xFFFFFFFF, until
        // the next setActive.
        Integer cached = colorCache.get(key);
        if (cached != null) return cached;
        int resolved = activeTheme.color(key, 0xFFFFFFFF);
        colorCache.put(key, resolved);
        return resolved;
    }

    /**
     * Resolve a color with fallback.
     *
     * @param key color key
     * @param fallback fallback color
     * @return color value
     */
    public int resolveColor(String key, int fallback) {
        // Not cached, so a different fallback per call is honored; keys found in the theme return
        // the same value as the cached lookup.
        return activeTheme.color(key, fallback);
    }

    /**
     * Resolve a spacing value from the active theme.
     *
     * @param key spacing key
     * @return spacing in pixels
     */
    public int resolveSpacing(String key) {
        // Spacing keys missing from the whole parent chain give 4.
        return activeTheme.spacing(key);
    }

    /**
     * Resolve a spacing value with fallback.
     *
     * @param key spacing key
     * @param fallback fallback value
     * @return spacing in pixels
     */
    public int resolveSpacing(String key, int fallback) {
        return activeTheme.spacing(key, fallback);
    }

    /**
     * Resolve an opacity value from the active theme.
     *
     * @param key opacity key
     * @return opacity value
     */
    public float resolveOpacity(String key) {
        // Missing opacity keys give 1.0, fully opaque.
        return activeTheme.opacity(key);
    }

    // ── Internal ──────────────────────────────────────────────────────

    private void buildColorCache() {
        // Only the theme's own keys are cached; inherited keys are added lazily by resolveColor.
        for (var key : activeTheme.keys()) {
            colorCache.put(key, activeTheme.color(key, 0xFFFFFFFF));
        }
    }

    private void invalidateColorCache() {
        colorCache.clear();
    }

    private ThemeImpl createDefaultTheme() {
        ThemeImpl theme = new ThemeImpl("hero:default", "Hero Default");

        // Surface colors
        theme.set("background.primary", 0xFF1A1B2E);
        theme.set("background.secondary", 0xFF232540);
        theme.set("background.tertiary", 0xFF2D2F52);

        // Text colors
        theme.set("text.primary", 0xFFE8E8F0);
        theme.set("text.secondary", 0xFFA0A0B8);
        theme.set("text.accent", 0xFF6C63FF);

        // Accent colors
        theme.set("accent.primary", 0xFF6C63FF);
        theme.set("accent.hover", 0xFF7B73FF);
        theme.set("accent.active", 0xFF5A52E0);

        // State colors
        theme.set("success", 0xFF4CAF50);
        theme.set("warning", 0xFFFFC107);
        theme.set("error", 0xFFF44336);
        theme.set("info", 0xFF2196F3);

        // Border colors
        theme.set("border", 0xFF3A3D5C);
        theme.set("border.focus", 0xFF6C63FF);

        // Shadow
        theme.set("shadow", 0x40000000);
        theme.set("overlay", 0x80000000);

        // Extended surface colors
        theme.set("surface.primary", 0xFF1A1B2E);
        theme.set("surface.secondary", 0xFF232540);
        theme.set("surface.tertiary", 0xFF2D2F52);

        // Extended text colors
        theme.set("text.normal", 0xFFE8E8F0);
        theme.set("text.error", 0xFFF44336);
        theme.set("text.warning", 0xFFFFC107);
        theme.set("text.success", 0xFF4CAF50);

        // Extended accent colors
        theme.set("accent.main", 0xFF6C63FF);
        // 0x1A alpha is about 10 percent, making this a faint tint of the accent color.
        theme.set("accent.subtle", 0x1A6C63FF);

        // Extended border colors
        theme.set("border.normal", 0xFF3A3D5C);
        theme.set("border.subtle", 0xFF2D3050);

        // Extended shadow colors
        theme.set("shadow.small", 0x20000000);
        theme.set("shadow.medium", 0x40000000);
        theme.set("shadow.large", 0x60000000);

        // Spacing
        theme.set("spacing.xs", 2);
        theme.set("spacing.sm", 4);
        theme.set("spacing.md", 8);
        theme.set("spacing.lg", 16);
        theme.set("spacing.xl", 24);
        theme.set("spacing.xxl", 32);

        // Border radius
        theme.set("radius.sm", 4);
        theme.set("radius.md", 8);
        theme.set("radius.lg", 12);

        // Opacity
        theme.set("opacity.disabled", 0.4f);
        theme.set("opacity.hover", 0.8f);

        return theme;
    }
}
