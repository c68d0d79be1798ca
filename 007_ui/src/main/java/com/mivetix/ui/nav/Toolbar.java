/*
 * Lays out one row of items from left to right, where each item is a clickable button, a text
 * label, a thin divider or a fixed gap. render measures and draws each text item and stores its x
 * and width, and the mouse handlers hit-test buttons against those stored values, so click areas
 * match the last render. Clicking a button runs its action.
 */
package com.mivetix.ui.nav;

import com.mivetix.api.ui.DrawingContext;
import com.mivetix.ui.component.AbstractComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * Toolbar — Horizontal toolbar with action buttons, labels, dividers, and spacers.
 */
public class Toolbar extends AbstractComponent {

    private final List<ToolbarItem> items = new ArrayList<>();
    private int backgroundColor = 0xFF1A1B2E;
    private int hoverColor = 0xFF2D2F52;
    private int activeColor = 0xFF6C63FF;
    private int textColor = 0xFFE8E8F0;
    private int dividerColor = 0xFF3A3D5C;
    private int hoveredIndex = -1;

    public Toolbar(String id) { super(id); }

    public void addButton(String id, String label, Runnable action) {
        items.add(new ToolbarItem(id, label, true, action));
    }

    public void addLabel(String text) {
        // Generated ids use the list size before adding, so a label added as the fourth item gets
        // label-3.
        items.add(new ToolbarItem("label-" + items.size(), text, false, null));
    }

    public void addSpacer() {
        items.add(new ToolbarItem("spacer-" + items.size(), null, false, null));
    }

    public void addDivider() {
        items.add(new ToolbarItem("divider-" + items.size(), "|", false, null));
    }

    @Override
    public void render(DrawingContext ctx, float delta) {
        if (!visible) return;
        ctx.fillRect(x, y, width, height, backgroundColor);

        int itemX = x + 8;
        for (int i = 0; i < items.size(); i++) {
            ToolbarItem item = items.get(i);
            if (item.isDivider) {
                ctx.fillRect(itemX, y + 6, 1, height - 12, dividerColor);
                // A divider is a 1-pixel line with 6 pixels left clear at top and bottom, and it
                // moves the cursor right by 2.
                itemX += 2;
            } else if (item.isSpacer) {
                itemX += 16;
            } else {
                // A text item is its text width plus 12 pixels of padding on each side; a 30-pixel
                // label gives 54, and the next item starts 58 pixels further right.
                int itemW = item.label != null ? ctx.textWidth(item.label) + 24 : 40;
                if (i == hoveredIndex && item.isButton) {
                    ctx.fillRect(itemX, y + 2, itemW, height - 4, hoverColor);
                }
                if (item.label != null) {
                    ctx.drawTextWithShadow(item.label, itemX + 12, y + 10, textColor);
                }
                // Only text items record a position; dividers and spacers keep x and width at 0
                // and are not buttons, so the hit tests skip them.
                item.x = itemX;
                item.width = itemW;
                itemX += itemW + 4;
            }
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!visible || !enabled) return false;
        for (ToolbarItem item : items) {
            if (item.isButton && mx >= item.x && mx <= item.x + item.width && my >= y && my <= y + height) {
                // The click is consumed even when the button has no action, and the first matching
                // button in list order wins.
                if (item.action != null) item.action.run();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (!visible) return false;
        for (ToolbarItem item : items) {
            // Uses the same test as mouseClicked without running the action, so a release over a
            // button is reported as handled.
            if (item.isButton && mx >= item.x && mx <= item.x + item.width && my >= y && my <= y + height) return true;
        }
        return false;
    }

    private static class ToolbarItem {
        final String id;
        final String label;
        final boolean isButton;
        final Runnable action;
        int x, width;
        boolean isDivider, isSpacer;
        ToolbarItem(String id, String label, boolean isButton, Runnable action) {
            this.id = id; this.label = label; this.isButton = isButton; this.action = action;
            // The kind comes from the label, not from the add method: a label of "|" makes a
            // divider and a null label makes a spacer, even for a button.
            this.isDivider = "|".equals(label); this.isSpacer = label == null;
        }
    }
}
