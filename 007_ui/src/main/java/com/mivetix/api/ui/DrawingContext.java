package com.mivetix.api.ui;

/**
 * Immediate-mode 2D drawing target handed to every render call. Colours are ARGB. Every
 * pushClip and pushMatrix must be matched by a popClip and popMatrix.
 */
public interface DrawingContext {
    void fillRect(int x, int y, int width, int height, int argb);
    /** Outline of the rectangle, {@code thickness} pixels wide. */
    void drawRect(int x, int y, int width, int height, int argb, float thickness);
    void drawText(String text, int x, int y, int argb);
    void drawTextWithShadow(String text, int x, int y, int argb);
    int textWidth(String text);
    int fontHeight();

    void pushClip(int x, int y, int width, int height);
    void popClip();
    void pushMatrix();
    void popMatrix();
    void translate(float dx, float dy);
    void scale(float factor);
}
