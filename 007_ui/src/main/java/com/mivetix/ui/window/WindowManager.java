package com.mivetix.ui.window;

import com.mivetix.api.event.EventBus;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Central window manager for all UI-logic state.
 * <p>
 * Design rules:
 * <ul>
 *   <li>All state is tracked in immutable {@link WindowState} records.</li>
 *   <li>Window registration uses {@link WindowDescriptor} as the blueprint.</li>
 *   <li>Input event routing uses z-order for front-to-back hit testing.</li>
 * </ul>
 * </p>
 *
 * @see WindowDescriptor
 * @see WindowState
 * @see WindowEvent
 */
public class WindowManager {

    // ---- Enums ----

    /**
     * Window type classification.
     */
    public enum WindowType {
        /** Primary application window. */
        PRIMARY,
        /** Dockable panel within the main window. */
        DOCK_PANEL,
        /** Floating window detached from the main window. */
        FLOATING,
        /** Modal dialog that blocks interaction with other windows. */
        MODAL,
        /** Tooltip. */
        TOOLTIP,
        /** Context menu (right-click menu). */
        CONTEXT_MENU,
        /** Developer inspector window. */
        INSPECTOR,
        /** Overlay element. */
        OVERLAY,
        /** Notification popup. */
        NOTIFICATION
    }

    /**
     * Dock region targets for window docking.
     */
    public enum DockRegion {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM,
        CENTER,
        TAB,
        NONE
    }

    /**
     * Layout persistence policy for windows.
     */
    public enum PersistencePolicy {
        /** Persist the full window state. */
        PERSIST_FULL,
        /** Persist size only. */
        PERSIST_SIZE,
        /** Session-only. */
        SESSION_ONLY
    }

    // ---- Descriptor ----

    /**
     * Immutable descriptor defining a window's registration and defaults.
     *
     * @param id              unique string ID, e.g. "hero.hud.status"
     * @param name            human-readable name
     * @param module          owning module ID
     * @param minClientVersion minimum client version required
     * @param defaultWidth     default width in pixels
     * @param defaultHeight    default height in pixels
     * @param defaultX         default X position
     * @param defaultY         default Y position
     * @param dockTargets      allowed dock regions (empty = any)
     * @param permissions      required permissions
     * @param persistencePolicy layout persistence policy
     */
    public record WindowDescriptor(
            String id,
            String name,
            String module,
            String minClientVersion,
            int defaultWidth,
            int defaultHeight,
            int defaultX,
            int defaultY,
            List<DockRegion> dockTargets,
            List<String> permissions,
            PersistencePolicy persistencePolicy
    ) {
        /**
         * Compact constructor ensuring non-null defaults.
         */
        public WindowDescriptor {
            if (dockTargets == null) {
                dockTargets = List.of();
            }
            if (permissions == null) {
                permissions = List.of();
            }
        }
    }

    // ---- State ----

