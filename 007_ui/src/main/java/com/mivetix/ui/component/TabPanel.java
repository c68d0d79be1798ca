/*
 * Holds tabs as label-and-component pairs and shows one component at a time below a strip of
 * headers. The content field caches the active tab's component and is updated by addTab, removeTab
 * and setActiveTab. render lays headers out left to right and records each header's x and width in
 * its Tab. mouseClicked hit-tests against those recorded values, so header clicks match the most
 * recent render. Clicks below the strip, and all key and character events, go to the active
 * content.
 */
package com.mivetix.ui.component;

import com.mivetix.api.ui.Component;
import com.mivetix.api.ui.DrawingContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabbed container with tab headers and content area.
 */
public class TabPanel extends AbstractComponent {

    private final List<Tab> tabs = new ArrayList<>();
    private int activeIndex;
    private int tabHeight = 28;
    private int activeColor = 0xFF6C63FF;
    private int inactiveColor = 0xFF2D2F52;
    private int textColor = 0xFFE8E8F0;
    private int barColor = 0xFF6C63FF;

    /**
     * Equals tabs.get(activeIndex).content while tabs is non-empty, and is null once every tab is
     * removed.
     */
    private Component content; // current content component

    private static class Tab {
        final String label;
        final Component content;
        /**
         * Written by render and read by mouseClicked; both are zero until the first render.
         */
        int x, w;

        Tab(String label, Component content) {
            this.label = label;
            this.content = content;
        }
    }

    public TabPanel(String id) {
        super(id);
    }

    public void addTab(String label, Component content) {
        tabs.add(new Tab(label, content));
        // The first tab added becomes active; later additions leave the selection alone.
        if (tabs.size() == 1) this.content = content;
    }

    public void removeTab(int index) {
        if (index >= 0 && index < tabs.size()) {
            tabs.remove(index);
            // activeIndex is clamped only when it falls past the end: with three tabs and index 2
            // active, removing 2 makes 1 active. Removing an earlier tab keeps the number, so the
            // tab that moved into that slot becomes active.
            if (activeIndex >= tabs.size()) activeIndex = Math.max(0, tabs.size() - 1);
            content = tabs.isEmpty() ? null : tabs.get(activeIndex).content;
        }
    }

    public void setActiveTab(int index) {
        if (index >= 0 && index < tabs.size()) {
            this.activeIndex = index;
            this.content = tabs.get(index).content;
        }
    }

    public int activeTab() { return activeIndex; }
    public int tabCount() { return tabs.size(); }

    @Override
    public void render(DrawingContext ctx, float delta) {
        if (!visible) return;

        int tabX = x;
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            // The header width is the label width plus 24, which is 12 pixels on each side and
            // matches the +12 text offset. A 2-pixel gap separates headers.
            int tw = ctx.textWidth(tab.label) + 24;
            int bg = (i == activeIndex) ? activeColor : inactiveColor;

            ctx.fillRect(tabX, y, tw, tabHeight, bg);
            ctx.drawTextWithShadow(tab.label, tabX + 12, y + 7, textColor);

            tab.x = tabX;
            tab.w = tw;
            tabX += tw + 2;
        }

        // Active indicator bar
        ctx.fillRect(x, y + tabHeight - 2, width, 2, barColor);

        // Content
        if (content != null && content.isVisible()) {
            // The clip covers only the area below the header strip. The content draws at its own
            // coordinates, which are not offset by the panel.
            ctx.pushClip(x, y + tabHeight, width, height - tabHeight);
            content.render(ctx, delta);
            ctx.popClip();
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!visible || !enabled) return false;

        // Check tab headers
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            // Header bounds are inclusive on both ends, so a point on a shared edge selects the
            // lower-indexed tab.
            if (mx >= tab.x && mx <= tab.x + tab.w && my >= y && my <= y + tabHeight) {
                setActiveTab(i);
                return true;
            }
        }

        // Delegate to content
        if (content != null && my >= y + tabHeight && my <= y + height) {
            // Only clicks between the header strip and the panel bottom are passed on, and the
            // content's answer becomes the result.
            return content.mouseClicked(mx, my, button);
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Releases go only by vertical position; there is no visibility or enabled check here.
        if (content != null && my >= y + tabHeight) {
            return content.mouseReleased(mx, my, button);
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Keys reach only the active content, and return false when there is none.
        return content != null && content.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return content != null && content.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return content != null && content.charTyped(codePoint, modifiers);
    }
}
