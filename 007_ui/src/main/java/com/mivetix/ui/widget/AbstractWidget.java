package com.mivetix.ui.widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Base for widgets: holds the id, bounds, flags, parent link and child list. measure keeps the
 * current size, arrange stores the given bounds, input handlers consume nothing and the
 * lifecycle hooks do nothing unless a subclass overrides them.
 */
public abstract class AbstractWidget implements Widget {

    protected final String id;
    protected int x, y, width, height;
    protected boolean visible = true;
    protected boolean enabled = true;
    protected Widget parent;
    protected final List<Widget> children = new ArrayList<>();

    protected AbstractWidget(String id) {
        this.id = id;
    }

    protected AbstractWidget(String id, int x, int y, int width, int height) {
        this.id = id;
        this.x = x; this.y = y; this.width = width; this.height = height;
    }

    @Override public String id() { return id; }
    @Override public int x() { return x; }
    @Override public int y() { return y; }
    @Override public int width() { return width; }
    @Override public int height() { return height; }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x; this.y = y; this.width = width; this.height = height;
    }

    @Override public boolean isVisible() { return visible; }
    @Override public void setVisible(boolean visible) { this.visible = visible; }
    @Override public boolean isEnabled() { return enabled; }
    @Override public void setEnabled(boolean enabled) { this.enabled = enabled; }

    @Override public Widget parent() { return parent; }
    @Override public void setParent(Widget parent) { this.parent = parent; }
    /** Read-only view of the live child list. */
    @Override public List<Widget> children() { return Collections.unmodifiableList(children); }
    @Override public void addChild(Widget child) { children.add(child); }
    @Override public void removeChild(String id) { children.removeIf(c -> c.id().equals(id)); }
    @Override public void clearChildren() { children.clear(); }

    /** Depth-first over all descendants; the first match wins. */
    @Override
    public Optional<Widget> findChild(String id) {
        for (Widget child : children) {
            if (child.id().equals(id)) return Optional.of(child);
            Optional<Widget> found = child.findChild(id);
            if (found.isPresent()) return found;
        }
        return Optional.empty();
    }

    @Override public void measure(int availableWidth, int availableHeight) {}

    @Override
    public void arrange(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    /** Edges count as inside. */
    public boolean isHovered(double mouseX, double mouseY) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }
    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) { return false; }
    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }
    @Override public boolean keyReleased(int keyCode, int scanCode, int modifiers) { return false; }
    @Override public boolean charTyped(char codePoint, int modifiers) { return false; }

    @Override public void onAttach() {}
    @Override public void onDetach() {}
    @Override public void onShow() {}
    @Override public void onHide() {}
}
