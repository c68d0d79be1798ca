package com.mivetix.api.ui;

/**
 * A full-screen page on the ScreenManager stack. init runs once after construction; onShow and
 * onHide follow navigation; tick runs every frame while the screen is open.
 */
public interface Screen {
    String id();
    void init(int width, int height);
    void onShow();
    void onHide();
    boolean isOpen();
    void close();
    void tick();
    void onResize(int width, int height);
}