    /**
     * Immutable snapshot of a window's current state.
     *
     * @param id             window ID
     * @param type           window type
     * @param bound          position and size
     * @param zIndex         z-order (higher = closer to front)
     * @param visible        whether the window is visible
     * @param focused        whether the window has input focus
     * @param minimized      whether the window is minimized
     * @param docked         whether the window is docked
     * @param dockRegion     current dock region (NONE if not docked)
     * @param pinned         whether the window is pinned
     * @param monitorIndex   which monitor the window is on
     * @param opacity        window opacity (0.0–1.0)
     * @param collapsed      whether the window is collapsed
     */
    public record WindowState(
            String id,
            WindowType type,
            Bound bound,
            int zIndex,
            boolean visible,
            boolean focused,
            boolean minimized,
            boolean docked,
            DockRegion dockRegion,
            boolean pinned,
            int monitorIndex,
            float opacity,
            boolean collapsed
    ) {
        /**
         * Creates a new WindowState with an updated bound.
         *
         * @param newBound the new bound
         * @return a new WindowState instance
         */
        public WindowState withBound(Bound newBound) {
            return new WindowState(id, type, newBound, zIndex, visible, focused,
                    minimized, docked, dockRegion, pinned, monitorIndex, opacity, collapsed);
        }

        /**
         * Creates a new WindowState with an updated z-index.
         *
         * @param newZIndex the new z-index
         * @return a new WindowState instance
         */
        public WindowState withZIndex(int newZIndex) {
            return new WindowState(id, type, bound, newZIndex, visible, focused,
                    minimized, docked, dockRegion, pinned, monitorIndex, opacity, collapsed);
        }

        /**
         * Creates a new WindowState with an updated visibility.
         *
         * @param newVisible the new visibility
         * @return a new WindowState instance
         */
        public WindowState withVisible(boolean newVisible) {
            return new WindowState(id, type, bound, zIndex, newVisible, focused,
                    minimized, docked, dockRegion, pinned, monitorIndex, opacity, collapsed);
        }

        /**
         * Creates a new WindowState with an updated focus state.
         *
         * @param newFocused the new focus state
         * @return a new WindowState instance
         */
        public WindowState withFocused(boolean newFocused) {
            return new WindowState(id, type, bound, zIndex, visible, newFocused,
                    minimized, docked, dockRegion, pinned, monitorIndex, opacity, collapsed);
        }

        /**
         * Creates a new WindowState with an updated minimized state.
         *
         * @param newMinimized the new minimized state
         * @return a new WindowState instance
         */
        public WindowState withMinimized(boolean newMinimized) {
            return new WindowState(id, type, bound, zIndex, visible, focused,
                    newMinimized, docked, dockRegion, pinned, monitorIndex, opacity, collapsed);
        }

        /**
         * Creates a new WindowState with an updated dock region.
         *
         * @param newDockRegion the new dock region
         * @return a new WindowState instance
         */
        public WindowState withDockRegion(DockRegion newDockRegion) {
            return new WindowState(id, type, bound, zIndex, visible, focused,
                    minimized, true, newDockRegion, pinned, monitorIndex, opacity, collapsed);
        }

        /**
         * Creates a new WindowState with docked state removed.
         *
         * @return a new WindowState instance
         */
        public WindowState unDocked() {
            return new WindowState(id, type, bound, zIndex, visible, focused,
                    minimized, false, DockRegion.NONE, pinned, monitorIndex, opacity, collapsed);
        }

        /**
         * Creates a new WindowState with an updated pinned state.
         *
         * @param newPinned the new pinned state
         * @return a new WindowState instance
         */
        public WindowState withPinned(boolean newPinned) {
            return new WindowState(id, type, bound, zIndex, visible, focused,
                    minimized, docked, dockRegion, newPinned, monitorIndex, opacity, collapsed);
        }

        /**
         * Creates a new WindowState with an updated opacity.
         *
         * @param newOpacity the new opacity (0.0–1.0)
         * @return a new WindowState instance
         */
        public WindowState withOpacity(float newOpacity) {
            return new WindowState(id, type, bound, zIndex, visible, focused,
                    minimized, docked, dockRegion, pinned, monitorIndex,
                    Math.clamp(newOpacity, 0.0f, 1.0f), collapsed);
        }

        /**
         * Creates a new WindowState with an updated collapsed state.
         *
         * @param newCollapsed the new collapsed state
         * @return a new WindowState instance
         */
        public WindowState withCollapsed(boolean newCollapsed) {
            return new WindowState(id, type, bound, zIndex, visible, focused,
                    minimized, docked, dockRegion, pinned, monitorIndex, opacity, newCollapsed);
        }
    }

    /**
     * Window bounds (position and size).
     *
     * @param x       X position
     * @param y       Y position
     * @param w       width in pixels
     * @param h       height in pixels
     */
    public record Bound(int x, int y, int w, int h) {}

    // ---- Internal state ----

    /** Registered window descriptors by ID. */
    private final Map<String, WindowDescriptor> descriptors = new ConcurrentHashMap<>();

    /** Active window states by ID. */
    private final Map<String, WindowState> states = new ConcurrentHashMap<>();

    /** Plugin-owned windows by plugin ID. */
    private final Map<String, List<String>> pluginWindows = new ConcurrentHashMap<>();

    /** Event bus for window events. */
    private EventBus eventBus;

