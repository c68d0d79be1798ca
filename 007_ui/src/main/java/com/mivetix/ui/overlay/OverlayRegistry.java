/*
 * Keeps the live state of screen overlays, keyed by overlay id, and saves that state to and loads
 * it from a plain text file. register turns a descriptor into a mutable OverlayState with a
 * computed default position and layer group. It stores both in parallel maps, and the setters,
 * queries and persistence methods all look overlays up by that same id. A separate per-id profile
 * map survives re-registration and is written and read as profile-prefixed lines. Plugin
 * registrations are also listed under their plugin id so they can be removed together.
 */
package com.mivetix.ui.overlay;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * All four maps are ConcurrentHashMaps, so single lookups and updates can run from several
 * threads. Multi-map operations such as register or clear are not atomic as a whole.
 */
public class OverlayRegistry {

    public enum Category {
        HUD_WIDGET, STATUS_INDICATOR, PERFORMANCE_PANEL, RECORDING_INDICATOR,
        AI_PANEL, NOTIFICATION, DEBUG_OVERLAY, DEVELOPER_TOOL, TUTORIAL_HINT
    }

    /**
     * The two ratios give each anchor as a fraction of width and height, so TOP_RIGHT is (1, 0).
     * CUSTOM also uses (0, 0).
     */
    public enum AnchorPosition {
        TOP_LEFT(0f, 0f), TOP_CENTER(0.5f, 0f), TOP_RIGHT(1f, 0f),
        CENTER_LEFT(0f, 0.5f), CENTER(0.5f, 0.5f), CENTER_RIGHT(1f, 0.5f),
        BOTTOM_LEFT(0f, 1f), BOTTOM_CENTER(0.5f, 1f), BOTTOM_RIGHT(1f, 1f), CUSTOM(0f, 0f);
        final float horizontalRatio; final float verticalRatio;
        AnchorPosition(float h, float v) { this.horizontalRatio = h; this.verticalRatio = v; }
    }

    /**
     * The weight sets the order in getByLayer when two overlays share a renderLayer. The
     * thresholds in determineLayerGroup differ from these weights; for example, INFORMATIONAL
     * starts at layer 400 but weighs 600.
     */
    public enum LayerGroup {
        CRITICAL(1000), INTERACTIVE(800), INFORMATIONAL(600), BACKGROUND(400), DEVELOPER(200);
        final int weight;
        LayerGroup(int weight) { this.weight = weight; }
        public int weight() { return weight; }
    }

    public enum InteractionMode { NONE, HOVER, CLICK, DRAG, RESIZE }

    /**
     * A descriptor is the fixed template for one overlay. Its configSchema becomes the overlay's
     * starting customData, and its renderLayer selects the starting layer group.
     */
    public record OverlayDescriptor(
        String id, String name, String module, int renderLayer,
        AnchorPosition defaultPosition, AnchorPosition defaultAnchor,
        int defaultWidth, int defaultHeight, int minWidth, int minHeight,
        int maxWidth, int maxHeight,
        Map<String, String> configSchema, List<String> requiredPermissions,
        Category category
    ) {}

    /**
     * Each field is volatile, so single reads and writes are seen across threads. A pair of writes
     * such as x then y is not atomic, and a reader may see the new x with the old y.
     */
    public static final class OverlayState {
        private final String id;
        private volatile boolean enabled;
        private volatile boolean visible;
        private volatile int x, y, width, height;
        private volatile AnchorPosition anchor;
        private volatile float opacity;
        private volatile float scale;
        private volatile LayerGroup layerGroup;
        private volatile InteractionMode interactionMode;
        private final Map<String, String> customData;
        private volatile int renderLayer;
        private volatile Category category;
        private volatile String name;
        private volatile String module;

        public OverlayState(String id, boolean enabled, boolean visible, int x, int y,
                            int width, int height, AnchorPosition anchor, float opacity,
                            float scale, LayerGroup layerGroup, InteractionMode interactionMode,
                            Map<String, String> customData) {
            this.id = id;
            this.enabled = enabled;
            this.visible = visible;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.anchor = anchor;
            this.opacity = opacity;
            this.scale = scale;
            this.layerGroup = layerGroup;
            this.interactionMode = interactionMode;
            // The map is copied into a ConcurrentHashMap, so later changes to the caller's map
            // don't reach this overlay. Null keys or values in the source throw
            // NullPointerException here.
            this.customData = customData != null ? new ConcurrentHashMap<>(customData) : new ConcurrentHashMap<>();
        }

