/*
 * Contract for a node in a widget tree: identity and bounds, visibility and enabled flags, parent
 * and child links, a measure-then-arrange layout pass, rendering, input handlers that return
 * booleans, and lifecycle callbacks.
 */
package com.mivetix.ui.widget;

import com.mivetix.api.ui.DrawingContext;

import java.util.List;
import java.util.Optional;

public interface Widget {
    String id();
    int x();
    int y();
    int width();
    int height();

    boolean isVisible();
    void setVisible(boolean visible);
    boolean isEnabled();
    void setEnabled(boolean enabled);

    Widget parent();
    void setParent(Widget parent);
    List<Widget> children();
    void addChild(Widget child);
    void removeChild(String id);
    void clearChildren();
    Optional<Widget> findChild(String id);

    void render(DrawingContext ctx, float delta);
    /**
     * Layout policies call measure on each child before reading its width() and height() in
     * arrange, so measure must leave a usable size.
     */
    void measure(int availableWidth, int availableHeight);
    void arrange(int x, int y, int width, int height);

    boolean mouseClicked(double mouseX, double mouseY, int button);
    boolean mouseReleased(double mouseX, double mouseY, int button);
    boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY);
    boolean keyPressed(int keyCode, int scanCode, int modifiers);
    boolean keyReleased(int keyCode, int scanCode, int modifiers);
    boolean charTyped(char codePoint, int modifiers);

    void onAttach();
    void onDetach();
    void onShow();
    void onHide();
}
