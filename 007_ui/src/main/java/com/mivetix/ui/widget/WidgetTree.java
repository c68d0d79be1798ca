/*
 * Holds an ordered list of root widgets and takes them through attach and detach callbacks, layout
 * and rendering against a shared available size.
 */
package com.mivetix.ui.widget;

import com.mivetix.api.ui.DrawingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class WidgetTree {

    private final List<Widget> roots = new ArrayList<>();
    /**
     * These defaults stay until setAvailableSize is called; layout gives each visible root this
     * full area at the origin.
     */
    private int availableWidth = 1920;
    private int availableHeight = 1080;

    public void addRoot(Widget widget) {
        roots.add(widget);
        widget.onAttach();
    }

    public void removeRoot(String id) {
        // Every root with a matching id is removed and gets onDetach, not just the first.
        roots.removeIf(w -> {
            if (w.id().equals(id)) {
                w.onDetach();
                return true;
            }
            return false;
        });
    }

    public Optional<Widget> findWidget(String id) {
        for (Widget root : roots) {
            if (root.id().equals(id)) return Optional.of(root);
            // Roots are searched in insertion order, checking each root's own id before its
            // descendants, so the first match wins.
            var found = root.findChild(id);
            if (found.isPresent()) return found;
        }
        return Optional.empty();
    }

    public void layout() {
        for (Widget root : roots) {
            if (root.isVisible()) {
                root.measure(availableWidth, availableHeight);
                root.arrange(0, 0, availableWidth, availableHeight);
            }
        }
    }

    public void render(DrawingContext ctx, float delta) {
        for (Widget root : roots) {
            if (root.isVisible()) {
                root.render(ctx, delta);
            }
        }
    }

    public void setAvailableSize(int width, int height) {
        this.availableWidth = width;
        this.availableHeight = height;
    }

    public List<Widget> roots() { return List.copyOf(roots); }
    public void clear() { roots.clear(); }
}
