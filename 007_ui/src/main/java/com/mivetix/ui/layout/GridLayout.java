/*
 * Divides the area into equal cells filled row by row, resizing every component to one cell. A
 * non-positive column count puts all components in one row, and a non-positive row count derives
 * rows from the component count, so the cell height shrinks as rows are added. The preferred-size
 * methods estimate the space from the largest component.
 */
package com.mivetix.ui.layout;

import com.mivetix.api.ui.Component;
import com.mivetix.api.ui.Layout;

import java.util.Collection;
import java.util.List;

/**
 * Grid layout - komponente u mrezi kolona/redova.
 */
public class GridLayout implements Layout {

    private final int columns;
    private final int rows;
    private final int gapX;
    private final int gapY;

    public GridLayout(int columns) {
        this(columns, -1, 4, 4);
    }

    public GridLayout(int columns, int rows, int gapX, int gapY) {
        this.columns = columns;
        this.rows = rows;
        this.gapX = gapX;
        this.gapY = gapY;
    }

    @Override
    public void arrange(int x, int y, int width, int height, Component... components) {
        arrange(x, y, width, height, List.of(components));
    }

    @Override
    public void arrange(int x, int y, int width, int height, Collection<Component> components) {
        Component[] arr = components.toArray(new Component[0]);
        if (arr.length == 0) return;
        int cols = columns > 0 ? columns : Math.max(1, arr.length);
        int effectiveRows = rows > 0 ? rows : (int) Math.ceil((double) arr.length / cols);

        // Integer division drops leftover pixels; example: width 100, 3 columns, gapX 4 gives
        // cellW = 92 / 3 = 30, with columns at x, x + 34 and x + 68.
        int cellW = (width - (cols - 1) * gapX) / cols;
        int cellH = (height - (effectiveRows - 1) * gapY) / effectiveRows;

        for (int i = 0; i < arr.length; i++) {
            // Index i fills columns first, so with 3 columns item 4 lands in column 1 of row 1.
            int col = i % cols;
            int row = i / cols;
            int cx = x + col * (cellW + gapX);
            int cy = y + row * (cellH + gapY);
            arr[i].setBounds(cx, cy, cellW, cellH);
        }
    }

    /**
     * Uses the widest of only the first n components; example: 5 components, 3 columns, gapX 4 and
     * widest 20 give 20 * 3 + 8 = 68.
     */
    public int preferredWidth(Component... components) {
        int n = Math.min(components.length, columns > 0 ? columns : components.length);
        int totalGap = Math.max(0, n - 1) * gapX;
        int maxW = 0;
        for (int i = 0; i < n; i++) maxW = Math.max(maxW, components[i].width());
        return maxW * n + totalGap;
    }

    /**
     * Example: 7 components, 3 columns, automatic rows and gapY 4 give ceil(7 / 3) = 3 rows, so a
     * tallest height of 10 yields 30 + 8 = 38.
     */
    public int preferredHeight(Component... components) {
        int totalRows = rows > 0 ? rows : (int) Math.ceil((double) components.length / (columns > 0 ? columns : 1));
        int totalGap = Math.max(0, totalRows - 1) * gapY;
        int maxH = 0;
        for (Component c : components) maxH = Math.max(maxH, c.height());
        return maxH * totalRows + totalGap;
    }
}
