/*
 * Draws a vertical list of navigation items as fixed-height rows, each with an icon and, when
 * expanded, a label, and tracks one active item. render lays the rows out from the top and stores
 * each row's top edge in its item. The mouse handlers hit-test against those stored edges, so
 * clicks follow the layout of the last render. A click on a row goes through setActive, which also
 * notifies the selection callback, and collapsing narrows both the drawn and the clickable width
 * to the icon column.
 */
package com.mivetix.ui.nav;

import com.mivetix.api.ui.DrawingContext;
import com.mivetix.ui.component.AbstractComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Sidebar — Collapsible navigation sidebar with items, icons, and collapse/expand.
 */
public class Sidebar extends AbstractComponent {

    private final List<NavItem> items = new ArrayList<>();
    private String activeItemId;
    private int itemHeight = 44;
    private int iconWidth = 48;
    private int backgroundColor = 0xFF1A1B2E;
    private int activeColor = 0x406C63FF;
    private int hoverColor = 0xFF2D2F52;
    private int textColor = 0xFFA0A0B8;
    private int activeTextColor = 0xFFE8E8F0;
    private int hoveredIndex = -1;
    private Consumer<NavItem> onSelect;
    private boolean collapsed;

    public Sidebar(String id) { super(id); }

    public void addItem(String id, String label, String icon) {
        items.add(new NavItem(id, label, icon));
        // The first item added becomes active without firing the selection callback.
        if (activeItemId == null) activeItemId = id;
    }

    public void setActive(String id) {
        // The id is stored even when no item has it; the callback fires only for the first item
        // whose id matches.
        activeItemId = id;
        if (onSelect != null) items.stream().filter(i -> i.id.equals(id)).findFirst().ifPresent(onSelect);
    }

    public void onSelect(Consumer<NavItem> callback) { this.onSelect = callback; }
    public void setCollapsed(boolean collapsed) { this.collapsed = collapsed; }
    public boolean isCollapsed() { return collapsed; }

    @Override
    public void render(DrawingContext ctx, float delta) {
        if (!visible) return;
        ctx.fillRect(x, y, collapsed ? iconWidth : width, height, backgroundColor);

        int itemY = y + 8;
        for (int i = 0; i < items.size(); i++) {
            NavItem item = items.get(i);
            boolean active = item.id.equals(activeItemId);
            if (active) {
                // The active row is inset 2 pixels on each side, and a 3-pixel accent bar marks
                // its left edge.
                ctx.fillRect(x + 2, itemY, (collapsed ? iconWidth : width) - 4, itemHeight, activeColor);
                ctx.fillRect(x, itemY, 3, itemHeight, 0xFF6C63FF);
            } else if (i == hoveredIndex) {
                ctx.fillRect(x + 2, itemY, (collapsed ? iconWidth : width) - 4, itemHeight, hoverColor);
            }
            ctx.drawText(item.icon, x + 14, itemY + 12, active ? activeTextColor : textColor);
            // With the defaults the label starts at x + 38, just right of the 48-pixel icon
            // column.
            if (!collapsed) ctx.drawText(item.label, x + iconWidth - 10, itemY + 12, active ? activeTextColor : textColor);
            item.y = itemY;
            itemY += itemHeight;
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!visible || !enabled) return false;
        int actualW = collapsed ? iconWidth : width;
        if (mx < x || mx > x + actualW) return false;
        for (NavItem item : items) {
            // Bounds are inclusive, so a y on the border between two rows (52 when rows start at 8
            // and are 44 high) matches the earlier row first.
            if (my >= item.y && my <= item.y + itemHeight) {
                setActive(item.id); return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (!visible) return false;
        for (NavItem item : items) {
            // Only the vertical position is checked, so a release at any x within a row's vertical
            // band is reported as handled.
            if (my >= item.y && my <= item.y + itemHeight) return true;
        }
        return false;
    }

    public static class NavItem {
        public final String id;
        public final String label;
        public final String icon;
        // Top edge of the item, updated on each render
        private int y;

        NavItem(String id, String label, String icon) {
            this.id = id; this.label = label; this.icon = icon;
        }
    }
}
