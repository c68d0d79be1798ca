package com.mivetix.ui.component;

import com.mivetix.api.ui.Component;

/**
 * Base for components: holds the id, bounds and the visible and enabled flags (both start true).
 * Input handlers consume nothing unless a subclass overrides them.
 */
public abstract class AbstractComponent implements Component {

    protected final String id;
    protected int x, y, width, height;
    protected boolean visible = true;
    protected boolean enabled = true;

    protected AbstractComponent(String id) {
        this.id = id;
    }

    protected AbstractComponent(String id, int x, int y, int width, int height) {
        this.id = id;
        this.x = x; this.y = y; this.width = width; this.height = height;
    }

    @Override public String id() { return id; }
    @Override public int x() { return x; }
    @Override public int y() { return y; }
    @Override public int width() { return width; }
    @Override public int height() { return height; }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        this.x = x; this.y = y; this.width = width; this.height = height;
    }

    @Override public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    @Override public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    /**
     * Edges count as inside, as in the other hit tests of this library.
     */
    public boolean isHovered(double mouseX, double mouseY) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }
    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) { return false; }
    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    @Override public boolean mouseScrolled(double mouseX, double mouseY, double amount) { return false; }
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }
    @Override public boolean keyReleased(int keyCode, int scanCode, int modifiers) { return false; }
    @Override public boolean charTyped(char codePoint, int modifiers) { return false; }
}