    /** Event listeners for window events. */
    private final List<Consumer<WindowEvent>> listeners = new ArrayList<>();

    /** Currently active modal window (null if none). */
    private String activeModalId;

    /** Next z-index counter. */
    private int nextZIndex;

    /** Z-order comparator for sorting windows. */
    private static final Comparator<WindowState> Z_ORDER_COMPARATOR =
            Comparator.comparingInt(WindowState::zIndex);

    // ---- Constructors ----

    /**
     * Creates a new WindowManager with no event bus.
     */
    public WindowManager() {
        this.nextZIndex = 0;
    }

    /**
     * Creates a new WindowManager with an event bus for event publishing.
     *
     * @param eventBus the event bus
     */
    public WindowManager(EventBus eventBus) {
        this.eventBus = eventBus;
        this.nextZIndex = 0;
    }

    /**
     * Sets the event bus for publishing window events.
     *
     * @param eventBus the event bus
     */
    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    /**
     * Adds an event listener.
     *
     * @param listener the listener to add
     */
    public void addEventListener(Consumer<WindowEvent> listener) {
        listeners.add(listener);
    }

    /**
     * Removes an event listener.
     *
     * @param listener the listener to remove
     */
    public void removeEventListener(Consumer<WindowEvent> listener) {
        listeners.remove(listener);
    }

    // ---- Registration and lifecycle ----

    /**
     * Registers a window descriptor.
     *
     * @param descriptor the window descriptor
     * @throws IllegalArgumentException if the descriptor has no id or a window with the same ID is already registered
     */
    public void register(WindowDescriptor descriptor) {
        // Ids are checked for null and blank only. Two ids that differ only in whitespace or case
        // are treated as different windows.
        if (descriptor == null || descriptor.id() == null || descriptor.id().isBlank()) {
            throw new IllegalArgumentException("WindowDescriptor must have a non-blank id");
        }
        // The check and the put are two separate map operations. Two threads registering the same
        // id at the same moment can both get past this check.
        if (descriptors.containsKey(descriptor.id())) {
            throw new IllegalArgumentException(
                    "Window already registered: " + descriptor.id());
        }

        descriptors.put(descriptor.id(), descriptor);

        // Create initial state
        WindowType type = resolveWindowType(descriptor);
        Bound bound = new Bound(descriptor.defaultX(), descriptor.defaultY(),
                descriptor.defaultWidth(), descriptor.defaultHeight());
        // Each new window takes the next z-index, so later registrations stack above earlier ones.
        // It starts hidden, unfocused, undocked, on monitor 0, at full opacity.
        WindowState initialState = new WindowState(
                descriptor.id(), type, bound, nextZIndex++,
                false, false, false, false, DockRegion.NONE, false, 0, 1.0f, false
        );
        states.put(descriptor.id(), initialState);
    }

    /**
     * Unregisters a window by ID.
     * Hides it if visible and removes the descriptor.
     *
     * @param id the window ID
     */
    public void unregister(String id) {
        if (id == null) {
            return;
        }

        // Close if visible
        WindowState current = states.get(id);
        // Hiding first fires HIDDEN and clears focus and the modal while the state still exists.
        // The removals below then drop the entry.
        if (current != null && current.visible()) {
            hideWindow(id);
        }

        descriptors.remove(id);
        states.remove(id);

        // This covers a modal that was already hidden, which the hideWindow call above does not
        // reach.
        if (id.equals(activeModalId)) {
            activeModalId = null;
        }
    }

    // ---- Show/hide ----

    /**
     * Shows a window by ID.
     *
     * @param id the window ID
     * @throws IllegalArgumentException if the window is not registered
     */
    public void showWindow(String id) {
        WindowState current = states.get(id);
        if (current == null) {
            throw new IllegalArgumentException("Window not found: " + id);
        }
        // Showing an already visible window is a no-op and fires no event.
        if (current.visible()) {
            return; // already visible
        }

        WindowState updated = current.withVisible(true);
        states.put(id, updated);
        fireEvent(WindowEvent.shown(id));
    }

