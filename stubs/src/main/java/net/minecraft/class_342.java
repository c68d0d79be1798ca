// Stand-in for Minecraft's TextFieldWidget (intermediary class_342): editable text with a cursor, max length,
// change listener and placeholder; typing, Backspace/Delete, arrows and Home/End work while it is focused.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private Consumer<String> changedListener;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    /** setText: cut to the max length; the cursor moves to the end. */
    public void method_1852(String text) {
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        this.text = next;
        this.cursor = next.length();
        onChanged();
    }

    /** getText */
    public String method_1882() {
        return text;
    }

    /** setMaxLength: a longer current text is cut. */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            cursor = Math.min(cursor, text.length());
            onChanged();
        }
    }

    /** setChangedListener */
    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    /** setPlaceholder */
    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    private void onChanged() {
        if (changedListener != null) {
            changedListener.accept(text);
        }
    }

    private boolean isActive() {
        return field_22764 && field_22763 && method_25370();
    }

    private void write(String s) {
        int room = maxLength - text.length();
        if (room <= 0) {
            return;
        }
        if (s.length() > room) {
            s = s.substring(0, room);
        }
        text = text.substring(0, cursor) + s + text.substring(cursor);
        cursor += s.length();
        onChanged();
    }

    @Override
    public boolean method_25400(class_11905 input) {
        if (!isActive()) {
            return false;
        }
        int cp = input.codepoint();
        if (cp < 32 || cp == 127 || cp == '\u00a7') {
            return false;
        }
        write(input.asString());
        return true;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (!isActive()) {
            return false;
        }
        switch (input.comp_4795()) {
            case 259 -> { // Backspace
                if (cursor > 0) {
                    text = text.substring(0, cursor - 1) + text.substring(cursor);
                    cursor--;
                    onChanged();
                }
                return true;
            }
            case 261 -> { // Delete
                if (cursor < text.length()) {
                    text = text.substring(0, cursor) + text.substring(cursor + 1);
                    onChanged();
                }
                return true;
            }
            case 262 -> { // Right
                cursor = Math.min(text.length(), cursor + 1);
                return true;
            }
            case 263 -> { // Left
                cursor = Math.max(0, cursor - 1);
                return true;
            }
            case 268 -> { // Home
                cursor = 0;
                return true;
            }
            case 269 -> { // End
                cursor = text.length();
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        cursor = text.length();
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        int x = method_46426();
        int y = method_46427();
        context.method_25294(x - 1, y - 1, x + field_22758 + 1, y + field_22759 + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x, y, x + field_22758, y + field_22759, 0xFF000000);
        int ty = y + (field_22759 - 8) / 2;
        if (text.isEmpty() && placeholder != null && !method_25370()) {
            context.method_27535(textRenderer, placeholder, x + 4, ty, 0xFF707070);
        } else {
            context.method_25303(textRenderer, text, x + 4, ty, 0xFFE0E0E0);
        }
        if (method_25370()) {
            int cx = x + 4 + textRenderer.method_1727(text.substring(0, cursor));
            context.method_25294(cx, ty - 1, cx + 1, ty + 10, 0xFFD0D0D0);
        }
    }
}
