/*
 * Draws a checkerboard grid over a given area and snaps coordinates to its cells; size and color
 * are fixed at construction.
 */
package com.mivetix.ui.hud.editor;

import com.mivetix.api.ui.DrawingContext;

public class EditorGrid {

    private final int gridSize;
    private final int gridColor;
    private final boolean showGrid;
    private int offsetX, offsetY;

    public EditorGrid(int gridSize, int gridColor) {
        this.gridSize = gridSize;
        this.gridColor = gridColor;
        this.showGrid = true;
    }

    public int gridSize() { return gridSize; }
    public int gridColor() { return gridColor; }
    public boolean showGrid() { return showGrid; }

    public void render(DrawingContext ctx, int x, int y, int width, int height) {
        if (!showGrid) return;
        for (int gx = x; gx < x + width; gx += gridSize) {
            for (int gy = y; gy < y + height; gy += gridSize) {
                if ((gx / gridSize + gy / gridSize) % 2 == 0) {
                    ctx.fillRect(gx, gy, gridSize, gridSize, gridColor);
                }
            }
        }
    }

    public int snapToGrid(int value) {
        // Integer division truncates toward zero, so with size 4, 10 snaps to 8 and -3 snaps to 0;
        // gridSize must be non-zero.
        return (value / gridSize) * gridSize;
    }
}
