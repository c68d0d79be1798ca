package com.mivetix.ui.component;

import com.mivetix.api.ui.DrawingContext;

/**
 * Static line of text drawn at the label's top-left corner.
 */
public class Label extends AbstractComponent {
    private final String text;
    private static final int TEXT_COLOR = 0xFFE8E8F0;

    public Label(String id, String text, int x, int y) {
        super(id, x, y, 0, 0);
        this.text = text;
    }

    @Override public void render(DrawingContext ctx, float delta) {
        if (!visible || text == null) return;
        ctx.drawText(text, x, y, TEXT_COLOR);
    }
}
