/*
 * Places visible children left to right with fixed gaps that also serve as margins, and wraps to a
 * new row when the next child would cross the inner right edge.
 */
package com.mivetix.ui.widget;

public class FlowLayout implements LayoutPolicy {

    private final int horizontalGap;
    private final int verticalGap;

    public FlowLayout() {
        this(4, 4);
    }

    public FlowLayout(int horizontalGap, int verticalGap) {
        this.horizontalGap = horizontalGap;
        this.verticalGap = verticalGap;
    }

    @Override
    public void measure(Widget container, int availableWidth, int availableHeight) {
        for (Widget child : container.children()) {
            child.measure(availableWidth, availableHeight);
        }
    }

    @Override
    public void arrange(Widget container, int x, int y, int width, int height) {
        int cx = x + horizontalGap;
        int cy = y + verticalGap;
        int maxHeight = 0;

        for (Widget child : container.children()) {
            if (!child.isVisible()) continue;

            // Example with x=0, width=100, gaps of 4 and children 40 wide: the third child would
            // end at 132, past 96, so it wraps to cx=4 and cy grows by the row's tallest height
            // plus 4.
            if (cx + child.width() > x + width - horizontalGap) {
                cx = x + horizontalGap;
                cy += maxHeight + verticalGap;
                maxHeight = 0;
            }

            child.arrange(cx, cy, child.width(), child.height());
            cx += child.width() + horizontalGap;
            maxHeight = Math.max(maxHeight, child.height());
        }
    }
}
