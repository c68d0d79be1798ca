/*
 * Draws text onto a class_332 using whichever of several drawing methods can be linked at runtime.
 * Each draw overload first calls methods directly and catches NoSuchMethodError. It then falls
 * back to methods that init() looks up once by reflection and stores in static fields shared by
 * both overloads. The String overload ends by wrapping the text and calling the component
 * overload, and the public opacity field scales the alpha byte of each colour passed in.
 */
package com.mivetix.mod;

import java.lang.reflect.Method;

import net.minecraft.class_332;

/**
 * Minecraft version-independent DrawString wrapper.
 * Tries all known methods across versions, falling back automatically.
 *
 * Usage:
 *   DrawStringCompat.draw(ctx, tr, "text", x, y, color);
 *   DrawStringCompat.draw(ctx, tr, component, x, y, color);
 */
public class DrawStringCompat {

    private static Method guiDrawStr = null;
    private static Method guiDrawComp = null;
    private static Method fontDraw = null;
    /**
     * Set before the lookups run, so init() reflects only once even when every lookup fails and
     * leaves its field null.
     */
    private static boolean inited = false;
    /** Opacity (0..1) of the HUD element being drawn; the alpha of every text colour is multiplied by it. */
    public static float opacity = 1f;

    private static void init() {
        if (inited) return;
        inited = true;
        // Try GuiGraphics.drawString(Font, Component, int, int, int)
        try {
            guiDrawComp = class_332.class.getMethod("drawString",
                    net.minecraft.class_327.class, net.minecraft.class_2561.class, int.class, int.class, int.class);
        } catch (NoSuchMethodException ignored) {}
        // Try GuiGraphics.drawString(Font, String, int, int, int)
        try {
            guiDrawStr = class_332.class.getMethod("drawString",
                    net.minecraft.class_327.class, String.class, int.class, int.class, int.class);
        } catch (NoSuchMethodException ignored) {}
        // Try Font.draw(GuiGraphics, Component, float, float, int)
        try {
            fontDraw = net.minecraft.class_327.class.getMethod("draw",
                    class_332.class, net.minecraft.class_2561.class, float.class, float.class, int.class);
        } catch (NoSuchMethodException ignored) {}
    }

    public static void draw(class_332 gfx, net.minecraft.class_327 font,
                            String text, int x, int y, int color) {
        init();
        // Scales only the top byte, and the unsigned shift reads alpha 0xFF as 255 rather than -1.
        // For color 0xFF336699 and opacity 0.5, 255 * 0.5 = 127.5 rounds to 128, giving
        // 0x80336699, while the low 24 RGB bits pass through unchanged.
        color = Math.round((color >>> 24) * opacity) << 24 | (color & 0xFFFFFF);
        try {
            // NoSuchMethodError is an Error, not an Exception, so it is named in the catch;
            // without it, a method missing at runtime would escape to the caller.
            gfx.method_25303(font, text, x, y, color);
        } catch (Exception | NoSuchMethodError e) {
            try {
                gfx.method_51433(font, text, x, y, color, true);
            } catch (Exception | NoSuchMethodError e2) {
                if (guiDrawStr != null) {
                    try {
                        guiDrawStr.invoke(gfx, font, text, x, y, color);
                        return;
                    } catch (Exception ignored) {}
                }
                // Last resort: wraps the string with class_2561.method_43470 and hands it to the
                // component overload, which tries its own chain of methods.
                draw(gfx, font, net.minecraft.class_2561.method_43470(text), x, y, color);
            }
        }
    }

    public static void draw(class_332 gfx, net.minecraft.class_327 font,
                            net.minecraft.class_2561 text, int x, int y, int color) {
        init();
        color = Math.round((color >>> 24) * opacity) << 24 | (color & 0xFFFFFF);
        try {
            gfx.method_27535(font, text, x, y, color);
        } catch (Exception | NoSuchMethodError e) {
            try {
                gfx.method_51439(font, text, x, y, color, true);
            } catch (Exception | NoSuchMethodError e2) {
                if (guiDrawComp != null) {
                    try { guiDrawComp.invoke(gfx, font, text, x, y, color); return; }
                    catch (Exception ignored) {}
                }
                // Reached only when every earlier attempt threw or its method was not found; if
                // this field is also null or the call throws, nothing is drawn and no error is
                // reported.
                if (fontDraw != null) {
                    try { fontDraw.invoke(font, gfx, text, (float) x, (float) y, color); return; }
                    catch (Exception ignored) {}
                }
            }
        }
    }
}
