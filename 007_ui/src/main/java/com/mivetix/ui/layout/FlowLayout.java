/*
 * Lays components out left to right in rows, keeping each component's own width and height and
 * moving only its position. When the next component would pass the right edge of the area, it
 * starts a new row below the tallest component of the current row, with the gap between both
 * columns and rows.
 */
package com.mivetix.ui.layout;

import com.mivetix.api.ui.Component;
import com.mivetix.api.ui.Layout;

import java.util.Collection;
import java.util.List;

/**
 * Horizontalni flow layout - komponente se reaju sa leve na desno.
 */
public class FlowLayout implements Layout {

    public enum Alignment { LEFT, CENTER, RIGHT }

    private final int gap;
    private final Alignment alignment;

    public FlowLayout() {
        this(4, Alignment.LEFT);
    }

    public FlowLayout(int gap, Alignment alignment) {
        this.gap = gap;
        this.alignment = alignment;
    }

    @Override
    public void arrange(int x, int y, int width, int height, Component... components) {
        arrange(x, y, width, height, List.of(components));
    }

    @Override
    public void arrange(int x, int y, int width, int height, Collection<Component> components) {
        int currentX = x;
        int currentY = y;
        int rowHeight = 0;

        for (Component c : components) {
            // The currentX > x check keeps a component wider than the area on its own row instead
            // of wrapping before anything was placed; example with x 0, width 100, gap 4: widths
            // 60 then 50 give 64 + 50 = 114 > 100, so the second wraps to row height 60 + 4 below.
            if (currentX + c.width() > x + width && currentX > x) {
                // Wrap to next row
                currentX = x;
                currentY += rowHeight + gap;
                rowHeight = 0;
            }
            c.setBounds(currentX, currentY, c.width(), c.height());
            currentX += c.width() + gap;
            rowHeight = Math.max(rowHeight, c.height());
        }
    }

    public int preferredWidth(Component... components) {
        int w = 0;
        for (Component c : components) w += c.width() + gap;
        return w - gap;
    }

    public int preferredHeight(Component... components) {
        int h = 0, rowH = 0, rowW = 0;
        for (Component c : components) {
            if (rowW + c.width() > 0 && rowW > 0) {
                h += rowH + gap;
                rowH = 0; rowW = 0;
            }
            rowW += c.width() + gap;
            rowH = Math.max(rowH, c.height());
        }
        return h + rowH;
    }
}
