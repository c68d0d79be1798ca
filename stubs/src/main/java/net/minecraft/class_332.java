// Stand-in for Minecraft's DrawContext (intermediary class_332): draws nothing; records every text, fill, texture and
// scissor call with its position and colour so a test or the console can print the frame.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_332 {
    /**
     * One recorded draw call. kind is "text", "fill", "texture", "scissor" or "scissor_end"; text holds the string of a
     * text call and the sprite id of a texture call. Positions are scaled GUI pixels; x2/y2 are exclusive.
     */
    public record Op(String kind, int x, int y, int x2, int y2, int color, boolean shadow, String text) {
        /** Text and fills with alpha 0 are not drawn by the game (1.21.6+). */
        public boolean visible() {
            return kind.equals("texture") || kind.startsWith("scissor") || (color >>> 24) != 0;
        }

        @Override
        public String toString() {
            return switch (kind) {
                case "text" -> String.format("text    (%d,%d) #%08X%s \"%s\"%s", x, y, color, shadow ? " shadow" : "",
                        text, visible() ? "" : " [invisible: alpha 0]");
                case "fill" -> String.format("fill    (%d,%d)-(%d,%d) #%08X%s", x, y, x2, y2, color,
                        visible() ? "" : " [invisible: alpha 0]");
                case "texture" -> String.format("texture (%d,%d) %dx%d %s", x, y, x2 - x, y2 - y, text);
                case "scissor" -> String.format("scissor (%d,%d)-(%d,%d)", x, y, x2, y2);
                default -> "scissor end";
            };
        }
    }

    private final int width;
    private final int height;
    private final List<Op> ops = new ArrayList<>();
    private final org.joml.Matrix3x2fStack matrices = new org.joml.Matrix3x2fStack(16);

    /** getMatrices: text and fills are recorded where this matrix puts them. */
    public org.joml.Matrix3x2fStack method_51448() {
        return matrices;
    }

    private Op tf(Op o) {
        org.joml.Vector2f a = matrices.transformPosition(new org.joml.Vector2f(o.x(), o.y()));
        org.joml.Vector2f b = matrices.transformPosition(new org.joml.Vector2f(o.x2(), o.y2()));
        return new Op(o.kind(), Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), o.color(), o.shadow(), o.text());
    }

    /** A context for a frame of the given scaled window size. */
    public class_332(int scaledWidth, int scaledHeight) {
        this.width = scaledWidth;
        this.height = scaledHeight;
    }

    /** Everything drawn so far, in order. */
    public List<Op> ops() {
        return Collections.unmodifiableList(ops);
    }

    /** The strings of the visible text calls, in order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (Op op : ops) {
            if (op.kind().equals("text") && op.visible()) {
                out.add(op.text());
            }
        }
        return out;
    }

    /** One line per recorded call. */
    public String dump() {
        StringBuilder sb = new StringBuilder();
        for (Op op : ops) {
            sb.append(op).append('\n');
        }
        return sb.toString();
    }

    /** getScaledWindowWidth */
    public int method_51421() {
        return width;
    }

    /** getScaledWindowHeight */
    public int method_51443() {
        return height;
    }

    /** fill(x1, y1, x2, y2, color) */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        ops.add(tf(new Op("fill", Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, false, null)));
    }

    /** drawTextWithShadow(TextRenderer, String, x, y, color) */
    public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        method_51433(textRenderer, text, x, y, color, true);
    }

    /** drawTextWithShadow(TextRenderer, Text, x, y, color) */
    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        method_51439(textRenderer, text, x, y, color, true);
    }

    /** drawCenteredTextWithShadow(TextRenderer, Text, centerX, y, color) */
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        String s = text == null ? "" : text.getString();
        method_51433(textRenderer, s, centerX - textRenderer.method_1727(s) / 2, y, color, true);
    }

    /** drawText(TextRenderer, String, x, y, color, shadow) */
    public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        if (text == null) {
            return;
        }
        ops.add(tf(new Op("text", x, y, x + textRenderer.method_1727(text), y + textRenderer.field_2000, color, shadow, text)));
    }

    /** drawText(TextRenderer, Text, x, y, color, shadow) */
    public void method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        if (text != null) {
            method_51433(textRenderer, text.getString(), x, y, color, shadow);
        }
    }

    /** drawItem(stack, x, y): recorded as a 16x16 sprite named by the item id. */
    public void method_51427(class_1799 stack, int x, int y) {
        ops.add(tf(new Op("texture", x, y, x + 16, y + 16, 0xFFFFFFFF, false, stack.item.id)));
    }

    /** enableScissor(x1, y1, x2, y2) */
    public void method_44379(int x1, int y1, int x2, int y2) {
        ops.add(new Op("scissor", x1, y1, x2, y2, 0, false, null));
    }

    /** disableScissor */
    public void method_44380() {
        ops.add(new Op("scissor_end", 0, 0, 0, 0, 0, false, null));
    }

    /** Stand-in for the game's GUI sprite drawing (drawGuiTexture): records the sprite id and its rectangle. */
    public void texture(String spriteId, int x, int y, int width, int height) {
        ops.add(new Op("texture", x, y, x + width, y + height, 0xFFFFFFFF, false, spriteId));
    }
}