    /**
     * Hides a window by ID.
     *
     * @param id the window ID
     * @throws IllegalArgumentException if the window is not registered
     */
    public void hideWindow(String id) {
        WindowState current = states.get(id);
        if (current == null) {
            throw new IllegalArgumentException("Window not found: " + id);
        }
        if (!current.visible()) {
            return; // already hidden
        }

        // Remove focus if this window was focused
        if (current.focused()) {
            WindowState unfocused = current.withFocused(false);
            states.put(id, unfocused);
        }

        WindowState updated = current.withVisible(false).withFocused(false);
        states.put(id, updated);

        // If this was the active modal, clear it
        if (id.equals(activeModalId)) {
            activeModalId = null;
        }

        fireEvent(WindowEvent.hidden(id));
    }

    // ---- Focus ----

    /**
     * Focuses a window by ID.
     * Removes focus from the previously focused window and brings the target to front.
     *
     * @param id the window ID
     * @throws IllegalArgumentException if the window is not registered
     */
    public void focusWindow(String id) {
        WindowState current = states.get(id);
        if (current == null) {
            throw new IllegalArgumentException("Window not found: " + id);
        }
        // Hidden windows are ignored silently rather than rejected, and they keep their z-index.
        if (!current.visible()) {
            return; // can't focus invisible window
        }
        if (current.focused()) {
            return; // already focused
        }

        // Remove focus from currently focused window
        states.entrySet().stream()
                .filter(e -> e.getValue().focused())
                .findFirst()
                .ifPresent(focusedEntry -> {
                    WindowState unfocused = focusedEntry.getValue().withFocused(false);
                    states.put(focusedEntry.getKey(), unfocused);
                    fireEvent(WindowEvent.lostFocus(focusedEntry.getKey()));
                });

        // Focus and bring to front
        WindowState updated = current.withFocused(true).withZIndex(nextZIndex++);
        states.put(id, updated);
        fireEvent(WindowEvent.focused(id));
    }

    // ---- Minimize/restore ----

    /**
     * Minimizes a window by ID.
     *
     * @param id the window ID
     * @throws IllegalArgumentException if the window is not registered
     */
    public void minimizeWindow(String id) {
        WindowState current = states.get(id);
        if (current == null) {
            throw new IllegalArgumentException("Window not found: " + id);
        }
        if (current.minimized()) {
            return; // already minimized
        }

        // LOST_FOCUS fires even if the window had no focus. Listeners always see it just before
        // MINIMIZED.
        WindowState updated = current.withMinimized(true).withFocused(false);
        states.put(id, updated);
        fireEvent(WindowEvent.lostFocus(id));
        fireEvent(WindowEvent.minimized(id));
    }

    /**
     * Restores a minimized window by ID.
     *
     * @param id the window ID
     * @throws IllegalArgumentException if the window is not registered
     */
    public void restoreWindow(String id) {
        WindowState current = states.get(id);
        if (current == null) {
            throw new IllegalArgumentException("Window not found: " + id);
        }
        if (!current.minimized()) {
            return; // not minimized
        }

        // Restoring does not give focus back or change the z-order.
        WindowState updated = current.withMinimized(false);
        states.put(id, updated);
        fireEvent(WindowEvent.restored(id));
    }

    // ---- Queries ----

    /**
     * Gets the state for a window by ID.
     *
     * @param id the window ID
     * @return the window state, or empty if not found
     */
    public Optional<WindowState> getWindow(String id) {
        return Optional.ofNullable(states.get(id));
    }

    /**
     * Gets all window states currently tracked by this manager.
     *
     * @return unmodifiable list of window states in no particular order
     */
    public List<WindowState> getWindows() {
        // The copy is a snapshot. Later state changes do not show up in it, and changes to it
        // cannot reach the manager.
        return List.copyOf(states.values());
    }

    /**
     * Gets all visible windows.
     *
     * @return list of visible window states
     */
    public List<WindowState> getVisibleWindows() {
        return states.values().stream()
                .filter(WindowState::visible)
                .toList();
    }

    /**
     * Gets the currently focused window.
     *
     * @return the focused window state, or empty if no window is focused
     */
    public Optional<WindowState> getFocusedWindow() {
        return states.values().stream()
                .filter(WindowState::focused)
                .findFirst();
    }

    // ---- Z-order ----

