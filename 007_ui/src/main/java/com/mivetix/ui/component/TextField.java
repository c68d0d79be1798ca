/*
 * Edits a single line of text with a cursor index between characters. A click inside gives focus
 * and a click outside removes it. keyPressed handles deletion and cursor movement, and charTyped
 * inserts printable characters, both only while focused. Each edit made through keys or typing
 * calls onChange, but setText does not. render draws the background, a border colored by focus,
 * the text or placeholder, and a blinking cursor.
 */
package com.mivetix.ui.component;

import com.mivetix.api.ui.DrawingContext;

/**
 * Text input field with cursor and placeholder support.
 */
public class TextField extends AbstractComponent {

    private String text = "";
    private String placeholder = "";
    private int textColor = 0xFFE8E8F0;
    private int placeholderColor = 0xFF666688;
    private int backgroundColor = 0xFF2D2F52;
    private int borderColor = 0xFF3A3D5C;
    private int focusBorderColor = 0xFF6C63FF;
    private int cursorColor = 0xFF6C63FF;
    private boolean focused;
    /**
     * The limit counts Java chars and is checked only in charTyped; setText does not truncate.
     */
    private int maxLength = 256;
    /**
     * Ranges from 0 to text.length(); 0 is before the first character.
     */
    private int cursorPosition;

    public TextField(String id) {
        super(id);
    }

    public TextField(String id, int x, int y, int width, int height) {
        super(id, x, y, width, height);
    }

    public void setText(String text) {
        this.text = text != null ? text : "";
        // null becomes the empty string. The cursor moves to the end and no change callback runs.
        this.cursorPosition = this.text.length();
    }

    public String text() { return text; }
    public void setPlaceholder(String p) { this.placeholder = p; }
    public void setMaxLength(int len) { this.maxLength = len; }
    public void setFocused(boolean focused) { this.focused = focused; }
    public boolean isFocused() { return focused; }

    private Runnable onChange;
    public void onChange(Runnable action) { this.onChange = action; }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!visible || !enabled) return false;
        // Each click recomputes focus. A click outside unfocuses the field and returns false, so
        // the click can reach other components.
        focused = isHovered(mx, my);
        if (focused) {
            int tx = x + 4;
            // A click always puts the cursor at the end, whatever the click position.
            cursorPosition = text.length();
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !enabled || !focused) return false;

        if (keyCode == 259) { // Backspace
            if (cursorPosition > 0) {
                // Removes the character before the cursor: "abc" with the cursor at 2 becomes "ac"
                // with the cursor at 1.
                text = text.substring(0, cursorPosition - 1) + text.substring(cursorPosition);
                cursorPosition--;
                fireChange();
            }
            // Returns true even when there is nothing to delete, so the key is still consumed.
            return true;
        }
        if (keyCode == 261) { // Delete
            if (cursorPosition < text.length()) {
                // Removes the character after the cursor, and the cursor index stays the same.
                text = text.substring(0, cursorPosition) + text.substring(cursorPosition + 1);
                fireChange();
            }
            return true;
        }
        if (keyCode == 263) { // Left
            if (cursorPosition > 0) cursorPosition--;
            return true;
        }
        if (keyCode == 262) { // Right
            if (cursorPosition < text.length()) cursorPosition++;
            return true;
        }
        if (keyCode == 268) { // Home
            cursorPosition = 0;
            return true;
        }
        if (keyCode == 269) { // End
            cursorPosition = text.length();
            return true;
        }

        // Other keys are not handled and return false so other components can take them.
        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!visible || !enabled || !focused) return false;
        if (codePoint < 32) return false; // Filter control characters
        // At the limit the character is swallowed: it returns true but inserts nothing.
        if (text.length() >= maxLength) return true;

        // Inserts at the cursor and then advances the cursor, so "ac" with the cursor at 1 plus
        // 'b' becomes "abc" with the cursor at 2.
        text = text.substring(0, cursorPosition) + codePoint + text.substring(cursorPosition);
        cursorPosition++;
        fireChange();
        return true;
    }

    private void fireChange() {
        if (onChange != null) onChange.run();
    }

    @Override
    public void render(DrawingContext ctx, float delta) {
        if (!visible) return;

        // Background
        ctx.fillRect(x, y, width, height, backgroundColor);

        // Border
        int border = focused ? focusBorderColor : borderColor;
        ctx.drawRect(x, y, width, height, border, 1);

        // Text or placeholder
        int tx = x + 4;
        int ty = y + (height - ctx.fontHeight()) / 2;
        // The placeholder shows whenever the text is empty, even while focused.
        if (text.isEmpty()) {
            ctx.drawText(placeholder, tx, ty, placeholderColor);
        } else {
            ctx.drawText(text, tx, ty, textColor);
        }

        // Cursor
        if (focused && (System.currentTimeMillis() / 500) % 2 == 0) {
            // The cursor x is the width of the text before the cursor. It blinks on the system
            // clock: shown during even half-second intervals and hidden during odd ones.
            int cx = tx + ctx.textWidth(text.substring(0, cursorPosition));
            ctx.fillRect(cx, ty, 1, ctx.fontHeight(), cursorColor);
        }
    }
}
