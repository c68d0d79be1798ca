package com.mivetix.ui.layout;

import com.mivetix.api.ui.Component;
import com.mivetix.api.ui.Layout;

import java.util.Collection;

/**
 * Layout sa apsolutnim pozicijama - ne rasporedjuje automatski.
 * Komponente se postavljaju rucno putem setBounds().
 */
public class AbsoluteLayout implements Layout {

    /**
     * No-op: positions come only from each component's own bounds.
     */
    @Override
    public void arrange(int x, int y, int width, int height, Component... components) {
        // AbsoluteLayout se ne koristi - komponente se postavljaju rucno
    }

    @Override
    public void arrange(int x, int y, int width, int height, Collection<Component> components) {
        // AbsoluteLayout se ne koristi - komponente se postavljaju rucno
    }

    /**
     * Extent to the farthest right edge, measured from origin 0, so a component at x 10 with width
     * 50 gives 60.
     */
    public int preferredWidth(Component... components) {
        int maxW = 0;
        for (Component c : components) maxW = Math.max(maxW, c.x() + c.width());
        return maxW;
    }

    public int preferredHeight(Component... components) {
        int maxH = 0;
        for (Component c : components) maxH = Math.max(maxH, c.y() + c.height());
        return maxH;
    }
}