    /**
     * Brings a window to the front of the z-order.
     *
     * @param id the window ID
     * @throws IllegalArgumentException if the window is not registered
     */
    public void bringToFront(String id) {
        WindowState current = states.get(id);
        if (current == null) {
            throw new IllegalArgumentException("Window not found: " + id);
        }
        WindowState updated = current.withZIndex(nextZIndex++);
        states.put(id, updated);
    }

    /**
     * Sends a window to the back of the z-order.
     *
     * @param id the window ID
     * @throws IllegalArgumentException if the window is not registered
     */
    public void sendToBack(String id) {
        WindowState current = states.get(id);
        if (current == null) {
            throw new IllegalArgumentException("Window not found: " + id);
        }
        // Find minimum z-index and decrease
        int minZ = states.values().stream()
                .mapToInt(WindowState::zIndex)
                .min()
                .orElse(0);
        WindowState updated = current.withZIndex(minZ - 1);
        states.put(id, updated);
    }

    /**
     * Sets the z-index of a window directly.
     *
     * @param id     the window ID
     * @param zIndex the new z-index
     * @throws IllegalArgumentException if the window is not registered
     */
    public void setZIndex(String id, int zIndex) {
        WindowState current = states.get(id);
        if (current == null) {
            throw new IllegalArgumentException("Window not found: " + id);
        }
        WindowState updated = current.withZIndex(zIndex);
        states.put(id, updated);

        // Update next z-index if this is higher
        if (zIndex >= nextZIndex) {
            nextZIndex = zIndex + 1;
        }
    }

    /**
     * Gets all windows sorted by z-order (lowest to highest).
     *
     * @return sorted list of window states
     */
    public List<WindowState> getZOrder() {
        return states.values().stream()
                .sorted(Z_ORDER_COMPARATOR)
                .toList();
    }

    // ---- Move/resize ----

    /**
     * Moves a window to a new position.
     *
     * @param id     the window ID
     * @param x      the new X position
     * @param y      the new Y position
     * @throws IllegalArgumentException if the window is not registered
     */
    public void moveWindow(String id, int x, int y) {
        WindowState current = states.get(id);
        if (current == null) {
            throw new IllegalArgumentException("Window not found: " + id);
        }

        int oldX = current.bound().x();
        int oldY = current.bound().y();

        // Width and height are kept as they are, and the coordinates are not clamped to any
        // screen.
        Bound newBound = new Bound(x, y, current.bound().w(), current.bound().h());
        WindowState updated = current.withBound(newBound);
        states.put(id, updated);

        fireEvent(WindowEvent.moved(id, oldX, oldY, x, y));
    }

    /**
     * Resizes a window to a new width and height.
     *
     * @param id the window ID
     * @param w  the new width
     * @param h  the new height
     * @throws IllegalArgumentException if the window is not registered
     */
    public void resizeWindow(String id, int w, int h) {
        WindowState current = states.get(id);
        if (current == null) {
            throw new IllegalArgumentException("Window not found: " + id);
        }

        int oldW = current.bound().w();
        int oldH = current.bound().h();

        Bound newBound = new Bound(current.bound().x(), current.bound().y(),
                Math.max(1, w), Math.max(1, h));
        WindowState updated = current.withBound(newBound);
        states.put(id, updated);

        fireEvent(WindowEvent.resized(id, oldW, oldH, w, h));
    }

    // ---- Docking ----

    /**
     * Docks a window to a region.
     *
     * @param id         the window ID
     * @param dockRegion the target dock region
     * @throws IllegalArgumentException if the window is not registered or does not support the region
     */
    public void dockWindow(String id, DockRegion dockRegion) {
        WindowState current = states.get(id);
        if (current == null) {
            throw new IllegalArgumentException("Window not found: " + id);
        }

        // Docking again to the same region is a no-op. Docking to a different region replaces the
        // current one without firing UNDOCKED first.
        if (current.docked() && current.dockRegion() == dockRegion) {
            return; // already docked to this region
        }

        // Check dock targets from descriptor
        WindowDescriptor descriptor = descriptors.get(id);
        // An empty dockTargets list allows every region, NONE included. A window with no
        // descriptor is not restricted either.
        if (descriptor != null && !descriptor.dockTargets().isEmpty()
                && !descriptor.dockTargets().contains(dockRegion)) {
            throw new IllegalArgumentException(
                    "Window " + id + " does not support docking to " + dockRegion);
        }

        WindowState updated = current.withDockRegion(dockRegion);
        states.put(id, updated);

        fireEvent(WindowEvent.docked(id, dockRegion.name()));
    }

