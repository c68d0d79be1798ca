/*
 * Lists every action from the keybind manager as a row showing its description and current key,
 * marks rows whose key is also held by another action, and lets the user rebind or reset each one.
 * A left click in a row sets listeningAction, or resets that row when the click lands in its
 * right-hand reset zone. While listening, the next key press in onKey rebinds the action, or ESC
 * cancels. Rendering and click handling use the same row geometry: rows start at LIST_TOP minus
 * the pixel scrollOffset and are ROW_H apart. Any change that affects layout calls rebuild, which
 * clears the widgets and reruns init, and init recomputes the scroll limits.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.keybind.KeybindManager;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Editor for configurable keybinds: click a row, press a key to rebind. */
public class HeroKeybindScreen extends InputCompatScreen {
    /**
     * Row pitch in pixels; each row is drawn and hit-tested over only ROW_H - 2 pixels, which
     * leaves a gap between rows.
     */
    private static final int ROW_H = 24;
    private static final int LIST_TOP = 42;
    /**
     * Space kept free below the list for the footer buttons, which sit at height - 28.
     */
    private static final int LIST_BOTTOM_PAD = 36;
    private static final int ESC_KEY = 256;

    private final class_437 parent;
    private final KeybindManager keybinds;

    /**
     * Action waiting for its next key press, or null when nothing is listening; set by onPress and
     * cleared by onKey and on close.
     */
    private String listeningAction = null;
    /**
     * Measured in pixels, not rows, and kept within 0..maxScroll.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;

    public HeroKeybindScreen() { this(null); }
    public HeroKeybindScreen(class_437 parent) {
        super(class_2561.method_43470("Keybind Editor"));
        this.parent = parent;
        // May be null; every method that uses it checks for null first.
        this.keybinds = MiveTixMod.getKeybindManager();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        method_37063(class_4185.method_46430(class_2561.method_43470("Reset All"), btn -> {
            if (keybinds != null) keybinds.resetAll();
            rebuild();
        }).method_46433(8, field_22790 - 28).method_46437(80, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Back"), btn -> method_25419())
            .method_46433(field_22789 - 60, field_22790 - 28).method_46437(52, 20).method_46431());
        // Runs on every init, so a resize or a reset clamps the offset again.
        computeScrollLimits();
    }

    private void rebuild() { method_37067(); method_25426(); }

    @Override
    public void method_25419() {
        listeningAction = null;
        // Closing returns to the parent screen, or to no screen when none was given.
        McCompat.setScreen(this.field_22787, parent != null ? parent : null);
    }

    private void computeScrollLimits() {
        int rows = keybinds != null ? keybinds.getActions().size() : 0;
        // Height of the list band, e.g. a 240-pixel screen gives 240 - 42 - 36 = 162.
        int visible = Math.max(0, field_22790 - LIST_TOP - LIST_BOTTOM_PAD);
        // With 10 actions the rows need 240 pixels, so maxScroll = 240 - 162 = 78.
        maxScroll = Math.max(0, rows * ROW_H - visible);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
    }

    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        renderBackgroundHero(gui, mouseX, mouseY, delta);
        gui.method_25294(0, 0, field_22789, 30, 0xFF0A0A0F);
        gui.method_25294(0, 30, field_22789, field_22790, 0xFF1A1A2E);
        gui.method_25294(0, 29, field_22789, 30, 0xFF2A2A4A);

        DrawStringCompat.draw(gui, field_22793, class_2561.method_43470("\u00a7lKeybind Editor"), 10, 8, 0xFF7C3AED);
        String hint = listeningAction != null
            ? "\u00a7eListening: press a key for " + listeningAction + " (ESC cancels)"
            : "\u00a77Click a row to rebind \u00b7 click Reset on a row to restore its default";
        DrawStringCompat.draw(gui, field_22793, class_2561.method_43470(hint), 10, 18, 0xFF6B7280);

        if (keybinds == null) {
            DrawStringCompat.draw(gui, field_22793, class_2561.method_43470("\u00a7cKeybind manager unavailable"), 10, LIST_TOP + 4, 0xFFEF4444);
            renderSuperHero(gui, mouseX, mouseY, delta);
            return;
        }

        List<String> actions = keybinds.getActions();
        Map<String, Integer> bindings = keybinds.getBindings();

        int y = LIST_TOP - scrollOffset;
        for (String action : actions) {
            int key = bindings.getOrDefault(action, -1);
            boolean listening = action.equals(listeningAction);
            // An action with no binding gets -1, and -1 is never counted as a conflict.
            List<String> conflicts = keybinds.findConflicts(key);
            // The conflict list can include the action itself, so only other actions count.
            boolean conflicted = key != -1 && conflicts.stream().anyMatch(other -> !other.equals(action));
            // Rows partly inside the band are still drawn; rows outside are skipped, but y still
            // advances for them.
            boolean inView = (y + ROW_H > LIST_TOP && y < field_22790 - LIST_BOTTOM_PAD);
            if (inView) {
                boolean hoverRow = mouseX >= 8 && mouseX <= field_22789 - 8 && mouseY >= y && mouseY <= y + ROW_H - 2;
                // The background is chosen in this order: listening, then conflict, then hover.
                int bg = listening ? 0x40FBBF24 : (conflicted ? 0x30EF4444 : (hoverRow ? 0xFF252545 : 0xFF1E1E35));
                gui.method_25294(8, y, field_22789 - 8, y + ROW_H - 2, bg);
                gui.method_25294(8, y + ROW_H - 3, field_22789 - 8, y + ROW_H - 2, conflicted ? 0xFFEF4444 : 0xFF2A2A4A);

                String label = action + "  \u00a78(" + keybinds.getDescription(action) + ")";
                DrawStringCompat.draw(gui, field_22793, class_2561.method_43470(label), 14, y + 4, listening ? 0xFFFBBF24 : 0xFFFFFFFF);
                String keyLabel = listening ? "\u00a7e..." : KeybindManager.keyName(key);
                if (conflicted) keyLabel = "\u00a7c" + keyLabel + " \u00a7c(conflict)";
                DrawStringCompat.draw(gui, field_22793, class_2561.method_43470(keyLabel), field_22789 - 130, y + 4, conflicted ? 0xFFEF4444 : (listening ? 0xFFFBBF24 : 0xFF22C55E));
                DrawStringCompat.draw(gui, field_22793, class_2561.method_43470("\u00a77Reset"), field_22789 - 58, y + 4, 0xFF6B7280);
            }
            y += ROW_H;
        }
        if (actions.isEmpty()) DrawStringCompat.draw(gui, field_22793, class_2561.method_43470("\u00a77No keybinds registered"), 14, LIST_TOP + 4, 0xFF6B7280);
        renderSuperHero(gui, mouseX, mouseY, delta);
    }

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        // Clicks outside the list band are ignored so header and footer clicks never start listening.
        if (button != 0 || keybinds == null || mouseY < LIST_TOP || mouseY >= field_22790 - LIST_BOTTOM_PAD) return;
        List<String> actions = keybinds.getActions();
        int y = LIST_TOP - scrollOffset;
        for (String action : actions) {
            // Uses the same row bounds as the rendering, so a click hits the row drawn under the
            // cursor.
            if (mouseX >= 8 && mouseX <= field_22789 - 8 && mouseY >= y && mouseY <= y + ROW_H - 2) {
                // On a 320-wide screen the reset zone starts at x = 256, which covers the Reset
                // label drawn at 262.
                if (mouseX >= field_22789 - 64) { keybinds.resetBinding(action); rebuild(); }
                else listeningAction = action;
                return;
            }
            y += ROW_H;
        }
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        if (listeningAction != null) {
            // ESC only cancels, so ESC itself can never be bound here.
            if (keyCode == ESC_KEY) { listeningAction = null; return true; }
            // Any other key is accepted even if another action uses it; the conflict then appears
            // on the next render.
            if (keybinds != null) keybinds.rebind(listeningAction, keyCode);
            listeningAction = null;
            rebuild();
            return true;
        }
        // Without a pending rebind the key is reported as not consumed.
        return false;
    }

    @Override
    protected void onScroll(double mouseX, double mouseY, double amount) {
        // Limits are recomputed first because the screen height may have changed since init.
        computeScrollLimits();
        // One notch with amount 1 moves the list up by 24 pixels, and amount -1 moves it down by
        // 24.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int)(amount * ROW_H)));
    }
}
