package com.mivetix.api.event;

/**
 * Publish side of an event bus; the caller supplies the implementation.
 */
public interface EventBus {
    void post(Event event);
}
