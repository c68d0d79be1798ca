package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.keybind.ConflictSummary;
import com.mivetix.mod.keybind.KeybindCapture;
import com.mivetix.mod.keybind.KeybindManager;
import com.mivetix.mod.modmenu.LifecycleBadge;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Keybind editor: a scrollable list of actions with their current keys.
 *
 * Includes:
 *   • a conflict chip in the header band ("! N key conflicts" / "✔ no key
 *     conflicts") backed by {@link com.mivetix.mod.keybind.ConflictSummary}
 *   • per-row conflict treatment: red pulsing rim on the left, "(conflict)"
 *     key label, and an "! also: ..." partner hint replacing the description
 *   • a capture overlay drawn while listening that names the action and its
 *     current key, calls out conflicts inline, and shows a cancel hint
 */
public class HeroKeybindScreen extends InputCompatScreen {

    /**
     * Each row is drawn 2 px shorter than ROW_H, which leaves a gap between rows.
     */
    private static final int ROW_H = 24;
    private static final int LIST_TOP = 42;
    /**
     * Reserves the bottom band for the buttons placed at height-28.
     */
    private static final int LIST_BOTTOM_PAD = 36;
    /**
     * Compared with keyCode in onKey; this matches GLFW's escape key code.
     */
    private static final int ESC_KEY = 256;

    private final class_437 parent;
    private final KeybindManager keybinds;

    /**
     * Non-null while capturing. The next key press then goes to this action.
     */
    private String listeningAction = null;
    private int scrollOffset = 0;
    private int maxScroll = 0;


    public HeroKeybindScreen() {
        this(null);
    }

    public HeroKeybindScreen(class_437 parent) {
        super(class_2561.method_43470("Keybind Editor"));
        this.parent = parent;
        this.keybinds = MiveTixMod.getKeybindManager();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        method_37063(class_4185.method_46430(class_2561.method_43470("Reset All"), b -> {
            // The manager may be null. The rebuild still runs either way.
            if (keybinds != null) keybinds.resetAll();
            // Re-running the setup also calls computeScrollLimits, so the offset is clamped again
            // after bindings change.
            rebuild();
        }).method_46433(8, field_22790 - 28).method_46437(80, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Back"), b -> method_25419())
                .method_46433(field_22789 - 60, field_22790 - 28).method_46437(52, 20).method_46431());
        computeScrollLimits();
    }

    private void rebuild() {
        method_37067();
        method_25426();
    }

    @Override
    public void method_25419() {
        // Cleared so a pending capture does not outlive the screen.
        listeningAction = null;
        McCompat.setScreen(field_22787, parent != null ? parent : null);
    }

    private void computeScrollLimits() {
        int total = keybinds != null ? keybinds.getActions().size() : 0;
        // E.g. height 240 leaves 240-42-36 = 162 px for the list. Ten actions take 240 px, so
        // maxScroll is 78. With no manager there are 0 rows and maxScroll is 0.
        int visibleHeight = Math.max(0, field_22790 - LIST_TOP - LIST_BOTTOM_PAD);
        int contentHeight = total * ROW_H;
        maxScroll = Math.max(0, contentHeight - visibleHeight);
        // Clamps an old offset that may now be past the end, for example after a resize.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
    }

    @Override
    public void renderHero(class_332 g, int mouseX, int mouseY, float partialTick) {
        renderBackgroundHero(g, mouseX, mouseY, partialTick);
        int sw = field_22789, sh = field_22790;

        int headerH = 30;
        g.method_25294(0, 0, sw, headerH, 0xFF0A0A0F);
        g.method_25294(0, headerH, sw, sh, 0xFF1A1A2E);
        // Header bottom border
        g.method_25294(0, headerH - 1, sw, headerH, 0xFF2A2A4A);

        DrawStringCompat.draw(g, field_22793, class_2561.method_43470("§lKeybind Editor"), 10, 8, 0xFF7C3AED);
        String sub = listeningAction != null
            ? "Listening: press a key for " + listeningAction + " (ESC cancels)"
            : "Click a row to rebind · click Reset on a row to restore its default";
        DrawStringCompat.draw(g, field_22793, class_2561.method_43470((listeningAction != null ? "§e" : "§7") + sub),
                10, 18, 0xFF6B7280);

        // Still goes through renderSuperHero before returning, the same as the normal path.
        if (keybinds == null) {
            DrawStringCompat.draw(g, field_22793, class_2561.method_43470("§cKeybind manager unavailable"), 10, 46, 0xFFEF4444);
            renderSuperHero(g, mouseX, mouseY, partialTick);
            return;
        }

        var actions = keybinds.getActions();
        var bindings = keybinds.getBindings();
        // Rebuilt every frame from the live bindings, so a rebind or reset shows up in the next
        // frame.
        ConflictSummary.Summary summary = ConflictSummary.build(bindings);
        // One timestamp shared by the chip, the row rims and the capture card.
        long conflictBlinkNow = System.currentTimeMillis();

        // Header-right conflict chip — the at-a-glance "any trouble?" cue that
        // doesn't require scanning every row.
        drawConflictChip(g, summary.conflictedActions(), conflictBlinkNow);

        // y still advances for rows scrolled out of view, so every row keeps its place in the
        // list.
        int y = LIST_TOP - scrollOffset;
        for (String action : actions) {
            // Unbound actions are treated as key -1.
            int key = bindings.getOrDefault(action, -1);
            boolean listening = action.equals(listeningAction);
            // Only read in the conflict branch below.
            List<String> partners = summary.partners().get(action);
            boolean inConflict = summary.isConflicted(action);

            // Rows that only partly overlap the list band are still drawn.
            boolean visible = y + ROW_H > LIST_TOP && y < sh - LIST_BOTTOM_PAD;
            if (visible) {
                // Must use the same bounds as the hit test in onPress, or hover and click will
                // disagree.
                boolean hover = mouseX >= 8 && mouseX <= sw - 8 && mouseY >= y && mouseY <= y + ROW_H - 2;

                // Row background + left rim. Priority: listening > conflict > hover > base.
                int rowBg = listening ? 0x40FBBF24 :
                            inConflict ? 0x30EF4444 :
                            hover ? 0xFF252545 : 0xFF1E1E35;
                g.method_25294(8, y, sw - 8, y + ROW_H - 2, rowBg);
                g.method_25294(8, y + ROW_H - 3, sw - 8, y + ROW_H - 2, inConflict ? 0xFFEF4444 : 0xFF2A2A4A);
                if (inConflict) {
                    // 3px pulsing red rim on the left for the conflicted rows.
                    g.method_25294(8, y, 11, y + ROW_H - 3, withAlpha(0xFFEF4444, conflictPulseAlpha(conflictBlinkNow, action.hashCode())));
                } else if (listening) {
                    g.method_25294(8, y, 11, y + ROW_H - 3, 0xFFFBBF24);
                }

                // Action name + key state
                DrawStringCompat.draw(g, field_22793, class_2561.method_43470(action), 14, y + 3,
                        listening ? 0xFFFBBF24 : 0xFFFFFFFF);
                String keyName = listening ? "..." : KeybindManager.keyName(key);
                if (inConflict) keyName = "! " + keyName + " (conflict)";
                DrawStringCompat.draw(g, field_22793, class_2561.method_43470((inConflict ? "§c" : listening ? "§e" : "§a") + keyName),
                        sw - 130, y + 3, inConflict ? 0xFFEF4444 : listening ? 0xFFFBBF24 : 0xFF22C55E);

                // Reset-per-row hint at far right; clicking there resets this row.
                DrawStringCompat.draw(g, field_22793, class_2561.method_43470("§7Reset"),
                        sw - 58, y + 3, 0xFF6B7280);

                // Description line, OR conflict partner hint if we're in conflict.
                if (inConflict) {
                    String partnerLine = "§6! also: §e" + ConflictSummary.partnerLabel(partners, 2);
                    DrawStringCompat.draw(g, field_22793, class_2561.method_43470(partnerLine),
                            14, y + 13, 0xFFFBBF24);
                } else {
                    DrawStringCompat.draw(g, field_22793, class_2561.method_43470("§8" + keybinds.getDescription(action)),
                            14, y + 13, 0xFF6B7280);
                }
            }
            y += ROW_H;
        }

        if (actions.isEmpty()) {
            DrawStringCompat.draw(g, field_22793, class_2561.method_43470("§7No keybinds registered"), 14, LIST_TOP + 4, 0xFF6B7280);
        }

        // Capture overlay dims the list while listening so the user can't lose
        // track of which action they're rebinding. Drawn after the list so it
        // sits above it.
        if (listeningAction != null) {
            drawCaptureCard(g, summary, conflictBlinkNow);
        }

        renderSuperHero(g, mouseX, mouseY, partialTick);
    }

    /**
     * Modal capture overlay — dim over the list area + a centered card that
     * tells the user which action they're binding, what key it currently has,
     * and any conflict it is in. The text lines come from {@link KeybindCapture}.
     */
    private void drawCaptureCard(class_332 g, ConflictSummary.Summary summary, long now) {
        // Dim so the rows underneath recede while the card is up.
        g.method_25294(0, LIST_TOP, field_22789, field_22790 - LIST_BOTTOM_PAD, 0x66000000);
        // Only reached after renderHero's null check, so keybinds is non-null here.
        String action = listeningAction;
        boolean inConflict = summary.isConflicted(action);
        int accent = inConflict ? 0xFFEF4444 : 0xFFFBBF24;

        String title = "Press any key";
        String actionLine = KeybindCapture.actionLine(action, keybinds.getDescription(action));
        int currentKey = keybinds.getBindings().getOrDefault(action, -1);
        String currentLine = KeybindCapture.currentLine(currentKey);
        String conflictLine = KeybindCapture.conflictLine(summary.partners().get(action));
        String hintLine = KeybindCapture.cancelLine();

        int cardW = Math.min(340, field_22789 - 40);
        int padY = 10;
        int rowH = 11;
        // Title, action, current key and cancel hint, plus one more line when conflictLine is
        // non-null.
        int lines = 4 + (conflictLine != null ? 1 : 0);
        // E.g. 20 + 11*4 + 4 = 68 px, or 79 px with a conflict line.
        int cardH = padY * 2 + rowH * lines + 4;
        int cardX = (field_22789 - cardW) / 2;
        // Centred above the bottom pad but never above LIST_TOP+4. E.g. height 240, cardH 68:
        // (240-36-68)/2 = 68.
        int cardY = Math.max(LIST_TOP + 4, (field_22790 - LIST_BOTTOM_PAD - cardH) / 2);

        // Card body + pulsing accent rim (red when the action is in conflict).
        g.method_25294(cardX - 1, cardY - 1, cardX + cardW + 1, cardY + cardH + 1,
                withAlpha(accent, conflictPulseAlpha(now, action.hashCode())));
        g.method_25294(cardX, cardY, cardX + cardW, cardY + cardH, 0xF0141426);
        g.method_25294(cardX, cardY, cardX + cardW, cardY + 1, 0xFF3A3A5A);

        // Title (centered) with a small pulsing accent dot to its left.
        int tw = field_22793.method_1727(title);
        int tx = cardX + (cardW - tw) / 2;
        // Uses a fixed seed, independent of the action, unlike the rim's per-action seed.
        g.method_25294(tx - 11, cardY + 8, tx - 7, cardY + 12, withAlpha(accent, conflictPulseAlpha(now, 0x43)));
        DrawStringCompat.draw(g, field_22793, class_2561.method_43470("§e" + title), tx, cardY + 6, 0xFFFBBF24);

        // The first line sits below the title, which is drawn at cardY+6.
        int yLine = cardY + padY + 12;
        drawCenteredLine(g, actionLine, cardX, cardW, yLine, "§f", 0xFFFFFFFF);
        yLine += rowH;
        drawCenteredLine(g, currentLine, cardX, cardW, yLine, "§7", 0xFF9CA3AF);
        yLine += rowH;
        if (conflictLine != null) {
            drawCenteredLine(g, conflictLine, cardX, cardW, yLine, "§c", 0xFFEF4444);
            yLine += rowH;
        }
        drawCenteredLine(g, hintLine, cardX, cardW, yLine, "§8", 0xFF6B7280);
    }

    private void drawCenteredLine(class_332 g, String raw, int areaX, int areaW, int y,
                                  String colorPrefix, int color) {
        String text = colorPrefix + raw;
        int w = field_22793.method_1727(text);
        DrawStringCompat.draw(g, field_22793, class_2561.method_43470(text),
                areaX + (areaW - w) / 2, y, color);
    }

    /** Pulse alpha for conflict and capture cues, between 240 and 128. */
    static int conflictPulseAlpha(long nowMillis, int seed) {
        float phase = LifecycleBadge.pulsePhase(nowMillis, seed);
        return LifecycleBadge.pulseAlpha(phase, 0xF0, 0x80);
    }

    private void drawConflictChip(class_332 g, int conflictedActions, long now) {
        // At zero or fewer conflicts only text is drawn, with no chip box.
        if (conflictedActions <= 0) {
            // Calm green text — there's no warning, so a clean keymap still
            // shows an at-a-glance health signal.
            String txt = "§a✔ no key conflicts";
            DrawStringCompat.draw(g, field_22793, class_2561.method_43470(txt),
                    field_22789 - field_22793.method_1727("§a✔ no key conflicts") - 10, 8, 0xFF22C55E);
            return;
        }
        String text = "§c! " + conflictedActions + " key conflict" + (conflictedActions == 1 ? "" : "s");
        // Must measure the same string as text. The 24 px covers the 12 px dot area on the left
        // and matching space on the right.
        int w = field_22793.method_1727("§c! " + conflictedActions + " key conflict" + (conflictedActions == 1 ? "" : "s")) + 24;
        int cx = field_22789 - w - 10;
        int cy = 5;
        g.method_25294(cx - 1, cy - 1, cx + w + 1, cy + 13, 0xFF2A2A4A);
        g.method_25294(cx, cy, cx + w, cy + 12, 0x403B1015);
        // Blinking red dot
        int dotAlpha = conflictPulseAlpha(now, conflictedActions * 31);
        g.method_25294(cx + 5, cy + 4, cx + 8, cy + 7, withAlpha(0xFFEF4444, dotAlpha));
        DrawStringCompat.draw(g, field_22793, class_2561.method_43470(text), cx + 12, cy + 2, 0xFFEF4444);
    }

    private static int withAlpha(int color, int alpha) {
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * A left click on a row starts listening for its new key; a click in the
     * row's Reset area restores that action's default binding.
     */
    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        if (button != 0 || keybinds == null || mouseY < LIST_TOP || mouseY >= field_22790 - LIST_BOTTOM_PAD) return;
        var actions = keybinds.getActions();
        int y = LIST_TOP - scrollOffset;
        for (String action : actions) {
            if (mouseX >= 8 && mouseX <= field_22789 - 8 && mouseY >= y && mouseY <= y + ROW_H - 2) {
                // The rightmost 64 px of a row is the Reset zone. The Reset label drawn at sw-58
                // falls inside it.
                if (mouseX >= field_22789 - 64) {
                    keybinds.resetBinding(action);
                    rebuild();
                } else {
                    // Not guarded by listening, so clicking another row while capturing switches
                    // the target.
                    listeningAction = action;
                }
                return;
            }
            y += ROW_H;
        }
    }

    /**
     * While listening, the next key press rebinds the listened action;
     * ESC cancels without rebinding.
     */
    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        // When not listening, returns false so the key is left unconsumed by this method.
        if (listeningAction != null) {
            if (keyCode == ESC_KEY) {
                listeningAction = null;
                return true;
            }
            // Any other key, including modifier keys, becomes the binding. Capture ends even when
            // the manager is null.
            if (keybinds != null) keybinds.rebind(listeningAction, keyCode);
            listeningAction = null;
            rebuild();
            return true;
        }
        return false;
    }

    @Override
    protected void onScroll(double mouseX, double mouseY, double delta) {
        // Recomputed first so the clamp uses the current action count and height.
        computeScrollLimits();
        // A positive delta scrolls up by whole rows. E.g. delta 1 moves the offset back by 24, and
        // the result is clamped to 0..maxScroll.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int)(delta * ROW_H)));
    }
}
