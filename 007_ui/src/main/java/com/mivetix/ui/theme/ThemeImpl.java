/*
 * Stores theme values in a concurrent map and answers typed lookups for color, spacing and
 * opacity. A lookup takes a stored value only when its runtime type matches: Integer for color and
 * spacing, Float for opacity. Otherwise it asks the parent theme if there is one, and else returns
 * a default, so derived chains resolve child first, then upward.
 */
package com.mivetix.ui.theme;

import com.mivetix.api.ui.Theme;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Default theme implementation with property lookup and cascading fallback.
 */
public class ThemeImpl implements Theme {

    private final String id;
    private final String name;
    /**
     * Each key holds one value, and setting an int, String or float replaces any earlier value of
     * another type. String values are never returned by the lookups here.
     */
    private final Map<String, Object> properties = new ConcurrentHashMap<>();
    private final Theme parent;

    public ThemeImpl(String id, String name) {
        this(id, name, null);
    }

    public ThemeImpl(String id, String name, Theme parent) {
        this.id = id;
        this.name = name;
        this.parent = parent;
    }

    public void set(String key, int argb) {
        properties.put(key, argb);
    }

    public void set(String key, String value) {
        properties.put(key, value);
    }

    public void set(String key, float value) {
        properties.put(key, value);
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public int color(String key) {
        Object val = properties.get(key);
        // A Float stored under the key does not match, so color("opacity.hover") falls through to
        // the parent or to white.
        if (val instanceof Integer i) return i;
        if (parent != null) return parent.color(key);
        return 0xFFFFFFFF; // white fallback
    }

    @Override
    public int color(String key, int fallback) {
        Object val = properties.get(key);
        if (val instanceof Integer i) return i;
        if (parent != null) return parent.color(key, fallback);
        return fallback;
    }

    @Override
    public int spacing(String key) {
        Object val = properties.get(key);
        if (val instanceof Integer i) return i;
        if (parent != null) return parent.spacing(key);
        return 4;
    }

    @Override
    public int spacing(String key, int fallback) {
        Object val = properties.get(key);
        if (val instanceof Integer i) return i;
        if (parent != null) return parent.spacing(key, fallback);
        return fallback;
    }

    @Override
    public float opacity(String key) {
        Object val = properties.get(key);
        // Int entries don't match, so a key set with 1 rather than 1.0f yields the parent's value
        // or 1.0f.
        if (val instanceof Float f) return f;
        if (parent != null) return parent.opacity(key);
        return 1.0f;
    }

    @Override
    public Set<String> keys() {
        // Holds only this theme's own keys, not inherited ones, as a live view of the map.
        return properties.keySet();
    }

    @Override
    public Theme parent() {
        return parent;
    }

    public Theme derive(String id, String name) {
        return new ThemeImpl(id, name, this);
    }
}
