package com.mivetix.ui.theme.icon;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IconManager for HERO Design System.
 *
 * <p>Provides unified icon system with:
 * - Unified icon tokens (path-based, scaling rules, RTL mirroring)
 * - Icon packs
 * - Icon search.
 *
 * <p>Platform-independent — no Minecraft dependencies.
 */
public final class IconManager {

    /** Icon scaling rules. */
    public enum ScalingRule {
        FIXED,
        SCALE_UP,
        SCALE_DOWN,
        CONTAIN,
        FILL
    }

    /** Icon definition. */
    public record IconDefinition(
        String id,                    // Namespaced icon ID (e.g., "ui:search")
        String name,
        java.util.Optional<String> vectorPath,    // Vector source (for vector icons)
        String rasterPath,                  // Raster image path
        int defaultSize,
        boolean themeTinted,
        ScalingRule scalingRule,
        boolean rtlMirrored,
        String accessibilityLabel
    ) {
        public IconDefinition(String id, String name, String rasterPath, int defaultSize, boolean themeTinted) {
            // This short form always uses CONTAIN scaling, no vector source and no RTL mirroring,
            // and takes the name as its label.
            this(id, name, java.util.Optional.empty(), rasterPath, defaultSize, themeTinted, ScalingRule.CONTAIN, false, name);
        }

        public IconDefinition(String id, String name, java.util.Optional<String> vectorPath, String rasterPath,
                              int defaultSize, boolean themeTinted, ScalingRule scalingRule,
                              boolean rtlMirrored, String accessibilityLabel) {
            this.id = id;
            this.name = name;
            this.vectorPath = vectorPath;
            this.rasterPath = rasterPath;
            this.defaultSize = defaultSize;
            this.themeTinted = themeTinted;
            this.scalingRule = scalingRule;
            this.rtlMirrored = rtlMirrored;
            // A null label falls back to the display name, so search can lower-case the label
            // without a null check.
            this.accessibilityLabel = accessibilityLabel != null ? accessibilityLabel : name;
        }
    }

    /** Icon pack (collection of icons with metadata). */
    public record IconPack(
        String name,
        String version,
        Map<String, IconDefinition> icons,
        String author,
        java.util.Optional<String> previewPath
    ) {
        public IconPack {
            // Null collections become empty, so the registration and activation loops can iterate
            // without null checks.
            if (icons == null) icons = java.util.Collections.emptyMap();
            if (previewPath == null) previewPath = java.util.Optional.empty();
        }
    }

    private final Map<String, IconDefinition> icons;
    private final Map<String, IconPack> packs;
    private volatile String activePackName;
    private volatile boolean rtlEnabled;

    private static final String DEFAULT_ICONS_PATH = "assets/mivetix/icons/";

    public IconManager() {
        // Concurrent maps let registration, lookup and search overlap across threads. Search and
        // tinted listing read a weakly consistent view of the icons, not a snapshot.
        this.icons = new ConcurrentHashMap<>();
        this.packs = new ConcurrentHashMap<>();

        // Defaults are registered first, so packs registered later can override these IDs.
        registerDefaultIcons();
    }

    private void registerDefaultIcons() {
        registerIcon(new IconDefinition("ui:search", "Search", DEFAULT_ICONS_PATH + "search.png", 16, true));
        registerIcon(new IconDefinition("ui:menu", "Menu", DEFAULT_ICONS_PATH + "menu.png", 16, true));
        registerIcon(new IconDefinition("ui:close", "Close", DEFAULT_ICONS_PATH + "close.png", 16, true));
        registerIcon(new IconDefinition("ui:settings", "Settings", DEFAULT_ICONS_PATH + "settings.png", 16, true));
        registerIcon(new IconDefinition("ui:arrow_left", "Arrow Left", DEFAULT_ICONS_PATH + "arrow_left.png", 16, true));
        registerIcon(new IconDefinition("ui:arrow_right", "Arrow Right", DEFAULT_ICONS_PATH + "arrow_right.png", 16, true));
        registerIcon(new IconDefinition("ui:check", "Check", DEFAULT_ICONS_PATH + "check.png", 16, true));
        registerIcon(new IconDefinition("ui:warning", "Warning", DEFAULT_ICONS_PATH + "warning.png", 16, true));
        registerIcon(new IconDefinition("ui:error", "Error", DEFAULT_ICONS_PATH + "error.png", 16, true));
        registerIcon(new IconDefinition("ui:info", "Info", DEFAULT_ICONS_PATH + "info.png", 16, true));
    }