    /**
     * Undocks a window from its current region.
     *
     * @param id the window ID
     * @throws IllegalArgumentException if the window is not registered
     */
    public void undockWindow(String id) {
        WindowState current = states.get(id);
        if (current == null) {
            throw new IllegalArgumentException("Window not found: " + id);
        }
        if (!current.docked()) {
            return; // not docked
        }

        WindowState updated = current.unDocked();
        states.put(id, updated);

        fireEvent(WindowEvent.undocked(id));
    }

    /**
     * Gets all windows docked to a given region.
     *
     * @param dockRegion the dock region
     * @return list of window states docked to that region
     */
    public List<WindowState> getWindowsByDock(DockRegion dockRegion) {
        return states.values().stream()
                .filter(s -> s.docked() && s.dockRegion() == dockRegion)
                .toList();
    }

    // ---- Layout persistence ----

    /**
     * Saves all window layouts to a file.
     *
     * @param path the file path
     */
    public void saveLayout(Path path) {
        WindowLayoutSerializer serializer = new WindowLayoutSerializer();
        // The states are copied into a new list, so the serializer iterates a fixed list and not
        // the live concurrent map.
        List<WindowState> allStates = new ArrayList<>(this.states.values());
        serializer.saveToFile(allStates, path);

        fireEvent(WindowEvent.layoutSaved());
    }

    /**
     * Loads window layouts from a file.
     * Applies persisted states to registered windows.
     *
     * @param path the file path
     */
    public void loadLayout(Path path) {
        WindowLayoutSerializer serializer = new WindowLayoutSerializer();
        List<WindowState> loaded = serializer.loadFromFile(path);
        applyLoadedLayout(loaded);

        fireEvent(WindowEvent.layoutLoaded());
    }

    /**
     * Gets the current layout in serialized form.
     *
     * @return serialized representation of all window states
     */
    public String getPersistedLayout() {
        WindowLayoutSerializer serializer = new WindowLayoutSerializer();
        return serializer.serialize(new ArrayList<>(this.states.values()));
    }

    /**
     * Restores a window to its default layout.
     *
     * @param id the window ID
     */
    public void restoreDefaults(String id) {
        WindowDescriptor descriptor = descriptors.get(id);
        if (descriptor == null) {
            return;
        }

        WindowState current = states.get(id);
        if (current == null) {
            return;
        }

        Bound defaultBound = new Bound(descriptor.defaultX(), descriptor.defaultY(),
                descriptor.defaultWidth(), descriptor.defaultHeight());
        // Defaults reset the bound and all flags, but keep type, z-index and monitor. No event is
        // fired, and activeModalId is cleared if this window was the modal.
        WindowState updated = new WindowState(
                id, current.type(), defaultBound, current.zIndex(),
                false, false, false, false, DockRegion.NONE, false,
                current.monitorIndex(), 1.0f, false
        );
        states.put(id, updated);
        if (id.equals(activeModalId)) {
            activeModalId = null;
        }
    }

    // ---- Modal stack ----

    /**
     * Presents a window as a modal (blocks interaction with other windows).
     *
     * @param id the window ID
     * @throws IllegalArgumentException if the window is not registered
     */
    public void presentModal(String id) {
        WindowState current = states.get(id);
        if (current == null) {
            throw new IllegalArgumentException("Window not found: " + id);
        }

        // Dismiss existing modal
        if (activeModalId != null) {
            dismissModal();
        }

        // Show and focus the modal
        WindowState updated = current.withVisible(true).withFocused(true)
                .withZIndex(nextZIndex++);
        states.put(id, updated);
        activeModalId = id;

        // Remove focus from the previously focused window
        states.entrySet().stream()
                .filter(e -> e.getValue().focused() && !e.getKey().equals(id))
                .findFirst()
                .ifPresent(focusedEntry -> {
                    WindowState unfocused = focusedEntry.getValue().withFocused(false);
                    states.put(focusedEntry.getKey(), unfocused);
                });

        fireEvent(WindowEvent.shown(id));
        fireEvent(WindowEvent.focused(id));
    }

