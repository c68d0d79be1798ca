/*
 * Maps type names to widget factories so that widgets can be created by name; the concurrent map
 * allows registration and lookup from several threads.
 */
package com.mivetix.ui.widget;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class WidgetRegistry {

    private static final Logger log = LoggerFactory.getLogger(WidgetRegistry.class);
    private final Map<String, Supplier<Widget>> factories = new ConcurrentHashMap<>();

    public void register(String type, Supplier<Widget> factory) {
        // Registering an existing type replaces its factory; ConcurrentHashMap throws
        // NullPointerException for a null type or factory.
        factories.put(type, factory);
        log.info("Registered widget type: {}", type);
    }

    public void unregister(String type) {
        factories.remove(type);
    }

    public Widget create(String type, String id) {
        var factory = factories.get(type);
        if (factory == null) {
            log.warn("Unknown widget type: {}", type);
            // Unknown types give null rather than an exception, so callers must check the result.
            return null;
        }
        return factory.get();
    }

    public boolean hasType(String type) {
        return factories.containsKey(type);
    }

    public int size() {
        return factories.size();
    }
}
