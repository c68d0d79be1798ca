/*
 * Creates screens on demand from registered factories, caches one instance per id, and shows them
 * through a navigation stack plus a single modal slot. The head of the deque is the visible top:
 * push hides the current head and builds or reuses the target, and pop reveals the next screen
 * down. While a modal is set, getCurrentScreen reports it first and tick runs it after the stack.
 * Every state change goes through transitionState, which records the screen's ScreenLifecycle
 * value and notifies listeners. Screens must be registered before push, presentModal or
 * forcePreload can reach them, and the client version and screen size stored here feed push's
 * version check and each screen's init call.
 */
package com.mivetix.ui.screen;

import com.mivetix.api.ui.Screen;
import com.mivetix.common.util.Version;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Central screen lifecycle manager.
 * Manages screen registration, instantiation, transitions, and stack.
 */
public class ScreenManager {

    public enum ScreenLifecycle {
        REGISTERED, PRELOADED, CONSTRUCTED, INITIALIZED,
        VISIBLE, FOCUSED, BACKGROUNDED, HIDDEN, DISPOSED
    }

    /**
     * Registration metadata. List.copyOf rejects a null list or null elements with
     * NullPointerException, which is why registerScreen passes empty lists in place of null.
     */
    public static final class ScreenEntry {
        final String id;
        final Supplier<Screen> factory;
        final List<String> permissions;
        final String minClientVersion;
        final List<String> dependencies;
        final boolean lazyLoad;

        ScreenEntry(String id, Supplier<Screen> factory, List<String> permissions,
                     String minClientVersion, List<String> deps, boolean lazyLoad) {
            this.id = id;
            this.factory = factory;
            this.permissions = List.copyOf(permissions);
            this.minClientVersion = minClientVersion;
            this.dependencies = List.copyOf(deps);
            this.lazyLoad = lazyLoad;
        }
    }

    /**
     * Keyed by id in registration order. constructedScreens caches at most one instance per id, so
     * navigation reuses instances instead of calling the factory again.
     */
    private final Map<String, ScreenEntry> registry = new LinkedHashMap<>();
    private final Deque<Screen> screenStack = new ArrayDeque<>();
    private final Map<String, Screen> constructedScreens = new LinkedHashMap<>();
    /**
     * Holds the last state of each Screen instance and is written only by transitionState; entries
     * stay after a screen leaves the cache.
     */
    private final Map<Screen, ScreenLifecycle> lifecycleStates = new LinkedHashMap<>();
    private final List<Consumer<LifecycleEvent>> lifecycleListeners = new ArrayList<>();

    private Screen modalScreen;
    private String currentVersion = "1.0.0";
    private int screenWidth = 1920;
    private int screenHeight = 1080;

    public record LifecycleEvent(Screen screen, ScreenLifecycle from, ScreenLifecycle to) {}

    // ── Registration ─────────────────────────────────────────────────────────

    public void registerScreen(String id, Supplier<Screen> factory,
                                List<String> requiredPermissions, String minClientVersion,
                                List<String> dependencies, boolean lazyLoad) {
        // Replaces any entry with the same id. An instance already cached under that id stays in
        // use, so the new factory is called only after that instance is removed.
        registry.put(id, new ScreenEntry(id, factory, requiredPermissions != null ? requiredPermissions : List.of(),
                minClientVersion != null ? minClientVersion : "0.0.0",
                dependencies != null ? dependencies : List.of(), lazyLoad));
    }

    public void unregisterScreen(String screenId) {
        var entry = registry.remove(screenId);
        if (entry != null) {
            // The cached instance is hidden and closed only if it is still open, then marked
            // DISPOSED. After that, every occurrence on the stack and the modal slot are cleared.
            // The screen beneath is not shown again here.
            var screen = constructedScreens.remove(screenId);
            if (screen != null) {
                if (screen.isOpen()) {
                    screen.onHide();
                    screen.close();
                }
                transitionState(screen, ScreenLifecycle.DISPOSED);
            }
            screenStack.removeIf(s -> s.id().equals(screenId));
            if (modalScreen != null && modalScreen.id().equals(screenId)) {
                modalScreen = null;
            }
        }
    }

    // ── Navigation ───────────────────────────────────────────────────────────

