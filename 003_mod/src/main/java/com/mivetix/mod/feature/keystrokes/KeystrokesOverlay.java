/*
 * Draws a keystroke display of W, A, S, D, two mouse buttons and a space bar, each a box that
 * turns solid white while its key binding is held, plus a clicks-per-second line. The click
 * handlers append millisecond timestamps to two capped deques, getCps trims each one to the last
 * second, and render and renderCPS store the results in lcps and rcps. Left clicks are also passed
 * on to ComboOverlay.
 */
package com.mivetix.mod.feature.keystrokes;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.feature.status.ComboOverlay;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public class KeystrokesOverlay {
    private static final Logger log = LoggerFactory.getLogger(KeystrokesOverlay.class);
    
    private static boolean enabled = false;
    
    // Click tracking
    private static final Deque<Long> leftClicks = new ArrayDeque<>();
    /**
     * Like leftClicks, holds click times in milliseconds, oldest first; the click handlers cap it
     * at 100 entries.
     */
    private static final Deque<Long> rightClicks = new ArrayDeque<>();
    /**
     * These hold the counts from the last render or renderCPS call; volatile makes each write
     * visible to getLcps and getRcps on other threads.
     */
    private static volatile int lcps = 0;
    private static volatile int rcps = 0;
    
    // Layout and colors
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
        // With this cap, getCps can never report more than 100.
        if (leftClicks.size() > 100) leftClicks.pollFirst();
        ComboOverlay.onLeftClick();
    }
    
    public static void onRightClick() {
        rightClicks.addLast(System.currentTimeMillis());
        if (rightClicks.size() > 100) rightClicks.pollFirst();
    }
    
    /**
     * Removes entries from the front of the given deque while the oldest is more than 1000 ms old,
     * and returns how many remain. Entries are appended in time order, so the rest fall within the
     * last second. For clicks at now-1500, now-800 and now-200, one is dropped and 2 is returned.
     * A click exactly 1000 ms old is kept.
     */
    public static int getCps(Deque<Long> clicks) {
        long now = System.currentTimeMillis();
        while (!clicks.isEmpty() && now - clicks.peekFirst() > 1000) {
            clicks.pollFirst();
        }
        return clicks.size();
    }
    
    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;

        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;

        mc.method_22683();
        
        // Draw W key (top center)
        renderKey(gui, x + KEY_SIZE + GAP, y, mc.field_1690.field_1894, "W");
        
        // Draw A key (left)
        renderKey(gui, x, y + KEY_SIZE + GAP, mc.field_1690.field_1913, "A");
        
        // Draw S key (center)
        renderKey(gui, x + KEY_SIZE + GAP, y + KEY_SIZE + GAP, mc.field_1690.field_1881, "S");
        
        // Draw D key (right)
        renderKey(gui, x + KEY_SIZE * 2 + GAP * 2, y + KEY_SIZE + GAP, mc.field_1690.field_1849, "D");
        
        // Draw mouse buttons
        int mx = x;
        // The mouse row sits under the two key rows with a double gap: y + 44 + 8 = y + 52.
        int my = y + KEY_SIZE * 2 + GAP * 4;
        renderMouseButton(gui, mx, my, mc.field_1690.field_1886, "LMB");
        // A mouse button is 48 wide, so an offset of 52 leaves a 4-pixel gap between the two
        // buttons.
        renderMouseButton(gui, mx + 50 + GAP, my, mc.field_1690.field_1904, "RMB");
        
        // Draw space bar
        int spY = my + KEY_SIZE + GAP;
        renderSpace(gui, x, spY, mc.field_1690.field_1903);
        
        // Update CPS
        lcps = getCps(leftClicks);
        rcps = getCps(rightClicks);
    }

    /** Most recently computed clicks per second. */
    public static int getLcps() { return lcps; }
    public static int getRcps() { return rcps; }

    public static void renderCPS(class_332 gui, int x, int y) {
        lcps = getCps(leftClicks);
        rcps = getCps(rightClicks);

        class_310 mc = class_310.method_1551();

        String text = "§a" + lcps + " §7L  §c" + rcps + " §7R";
        DrawStringCompat.draw(gui, mc.field_1772, text, x, y, COLOR_CPS_TEXT);
    }
    
    private static void renderKey(class_332 gui, int x, int y, class_304 mapping, String label) {
        boolean pressed = mapping.method_1434();

        // When the key is not pressed, a dark box inset by 1 pixel is drawn over this one, so only
        // a 1-pixel dim border shows. When pressed, the box stays solid white with dark text.
        gui.method_25294(x, y, x + KEY_SIZE, y + KEY_SIZE,
            pressed ? COLOR_ACTIVE : COLOR_DIM);
        
        if (!pressed) {
            gui.method_25294(x + 1, y + 1, x + KEY_SIZE - 1, y + KEY_SIZE - 1, COLOR_BG);
        }
        
        class_310 mc = class_310.method_1551();
        int textColor = pressed ? 0xFF0A0A0F : 0xFFFFFFFF;
        DrawStringCompat.draw(gui, mc.field_1772, label, x + 7, y + 6, textColor);
    }
    
    private static void renderMouseButton(class_332 gui, int x, int y, class_304 mapping, String label) {
        boolean pressed = mapping.method_1434();

        int w = KEY_SIZE * 2 + GAP * 2;
        int h = 20;
        
        gui.method_25294(x, y, x + w, y + h,
            pressed ? COLOR_ACTIVE : COLOR_DIM);
        
        if (!pressed) {
            gui.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, COLOR_BG);
        }
        
        class_310 mc = class_310.method_1551();
        int textColor = pressed ? 0xFF0A0A0F : 0xFFFFFFFF;
        DrawStringCompat.draw(gui, mc.field_1772, label, x + 8, y + 5, textColor);
    }
    
    private static void renderSpace(class_332 gui, int x, int y, class_304 mapping) {
        boolean pressed = mapping.method_1434();

        // 22 * 3 + 2 * 2 = 70, the same span as the A, S and D columns at x, x + 24 and x + 48.
        int w = KEY_SIZE * 3 + GAP * 2;
        int h = 12;
        
        gui.method_25294(x, y, x + w, y + h,
            pressed ? COLOR_ACTIVE : COLOR_DIM);
        
        if (!pressed) {
            gui.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, COLOR_BG);
        }
        
        class_310 mc = class_310.method_1551();
        int textColor = pressed ? 0xFF0A0A0F : 0xFFFFFFFF;
        // w / 2 - 16 puts the start of the label 16 pixels left of the bar's middle, at x + 19.
        DrawStringCompat.draw(gui, mc.field_1772, "SPACE", x + w / 2 - 16, y + 2, textColor);
    }
}