        public String id() { return id; }
        public boolean isEnabled() { return enabled; }
        public void setEnabled(boolean enabled) { this.enabled = enabled; }
        public boolean isVisible() { return visible; }
        public void setVisible(boolean visible) { this.visible = visible; }
        public int x() { return x; }
        public void setX(int x) { this.x = x; }
        public int y() { return y; }
        public void setY(int y) { this.y = y; }
        public int width() { return width; }
        public void setWidth(int width) { this.width = width; }
        public int height() { return height; }
        public void setHeight(int height) { this.height = height; }
        public AnchorPosition anchor() { return anchor; }
        public void setAnchor(AnchorPosition anchor) { this.anchor = anchor; }
        public float opacity() { return opacity; }
        /**
         * Out-of-range input is clamped rather than rejected: 1.7 is stored as 1.0, and -0.2 as
         * 0.0.
         */
        public void setOpacity(float opacity) { this.opacity = Math.clamp(opacity, 0f, 1f); }
        public float scale() { return scale; }
        /**
         * Scale is kept between 0.25 and 4.0, so a requested 8 becomes 4.0.
         */
        public void setScale(float scale) { this.scale = Math.clamp(scale, 0.25f, 4.0f); }
        public LayerGroup layerGroup() { return layerGroup; }
        public void setLayerGroup(LayerGroup layerGroup) { this.layerGroup = layerGroup; }
        public InteractionMode interactionMode() { return interactionMode; }
        public void setInteractionMode(InteractionMode interactionMode) { this.interactionMode = interactionMode; }
        /**
         * Returns an unmodifiable snapshot, so callers must use putCustomData to change entries.
         */
        public Map<String, String> customData() { return Map.copyOf(customData); }
        public void putCustomData(String key, String value) { customData.put(key, value); }
        public String getCustomData(String key) { return customData.get(key); }
        public int renderLayer() { return renderLayer; }
        /**
         * These setters are package-private, so code outside this package can read layer,
         * category, name and module but only the registry sets them.
         */
        void setRenderLayer(int renderLayer) { this.renderLayer = renderLayer; }
        public Category category() { return category; }
        void setCategory(Category category) { this.category = category; }
        public String name() { return name; }
        void setName(String name) { this.name = name; }
        public String module() { return module; }
        void setModule(String module) { this.module = module; }

        /**
         * Identity is the id alone, so two states with the same id are equal even when every other
         * field differs.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof OverlayState that)) return false;
            return id.equals(that.id);
        }

        @Override
        public int hashCode() { return id.hashCode(); }
    }

    /**
     * An immutable snapshot of counters for one frame: how many overlays were drawn and how many
     * were skipped, plus the draw time in milliseconds.
     */
    public static final class RenderStats {
        private final long frameCount;
        private final int overlaysRendered;
        private final int overlaysSkipped;
        private final long drawTimeMs;

        public RenderStats(long frameCount, int overlaysRendered, int overlaysSkipped, long drawTimeMs) {
            this.frameCount = frameCount;
            this.overlaysRendered = overlaysRendered;
            this.overlaysSkipped = overlaysSkipped;
            this.drawTimeMs = drawTimeMs;
        }

        public long frameCount() { return frameCount; }
        public int overlaysRendered() { return overlaysRendered; }
        public int overlaysSkipped() { return overlaysSkipped; }
        public long drawTimeMs() { return drawTimeMs; }
    }

    private final Map<String, OverlayDescriptor> descriptors = new ConcurrentHashMap<>();
    private final Map<String, OverlayState> states = new ConcurrentHashMap<>();
    /**
     * Lists each plugin's registered states so unregisterPluginOverlays can remove them in one
     * call.
     */
    private final Map<String, List<OverlayState>> pluginOverlays = new ConcurrentHashMap<>();
    /**
     * Profile data per overlay id, kept apart from states so it outlives re-registration and is
     * written out as profile.key=value lines.
     */
    private final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<>();