    public Screen push(String screenId) {
        var entry = registry.get(screenId);
        if (entry == null) throw new IllegalArgumentException("Screen not registered: " + screenId);

        // Version check
        if (!Version.parse(currentVersion).isAtLeast(
                Version.parse(entry.minClientVersion).major(),
                Version.parse(entry.minClientVersion).minor())) {
            // Only the required major and minor are passed to isAtLeast, so the patch part of
            // minClientVersion plays no part. This check runs before any state changes.
            throw new IllegalStateException("Client version too old for screen: " + screenId
                    + " (requires " + entry.minClientVersion + ")");
        }

        // Resolve dependencies
        for (String dep : entry.dependencies) {
            // Only direct dependencies are checked and built. Each is initialized and cached as
            // CONSTRUCTED but never pushed or shown. A missing one throws before the current
            // screen is hidden, but dependencies built in earlier iterations stay cached.
            if (!registry.containsKey(dep)) {
                throw new IllegalStateException("Missing dependency for screen " + screenId + ": " + dep);
            }
            if (!constructedScreens.containsKey(dep)) {
                var depScreen = registry.get(dep).factory.get();
                depScreen.init(screenWidth, screenHeight);
                constructedScreens.put(dep, depScreen);
                transitionState(depScreen, ScreenLifecycle.CONSTRUCTED);
            }
        }

        // Hide current screen
        var previous = screenStack.peekFirst();
        // The old top stays on the stack, marked BACKGROUNDED, so pop can show it again.
        if (previous != null) {
            previous.onHide();
            transitionState(previous, ScreenLifecycle.BACKGROUNDED);
        }

        // Construct screen
        var screen = constructedScreens.get(screenId);
        // A cached instance skips construction, so pushing an id that is already on the stack
        // places the same instance there twice. A new screen emits CONSTRUCTED, then INITIALIZED,
        // then VISIBLE; a cached or preloaded one goes straight to INITIALIZED.
        if (screen == null) {
            screen = entry.factory.get();
            screen.init(screenWidth, screenHeight);
            constructedScreens.put(screenId, screen);
            transitionState(screen, ScreenLifecycle.CONSTRUCTED);
        }

        transitionState(screen, ScreenLifecycle.INITIALIZED);
        // Deque.push adds at the head, which peekFirst and pop treat as the top.
        screenStack.push(screen);
        screen.onShow();
        transitionState(screen, ScreenLifecycle.VISIBLE);
        return screen;
    }

    public Screen pop() {
        // Returns null on an empty stack. The removed screen is marked HIDDEN but not closed, and
        // it stays cached for reuse.
        if (screenStack.isEmpty()) return null;
        var removed = screenStack.pop();
        removed.onHide();
        transitionState(removed, ScreenLifecycle.HIDDEN);

        var next = screenStack.peekFirst();
        if (next != null) {
            next.onShow();
            transitionState(next, ScreenLifecycle.VISIBLE);
        }
        return removed;
    }

    public Screen replace(String screenId) {
        // pop on an empty stack just returns null, so replace then acts as a plain push. If push
        // throws, the popped screen is not put back.
        pop();
        return push(screenId);
    }

    public Screen presentModal(String screenId) {
        // Unlike push, no version or dependency check is made.
        var entry = registry.get(screenId);
        if (entry == null) throw new IllegalArgumentException("Screen not registered: " + screenId);

        // Background current
        var current = screenStack.peekFirst();
        // The stack top is marked BACKGROUNDED without an onHide call; dismissModal later calls
        // onShow on it.
        if (current != null) {
            transitionState(current, ScreenLifecycle.BACKGROUNDED);
        }

        // Construct modal
        var screen = constructedScreens.get(screenId);
        if (screen == null) {
            screen = entry.factory.get();
            screen.init(screenWidth, screenHeight);
            constructedScreens.put(screenId, screen);
            transitionState(screen, ScreenLifecycle.CONSTRUCTED);
        }

        // There is only one modal slot, so a later presentModal overwrites it.
        modalScreen = screen;
        screen.onShow();
        transitionState(screen, ScreenLifecycle.VISIBLE);
        return screen;
    }

    public void dismissModal() {
        // Does nothing when no modal is set. The slot is cleared before the stack top is shown
        // again, so getCurrentScreen falls back to the stack.
        if (modalScreen != null) {
            modalScreen.onHide();
            transitionState(modalScreen, ScreenLifecycle.HIDDEN);
            modalScreen = null;
            var current = screenStack.peekFirst();
            if (current != null) {
                current.onShow();
                transitionState(current, ScreenLifecycle.VISIBLE);
            }
        }
    }

    // ── Stack Operations ─────────────────────────────────────────────────────

