/*
 * Registry of AccessibleWidget objects keyed by widget id, together with global preferences:
 * minimum contrast ratio, high contrast, UI scale, reduced motion and screen reader state.
 */
package com.mivetix.ui.accessibility;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stores accessibility metadata for UI widgets. */
public class AccessibilityMetadata {
    private final Map<String, AccessibleWidget> widgets = new ConcurrentHashMap<>();
    private int minContrastRatio = 4;
    private boolean highContrastEnabled;
    private float uiScale = 1.0f;
    private boolean reducedMotion;
    private boolean screenReaderActive;

    /**
     * A widget with the same id replaces the earlier one.
     */
    public void registerWidget(AccessibleWidget widget) { widgets.put(widget.widgetId(), widget); }
    public AccessibleWidget getWidget(String widgetId) { return widgets.get(widgetId); }
    public void removeWidget(String widgetId) { widgets.remove(widgetId); }

    public int minContrastRatio() { return minContrastRatio; }
    public void setMinContrastRatio(int ratio) { this.minContrastRatio = ratio; }

    public boolean isHighContrastEnabled() { return highContrastEnabled; }
    public void setHighContrastEnabled(boolean e) { this.highContrastEnabled = e; }

    public float uiScale() { return uiScale; }
    /**
     * Clamps to 0.5 through 2.0, so 3.0 is stored as 2.0.
     */
    public void setUiScale(float scale) { this.uiScale = Math.max(0.5f, Math.min(2.0f, scale)); }

    public boolean isReducedMotion() { return reducedMotion; }
    public void setReducedMotion(boolean r) { this.reducedMotion = r; }

    public boolean isScreenReaderActive() { return screenReaderActive; }
    public void setScreenReaderActive(boolean a) { this.screenReaderActive = a; }

    public int widgetCount() { return widgets.size(); }
    /**
     * Removes only the widgets; the preference values stay as they were.
     */
    public void clear() { widgets.clear(); }
}
