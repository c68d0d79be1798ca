/*
 * Edits HUD elements in place: every move goes straight to the live element through setBounds. A
 * click selects the first element under the cursor. render outlines each element over a grid and
 * adds resize handles to the selected one. Drags move the selection only while the mode is MOVE,
 * snapped to the grid, with the leftover distance carried between events.
 */
package com.mivetix.ui.hud.editor;

import com.mivetix.api.ui.DrawingContext;
import com.mivetix.ui.component.AbstractComponent;
import com.mivetix.ui.hud.HudElement;
import com.mivetix.ui.hud.HudManager;

public class HudEditorCanvas extends AbstractComponent {

    private final HudManager hudManager;
    private final EditorGrid grid;
    private EditorMode mode = EditorMode.SELECT;
    private String selectedElementId;
    private int handleSize = 6;
    /** Drag distance not yet applied because it is below a grid cell. */
    private double restX, restY;

    public HudEditorCanvas(String id, HudManager hudManager) {
        super(id);
        this.hudManager = hudManager;
        // Cells are 4 pixels, so moved elements land on multiples of 4.
        this.grid = new EditorGrid(4, 0x20FFFFFF);
    }

    public void setMode(EditorMode mode) { this.mode = mode; }
    public EditorMode mode() { return mode; }
    public EditorGrid grid() { return grid; }
    public String selectedElementId() { return selectedElementId; }

    public void selectElement(String id) { this.selectedElementId = id; }
    public void clearSelection() { this.selectedElementId = null; }

    @Override
    public void render(DrawingContext ctx, float delta) {
        if (!visible) return;
        grid.render(ctx, x, y, width, height);
        for (HudElement element : hudManager.elements()) {
            boolean selected = element.id().equals(selectedElementId);
            // Unselected elements get a fully transparent fill, so only the outline and the id
            // label above them show.
            int bg = selected ? 0x406C63FF : 0x00000000;
            ctx.fillRect(element.x(), element.y(), element.width(), element.height(), bg);
            ctx.drawRect(element.x(), element.y(), element.width(), element.height(), 0xFF6C63FF, 1.0f);
            ctx.drawText(element.id(), element.x() + 2, element.y() - 10, 0xFFE8E8F0);
            if (selected) {
                renderHandles(ctx, element);
            }
        }
        ctx.drawText("Mode: " + mode.name() + " | ESC to exit", x + 10, y + height - 16, 0xFFA0A0B8);
    }

    private void renderHandles(DrawingContext ctx, HudElement element) {
        int ex = element.x(), ey = element.y();
        int ew = element.width(), eh = element.height();
        int hs = handleSize;
        int handleColor = 0xFFFFFFFF;
        // Corner and edge-midpoint handles
        ctx.fillRect(ex - hs/2, ey - hs/2, hs, hs, handleColor);
        ctx.fillRect(ex + ew/2 - hs/2, ey - hs/2, hs, hs, handleColor);
        ctx.fillRect(ex + ew - hs/2, ey - hs/2, hs, hs, handleColor);
        ctx.fillRect(ex - hs/2, ey + eh/2 - hs/2, hs, hs, handleColor);
        ctx.fillRect(ex + ew - hs/2, ey + eh/2 - hs/2, hs, hs, handleColor);
        ctx.fillRect(ex - hs/2, ey + eh - hs/2, hs, hs, handleColor);
        ctx.fillRect(ex + ew/2 - hs/2, ey + eh - hs/2, hs, hs, handleColor);
        ctx.fillRect(ex + ew - hs/2, ey + eh - hs/2, hs, hs, handleColor);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!visible || !enabled) return false;
        for (HudElement element : hudManager.elements()) {
            // Edges are inclusive, and where elements overlap the first in the manager's order is
            // selected.
            if (mx >= element.x() && mx <= element.x() + element.width()
                    && my >= element.y() && my <= element.y() + element.height()) {
                selectedElementId = element.id();
                // A new selection starts with no carried drag distance.
                restX = restY = 0;
                return true;
            }
        }
        // Clicks on empty space clear the selection and are still consumed.
        selectedElementId = null;
        return true;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (!visible || !enabled || selectedElementId == null || mode != EditorMode.MOVE) return false;
        hudManager.get(selectedElementId).ifPresent(el -> {
            // The part of the drag that snapping drops is kept for the next event, so slow drags
            // add up: two deltas of 2 on x 8 move the element to 12.
            double rawX = el.x() + restX + dx, rawY = el.y() + restY + dy;
            int newX = grid.snapToGrid((int) rawX);
            int newY = grid.snapToGrid((int) rawY);
            restX = rawX - newX;
            restY = rawY - newY;
            // Keeps the element at non-negative coordinates by clamping below 0 to 0.
            el.setBounds(Math.max(0, newX), Math.max(0, newY), el.width(), el.height());
        });
        // Returns true even when the id is no longer registered, so the drag is still consumed.
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !enabled) return false;
        // ESC is consumed here without changing any state.
        if (keyCode == 256) return true; // ESC
        return false;
    }
}
