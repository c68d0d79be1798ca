/*
 * Tracks which widget id holds keyboard focus among the ids marked focusable. Focus moves by tab
 * order, by nearest point, or by arrow direction using recorded widget rectangles. The focusable
 * set, tab order, positions and callbacks are separate collections; setFocusable keeps the set and
 * tab order in step, and clear empties all of them. Positions may exist for ids that are not
 * focusable; the searches ignore those. Every focus change except setFocusable and clear goes
 * through requestFocus or releaseFocus, which run the lost callback for the old id before the
 * gained callback for the new one.
 */
package com.mivetix.ui.focus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class FocusManager {
    /**
     * Insertion order matters, because setTabOrder appends unlisted ids in this order.
     */
    private final Set<String> focusableIds = new LinkedHashSet<>();
    /**
     * Kept without duplicates, in cycling order.
     */
    private final List<String> tabOrder = new ArrayList<>();
    private String focusedId;
    private final Map<String, Runnable> focusGainedCallbacks = new LinkedHashMap<>();
    private final Map<String, Runnable> focusLostCallbacks = new LinkedHashMap<>();

    /**
     * Int constants accepted by handleArrow; any other value matches no widget.
     */
    public static final class FocusDirection {
        public static final int UP = 0;
        public static final int DOWN = 1;
        public static final int LEFT = 2;
        public static final int RIGHT = 3;
    }

    private static final class WidgetPosition {
        final String id;
        final int x, y, width, height;

        WidgetPosition(String id, int x, int y, int w, int h) {
            this.id = id;
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
        }

        int centerX() { return x + width / 2; }
        int centerY() { return y + height / 2; }
    }

    private final Map<String, WidgetPosition> positions = new LinkedHashMap<>();

    /**
     * Refuses ids not marked focusable. Requesting the id that already has focus still runs its
     * lost and then its gained callback. The field is updated before the callbacks run, so a
     * callback reading getFocusedWidget sees the new focus.
     */
    public boolean requestFocus(String widgetId) {
        if (!focusableIds.contains(widgetId)) return false;
        String previous = focusedId;
        focusedId = widgetId;
        fireFocusLost(previous);
        fireFocusGained(focusedId);
        return true;
    }

    public boolean releaseFocus(String widgetId) {
        if (Objects.equals(focusedId, widgetId)) {
            String previous = focusedId;
            focusedId = null;
            fireFocusLost(previous);
            return true;
        }
        return false;
    }

    public Optional<String> getFocusedWidget() {
        return Optional.ofNullable(focusedId);
    }

    /**
     * With nothing focused, or with a focused id missing from the tab order, indexOf gives -1 and
     * focus goes to the first entry. From the last entry, focus wraps to index 0.
     */
    public boolean focusNext() {
        if (tabOrder.isEmpty()) return false;
        int currentIndex = focusedId != null ? tabOrder.indexOf(focusedId) : -1;
        int nextIndex = (currentIndex + 1) % tabOrder.size();
        return requestFocus(tabOrder.get(nextIndex));
    }

    public boolean focusPrevious() {
        if (tabOrder.isEmpty()) return false;
        // Starting from size sends an unfocused state to the last entry. Adding size before the
        // modulo keeps the index non-negative, so with three entries index 0 goes to 2.
        int currentIndex = focusedId != null ? tabOrder.indexOf(focusedId) : tabOrder.size();
        int prevIndex = (currentIndex - 1 + tabOrder.size()) % tabOrder.size();
        return requestFocus(tabOrder.get(prevIndex));
    }

    public boolean focusFirst() {
        if (tabOrder.isEmpty()) return false;
        return requestFocus(tabOrder.get(0));
    }

    public boolean focusLast() {
        if (tabOrder.isEmpty()) return false;
        return requestFocus(tabOrder.get(tabOrder.size() - 1));
    }

    public void setFocusable(String id, boolean focusable) {
        if (focusable) {
            focusableIds.add(id);
            if (!tabOrder.contains(id)) tabOrder.add(id);
        } else {
            focusableIds.remove(id);
            tabOrder.remove(id);
            // Focus is dropped without running the focus-lost callback.
            if (Objects.equals(focusedId, id)) focusedId = null;
        }
    }

    public boolean isFocusable(String id) {
        return focusableIds.contains(id);
    }

    /**
     * Ids from the given list come first, skipping unfocusable ones and repeats. Any focusable id
     * left out is appended in the order it was made focusable, so the result covers every
     * focusable id.
     */
    public void setTabOrder(List<String> orderedIds) {
        tabOrder.clear();
        for (String id : orderedIds) {
            if (focusableIds.contains(id) && !tabOrder.contains(id)) {
                tabOrder.add(id);
            }
        }
        for (String id : focusableIds) {
            if (!tabOrder.contains(id)) tabOrder.add(id);
        }
    }

    /**
     * Returns at most one id, the focused one.
     */
    public List<String> getFocusPath() {
        if (focusedId == null) return List.of();
        return List.of(focusedId);
    }

    /**
     * Compares squared distances from the point to each focusable widget's center, which orders
     * widgets the same as true distance. On a tie, the widget recorded earlier wins because the
     * comparison is strict. Nothing happens when no focusable widget has a position.
     */
    public void focusNearest(int x, int y) {
        if (positions.isEmpty()) return;
        String nearest = null;
        double nearestDist = Double.MAX_VALUE;
        for (WidgetPosition pos : positions.values()) {
            if (!focusableIds.contains(pos.id)) continue;
            double dx = pos.centerX() - x;
            double dy = pos.centerY() - y;
            double dist = dx * dx + dy * dy;
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = pos.id;
            }
        }
        if (nearest != null) requestFocus(nearest);
    }

    public void updateWidgetPosition(String id, int x, int y, int width, int height) {
        // A later call for the same id replaces its rectangle.
        positions.put(id, new WidgetPosition(id, x, y, width, height));
    }

    public void removeWidgetPosition(String id) {
        positions.remove(id);
    }

    public void onFocusGained(String id, Runnable callback) {
        // One callback per id; registering again replaces the earlier one.
        focusGainedCallbacks.put(id, callback);
    }

    public void onFocusLost(String id, Runnable callback) {
        focusLostCallbacks.put(id, callback);
    }

    public void clear() {
        focusedId = null;
        focusableIds.clear();
        tabOrder.clear();
        positions.clear();
        focusGainedCallbacks.clear();
        focusLostCallbacks.clear();
    }

    public boolean handleTab(boolean shiftDown) {
        if (shiftDown) return focusPrevious();
        return focusNext();
    }

    public boolean handleArrow(int direction) {
        // With nothing focused, the first tab-order entry is taken instead of a directional
        // search. A focused widget without a recorded position cannot move.
        if (focusedId == null) return focusFirst();
        WidgetPosition current = positions.get(focusedId);
        if (current == null) return false;

        String best = null;
        double bestScore = Double.MAX_VALUE;
        int cx = current.centerX(), cy = current.centerY();

        for (WidgetPosition pos : positions.values()) {
            if (pos.id.equals(focusedId) || !focusableIds.contains(pos.id)) continue;
            int tc = pos.centerX(), ty = pos.centerY();
            int dx = tc - cx, dy = ty - cy;
            // A candidate counts only if it lies in the chosen direction at least as far along
            // that axis as across it, which is a 45-degree cone. From center (100,100), a widget
            // centered at (130,60) has dx 30 and dy -40, so it qualifies for UP.
            boolean isValid = switch (direction) {
                case FocusDirection.UP -> dy < 0 && Math.abs(dx) <= Math.abs(dy);
                case FocusDirection.DOWN -> dy > 0 && Math.abs(dx) <= Math.abs(dy);
                case FocusDirection.LEFT -> dx < 0 && Math.abs(dy) <= Math.abs(dx);
                case FocusDirection.RIGHT -> dx > 0 && Math.abs(dy) <= Math.abs(dx);
                default -> false;
            };
            if (isValid) {
                // Among qualifying widgets, the closest center by squared distance wins; it is
                // 2500 in the example above.
                double score = dx * dx + dy * dy;
                if (score < bestScore) {
                    bestScore = score;
                    best = pos.id;
                }
            }
        }
        if (best != null) return requestFocus(best);
        return false;
    }

    private void fireFocusGained(String id) {
        if (id != null) {
            Runnable cb = focusGainedCallbacks.get(id);
            if (cb != null) cb.run();
        }
    }

    private void fireFocusLost(String id) {
        if (id != null) {
            Runnable cb = focusLostCallbacks.get(id);
            if (cb != null) cb.run();
        }
    }
}