    public OverlayState register(OverlayDescriptor descriptor) {
        descriptor.configSchema().forEach((k, v) -> {
        });

        // A new overlay starts enabled and visible, at full opacity and scale 1, with no
        // interaction mode. Its position comes from the descriptor's defaultAnchor and default
        // size.
        OverlayState state = new OverlayState(
            descriptor.id(),
            true,
            true,
            calculateX(descriptor),
            calculateY(descriptor),
            descriptor.defaultWidth(),
            descriptor.defaultHeight(),
            descriptor.defaultAnchor(),
            1.0f,
            1.0f,
            determineLayerGroup(descriptor.renderLayer()),
            InteractionMode.NONE,
            new ConcurrentHashMap<>(descriptor.configSchema())
        );
        state.setRenderLayer(descriptor.renderLayer());
        state.setCategory(descriptor.category());
        state.setName(descriptor.name());
        state.setModule(descriptor.module());

        // Registering an id that already exists replaces both its descriptor and its state, and
        // the old state object is dropped from these maps.
        descriptors.put(descriptor.id(), descriptor);
        states.put(descriptor.id(), state);
        // putIfAbsent keeps any profile data already stored for this id, including data loaded
        // before the overlay was registered.
        profiles.putIfAbsent(descriptor.id(), new ConcurrentHashMap<>());

        return state;
    }

    // Default positions are computed against a 1920x1080 reference screen.
    private int calculateX(OverlayDescriptor descriptor) {
        return switch (descriptor.defaultAnchor()) {
            case TOP_LEFT, CENTER_LEFT, BOTTOM_LEFT -> 0;
            // Centres the width on the reference screen: a width of 300 gives (1920 - 300) / 2 =
            // 810. A width over 1920 gives a negative x.
            case TOP_CENTER, CENTER, BOTTOM_CENTER -> (1920 - descriptor.defaultWidth()) / 2;
            case TOP_RIGHT, CENTER_RIGHT, BOTTOM_RIGHT -> 1920 - descriptor.defaultWidth();
            default -> 0;
        };
    }

    private int calculateY(OverlayDescriptor descriptor) {
        return switch (descriptor.defaultAnchor()) {
            case TOP_LEFT, TOP_CENTER, TOP_RIGHT -> 0;
            // Centres vertically: a height of 200 gives (1080 - 200) / 2 = 440, and a bottom
            // anchor gives 1080 - 200 = 880.
            case CENTER_LEFT, CENTER, CENTER_RIGHT -> (1080 - descriptor.defaultHeight()) / 2;
            case BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT -> 1080 - descriptor.defaultHeight();
            default -> 0;
        };
    }

    /**
     * The thresholds are checked from the highest down, so the first match wins: layer 750 gives
     * INTERACTIVE, 399 gives BACKGROUND, and any negative layer gives DEVELOPER.
     */
    private LayerGroup determineLayerGroup(int renderLayer) {
        if (renderLayer >= 900) return LayerGroup.CRITICAL;
        if (renderLayer >= 700) return LayerGroup.INTERACTIVE;
        if (renderLayer >= 400) return LayerGroup.INFORMATIONAL;
        if (renderLayer >= 200) return LayerGroup.BACKGROUND;
        return LayerGroup.DEVELOPER;
    }

    /**
     * Removes the descriptor and state for this id. The return value reports only whether a state
     * was present.
     */
    public boolean unregister(String id) {
        descriptors.remove(id);
        return states.remove(id) != null;
    }

    public Optional<OverlayState> getOverlay(String id) {
        return Optional.ofNullable(states.get(id));
    }

    public Optional<OverlayDescriptor> getDescriptor(String id) {
        return Optional.ofNullable(descriptors.get(id));
    }

    public List<OverlayState> getOverlays() {
        return List.copyOf(states.values());
    }

    /**
     * An overlay is listed only when it is both visible and enabled. The result is an unmodifiable
     * list in map iteration order.
     */
    public List<OverlayState> getVisibleOverlays() {
        return states.values().stream()
            .filter(s -> s.isVisible() && s.isEnabled())
            .collect(Collectors.toUnmodifiableList());
    }

    public List<OverlayState> getByCategory(Category category) {
        return states.values().stream()
            .filter(s -> s.category() == category)
            .collect(Collectors.toUnmodifiableList());
    }

    public List<OverlayState> getByLayerGroup(LayerGroup layerGroup) {
        return states.values().stream()
            .filter(s -> s.layerGroup() == layerGroup)
            .collect(Collectors.toUnmodifiableList());
    }

    /**
     * Each setter here returns false for an unknown id and leaves everything unchanged. Otherwise
     * it delegates to OverlayState, where opacity and scale are clamped.
     */
    public boolean setEnabled(String id, boolean enabled) {
        OverlayState state = states.get(id);
        if (state == null) return false;
        state.setEnabled(enabled);
        return true;
    }

    public boolean setVisible(String id, boolean visible) {
        OverlayState state = states.get(id);
        if (state == null) return false;
        state.setVisible(visible);
        return true;
    }

