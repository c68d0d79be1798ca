/*
 * A widget that holds children, fills an optional background, and hands sizing and placement of
 * its children to a swappable layout policy, which is flow layout by default.
 */
package com.mivetix.ui.widget;

import com.mivetix.api.ui.DrawingContext;

public class WidgetContainer extends AbstractWidget {

    private LayoutPolicy layoutPolicy = new FlowLayout();
    private int backgroundColor = 0x00000000;

    public WidgetContainer(String id) {
        super(id);
    }

    public WidgetContainer(String id, int x, int y, int width, int height) {
        super(id, x, y, width, height);
    }

    public void setLayout(LayoutPolicy policy) {
        this.layoutPolicy = policy;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    @Override
    public void measure(int availableWidth, int availableHeight) {
        layoutPolicy.measure(this, availableWidth, availableHeight);
    }

    @Override
    public void arrange(int x, int y, int width, int height) {
        // The superclass call runs first, so the bounds fields read on the next line hold whatever
        // it stored for this pass.
        super.arrange(x, y, width, height);
        layoutPolicy.arrange(this, this.x, this.y, this.width, this.height);
    }

    @Override
    public void render(DrawingContext ctx, float delta) {
        if (!visible) return;

        // Only fill the background when it has a non-zero alpha
        if ((backgroundColor & 0xFF000000) != 0) {
            // The default 0x00000000 has zero alpha, so nothing is filled until a color with a
            // nonzero top byte is set.
            ctx.fillRect(x, y, width, height, backgroundColor);
        }

        // Children are drawn inside a clip of the container's bounds; pushClip and popClip must
        // stay paired.
        ctx.pushClip(x, y, width, height);
        for (Widget child : children) {
            if (child.isVisible()) {
                child.render(ctx, delta);
            }
        }
        ctx.popClip();
    }
}