    public void clearStack() {
        // Pops from the top down, closing any open screen and marking each one DISPOSED.
        // dismissModal then finds an empty stack and shows nothing, and clearing the cache makes
        // the next push call the factories again.
        while (!screenStack.isEmpty()) {
            var s = screenStack.pop();
            if (s.isOpen()) {
                s.onHide();
                s.close();
            }
            transitionState(s, ScreenLifecycle.DISPOSED);
        }
        dismissModal();
        constructedScreens.clear();
    }

    // ── Query ────────────────────────────────────────────────────────────────

    public Optional<Screen> getCurrentScreen() {
        // A modal, when present, is reported ahead of the stack top.
        if (modalScreen != null) return Optional.of(modalScreen);
        return Optional.ofNullable(screenStack.peekFirst());
    }

    public List<Screen> getScreenStack() {
        // The deque iterates head first, so reversing gives bottom-to-top order: after push(A) and
        // then push(B), the list is [A, B].
        var list = new ArrayList<>(screenStack);
        Collections.reverse(list);
        return Collections.unmodifiableList(list);
    }

    public Screen goBack() {
        // Keeps the root screen: with fewer than two entries, nothing is popped and null is
        // returned.
        if (screenStack.size() < 2) return null;
        return pop();
    }

    public boolean canGoBack() {
        return screenStack.size() > 1;
    }

    public Optional<Screen> getScreen(String screenId) {
        // Checks the cache first, then falls back to scanning the stack.
        var cached = constructedScreens.get(screenId);
        if (cached != null) return Optional.of(cached);
        return screenStack.stream().filter(s -> s.id().equals(screenId)).findFirst();
    }

    public List<String> getAllRegisteredScreens() {
        return List.copyOf(registry.keySet());
    }

    // ── Version Compatibility ────────────────────────────────────────────────

    public void setClientVersion(String version) {
        this.currentVersion = version;
    }

    // ── Resize ───────────────────────────────────────────────────────────────

    public void resize(int width, int height) {
        // The new size is stored for later init calls, and only cached screens that are open
        // receive onResize.
        this.screenWidth = width;
        this.screenHeight = height;
        for (var screen : constructedScreens.values()) {
            if (screen.isOpen()) {
                screen.onResize(width, height);
            }
        }
    }

    // ── Frame Tick ───────────────────────────────────────────────────────────

    public void tick() {
        // Ticks stack screens from the top down, skipping closed ones, then ticks the modal.
        for (var screen : screenStack) {
            if (screen.isOpen()) screen.tick();
        }
        if (modalScreen != null && modalScreen.isOpen()) {
            modalScreen.tick();
        }
    }

    // ── Lifecycle Observation ────────────────────────────────────────────────

    public ScreenLifecycle getLifecycle(Screen screen) {
        // A screen never passed to transitionState reports REGISTERED.
        return lifecycleStates.getOrDefault(screen, ScreenLifecycle.REGISTERED);
    }

    public void addLifecycleListener(Consumer<LifecycleEvent> listener) {
        lifecycleListeners.add(listener);
    }

    public void removeLifecycleListener(Consumer<LifecycleEvent> listener) {
        lifecycleListeners.remove(listener);
    }

    public void forcePreload(String screenId) {
        var entry = registry.get(screenId);
        if (entry == null) return;
        // Unknown ids are ignored, and a screen already in the cache is left as it is. A new
        // instance is marked PRELOADED, and a later push moves it straight to INITIALIZED.
        if (!constructedScreens.containsKey(screenId)) {
            var screen = entry.factory.get();
            screen.init(screenWidth, screenHeight);
            constructedScreens.put(screenId, screen);
            transitionState(screen, ScreenLifecycle.PRELOADED);
        }
    }

    public boolean isScreenConstructed(String screenId) {
        return constructedScreens.containsKey(screenId);
    }

    /**
     * Listeners run synchronously in registration order, over a copy of the list, so a callback may
     * add or remove listeners.
     */
    private void transitionState(Screen screen, ScreenLifecycle newState) {
        // The new state is stored before listeners run, so getLifecycle inside a callback returns
        // it. A screen's first event has REGISTERED as its from state.
        var oldState = lifecycleStates.getOrDefault(screen, ScreenLifecycle.REGISTERED);
        lifecycleStates.put(screen, newState);
        var event = new LifecycleEvent(screen, oldState, newState);
        for (var listener : new ArrayList<>(lifecycleListeners)) {
            listener.accept(event);
        }
    }
}