    /**
     * Coordinates are clamped only when a descriptor exists for this id. If only the state exists,
     * x and y are stored as given.
     */
    public boolean setPosition(String id, int x, int y) {
        OverlayState state = states.get(id);
        if (state == null) return false;
        OverlayDescriptor desc = descriptors.get(id);
        if (desc != null) {
            // The overlay is kept inside the 1920x1080 reference screen using its current size:
            // with width 300, x = 1700 becomes 1620. If the width or height exceeds the screen,
            // the upper bound drops below zero and Math.clamp throws IllegalArgumentException.
            x = Math.clamp(x, 0, 1920 - state.width());
            y = Math.clamp(y, 0, 1080 - state.height());
        }
        state.setX(x);
        state.setY(y);
        return true;
    }

    public boolean setAnchor(String id, AnchorPosition anchor) {
        OverlayState state = states.get(id);
        if (state == null) return false;
        state.setAnchor(anchor);
        return true;
    }

    public boolean setOpacity(String id, float opacity) {
        OverlayState state = states.get(id);
        if (state == null) return false;
        state.setOpacity(opacity);
        return true;
    }

    public boolean setScale(String id, float scale) {
        OverlayState state = states.get(id);
        if (state == null) return false;
        state.setScale(scale);
        return true;
    }

    public boolean setInteractionMode(String id, InteractionMode mode) {
        OverlayState state = states.get(id);
        if (state == null) return false;
        state.setInteractionMode(mode);
        return true;
    }

    /**
     * Sorts by renderLayer ascending, so the lowest layer comes first. Layer-group weight breaks
     * ties, which matters once setLayerGroup or a loaded file has moved a state away from the
     * group its layer implies.
     */
    public List<OverlayState> getByLayer() {
        return states.values().stream()
            .sorted(Comparator.comparingInt(OverlayState::renderLayer)
                .thenComparingInt((OverlayState s) -> s.layerGroup().weight()))
            .collect(Collectors.toUnmodifiableList());
    }

