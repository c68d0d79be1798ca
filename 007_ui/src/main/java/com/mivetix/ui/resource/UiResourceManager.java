/*
 * Keeps a registry of UI resources keyed by id, with a per-type index kept in step, plus a
 * separate key-to-text table for localization strings. Registering a LOCALIZATION_STRING entry
 * goes only to the string table, so such ids never reach getResource, the typed getters or the
 * type counts. loadAll marks every registered resource as loaded, and unloadUnused then drops any
 * not loaded from both maps, so the order of those calls decides what survives. The maps are
 * plain, not synchronized; only each resource's loaded flag is volatile.
 */
package com.mivetix.ui.resource;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Manages UI resources: fonts, icons, textures, SVGs, nine-patch images, and localization strings.
 *
 * Resources not marked as loaded can be purged with {@link #unloadUnused()}.
 */
public class UiResourceManager {

    public enum ResourceType {
        FONT, ICON, TEXTURE, SVG, NINE_PATCH, LOCALIZATION_STRING
    }

    /**
     * The metadata map is written through setMetadata, while metadata() hands out only a read-only
     * view of the same map, so later writes show through that view.
     */
    public static final class UiResource {
        final String id;
        final ResourceType type;
        final Path path;
        volatile boolean loaded;
        final Map<String, Object> metadata;

        UiResource(String id, ResourceType type, Path path) {
            this.id = id;
            this.type = type;
            this.path = path;
            this.loaded = false;
            this.metadata = new LinkedHashMap<>();
        }

        public String id() { return id; }
        public ResourceType type() { return type; }
        public Path path() { return path; }
        public boolean isLoaded() { return loaded; }
        public Map<String, Object> metadata() { return Collections.unmodifiableMap(metadata); }

        public void setMetadata(String key, Object value) { metadata.put(key, value); }
        public Object getMetadata(String key) { return metadata.get(key); }
    }

    private final Map<String, UiResource> resources = new LinkedHashMap<>();
    /**
     * The constructor puts an empty list under every enum constant, so get(type) never yields null
     * for a non-null type, and clear keeps those keys.
     */
    private final Map<ResourceType, List<UiResource>> resourcesByType = new EnumMap<>(ResourceType.class);
    private final Map<String, String> strings = new LinkedHashMap<>();

    public UiResourceManager() {
        for (ResourceType type : ResourceType.values()) {
            resourcesByType.put(type, new ArrayList<>());
        }
    }

    // ──────────────────── Resource Registration ────────────────────

    public void registerResource(String id, ResourceType type, Path path) {
        if (type == ResourceType.LOCALIZATION_STRING) {
            // The path is ignored here, and the id becomes its own text; registering the same id
            // this way again resets any value set by registerString back to the id.
            strings.put(id, id); // default to id as fallback
            return;
        }
        UiResource resource = new UiResource(id, type, path);
        resources.put(id, resource);
        resourcesByType.get(type).add(resource);
    }

    public Optional<UiResource> getResource(String id) {
        return Optional.ofNullable(resources.get(id));
    }

    /**
     * Throws IllegalArgumentException both when the id is unknown and when it names another type,
     * so getFont on an icon id fails.
     */
    public UiResource getFont(String id) {
        UiResource r = resources.get(id);
        if (r == null || r.type != ResourceType.FONT) {
            throw new IllegalArgumentException("Font not found: " + id);
        }
        return r;
    }

    public UiResource getIcon(String id) {
        UiResource r = resources.get(id);
        if (r == null || r.type != ResourceType.ICON) {
            throw new IllegalArgumentException("Icon not found: " + id);
        }
        return r;
    }

    public UiResource getTexture(String id) {
        UiResource r = resources.get(id);
        if (r == null || r.type != ResourceType.TEXTURE) {
            throw new IllegalArgumentException("Texture not found: " + id);
        }
        return r;
    }

    public UiResource getSvg(String id) {
        UiResource r = resources.get(id);
        if (r == null || r.type != ResourceType.SVG) {
            throw new IllegalArgumentException("SVG not found: " + id);
        }
        return r;
    }

    /**
     * Unlike the other typed getters, a missing or mistyped nine-patch yields empty instead of an
     * exception.
     */
    public Optional<UiResource> getNinePatch(String id) {
        UiResource r = resources.get(id);
        if (r != null && r.type == ResourceType.NINE_PATCH) {
            return Optional.of(r);
        }
        return Optional.empty();
    }

    // ──────────────────── Localization Strings ────────────────────

    public void registerString(String key, String value) {
        // A null value stores the key itself, so getString("title") then returns "title".
        strings.put(key, value != null ? value : key);
    }

    public String getString(String id) {
        // An unregistered id comes back unchanged, so callers always get some text to show.
        return strings.getOrDefault(id, id);
    }

    // ──────────────────── Bulk Operations ────────────────────

    public List<UiResource> getByType(ResourceType type) {
        // Returns a snapshot, so later registration or unloading does not change a list already
        // handed out.
        return List.copyOf(resourcesByType.getOrDefault(type, List.of()));
    }

    public void loadAll() {
        for (UiResource resource : resources.values()) {
            resource.loaded = true;
        }
    }

    public void unloadUnused() {
        // Both maps are filtered by the same flag so the type lists never keep a resource the id
        // map has dropped; localization strings are untouched.
        resources.entrySet().removeIf(entry -> !entry.getValue().loaded);
        for (List<UiResource> list : resourcesByType.values()) {
            list.removeIf(r -> !r.loaded);
        }
    }

    public void unloadResource(String id) {
        UiResource resource = resources.remove(id);
        if (resource != null) {
            // Clearing the flag lets a caller still holding this instance see it as no longer
            // loaded.
            resource.loaded = false;
            List<UiResource> list = resourcesByType.get(resource.type);
            if (list != null) {
                list.remove(resource);
            }
        }
    }

    // ──────────────────── Queries ────────────────────

    public int getResourceCount() {
        return resources.size();
    }

    public int getResourceCount(ResourceType type) {
        List<UiResource> list = resourcesByType.get(type);
        return list != null ? list.size() : 0;
    }

    public Map<String, UiResource> getAllResources() {
        return Collections.unmodifiableMap(resources);
    }

    public Map<String, String> getAllStrings() {
        return Collections.unmodifiableMap(strings);
    }

    public boolean hasResource(String id) {
        // Checks the string table too, so an id registered only as a localization string counts as
        // present.
        return resources.containsKey(id) || strings.containsKey(id);
    }

    // ──────────────────── Management ────────────────────

    public void clear() {
        resources.clear();
        for (List<UiResource> list : resourcesByType.values()) {
            list.clear();
        }
        strings.clear();
    }
}