    /** Registers an icon definition. */
    public void registerIcon(IconDefinition icon) {
        icons.put(icon.id(), icon);
    }

    /** Gets an icon definition by ID. */
    public Optional<IconDefinition> getIcon(String id) {
        return Optional.ofNullable(icons.get(id));
    }

    /** Registers an icon pack. */
    public void registerPack(IconPack pack) {
        packs.put(pack.name(), pack);
        // Also register all icons from the pack
        for (IconDefinition icon : pack.icons().values()) {
            // Pack icons go straight into the shared icon map on registration, before any pack is
            // made active. A pack icon replaces a built-in or earlier icon with the same ID even
            // if that pack is never activated.
            icons.put(icon.id(), icon);
        }
    }

    /** Gets an icon pack by name. */
    public Optional<IconPack> getPack(String name) {
        return Optional.ofNullable(packs.get(name));
    }

    /** Sets the active icon pack. */
    public void setActivePack(String name) {
        // An unknown pack name is ignored. The previous active pack and all current icon
        // definitions stay in place.
        IconPack pack = packs.get(name);
        if (pack != null) {
            this.activePackName = name;
            // The pack's icons override existing definitions with the same ID
            for (IconDefinition icon : pack.icons().values()) {
                // Activating a pack only adds or overwrites icons. Icons from a previously active
                // pack that this pack lacks stay registered, so switching packs does not undo
                // earlier overrides.
                icons.put(icon.id(), icon);
            }
        }
    }

    /** Gets the active icon pack name. */
    public Optional<String> getActivePackName() {
        return Optional.ofNullable(activePackName);
    }

    /** Gets the path for an icon at a specific size. */
    public Path getIconPath(String id, int requestedSize) {
        IconDefinition def = icons.get(id);
        if (def == null) {
            // Return default unknown icon
            return Path.of(DEFAULT_ICONS_PATH, "unknown.png");
        }

        // Non-default sizes use a "_<size>" suffix before the extension
        String basePath = def.rasterPath();
        int dotIndex = basePath.lastIndexOf('.');
        // A dot at index 0, or no dot at all, gives no extension to split on, so the base path is
        // returned unchanged for every size. At the default size the base path is returned as is.
        if (dotIndex > 0 && requestedSize != def.defaultSize()) {
            String name = basePath.substring(0, dotIndex);
            String ext = basePath.substring(dotIndex);
            // Builds the sized variant by inserting "_<size>" before the last dot, so
            // "assets/mivetix/icons/search.png" at size 24 becomes
            // "assets/mivetix/icons/search_24.png". Whether that file exists is never checked
            // here.
            return Path.of(name + "_" + requestedSize + ext);
        }

        return Path.of(basePath);
    }

    /** Searches icons by ID, name or accessibility label. */
    public List<IconDefinition> searchIcons(String query) {
        // A null query throws here. An empty query matches every icon, because every string
        // contains "".
        String lower = query.toLowerCase();
        List<IconDefinition> results = new ArrayList<>();
        for (IconDefinition def : icons.values()) {
            if (def.id().toLowerCase().contains(lower) ||
                def.name().toLowerCase().contains(lower) ||
                def.accessibilityLabel().toLowerCase().contains(lower)) {
                results.add(def);
            }
        }
        return results;
    }

    /** Gets all registered icons. */
    public List<IconDefinition> getIcons() {
        // Returns an unmodifiable snapshot. Later registrations do not appear in it.
        return List.copyOf(icons.values());
    }

    /** Checks if RTL mode is enabled. */
    public boolean isRtlEnabled() { return rtlEnabled; }

    /** Sets RTL mode. */
    public void setRtlEnabled(boolean enabled) {
        this.rtlEnabled = enabled;
    }

    /** Checks if an icon should be RTL mirrored. */
    public boolean isIconRtlMirrored(String id) {
        IconDefinition def = icons.get(id);
        // Mirroring needs both the icon's own flag and the global RTL switch. Unknown IDs are
        // never mirrored.
        return def != null && def.rtlMirrored() && rtlEnabled;
    }

    /** Gets the number of registered icons. */
    public int getIconCount() { return icons.size(); }

    /** Gets the number of registered packs. */
    public int getPackCount() { return packs.size(); }

    /** Gets all registered pack names. */
    public List<String> getPackNames() {
        return List.copyOf(packs.keySet());
    }

    /** Gets theme-tinted icons. */
    public List<IconDefinition> getTintedIcons() {
        List<IconDefinition> result = new ArrayList<>();
        for (IconDefinition def : icons.values()) {
            if (def.themeTinted()) result.add(def);
        }
        return result;
    }
}
