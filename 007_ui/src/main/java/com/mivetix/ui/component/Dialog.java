/*
 * A modal dialog that starts hidden and is drawn only after show() gives its position and size.
 * While visible, render() dims the screen, draws the box with an optional title and message,
 * renders the children, and lays out the buttons in a row at the bottom right. Each render stores
 * every button's on-screen rectangle. mouseClicked() tests clicks against those stored rectangles,
 * so hit areas follow the last drawn layout.
 */
package com.mivetix.ui.component;

import com.mivetix.api.ui.Component;
import com.mivetix.api.ui.DrawingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Dialog extends Panel {
    private String title;
    private String message;
    private final List<DialogButton> buttons = new ArrayList<>();
    private int titleColor = 0xFFE8E8F0;
    private int messageColor = 0xFFA0A0B8;
    private boolean draggable;
    private boolean dragHandle;
    private int overlayColor = 0x80000000;

    public Dialog(String id) { super(id); setVisible(false); }

    public void setTitle(String title) { this.title = title; }
    public void setMessage(String message) { this.message = message; }
    public void setTitleColor(int color) { this.titleColor = color; }
    public void setMessageColor(int color) { this.messageColor = color; }
    public void setOverlayColor(int color) { this.overlayColor = color; }

    /**
     * Buttons are drawn left to right in the order they are added. The action receives the dialog
     * itself, so it can call hide().
     */
    public void addButton(String text, Consumer<Dialog> action) {
        buttons.add(new DialogButton(text, action));
    }

    /**
     * The bounds are taken as given and are not checked against the screen.
     */
    public void show(int x, int y, int width, int height) {
        this.x = x; this.y = y; this.width = width; this.height = height;
        this.visible = true;
    }

    public void hide() { this.visible = false; }
    public boolean isShowing() { return visible; }

    @Override public void render(DrawingContext ctx, float delta) {
        if (!visible) return;
        // Modal overlay: the dialog is not told the screen size, so it covers any screen
        ctx.fillRect(0, 0, Short.MAX_VALUE, Short.MAX_VALUE, overlayColor);

        // Dialog box
        ctx.fillRect(x, y, width, height, 0xFF202138);
        ctx.drawRect(x, y, width, height, 0xFF3A3D5C, 1);

        int cy = y + 16;
        if (title != null) { ctx.drawTextWithShadow(title, x + 16, cy, titleColor); cy += ctx.fontHeight() + 12; }
        if (message != null) { ctx.drawText(message, x + 16, cy, messageColor); cy += ctx.fontHeight() + 16; }

        ctx.pushClip(x, y, width, height);
        for (Component child : children) if (child.isVisible()) child.render(ctx, delta);

        // Buttons
        int btnW = Math.min(120, (width - 32 - buttons.size() * 8) / Math.max(1, buttons.size()));
        // Buttons are right-aligned with 8-pixel gaps. For example, width 300 with 2 buttons gives
        // btnW = min(120, (300-32-16)/2 = 126) = 120, so btnX = x + 300 - 16 - 2*128 = x + 28.
        int btnX = x + width - 16 - buttons.size() * (btnW + 8);
        int btnY = y + height - 36;
        for (DialogButton btn : buttons) {
            int bg = 0xFF6C63FF;
            ctx.fillRect(btnX, btnY, btnW, 28, bg);
            int tw = ctx.textWidth(btn.text);
            ctx.drawTextWithShadow(btn.text, btnX + (btnW - tw) / 2, btnY + 6, 0xFFFFFFFF);
            // Clicks are tested against these bounds, so a button has no hit area until the dialog
            // has been rendered once.
            btn.bounds = new int[]{btnX, btnY, btnW, 28};
            btnX += btnW + 8;
        }
        ctx.popClip();
    }

    @Override public boolean mouseClicked(double mx, double my, int button) {
        if (!visible) return false;
        for (DialogButton btn : buttons) {
            // Edges count as inside. The first matching button takes the click, even if it has no
            // action.
            if (btn.bounds != null && mx >= btn.bounds[0] && mx <= btn.bounds[0] + btn.bounds[2]
                    && my >= btn.bounds[1] && my <= btn.bounds[1] + btn.bounds[3]) {
                if (btn.action != null) btn.action.accept(this);
                return true;
            }
        }
        // Clicks that miss every button go to the Panel handling.
        return super.mouseClicked(mx, my, button);
    }

    private static class DialogButton {
        final String text; final Consumer<Dialog> action; int[] bounds;
        DialogButton(String text, Consumer<Dialog> action) { this.text = text; this.action = action; }
    }
}
