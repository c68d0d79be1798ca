/*
 * Keeps accessibility metadata per widget id in an insertion-ordered map, alongside a reading
 * order, an optional tab order and a queue of screen reader messages. The reading order is rebuilt
 * from each entry's readingOrder value whenever an entry is registered. The tab order falls back
 * to the reading order while no tab order has been set. Widgets must be registered through
 * setAccessibility before setTabOrder or setReadingOrder, because both skip unknown ids. Only the
 * announcement queue is accessed under a lock.
 */
package com.mivetix.ui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;

/**
 * Per-widget accessibility metadata: role, screen reader text, keyboard shortcuts,
 * reading order, tab order and queued announcements.
 */
public class WidgetAccessibility {

    public enum AccessibilityRole {
        BUTTON, LINK, TEXT, IMAGE, HEADING, LIST,
        CHECKBOX, SLIDER, CUSTOM
    }

    public enum AccessibilityState {
        DISABLED, SELECTED, PRESSED, EXPANDED, COLLAPSED
    }

    public record AccessibilityInfo(
            String name,
            String description,
            AccessibilityRole role,
            List<AccessibilityState> state,
            String shortcut,
            int readingOrder
    ) {
        public AccessibilityInfo {
            // A null state list becomes empty, and the list is copied, so later changes to the
            // caller's list do not show here.
            state = List.copyOf(state != null ? state : List.of());
        }

        /**
         * Builds a new record and leaves this one unchanged; the same holds for withReadingOrder.
         */
        public AccessibilityInfo withRole(AccessibilityRole newRole) {
            return new AccessibilityInfo(name, description, newRole, state, shortcut, readingOrder);
        }

        public AccessibilityInfo withReadingOrder(int order) {
            return new AccessibilityInfo(name, description, role, state, shortcut, order);
        }
    }

    private final Map<String, AccessibilityInfo> accessibilityMap = new LinkedHashMap<>();
    private final List<String> readingOrder = new ArrayList<>();
    private final Queue<String> announceQueue = new ArrayDeque<>();
    private final List<String> tabOrder = new ArrayList<>();

    /** Register accessibility metadata for a widget. */
    public void setAccessibility(String widgetId, AccessibilityInfo info) {
        // Registering an id again replaces its info but does not add a second entry to the reading
        // order.
        accessibilityMap.put(widgetId, info);
        if (!readingOrder.contains(widgetId)) {
            readingOrder.add(widgetId);
        }
        // The list is re-sorted on every call, so any order set through setReadingOrder is lost.
        // The sort is stable, so equal values keep their registration order: A with 2, then B with
        // 1, then C with 1 gives [B, C, A].
        readingOrder.sort(Comparator.comparingInt(id -> {
            AccessibilityInfo a = accessibilityMap.get(id);
            return a != null ? a.readingOrder() : Integer.MAX_VALUE;
        }));
    }

    public Optional<AccessibilityInfo> getAccessibility(String widgetId) {
        return Optional.ofNullable(accessibilityMap.get(widgetId));
    }

    public void removeAccessibility(String widgetId) {
        accessibilityMap.remove(widgetId);
        readingOrder.remove(widgetId);
        tabOrder.remove(widgetId);
    }

    // --- Tab Order ---

    public List<String> getTabOrder() {
        // An empty tab order means none was set, so a copy of the reading order is returned
        // instead.
        return List.copyOf(tabOrder.isEmpty() ? readingOrder : tabOrder);
    }

    /**
     * Ids with no registered metadata are dropped; an empty list clears the tab order, so the
     * reading order is used again.
     */
    public void setTabOrder(List<String> orderedIds) {
        tabOrder.clear();
        for (String id : orderedIds) {
            if (accessibilityMap.containsKey(id)) {
                tabOrder.add(id);
            }
        }
    }

    // --- Screen Reader Announce ---

    public void announce(String message) {
        synchronized (announceQueue) {
            announceQueue.add(message);
        }
    }

    /**
     * Returns null when no message is waiting.
     */
    public String pollAnnouncement() {
        synchronized (announceQueue) {
            return announceQueue.poll();
        }
    }

    /**
     * Copying and clearing happen under one lock, so a message announced at the same time is
     * either returned here or kept for later, and never lost.
     */
    public List<String> drainAnnouncements() {
        List<String> list;
        synchronized (announceQueue) {
            list = new ArrayList<>(announceQueue);
            announceQueue.clear();
        }
        return list;
    }

    // --- Reading Order ---

    public void setReadingOrder(List<String> orderedIds) {
        // Listed ids come first, in the given order, and the other registered ids follow in
        // registration order. With A, B and C registered, the input [C, X] gives [C, A, B].
        readingOrder.clear();
        for (String id : orderedIds) {
            if (accessibilityMap.containsKey(id)) {
                readingOrder.add(id);
            }
        }
        for (String id : accessibilityMap.keySet()) {
            if (!readingOrder.contains(id)) {
                readingOrder.add(id);
            }
        }
    }

    public List<String> getReadingOrder() {
        return List.copyOf(readingOrder);
    }

    // --- Queries ---

    public Map<String, AccessibilityInfo> getAllAccessibleWidgets() {
        // A read-only view, so later registrations and removals show through it.
        return Collections.unmodifiableMap(accessibilityMap);
    }

    public List<String> getWidgetsByRole(AccessibilityRole role) {
        List<String> result = new ArrayList<>();
        for (var entry : accessibilityMap.entrySet()) {
            if (entry.getValue().role == role) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    /**
     * Returns the first match in registration order; a null argument throws.
     */
    public Optional<String> findWidgetByShortcut(String shortcut) {
        for (var entry : accessibilityMap.entrySet()) {
            if (shortcut.equals(entry.getValue().shortcut)) {
                return Optional.of(entry.getKey());
            }
        }
        return Optional.empty();
    }

    /**
     * Clears all metadata, orders and pending announcements.
     */
    public void clear() {
        accessibilityMap.clear();
        readingOrder.clear();
        tabOrder.clear();
        synchronized (announceQueue) {
            announceQueue.clear();
        }
    }

    public int widgetCount() { return accessibilityMap.size(); }
}
