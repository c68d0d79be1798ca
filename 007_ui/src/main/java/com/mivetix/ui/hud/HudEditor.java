/*
 * Lets the user reposition HUD elements on a snapped grid while the elements themselves stay put
 * until editing ends. startEditing copies each element's id, position, size and other fields into
 * layoutEntries, and clicks and drags then select and move only those copies. stopEditing, which
 * ESC also runs, writes each copied x and y back through setBounds and keeps each element's
 * current width and height.
 */
package com.mivetix.ui.hud;

import com.mivetix.api.ui.DrawingContext;
import com.mivetix.ui.component.AbstractComponent;

import java.util.LinkedHashMap;
import java.util.Map;

public class HudEditor extends AbstractComponent {

    private final HudManager hudManager;
    /**
     * Keyed by id, in the order hudManager.elements() returned them; hit tests and drawing both
     * follow that order.
     */
    private final Map<String, HudLayoutEntry> layoutEntries = new LinkedHashMap<>();
    private String selectedId;
    private int gridX, gridY;
    private int gridSize = 4;
    private boolean editing;
    private int gridColor = 0x20FFFFFF;
    /**
     * Drag distance left over after snapping; every click resets it.
     */
    private double dragRemX, dragRemY;

    public HudEditor(String id, HudManager hudManager) {
        super(id);
        this.hudManager = hudManager;
    }

    public void startEditing() {
        editing = true;
        visible = true;
        layoutEntries.clear();
        for (HudElement element : hudManager.elements()) {
            layoutEntries.put(element.id(), new HudLayoutEntry(
                    element.id(), element.x(), element.y(), element.width(), element.height(),
                    element instanceof HudElement he ? he.isClickThrough() : false,
                    element.layer()
            ));
        }
    }

    public void stopEditing() {
        editing = false;
        visible = false;
        for (Map.Entry<String, HudLayoutEntry> e : layoutEntries.entrySet()) {
            HudLayoutEntry entry = e.getValue();
            // An entry whose element was removed from the manager during editing changes nothing.
            hudManager.get(e.getKey()).ifPresent(el -> {
                el.setBounds(entry.x, entry.y, el.width(), el.height());
            });
        }
    }

    public boolean isEditing() { return editing; }

    @Override
    public void render(DrawingContext ctx, float delta) {
        if (!visible || !editing) return;
        // Draw grid
        for (int gx = x; gx < x + width; gx += gridSize) {
            for (int gy = y; gy < y + height; gy += gridSize) {
                // Fills alternate cells in a checkerboard: with gridSize 4, the cell at 8,8 gives
                // 2+2, which is even, so it is filled, while 8,4 gives 3 and stays clear.
                if ((gx / gridSize + gy / gridSize) % 2 == 0) {
                    ctx.fillRect(gx, gy, gridSize, gridSize, gridColor);
                }
            }
        }
        // Draw element bounds
        for (HudLayoutEntry entry : layoutEntries.values()) {
            int bg = entry.id.equals(selectedId) ? 0x406C63FF : 0x20202020;
            ctx.fillRect(entry.x, entry.y, entry.w, entry.h, bg);
            ctx.drawRect(entry.x, entry.y, entry.w, entry.h, 0xFF6C63FF, 1.0f);
            ctx.drawText(entry.id, entry.x + 2, entry.y - 10, 0xFFE8E8F0);
        }
        ctx.drawText("HUD Editor - Drag to reposition elements. ESC to finish.", x + 10, y + height - 16, 0xFFA0A0B8);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (!editing || selectedId == null) return false;
        HudLayoutEntry entry = layoutEntries.get(selectedId);
        if (entry != null) {
            // The part of the drag not yet applied by snapping is carried over to the next event.
            double nx = entry.x + dragRemX + dx;
            double ny = entry.y + dragRemY + dy;
            // Snaps down by integer division and keeps the rest in dragRemX. From x 8 with three
            // deltas of 1.5, nx runs 9.5, 11, 12.5, so x stays 8, stays 8, then becomes 12 with
            // 0.5 carried.
            entry.x = ((int) nx / gridSize) * gridSize;
            entry.y = ((int) ny / gridSize) * gridSize;
            dragRemX = nx - entry.x;
            dragRemY = ny - entry.y;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!editing) return false;
        dragRemX = 0;
        dragRemY = 0;
        for (HudLayoutEntry entry : layoutEntries.values()) {
            // Edges count as inside, and where boxes overlap the first entry in the manager's
            // order wins.
            if (mx >= entry.x && mx <= entry.x + entry.w && my >= entry.y && my <= entry.y + entry.h) {
                selectedId = entry.id;
                return true;
            }
        }
        // A click on empty space clears the selection but is still reported as handled.
        selectedId = null;
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!editing) return false;
        if (keyCode == 256) { // GLFW_KEY_ESCAPE
            stopEditing();
            return true;
        }
        return false;
    }

    private static class HudLayoutEntry {
        final String id;
        int x, y, w, h;
        boolean clickThrough;
        int layer;

        HudLayoutEntry(String id, int x, int y, int w, int h, boolean clickThrough, int layer) {
            this.id = id; this.x = x; this.y = y; this.w = w; this.h = h;
            this.clickThrough = clickThrough; this.layer = layer;
        }
    }
}
