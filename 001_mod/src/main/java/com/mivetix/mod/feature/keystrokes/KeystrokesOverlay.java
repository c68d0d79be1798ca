/*
 * Draws a block of key tiles lit by the pressed flag from method_1434 on each class_304, and
 * counts clicks per second. onLeftClick and onRightClick append timestamps to two static deques.
 * getCps trims entries older than one second and returns what is left, and both render and
 * renderCPS store the counts in lcps and rcps for the getters. render does nothing while disabled,
 * but renderCPS has no enabled check.
 */
package com.mivetix.mod.feature.keystrokes;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Keystrokes overlay — shows WASD / SPACE / LMB / RMB states as a HUD widget.
 *
 * Renders a small keyboard layout at the given position with lit keys
 * when pressed. Colors: dim = idle, white = pressed.
 */
public class KeystrokesOverlay {
    private static final Logger log = LoggerFactory.getLogger(KeystrokesOverlay.class);

    private static boolean enabled = false;
    /**
     * Timestamps in epoch milliseconds from System.currentTimeMillis, oldest first, with at most
     * 100 entries per deque.
     */
    private static final Deque<Long> leftClicks = new ArrayDeque<>();
    private static final Deque<Long> rightClicks = new ArrayDeque<>();
    /**
     * Counts from the last getCps run, read by getLcps and getRcps; they change only when render
     * or renderCPS runs.
     */
    private static volatile int lcps = 0;
    private static volatile int rcps = 0;

    /**
     * One tile step is KEY_SIZE + GAP = 24 pixels, so the rows sit at y, y + 24, y + 52 and y +
     * 76.
     */
    private static final int KEY_SIZE = 22;
    private static final int GAP = 2;
    private static final int COLOR_DIM = 0x40FFFFFF;
    private static final int COLOR_ACTIVE = 0xFFFFFFFF;
    private static final int COLOR_BG = 0x80000000;
    private static final int COLOR_CPS_TEXT = 0xFF9CA3AF;

    public static boolean isEnabled() { return enabled; }
    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("Keystrokes {}", v ? "enabled" : "disabled");
    }
    public static void toggle() { setEnabled(!enabled); }

    public static void onLeftClick() {
        leftClicks.addLast(System.currentTimeMillis());
        // Dropping the oldest entry past 100 bounds memory and caps any reported count at 100.
        if (leftClicks.size() > 100) leftClicks.pollFirst();
    }

    public static void onRightClick() {
        rightClicks.addLast(System.currentTimeMillis());
        if (rightClicks.size() > 100) rightClicks.pollFirst();
    }

    public static int getCps(Deque<Long> clicks) {
        long now = System.currentTimeMillis();
        // Entries are in time order, so trimming from the head stops at the first one at most 1000
        // ms old. For clicks at now-1200, now-800 and now-100, one is removed and 2 is returned.
        while (!clicks.isEmpty() && now - clicks.peekFirst() > 1000) {
            clicks.pollFirst();
        }
        return clicks.size();
    }

    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        // Row 1: W
        mc.method_22683();
        renderKey(gui, x + KEY_SIZE + GAP, y, mc.field_1690.field_1894, "W");
        // Row 2: A S D
        renderKey(gui, x, y + KEY_SIZE + GAP, mc.field_1690.field_1913, "A");
        renderKey(gui, x + KEY_SIZE + GAP, y + KEY_SIZE + GAP, mc.field_1690.field_1881, "S");
        renderKey(gui, x + (KEY_SIZE + GAP) * 2, y + KEY_SIZE + GAP, mc.field_1690.field_1849, "D");
        // Row 3: mouse buttons
        int mx = x; int my = y + (KEY_SIZE + GAP) * 2 + 4;
        // Mouse tiles are 48 pixels wide, so RMB starts at mx + 52, which keeps the same 2-pixel
        // gap.
        renderMouseButton(gui, mx, my, mc.field_1690.field_1886, "LMB");
        renderMouseButton(gui, mx + 50 + GAP, my, mc.field_1690.field_1904, "RMB");
        // Row 4: space
        int spY = my + KEY_SIZE + GAP;
        // A width of 70 spans the A S D row exactly: 3 × 22 + 2 × 2 = 70.
        renderSpace(gui, x, spY, mc.field_1690.field_1903);

        // Update CPS
        lcps = getCps(leftClicks);
        rcps = getCps(rightClicks);
    }

    public static int getLcps() { return lcps; }
    public static int getRcps() { return rcps; }

    public static void renderCPS(class_332 gui, int x, int y) {
        // Update CPS
        lcps = getCps(leftClicks);
        rcps = getCps(rightClicks);
        class_310 mc = class_310.method_1551();
        String line = "\u00a7a" + lcps + " \u00a77L  \u00a7c" + rcps + " \u00a77R";
        DrawStringCompat.draw(gui, mc.field_1772, line, x, y, COLOR_CPS_TEXT);
    }

    private static void renderKey(class_332 gui, int x, int y, class_304 mapping, String label) {
        boolean pressed = mapping.method_1434();
        // The outer rectangle is filled first. When the key is not pressed, the inset BG fill
        // covers all but a 1-pixel dim border; when it is pressed, the tile stays solid
        // COLOR_ACTIVE with a dark label.
        gui.method_25294(x, y, x + KEY_SIZE, y + KEY_SIZE, pressed ? COLOR_ACTIVE : COLOR_DIM);
        if (!pressed) {
            gui.method_25294(x + 1, y + 1, x + KEY_SIZE - 1, y + KEY_SIZE - 1, COLOR_BG);
        }
        class_310 mc = class_310.method_1551();
        DrawStringCompat.draw(gui, mc.field_1772, label, x + 7, y + 6, pressed ? 0xFF0A0A0F : 0xFFFFFFFF);
    }

    private static void renderMouseButton(class_332 gui, int x, int y, class_304 mapping, String label) {
        boolean pressed = mapping.method_1434();
        gui.method_25294(x, y, x + 48, y + KEY_SIZE - 2, pressed ? COLOR_ACTIVE : COLOR_DIM);
        if (!pressed) {
            gui.method_25294(x + 1, y + 1, x + 48 - 1, y + KEY_SIZE - 3, COLOR_BG);
        }
        class_310 mc = class_310.method_1551();
        DrawStringCompat.draw(gui, mc.field_1772, label, x + 8, y + 5, pressed ? 0xFF0A0A0F : 0xFFFFFFFF);
    }

    private static void renderSpace(class_332 gui, int x, int y, class_304 mapping) {
        boolean pressed = mapping.method_1434();
        int w = 70;
        gui.method_25294(x, y, x + w, y + 12, pressed ? COLOR_ACTIVE : COLOR_DIM);
        if (!pressed) {
            gui.method_25294(x + 1, y + 1, x + w - 1, y + 11, COLOR_BG);
        }
        class_310 mc = class_310.method_1551();
        // The label starts 16 pixels left of the bar's midpoint, at x + 19.
        DrawStringCompat.draw(gui, mc.field_1772, "SPACE", x + w / 2 - 16, y + 2, pressed ? 0xFF0A0A0F : 0xFFFFFFFF);
    }
}