    /**
     * Writes one block of key=value lines per overlay, ending with a line holding three dashes;
     * loadOverlaySettings reads that same format. Block order follows map iteration order, and
     * IOException is rethrown as an unchecked RuntimeException.
     */
    public void saveOverlaySettings(Path path) {
        try {
            Path parent = path.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            // Default open options create the file or truncate an existing one, so each save
            // replaces the whole file.
            try (BufferedWriter writer = Files.newBufferedWriter(path)) {
                for (Map.Entry<String, OverlayState> entry : states.entrySet()) {
                    OverlayState state = entry.getValue();
                    writer.write("id=" + state.id()); writer.newLine();
                    writer.write("enabled=" + state.isEnabled()); writer.newLine();
                    writer.write("visible=" + state.isVisible()); writer.newLine();
                    writer.write("x=" + state.x()); writer.newLine();
                    writer.write("y=" + state.y()); writer.newLine();
                    writer.write("width=" + state.width()); writer.newLine();
                    writer.write("height=" + state.height()); writer.newLine();
                    writer.write("anchor=" + state.anchor().name()); writer.newLine();
                    writer.write("opacity=" + state.opacity()); writer.newLine();
                    writer.write("scale=" + state.scale()); writer.newLine();
                    writer.write("layerGroup=" + state.layerGroup().name()); writer.newLine();
                    writer.write("interactionMode=" + state.interactionMode().name()); writer.newLine();
                    // Profile entries are written only for overlays that have a state. Profile
                    // data under ids with no registered overlay is not saved.
                    Map<String, String> profileData = profiles.getOrDefault(entry.getKey(), Map.of());
                    for (Map.Entry<String, String> pd : profileData.entrySet()) {
                        writer.write("profile." + pd.getKey() + "=" + pd.getValue()); writer.newLine();
                    }
                    writer.write("---"); writer.newLine();
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to save overlay settings to " + path, e);
        }
    }

    /**
     * Does nothing if the file is missing. Each block is collected into a map and applied when its
     * separator line or the end of the file is reached.
     */
    public void loadOverlaySettings(Path path) {
        if (!Files.exists(path)) return;
        try (BufferedReader reader = Files.newBufferedReader(path)) {
            Map<String, String> current = new HashMap<>();
            String line;
            while ((line = reader.readLine()) != null) {
                // Only the separator line is trimmed. Keys keep any surrounding spaces, so a key
                // written with spaces will not match.
                if ("---".equals(line.trim())) {
                    applySettings(current);
                    current.clear();
                    continue;
                }
                // The line is split at the first '=', so values may themselves contain '='. Lines
                // with no '=' or with an empty key are ignored, and a repeated key in one block
                // keeps its last value.
                int eqIdx = line.indexOf('=');
                if (eqIdx > 0) {
                    current.put(line.substring(0, eqIdx), line.substring(eqIdx + 1));
                }
            }
            // A final block with no trailing separator is still applied.
            if (!current.isEmpty()) {
                applySettings(current);
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to load overlay settings from " + path, e);
        }
    }

    /**
     * Blocks without an id, or for an id with no current state, are skipped. Overlays must be
     * registered before loading for their settings to take effect.
     */
    private void applySettings(Map<String, String> settings) {
        String id = settings.get("id");
        if (id == null) return;
        OverlayState state = states.get(id);
        // Only keys present in the block are changed, and the others keep their current values. A
        // malformed number or enum name throws an unchecked parse exception that escapes
        // loadOverlaySettings, leaving earlier blocks already applied.
        if (state == null) return;
        if (settings.containsKey("enabled")) state.setEnabled(Boolean.parseBoolean(settings.get("enabled")));
        if (settings.containsKey("visible")) state.setVisible(Boolean.parseBoolean(settings.get("visible")));
        if (settings.containsKey("x")) state.setX(Integer.parseInt(settings.get("x")));
        if (settings.containsKey("y")) state.setY(Integer.parseInt(settings.get("y")));
        if (settings.containsKey("width")) state.setWidth(Integer.parseInt(settings.get("width")));
        if (settings.containsKey("height")) state.setHeight(Integer.parseInt(settings.get("height")));
        if (settings.containsKey("anchor")) state.setAnchor(AnchorPosition.valueOf(settings.get("anchor")));
        if (settings.containsKey("opacity")) state.setOpacity(Float.parseFloat(settings.get("opacity")));
        if (settings.containsKey("scale")) state.setScale(Float.parseFloat(settings.get("scale")));
        if (settings.containsKey("layerGroup")) state.setLayerGroup(LayerGroup.valueOf(settings.get("layerGroup")));
        if (settings.containsKey("interactionMode")) state.setInteractionMode(InteractionMode.valueOf(settings.get("interactionMode")));
        // Loaded profile keys are merged into the existing profile: matching keys are overwritten,
        // and other stored keys stay.
        Map<String, String> profileData = profiles.computeIfAbsent(id, k -> new ConcurrentHashMap<>());
        settings.forEach((k, v) -> {
            if (k.startsWith("profile.")) {
                profileData.put(k.substring("profile.".length()), v);
            }
        });
    }

    /**
     * Returns an immutable copy, or an empty map for an unknown id.
     */
    public Map<String, String> getProfileData(String id) {
        return Map.copyOf(profiles.getOrDefault(id, Map.of()));
    }

    /**
     * Creates the profile map on first use, so profile data can be stored for an id that has no
     * overlay. A null key or value throws NullPointerException.
     */
    public void setProfileData(String id, String key, String value) {
        profiles.computeIfAbsent(id, k -> new ConcurrentHashMap<>()).put(key, value);
    }

    /**
     * The overlay is registered normally first, then added to the plugin's list. Registering the
     * same plugin id twice appends to the same list.
     */
    public OverlayState registerPluginOverlay(String pluginId, OverlayDescriptor descriptor) {
        OverlayState state = register(descriptor);
        pluginOverlays.computeIfAbsent(pluginId, k -> new ArrayList<>()).add(state);
        return state;
    }

    /**
     * The plugin's list is removed before its overlays are unregistered one by one by id.
     */
    public void unregisterPluginOverlays(String pluginId) {
        List<OverlayState> overlays = pluginOverlays.remove(pluginId);
        if (overlays != null) {
            for (OverlayState state : overlays) {
                unregister(state.id());
            }
        }
    }

    /**
     * Returns a copy, or an empty list if the plugin has nothing recorded.
     */
    public List<OverlayState> getPluginOverlays(String pluginId) {
        return List.copyOf(pluginOverlays.getOrDefault(pluginId, List.of()));
    }

    public int size() {
        return states.size();
    }

    /**
     * Empties all four maps, including profile data, so a later load finds no states to update.
     */
    public void clear() {
        descriptors.clear();
        states.clear();
        pluginOverlays.clear();
        profiles.clear();
    }
}