    /**
     * Dismisses the currently active modal, if any.
     */
    public void dismissModal() {
        if (activeModalId == null) {
            return;
        }

        // The field is cleared before the event fires, so listeners that call hasActiveModal
        // already see false.
        String modalId = activeModalId;
        activeModalId = null;

        WindowState modal = states.get(modalId);
        if (modal != null) {
            states.put(modalId, modal.withVisible(false).withFocused(false));
            fireEvent(WindowEvent.hidden(modalId));
        }
    }

    /**
     * Checks if a modal is currently active.
     *
     * @return true if any modal is active
     */
    public boolean hasActiveModal() {
        return activeModalId != null;
    }

    // ---- Plugin window ownership ----

    /**
     * Registers a plugin-owned window.
     *
     * @param pluginId   the plugin ID
     * @param descriptor the window descriptor
     */
    public void registerPluginWindow(String pluginId, WindowDescriptor descriptor) {
        register(descriptor);
        // register runs first, so a duplicate or blank id throws before any ownership is recorded.
        pluginWindows.computeIfAbsent(pluginId, k -> new ArrayList<>()).add(descriptor.id());
    }

    /**
     * Unregisters all windows owned by a plugin.
     *
     * @param pluginId the plugin ID
     */
    public void unregisterPluginWindows(String pluginId) {
        // Removing the plugin's list first means later calls for this plugin find nothing, even if
        // one unregister throws partway through.
        List<String> windowIds = pluginWindows.remove(pluginId);
        if (windowIds != null) {
            for (String id : windowIds) {
                unregister(id);
            }
        }
    }

    /**
     * Gets all windows owned by a plugin.
     *
     * @param pluginId the plugin ID
     * @return list of window states owned by the plugin
     */
    public List<WindowState> getPluginWindows(String pluginId) {
        List<String> windowIds = pluginWindows.getOrDefault(pluginId, List.of());
        return windowIds.stream()
                .map(states::get)
                .filter(Objects::nonNull)
                .toList();
    }

    // ---- Input event hit-testing ----

    /**
     * Finds the topmost visible window at the given screen point.
     * Uses z-order for front-to-back hit testing.
     *
     * @param x the screen X coordinate
     * @param y the screen Y coordinate
     * @return the topmost window at that point, or empty
     */
    public Optional<WindowState> getWindowAtPoint(int x, int y) {
        // Hit-test from front (highest z-index) to back (lowest z-index)
        for (WindowState state : getZOrder().reversed()) {
            if (!state.visible()) {
                continue;
            }
            Bound b = state.bound();
            // Both edges are inclusive. A window at x=10 with w=100 is hit from x=10 through
            // x=110, so touching windows share their edge pixel.
            if (x >= b.x() && x <= b.x() + b.w()
                    && y >= b.y() && y <= b.y() + b.h()) {
                return Optional.of(state);
            }
        }
        return Optional.empty();
    }

    /**
     * Checks whether an input event at the given point reaches a window.
     * During modal state, only the modal window receives input.
     *
     * @param x     the screen X coordinate
     * @param y     the screen Y coordinate
     * @param event the raw input event
     * @return true if a window should receive the event
     */
    public boolean routeEvent(int x, int y, InputEvent event) {
        // Modal override: during modal state, only the modal window receives input
        if (hasActiveModal()) {
            Optional<WindowState> target = getWindowAtPoint(x, y);
            // Only the topmost window at the point counts. If another window with a higher z-index
            // covers the modal there, the input is blocked.
            if (target.isPresent() && target.get().id().equals(activeModalId)) {
                return true; // modal window receives the event
            }
            // Input outside modal is blocked
            return false;
        }

        Optional<WindowState> target = getWindowAtPoint(x, y);
        if (target.isPresent()) {
            WindowState window = target.get();
            // getWindowAtPoint returns visible windows only, so this test always passes. The event
            // argument is not examined.
            if (window.visible()) {
                return true; // window should receive the event
            }
        }
        return false;
    }

