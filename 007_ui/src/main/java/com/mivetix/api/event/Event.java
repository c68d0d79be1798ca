package com.mivetix.api.event;

/**
 * Marker for events posted on an {@link EventBus}.
 */
public interface Event {
}
