package com.mivetix.ui;

import com.mivetix.api.ui.DrawingContext;

import java.util.ArrayList;
import java.util.List;

/**
 * DrawingContext for tests: records each draw as a line such as "fill 10,10 80x20 FF6C63FF" or
 * "text 12,16 Saved", measures text at 6 px a character with a 9 px font, and fails on a pop
 * without a matching push.
 */
final class RecordingContext implements DrawingContext {
    final List<String> ops = new ArrayList<>();
    int clipDepth;
    int matrixDepth;

    @Override public void fillRect(int x, int y, int w, int h, int argb) { ops.add(String.format("fill %d,%d %dx%d %08X", x, y, w, h, argb)); }
    @Override public void drawRect(int x, int y, int w, int h, int argb, float t) { ops.add(String.format("rect %d,%d %dx%d %08X", x, y, w, h, argb)); }
    @Override public void drawText(String text, int x, int y, int argb) { ops.add("text " + x + "," + y + " " + text); }
    @Override public void drawTextWithShadow(String text, int x, int y, int argb) { drawText(text, x, y, argb); }
    @Override public int textWidth(String text) { return 6 * text.length(); }
    @Override public int fontHeight() { return 9; }
    @Override public void pushClip(int x, int y, int w, int h) { clipDepth++; }
    @Override public void popClip() { if (clipDepth-- == 0) throw new IllegalStateException("popClip without pushClip"); }
    @Override public void pushMatrix() { matrixDepth++; }
    @Override public void popMatrix() { if (matrixDepth-- == 0) throw new IllegalStateException("popMatrix without pushMatrix"); }
    @Override public void translate(float dx, float dy) { }
    @Override public void scale(float factor) { ops.add("scale " + factor); }

    List<String> texts() { return ops.stream().filter(o -> o.startsWith("text ")).toList(); }
}
