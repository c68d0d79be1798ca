/*
 * Keeps an ordered list of child components and draws the panel's own optional background and
 * border before drawing its visible children inside a clip matching its bounds. Mouse events are
 * offered to children from last to first, so the child drawn last, which is on top, gets the first
 * chance. Key and character events go from first to last. In each case the first child that
 * returns true stops delegation. A hidden or disabled panel passes nothing on and returns false.
 */
package com.mivetix.ui.component;

import com.mivetix.api.ui.Component;
import com.mivetix.api.ui.DrawingContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Container panel that holds child components.
 * Renders children and delegates input events to them.
 */
public class Panel extends AbstractComponent {

    /**
     * Insertion order is the draw order and, reversed, the mouse hit priority. children() returns
     * this list itself, so callers who change it change the panel.
     */
    protected final List<Component> children = new ArrayList<>();
    /**
     * The defaults have a zero top byte, so render draws neither fill nor border until a setter
     * supplies a color whose top byte is nonzero.
     */
    protected int backgroundColor = 0x00000000;
    protected int borderColor = 0x00000000;
    protected float borderWidth = 0f;
    protected int padding = 0;

    public Panel(String id) {
        super(id);
    }

    public Panel(String id, int x, int y, int width, int height) {
        super(id, x, y, width, height);
    }

    public void setBackgroundColor(int color) { this.backgroundColor = color; }
    public void setBorder(int color, float width) { this.borderColor = color; this.borderWidth = width; }
    public void setPadding(int padding) { this.padding = padding; }

    public void add(Component child) { children.add(child); }
    /**
     * Removes every child with a matching id, so duplicates all go. Each child's id() must be
     * non-null, because equals is called on it.
     */
    public void remove(String id) { children.removeIf(c -> c.id().equals(id)); }
    public void clear() { children.clear(); }
    public Collection<Component> children() { return children; }

    @Override
    public void render(DrawingContext ctx, float delta) {
        if (!visible) return;

        // Background
        if ((backgroundColor & 0xFF000000) != 0) {
            // Only reached when the top byte is nonzero: 0x80FFFFFF is filled, while 0x00FFFFFF is
            // skipped.
            ctx.fillRect(x, y, width, height, backgroundColor);
        }

        // Border
        if (borderWidth > 0 && (borderColor & 0xFF000000) != 0) {
            // Needs both a positive width and a nonzero top byte in the color; a zero width with a
            // colored border draws nothing.
            ctx.drawRect(x, y, width, height, borderColor, borderWidth);
        }

        // Children
        ctx.pushClip(x, y, width, height);
        for (Component child : children) {
            if (child.isVisible()) {
                child.render(ctx, delta);
            }
        }
        ctx.popClip();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!visible || !enabled) return false;
        // Iterate in reverse for z-order (last added = top)
        for (int i = children.size() - 1; i >= 0; i--) {
            // The loop runs in reverse, so with children A then B, B is asked first and A never
            // sees a click that B claims.
            if (children.get(i).mouseClicked(mx, my, button)) {
                return true;
            }
        }
        // When no child claims the click, the panel consumes it if the point is inside its bounds,
        // which keeps it from reaching components behind. Releases and drags return false instead.
        return isHovered(mx, my);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (!visible || !enabled) return false;
        for (int i = children.size() - 1; i >= 0; i--) {
            if (children.get(i).mouseReleased(mx, my, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (!visible || !enabled) return false;
        for (int i = children.size() - 1; i >= 0; i--) {
            if (children.get(i).mouseDragged(mx, my, button, dx, dy)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !enabled) return false;
        // Keys go in insertion order, and the first child that accepts stops the loop.
        for (Component child : children) {
            if (child.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        if (!visible || !enabled) return false;
        for (Component child : children) {
            if (child.keyReleased(keyCode, scanCode, modifiers)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!visible || !enabled) return false;
        for (Component child : children) {
            if (child.charTyped(codePoint, modifiers)) {
                return true;
            }
        }
        return false;
    }
}
