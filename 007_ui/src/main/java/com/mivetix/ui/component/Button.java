/*
 * A clickable rectangle with centred text. It runs its action on a left click inside its bounds
 * while it is visible and enabled. Its fill colour and outline come from the enabled and hovered
 * flags.
 */
package com.mivetix.ui.component;

import com.mivetix.api.ui.DrawingContext;

public class Button extends AbstractComponent {
    private String text;
    private int backgroundColor = 0xFF6C63FF;
    private int hoverColor = 0xFF7B73FF;
    private int textColor = 0xFFFFFFFF;
    private int disabledColor = 0xFF444466;
    private boolean hovered;
    private Runnable onClick;

    public Button(String id, String text) { super(id); this.text = text; }
    public Button(String id, String text, int x, int y, int w, int h) { super(id, x, y, w, h); this.text = text; }

    public void setText(String text) { this.text = text; }
    public String text() { return text; }
    public void setColors(int background, int hover, int text) { this.backgroundColor = background; this.hoverColor = hover; this.textColor = text; }
    public void setDisabledColor(int color) { this.disabledColor = color; }
    public void onClick(Runnable action) { this.onClick = action; }

    @Override public boolean mouseClicked(double mx, double my, int button) {
        // Only button index 0 is handled; returning false lets other components take the event.
        if (!visible || !enabled || button != 0) return false;
        if (isHovered(mx, my)) {
            if (onClick != null) onClick.run();
            // The click is consumed even when no action is set.
            return true;
        }
        return false;
    }

    @Override public void render(DrawingContext ctx, float delta) {
        if (!visible) return;
        // Disabled takes priority over hovered, so a disabled button never shows the hover colour.
        int bg = !enabled ? disabledColor : (hovered ? hoverColor : backgroundColor);
        ctx.fillRect(x, y, width, height, bg);
        if (hovered && enabled) ctx.drawRect(x, y, width, height, 0xFF8888FF, 1);
        if (text != null) {
            int tw = ctx.textWidth(text);
            // Integer division centres the text, with any odd pixel going left; width 100 with
            // text width 41 gives tx = x + 29. Text wider than the button gets a negative offset
            // and overhangs both sides.
            int tx = x + (width - tw) / 2;
            int ty = y + (height - ctx.fontHeight()) / 2;
            ctx.drawTextWithShadow(text, tx, ty, textColor);
        }
    }
}
