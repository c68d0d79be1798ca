/*
 * Mutable accessibility description of one widget, identified by an id that is fixed at
 * construction. A new widget has the PANEL role, an empty name and description, is not focusable,
 * and has navigation order 0. Free-form state and attribute entries are kept in concurrent maps.
 */
package com.mivetix.ui.accessibility;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Accessible widget metadata: role, name, description, states. */
public class AccessibleWidget {
    private final String widgetId;
    private SemanticRole role = SemanticRole.PANEL;
    private String accessibleName = "";
    private String description = "";
    private boolean focusable;
    private int navigationOrder;
    /**
     * ConcurrentHashMap rejects null keys and values, so setState and setAttribute throw on null.
     */
    private final Map<String, String> state = new ConcurrentHashMap<>();
    private final Map<String, String> attributes = new ConcurrentHashMap<>();

    public AccessibleWidget(String widgetId) { this.widgetId = widgetId; }

    public String widgetId() { return widgetId; }
    public SemanticRole role() { return role; }
    public String accessibleName() { return accessibleName; }
    public String description() { return description; }
    public boolean isFocusable() { return focusable; }
    public int navigationOrder() { return navigationOrder; }

    public void setRole(SemanticRole role) { this.role = role; }
    public void setAccessibleName(String name) { this.accessibleName = name; }
    public void setDescription(String desc) { this.description = desc; }
    public void setFocusable(boolean f) { this.focusable = f; }
    public void setNavigationOrder(int order) { this.navigationOrder = order; }

    public void setState(String key, String value) { state.put(key, value); }
    /**
     * Returns null when the key was never set.
     */
    public String getState(String key) { return state.get(key); }
    /**
     * Returns an immutable snapshot, not a live view.
     */
    public Map<String, String> states() { return Map.copyOf(state); }

    public void setAttribute(String key, String value) { attributes.put(key, value); }
    public String getAttribute(String key) { return attributes.get(key); }
}
