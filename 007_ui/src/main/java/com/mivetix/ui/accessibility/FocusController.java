package com.mivetix.ui.accessibility;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/** Manages keyboard focus and control navigation order. */
public class FocusController {
    private static final Logger log = LoggerFactory.getLogger(FocusController.class);
    private final List<AccessibleWidget> focusableWidgets = new ArrayList<>();
    private int focusedIndex = -1;
    private boolean focusCycleEnabled = true;

    /**
     * Non-focusable widgets are ignored. The focusable flag is read only here, so changing it
     * later has no effect on this list.
     */
    public void register(AccessibleWidget widget) {
        if (widget.isFocusable()) {
            AccessibleWidget focused = getFocused();
            focusableWidgets.add(widget);
            // Re-sorting can move the focused widget, so focusedIndex is looked up again afterwards.
            focusableWidgets.sort((a, b) -> Integer.compare(a.navigationOrder(), b.navigationOrder()));
            focusedIndex = focusableWidgets.indexOf(focused);
        }
    }

    /**
     * Removing the focused widget clears focus; otherwise focus stays on the same widget.
     */
    public void unregister(String widgetId) {
        AccessibleWidget focused = getFocused();
        focusableWidgets.removeIf(w -> w.widgetId().equals(widgetId));
        focusedIndex = focusableWidgets.indexOf(focused);
    }

    public void focusNext() {
        if (focusableWidgets.isEmpty()) return;
        // Wraps from the last widget to the first. From -1, meaning no focus, it starts at index
        // 0; focusCycleEnabled is not consulted.
        focusedIndex = (focusedIndex + 1) % focusableWidgets.size();
        log.info("Focus moved to: {}", focusableWidgets.get(focusedIndex).widgetId());
    }

    public void focusPrevious() {
        if (focusableWidgets.isEmpty()) return;
        // Adding size before the modulo keeps the result non-negative. From -1, meaning no focus,
        // it starts at the last widget.
        focusedIndex = focusedIndex < 0 ? focusableWidgets.size() - 1
                : (focusedIndex - 1 + focusableWidgets.size()) % focusableWidgets.size();
        log.info("Focus moved to: {}", focusableWidgets.get(focusedIndex).widgetId());
    }

    /**
     * An unknown id leaves the current focus unchanged.
     */
    public void focus(String widgetId) {
        for (int i = 0; i < focusableWidgets.size(); i++) {
            if (focusableWidgets.get(i).widgetId().equals(widgetId)) {
                focusedIndex = i;
                return;
            }
        }
    }

    /**
     * Yields null when there is no focus or the index has gone out of range.
     */
    public AccessibleWidget getFocused() {
        return focusedIndex >= 0 && focusedIndex < focusableWidgets.size()
                ? focusableWidgets.get(focusedIndex) : null;
    }

    public void setFocusCycleEnabled(boolean e) { this.focusCycleEnabled = e; }
    public boolean isFocusCycleEnabled() { return focusCycleEnabled; }
    public int focusableCount() { return focusableWidgets.size(); }

    public void clear() { focusableWidgets.clear(); focusedIndex = -1; }
}