    /**
     * Gets the descriptor for a window by ID.
     *
     * @param id the window ID
     * @return the descriptor, or empty if not found
     */
    public Optional<WindowDescriptor> getDescriptor(String id) {
        return Optional.ofNullable(descriptors.get(id));
    }

    // ---- Utility ----

    /**
     * Gets the number of registered windows.
     *
     * @return window count
     */
    public int windowCount() {
        return states.size();
    }

    /**
     * Clears all window state.
     */
    public void clear() {
        // Listeners and the event bus are kept, so one manager can be reused after a clear.
        states.clear();
        descriptors.clear();
        pluginWindows.clear();
        activeModalId = null;
        // Resetting the counter is only consistent because all states are cleared above.
        nextZIndex = 0;
    }

    // ---- Private helpers ----

    /**
     * Applies a loaded layout to registered windows.
     *
     * @param loaded the loaded window states
     */
    private void applyLoadedLayout(List<WindowState> loaded) {
        for (WindowState loadedState : loaded) {
            WindowState existing = states.get(loadedState.id());
            if (existing != null) {
                WindowDescriptor descriptor = descriptors.get(loadedState.id());
                WindowState merged;
                // PERSIST_SIZE keeps everything live except width and height. SESSION_ONLY keeps
                // the live state. PERSIST_FULL, and a missing descriptor, replaces the whole state,
                // z-index and focus included.
                // Saved ids with no registered window are skipped.
                if (descriptor != null && descriptor.persistencePolicy() == PersistencePolicy.SESSION_ONLY) {
                    continue;
                }
                if (descriptor != null && descriptor.persistencePolicy() == PersistencePolicy.PERSIST_SIZE) {
                    // SIZE only: keep existing position, apply size
                    merged = existing.withBound(new Bound(existing.bound().x(), existing.bound().y(),
                            loadedState.bound().w(), loadedState.bound().h()));
                } else {
                    // Otherwise: apply the loaded state as is
                    merged = loadedState;
                }
                states.put(loadedState.id(), merged);
                if (merged.zIndex() >= nextZIndex) {
                    nextZIndex = merged.zIndex() + 1;
                }
            }
        }
    }

    /**
     * Resolves the window type from a descriptor.
     *
     * @param descriptor the descriptor
     * @return the resolved window type
     */
    private WindowType resolveWindowType(WindowDescriptor descriptor) {
        // All registered windows currently resolve to FLOATING
        if (descriptor.module() == null) {
            return WindowType.FLOATING;
        }
        return WindowType.FLOATING;
    }

    /**
     * Fires a window event to listeners and optionally the event bus.
     *
     * @param event the event to fire
     */
    private void fireEvent(WindowEvent event) {
        // Listeners run in the order they were added, synchronously on the calling thread and
        // before the bus. An exception thrown by a listener stops both the later listeners and the
        // bus post.
        for (Consumer<WindowEvent> listener : new ArrayList<>(listeners)) {
            listener.accept(event);
        }
        if (eventBus != null) {
            eventBus.post(event);
        }
    }

    // ---- Input event sealed hierarchy ----

    /**
     * Base interface for input events that can be routed to windows.
     */
    public sealed interface InputEvent permits MouseInputEvent, KeyboardEvent {}

    /**
     * Mouse input event.
     *
     * @param x       screen X coordinate
     * @param y       screen Y coordinate
     * @param button  mouse button
     * @param action  mouse action
     */
    public record MouseInputEvent(int x, int y, int button, MouseAction action) implements InputEvent {
        /**
         * Mouse action type.
         */
        public enum MouseAction {
            PRESS, RELEASE, CLICK, DRAG, SCROLL
        }
    }

    /**
     * Keyboard input event.
     *
     * @param keyCode    key code
     * @param scanCode   scan code
     * @param action     key action
     * @param modifiers  modifier bitmask
     */
    public record KeyboardEvent(int keyCode, int scanCode, int action, int modifiers) implements InputEvent {}
}
