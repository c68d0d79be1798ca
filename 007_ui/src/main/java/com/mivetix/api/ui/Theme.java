package com.mivetix.api.ui;

import java.util.Set;

/**
 * Named set of design tokens: ARGB colours, spacings and opacities by key. A key the theme
 * lacks is looked up in its parent.
 */
public interface Theme {
    String id();
    String name();
    int color(String key);
    int color(String key, int fallback);
    int spacing(String key);
    int spacing(String key, int fallback);
    float opacity(String key);
    /** This theme's own keys, not the parent's. */
    Set<String> keys();
    /** The theme lookups fall back to, or null. */
    Theme parent();
}
