package com.mivetix.ui.overlay;

import com.mivetix.api.ui.DrawingContext;
import com.mivetix.ui.overlay.pipeline.OverlayPipeline;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Central overlay lifecycle manager.
 * Coordinates registry + pipeline state.
 */
public class OverlayManager {

    private final OverlayRegistry registry;
    private final OverlayPipeline pipeline;
    private final OverlayPolicyChecker policyChecker;

    /** Overlay-related event types. */
    public enum OverlayEventType {
        ENABLED,
        DISABLED,
        MOVED,
        RESIZED,
        VISIBILITY_CHANGED,
        OPACITY_CHANGED,
        SCALE_CHANGED
    }

    /** Overlay-related event for listeners. */
    public record OverlayEvent(
        String overlayId,
        OverlayEventType type,
        Map<String, Object> data
    ) {}

    /** Functional listener for overlay events. */
    @FunctionalInterface
    public interface OverlayEventListener {
        void onEvent(OverlayEvent event);
    }

    /**
     * Copy-on-write lets a listener add or remove listeners while an event is being delivered.
     */
    private final List<OverlayEventListener> eventListeners = new CopyOnWriteArrayList<>();

    /** Optional listeners keyed by overlay ID for targeted events. */
    private final Map<String, OverlayEventListener> targetedListeners = new ConcurrentHashMap<>();

    /**
     * Neither edit mode nor the flags below are guarded for concurrent writers.
     */
    private boolean editMode;
    private boolean highContrastMode;
    private float uiScale = 1.0f;

    /** Tracks keyboard-navigable overlay IDs in registration order. */
    private final List<String> keyboardNavigable = new CopyOnWriteArrayList<>();

    public OverlayManager() {
        this.registry = new OverlayRegistry();
        this.pipeline = new OverlayPipeline();
        this.policyChecker = new OverlayPolicyChecker();
    }

    public OverlayManager(OverlayRegistry registry, OverlayPipeline pipeline,
                          OverlayPolicyChecker policyChecker) {
        this.registry = registry;
        this.pipeline = pipeline;
        this.policyChecker = policyChecker;
    }

    /** Register an overlay — validates via policy checker first. */
    public boolean register(OverlayRegistry.OverlayDescriptor descriptor) {
        if (!policyChecker.validateRegistration(descriptor)) return false;
        registry.register(descriptor);
        // Every accepted overlay starts out keyboard navigable, appended in registration order.
        keyboardNavigable.add(descriptor.id());
        return true;
    }

    /** Register overlay as a plugin-owned overlay. */
    public boolean registerPluginOverlay(String pluginId, OverlayRegistry.OverlayDescriptor descriptor) {
        // Same policy gate as plain registration; plugin ownership is recorded only if it passes.
        if (!policyChecker.validateRegistration(descriptor)) return false;
        registry.registerPluginOverlay(pluginId, descriptor);
        keyboardNavigable.add(descriptor.id());
        return true;
    }

    /** Unregister by ID. */
    public void unregister(String id) {
        registry.unregister(id);
        // Removing the id from navigation and the cache keeps all three views in step with the
        // registry.
        keyboardNavigable.remove(id);
        pipeline.invalidateCache(id);
    }

    /** Unregister all overlays owned by a plugin. */
    public void unregisterPluginOverlays(String pluginId) {
        // Overlays are listed before the registry drops them, since their ids are needed for
        // cleanup.
        List<OverlayRegistry.OverlayState> overlays = registry.getPluginOverlays(pluginId);
        for (OverlayRegistry.OverlayState overlay : overlays) {
            keyboardNavigable.remove(overlay.id());
            pipeline.invalidateCache(overlay.id());
        }
        registry.unregisterPluginOverlays(pluginId);
    }

    /** Toggle an overlay on/off. */
    public void toggle(String id) {
        get(id).ifPresent(state -> {
            // Enabled state flips on the shared state object; listeners see ENABLED or DISABLED.
            boolean newState = !state.isEnabled();
            state.setEnabled(newState);
            fireEvent(new OverlayEvent(id,
                newState ? OverlayEventType.ENABLED : OverlayEventType.DISABLED,
                Map.of("id", id)));
        });
    }

    /** Get overlay state by ID. */
    public Optional<OverlayRegistry.OverlayState> get(String id) {
        return registry.getOverlay(id);
    }

    /** Get all overlays. */
    public List<OverlayRegistry.OverlayState> getAll() {
        return registry.getOverlays();
    }

    /** Show all overlays. */
    public void showAll() {
        for (OverlayRegistry.OverlayState state : registry.getOverlays()) {
            // One VISIBILITY_CHANGED event fires per overlay, even when it was already visible.
            state.setVisible(true);
            fireEvent(new OverlayEvent(state.id(),
                OverlayEventType.VISIBILITY_CHANGED, Map.of("visible", true)));
        }
    }

    /** Hide all overlays. */
    public void hideAll() {
        for (OverlayRegistry.OverlayState state : registry.getOverlays()) {
            state.setVisible(false);
            fireEvent(new OverlayEvent(state.id(),
                OverlayEventType.VISIBILITY_CHANGED, Map.of("visible", false)));
        }
    }

