package com.mivetix.api.ui;

import java.util.Collection;

/**
 * Places components inside a rectangle by calling setBounds on them.
 */
public interface Layout {
    void arrange(int x, int y, int width, int height, Component... components);
    void arrange(int x, int y, int width, int height, Collection<Component> components);
}
