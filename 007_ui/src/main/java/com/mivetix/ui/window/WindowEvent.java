package com.mivetix.ui.window;

import com.mivetix.api.event.Event;

import java.time.Instant;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Immutable event fired when window state changes.
 * <p>
 * Events are delivered to the window manager's listeners and published through
 * the {@link com.mivetix.api.event.EventBus} when one is set.
 * </p>
 *
 * @param id        unique event identifier
 * @param type      event type
 * @param windowId  ID of the affected window
 * @param timestamp when the event occurred
 * @param payload   optional key-value data associated with the event
 */
public record WindowEvent(
        UUID id,
        WindowEventType type,
        String windowId,
        Instant timestamp,
        Map<String, Object> payload
) implements Event {

    /**
     * Types of window events.
     */
    public enum WindowEventType {
        /** Window became visible. */
        SHOWN,
        /** Window became hidden. */
        HIDDEN,
        /** Window received focus. */
        FOCUSED,
        /** Window lost focus. */
        LOST_FOCUS,
        /** Window was minimized. */
        MINIMIZED,
        /** Window was restored from minimized state. */
        RESTORED,
        /** Window was moved to a new position. */
        MOVED,
        /** Window was resized. */
        RESIZED,
        /** Window was docked to a region. */
        DOCKED,
        /** Window was undocked from its region. */
        UNDOCKED,
        /** Layout was saved to a file. */
        LAYOUT_SAVED,
        /** Layout was loaded from a file. */
        LAYOUT_LOADED
    }

    /**
     * Compact constructor that fills in defaults and ensures immutability.
     */
    public WindowEvent {
        if (id == null) {
            id = UUID.randomUUID();
        }
        if (timestamp == null) {
            timestamp = Instant.now();
        }
        if (payload == null) {
            // A null payload becomes an empty map, so getPayloadValue can call payload.get without
            // a null check and simply returns null for any key.
            payload = Map.of();
        }
        // Make payload unmodifiable
        payload = Collections.unmodifiableMap(new HashMap<>(payload));
    }

    // ---- Convenience factory methods ----

    /**
     * Creates a window shown event.
     *
     * @param windowId the window ID
     * @return the event
     */
    public static WindowEvent shown(String windowId) {
        // Passing null for id and timestamp hands both to the compact constructor, so every
        // factory call gets a fresh random UUID and the current instant.
        return new WindowEvent(null, WindowEventType.SHOWN, windowId, null, Map.of());
    }

    /**
     * Creates a window hidden event.
     *
     * @param windowId the window ID
     * @return the event
     */
    public static WindowEvent hidden(String windowId) {
        return new WindowEvent(null, WindowEventType.HIDDEN, windowId, null, Map.of());
    }

    /**
     * Creates a window focused event.
     *
     * @param windowId the window ID
     * @return the event
     */
    public static WindowEvent focused(String windowId) {
        return new WindowEvent(null, WindowEventType.FOCUSED, windowId, null, Map.of());
    }

    /**
     * Creates a window lost-focus event.
     *
     * @param windowId the window ID
     * @return the event
     */
    public static WindowEvent lostFocus(String windowId) {
        return new WindowEvent(null, WindowEventType.LOST_FOCUS, windowId, null, Map.of());
    }

    /**
     * Creates a window minimized event.
     *
     * @param windowId the window ID
     * @return the event
     */
    public static WindowEvent minimized(String windowId) {
        return new WindowEvent(null, WindowEventType.MINIMIZED, windowId, null, Map.of());
    }

    /**
     * Creates a window restored event.
     *
     * @param windowId the window ID
     * @return the event
     */
    public static WindowEvent restored(String windowId) {
        return new WindowEvent(null, WindowEventType.RESTORED, windowId, null, Map.of());
    }

    /**
     * Creates a window moved event.
     *
     * @param windowId the window ID
     * @param oldX     previous X position
     * @param oldY     previous Y position
     * @param newX     new X position
     * @param newY     new Y position
     * @return the event
     */
    public static WindowEvent moved(String windowId, int oldX, int oldY, int newX, int newY) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("oldX", oldX);
        payload.put("oldY", oldY);
        payload.put("newX", newX);
        payload.put("newY", newY);
        // Payload keys are the literal strings oldX, oldY, newX and newY with Integer values.
        // Readers must ask getPayloadValue for Integer.class, because any other class returns
        // null.
        return new WindowEvent(null, WindowEventType.MOVED, windowId, null, payload);
    }

    /**
     * Creates a window resized event.
     *
     * @param windowId the window ID
     * @param oldW     previous width
     * @param oldH     previous height
     * @param newW     new width
     * @param newH     new height
     * @return the event
     */
    public static WindowEvent resized(String windowId, int oldW, int oldH, int newW, int newH) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("oldW", oldW);
        payload.put("oldH", oldH);
        payload.put("newW", newW);
        payload.put("newH", newH);
        // The new width and height stored here are whatever the caller passes. resizeWindow passes
        // its raw request, so these can be zero or negative even when the applied bound is not.
        return new WindowEvent(null, WindowEventType.RESIZED, windowId, null, payload);
    }

    /**
     * Creates a window docked event.
     *
     * @param windowId    the window ID
     * @param dockRegion  the region it docked to
     * @return the event
     */
    public static WindowEvent docked(String windowId, String dockRegion) {
        Map<String, Object> payload = new HashMap<>();
        // The region is stored as a String, the enum constant's name, so listeners compare by name
        // rather than by enum identity.
        payload.put("dockRegion", dockRegion);
        return new WindowEvent(null, WindowEventType.DOCKED, windowId, null, payload);
    }

    /**
     * Creates a window undocked event.
     *
     * @param windowId the window ID
     * @return the event
     */
    public static WindowEvent undocked(String windowId) {
        return new WindowEvent(null, WindowEventType.UNDOCKED, windowId, null, Map.of());
    }

    /**
     * Creates a layout saved event.
     *
     * @return the event
     */
    public static WindowEvent layoutSaved() {
        // Layout events are not tied to one window and carry an empty windowId instead of null.
        return new WindowEvent(null, WindowEventType.LAYOUT_SAVED, "", null, Map.of());
    }

    /**
     * Creates a layout loaded event.
     *
     * @return the event
     */
    public static WindowEvent layoutLoaded() {
        return new WindowEvent(null, WindowEventType.LAYOUT_LOADED, "", null, Map.of());
    }

    /**
     * Retrieves a payload value by key and type.
     *
     * @param key  the payload key
     * @param type the expected value type
     * @param <T>  value type
     * @return the value, or null if not present or wrong type
     */
    public <T> T getPayloadValue(String key, Class<T> type) {
        Object value = payload.get(key);
        // A value stored under another type, for example an Integer read as Long, yields null
        // exactly as a missing key does. Callers cannot tell the two cases apart.
        if (value != null && type.isInstance(value)) {
            return type.cast(value);
        }
        return null;
    }
}