    /** Render all visible overlays through the pipeline. */
    public void renderAll(DrawingContext ctx, float delta) {
        pipeline.beginFrame();

        // Render order comes from the layer order; the pipeline only filters visibility, not
        // order.
        List<OverlayRegistry.OverlayState> sorted = registry.getByLayer();
        List<OverlayRegistry.OverlayState> visible = pipeline.runVisibilityChecks(sorted);

        for (OverlayRegistry.OverlayState overlay : visible) {
            float adjustedOpacity = overlay.opacity();
            if (highContrastMode)
                adjustedOpacity = Math.max(adjustedOpacity, 0.85f);
            // uiScale is already in each overlay's scale (setUiScale writes it there).
            pipeline.renderOverlay(overlay, ctx, adjustedOpacity);
        }

        // Post effects run after all overlays are drawn and before the frame closes.
        pipeline.runPostEffects();
        pipeline.endFrame();
    }

    /** Whether edit mode is active. */
    public boolean getEditMode() { return editMode; }

    /** Enable or disable overlay edit mode. */
    public void setEditMode(boolean editMode) { this.editMode = editMode; }

    /** Snap overlay position to the configured grid. */
    public OverlayRegistry.OverlayState snapToGrid(OverlayRegistry.OverlayState state) {
        // The grid size comes from the pipeline; a zero value makes the division below yield NaN.
        int gridSize = pipeline.snapToGrid(state);
        // Rounds to the nearest grid line: with a grid of 8, x=13 becomes 16 and x=11 becomes 8.
        int snappedX = Math.round((float) state.x() / gridSize) * gridSize;
        int snappedY = Math.round((float) state.y() / gridSize) * gridSize;
        state.setX(snappedX);
        state.setY(snappedY);
        fireEvent(new OverlayEvent(state.id(),
            OverlayEventType.MOVED, Map.of("x", snappedX, "y", snappedY)));
        return state;
    }

    /** Configure anchor positioning for an overlay. */
    public void configureAnchor(OverlayRegistry.OverlayState state, OverlayRegistry.AnchorPosition anchor) {
        state.setAnchor(anchor);
        // Anchor positioning adjusts the x/y based on anchor point, assuming a 1920x1080 screen
        int screenW = 1920;
        int screenH = 1080;
        int newX = state.x();
        int newY = state.y();
        switch (anchor) {
            // Right-side anchors set x flush to the right edge: a 200 px overlay gets x=1720.
            case TOP_RIGHT, CENTER_RIGHT, BOTTOM_RIGHT -> newX = screenW - state.width();
            // Integer halving: a 201 px overlay centres at x=859.
            case TOP_CENTER, CENTER, BOTTOM_CENTER -> newX = (screenW - state.width()) / 2;
            // Left anchors keep the current x rather than resetting it to 0.
            default -> {}
        }
        switch (anchor) {
            case CENTER, CENTER_LEFT, CENTER_RIGHT -> newY = (screenH - state.height()) / 2;
            case BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT -> newY = screenH - state.height();
            // Top anchors likewise keep the current y.
            default -> {}
        }
        state.setX(newX);
        state.setY(newY);
        fireEvent(new OverlayEvent(state.id(),
            OverlayEventType.MOVED, Map.of("x", newX, "y", newY, "anchor", anchor)));
    }

    /** Whether high-contrast mode is active. */
    public boolean isHighContrastMode() { return highContrastMode; }

    /** Enable or disable high-contrast rendering. */
    public void setHighContrastMode(boolean highContrastMode) { this.highContrastMode = highContrastMode; }

    /** Current UI scale multiplier. */
    public float getUiScale() { return uiScale; }

    /** Set the UI scale multiplier and propagate to all overlays. */
    public void setUiScale(float uiScale) {
        // Clamped to 0.5 through 4.0; Math.clamp for floats requires Java 21.
        this.uiScale = Math.clamp(uiScale, 0.5f, 4.0f);
        for (OverlayRegistry.OverlayState state : registry.getOverlays()) {
            // Overwrites each overlay's scale with the global value, discarding per-overlay scale.
            state.setScale(this.uiScale);
        }
    }

    /** Get all keyboard navigable overlay IDs. */
    public List<String> getKeyboardNavigable() {
        return List.copyOf(keyboardNavigable);
    }

    /** Mark an overlay as keyboard navigable. */
    public void setKeyboardNavigable(String id, boolean navigable) {
        // The contains check avoids duplicate ids when marking an overlay navigable again.
        if (navigable && !keyboardNavigable.contains(id)) {
            keyboardNavigable.add(id);
        } else if (!navigable) {
            keyboardNavigable.remove(id);
        }
    }

    /** Add an overlay event listener. */
    public void addEventListener(OverlayEventListener listener) {
        eventListeners.add(listener);
    }

    /** Remove an overlay event listener. */
    public void removeEventListener(OverlayEventListener listener) {
        eventListeners.remove(listener);
    }

    /** Add a targeted listener for a specific overlay. */
    public void addEventListener(String overlayId, OverlayEventListener listener) {
        // Only one targeted listener per overlay; adding another replaces the previous one.
        targetedListeners.put(overlayId, listener);
    }

    /** Remove a targeted listener for a specific overlay. */
    public void removeEventListener(String overlayId) {
        targetedListeners.remove(overlayId);
    }

    private void fireEvent(OverlayEvent event) {
        // Global listeners
        for (OverlayEventListener listener : eventListeners) {
            // Global listeners run first and synchronously on the caller's thread; an exception
            // stops the rest.
            listener.onEvent(event);
        }
        // Targeted listeners
        OverlayEventListener targeted = targetedListeners.get(event.overlayId());
        if (targeted != null) {
            targeted.onEvent(event);
        }
    }

    public OverlayRegistry getRegistry() { return registry; }
    public OverlayPipeline getPipeline() { return pipeline; }
    public OverlayPolicyChecker getPolicyChecker() { return policyChecker; }
}
