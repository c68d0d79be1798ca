/*
 * Stacks visible children top to bottom with no gaps, stretching each to the container's width
 * while keeping its own measured height.
 */
package com.mivetix.ui.widget;

public class StackLayout implements LayoutPolicy {

    @Override
    public void measure(Widget container, int availableWidth, int availableHeight) {
        int maxW = 0;
        int totalH = 0;
        for (Widget child : container.children()) {
            child.measure(availableWidth, availableHeight);
            maxW = Math.max(maxW, child.width());
            totalH += child.height();
        }
    }

    @Override
    public void arrange(Widget container, int x, int y, int width, int height) {
        int cy = y;
        // Hidden children are skipped and take no vertical space.
        for (Widget child : container.children()) {
            if (!child.isVisible()) continue;
            child.arrange(x, cy, width, child.height());
            cy += child.height();
        }
    }
}
