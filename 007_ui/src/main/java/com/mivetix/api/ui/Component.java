package com.mivetix.api.ui;

/**
 * A UI element with absolute bounds that draws through a {@link DrawingContext}. Input handlers
 * return true when the event is consumed.
 */
public interface Component {
    String id();
    int x();
    int y();
    int width();
    int height();

    boolean isVisible();
    boolean isEnabled();
    void setBounds(int x, int y, int width, int height);

    void render(DrawingContext ctx, float delta);

    boolean mouseClicked(double mouseX, double mouseY, int button);
    boolean mouseReleased(double mouseX, double mouseY, int button);
    boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY);
    boolean mouseScrolled(double mouseX, double mouseY, double amount);
    boolean keyPressed(int keyCode, int scanCode, int modifiers);
    boolean keyReleased(int keyCode, int scanCode, int modifiers);
    boolean charTyped(char codePoint, int modifiers);
}
