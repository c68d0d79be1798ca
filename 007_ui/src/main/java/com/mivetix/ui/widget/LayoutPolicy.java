/*
 * Two-pass layout strategy: size the children, then position them.
 */
package com.mivetix.ui.widget;

public interface LayoutPolicy {
    void measure(Widget container, int availableWidth, int availableHeight);
    void arrange(Widget container, int x, int y, int width, int height);
}
