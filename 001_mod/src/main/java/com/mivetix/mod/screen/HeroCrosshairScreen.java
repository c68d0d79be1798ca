/*
 * A full-screen editor for the crosshair overlay, showing a live preview of the current settings.
 * method_25426 lays out toggles, style buttons and sliders in a left column, while renderHero
 * draws the preview, colour swatches and a summary on the right. Every control writes straight
 * into the static CrosshairManager state and usually persists its key through FeatureRegistry, so
 * the preview always reflects the latest edit. restoreFromPersistence loads the saved values back
 * into CrosshairManager, and saveAll writes all of them through FeatureRegistry and
 * SettingsManager.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.feature.crosshair.CrosshairManager;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.ui.AnimationUtil;

import java.util.Locale;
import java.util.function.IntConsumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_4185;

/**
 * Swatch hits are handled by hand in onPress and onKey rather than by widgets, so their geometry
 * in onPress, drawSwatches and swatchRowTop must stay identical.
 */
public class HeroCrosshairScreen extends InputCompatScreen {
    private static final String KEY_COLOR = "crosshair.color";
    private static final String KEY_SIZE = "crosshair.size";
    private static final String KEY_GAP = "crosshair.gap";
    private static final String KEY_THICKNESS = "crosshair.thickness";
    private static final String KEY_DOT = "crosshair.dot";
    private static final String KEY_EXPAND = "crosshair.expand";
    /**
     * Swatch index i is drawn at column i % 5, row i / 5, so these ten values fill a grid of two
     * rows of five.
     */
    private static final int[] SWATCHES = {
        0xFFFFFFFF, 0xFFFF453A, 0xFF30D158, 0xFF0A84FF, 0xFFFFD60A,
        0xFF64D2FF, 0xFFFF375F, 0xFFFF9F0A, 0xFFBF5AF2, 0xFF000000
    };
    /**
     * Array order sets the order of the style buttons and the number-key mapping in onKey. The
     * exhaustive switch in styleLabel means the enum has exactly four constants.
     */
    private static final CrosshairManager.CrosshairType[] STYLES = CrosshairManager.CrosshairType.values();

    /**
     * These fields are recomputed on every method_25426 call from the screen size. The initial 140
     * by 110 only applies before the first layout.
     */
    private int previewX;
    private int previewY;
    private int previewW = 140;
    private int previewH = 110;

    public HeroCrosshairScreen() {
        super(class_2561.method_43470("Crosshair Editor"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        restoreFromPersistence();

        int leftX = 10;
        // The left column takes half the width but never less than 120. For example, a width of
        // 400 gives 184.
        int colW = Math.max(120, field_22789 / 2 - 16);
        this.previewX = field_22789 / 2 + 6;
        this.previewY = 40;
        this.previewW = Math.max(120, field_22789 / 2 - 16);
        // The preview height is clamped to the range 90 to 130. For example, a height of 300 gives
        // min(130, 180) = 130.
        this.previewH = Math.min(130, Math.max(90, field_22790 - 120));

        // The toggle flips CrosshairManager and FeatureRegistry together and saves at once, then
        // relabels only this button instead of rebuilding.
        method_37063(class_4185.method_46430(class_2561.method_43470("Overlay: " + (FeatureRegistry.isEnabled("crosshair") ? "§aON" : "§cOFF")), b -> {
            boolean next = !CrosshairManager.isEnabled();
            CrosshairManager.setEnabled(next);
            FeatureRegistry.setEnabled("crosshair", next);
            FeatureRegistry.save();
            b.method_25355(class_2561.method_43470("Overlay: " + (next ? "§aON" : "§cOFF")));
        }).method_46433(leftX, 40).method_46437(colW, 20).method_46431());

        // Styles sit two per row. With colW 184, styleW is 90, so style index 3 lands at x 10 + 94
        // = 104 and y 66 + 22 = 88.
        int styleW = (colW - 4) / 2;
        for (int i = 0; i < STYLES.length; i++) {
            CrosshairManager.CrosshairType style = STYLES[i];
            int sx = leftX + (i % 2) * (styleW + 4);
            int sy = 66 + (i / 2) * 22;
            method_37063(class_4185.method_46430(styleLabel(style), b -> setStyle(style))
                .method_46433(sx, sy)
                .method_46437(styleW, 20)
                .method_46431());
        }
        // (STYLES.length + 1) / 2 rounds up for an odd count. With four styles this gives 2 rows
        // and dotY = 66 + 44 + 4 = 114.
        int dotY = 66 + ((STYLES.length + 1) / 2) * 22 + 4;
        int halfW = (colW - 4) / 2;
        method_37063(class_4185.method_46430(class_2561.method_43470("Center Dot: " + (CrosshairManager.hasDot() ? "§aON" : "§cOFF")), b -> {
            boolean next = !CrosshairManager.hasDot();
            CrosshairManager.setDot(next);
            persist(KEY_DOT, String.valueOf(next));
            b.method_25355(class_2561.method_43470("Center Dot: " + (next ? "§aON" : "§cOFF")));
        }).method_46433(leftX, dotY).method_46437(halfW, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Expand On Move: " + (CrosshairManager.isDynamicExpand() ? "§aON" : "§cOFF")), b -> {
            boolean next = !CrosshairManager.isDynamicExpand();
            CrosshairManager.setDynamicExpand(next);
            persist(KEY_EXPAND, String.valueOf(next));
            b.method_25355(class_2561.method_43470("Expand On Move: " + (next ? "§aON" : "§cOFF")));
        }).method_46433(leftX + halfW + 4, dotY).method_46437(halfW, 20).method_46431());

        int sliderY = dotY + 26;
        // Each helper returns the next row's y, so the six rows stack 22 pixels apart.
        // swatchRowTop assumes exactly that stacking.
        sliderY = addIntSlider("Size", 2, 24, CrosshairManager.getSize(), KEY_SIZE, CrosshairManager::setSize, leftX, sliderY, colW);
        sliderY = addIntSlider("Thickness", 1, 6, CrosshairManager.getThickness(), KEY_THICKNESS, CrosshairManager::setThickness, leftX, sliderY, colW);
        sliderY = addIntSlider("Gap", 0, 16, CrosshairManager.getGap(), KEY_GAP, CrosshairManager::setGap, leftX, sliderY, colW);

        // These lines unpack the 0xAARRGGBB colour into 0–255 channels to seed the sliders. The
        // channel index passed to setColorChannel is the byte position: 2 for red, 1 for green, 0
        // for blue.
        int red = (CrosshairManager.getColor() >> 16) & 0xFF;
        int green = (CrosshairManager.getColor() >> 8) & 0xFF;
        int blue = CrosshairManager.getColor() & 0xFF;
        sliderY = addColorSlider("Red", red, leftX, sliderY, colW, v -> setColorChannel(2, v));
        sliderY = addColorSlider("Green", green, leftX, sliderY, colW, v -> setColorChannel(1, v));
        addColorSlider("Blue", blue, leftX, sliderY, colW, v -> setColorChannel(0, v));

        int footerY = field_22790 - 30;
        method_37063(class_4185.method_46430(class_2561.method_43470("§aSave"), b -> {
            saveAll();
            NotificationManager.success("Crosshair saved");
        }).method_46433(10, footerY).method_46437(60, 20).method_46431());

        // Defaults are applied to CrosshairManager first so that saveAll then persists them.
        // rebuild re-creates the sliders so their handles jump to the new values.
        method_37063(class_4185.method_46430(class_2561.method_43470("§eDefaults"), b -> {
            CrosshairManager.setSize(8);
            CrosshairManager.setThickness(2);
            CrosshairManager.setGap(4);
            CrosshairManager.setDot(false);
            CrosshairManager.setDynamicExpand(false);
            CrosshairManager.setColor(0xFFFFFFFF);
            CrosshairManager.setType(CrosshairManager.CrosshairType.CROSS);
            SettingsManager.get().setString("visuals.crosshair_style", "cross");
            SettingsManager.get().save();
            saveAll();
            rebuild();
            NotificationManager.info("Crosshair reset to defaults");
        }).method_46433(76, footerY).method_46437(70, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), b -> {
            saveAll();
            McCompat.setScreen(field_22787, null);
        }).method_46433(field_22789 - 70, footerY).method_46437(60, 20).method_46431());
    }

    /**
     * Widgets capture their starting values and labels only when created, so re-running
     * method_25426 after method_37067 is how the screen resyncs after a state change made
     * elsewhere.
     */
    private void rebuild() {
        method_37067();
        method_25426();
    }

    /** Applies the saved crosshair settings; runs at start-up and again when the editor opens. */
    public static void restoreFromPersistence() {
        // Any failure inside is swallowed, so a bad stored value cannot stop start-up. Settings
        // loaded before the failure stay applied.
        try {
            SettingsManager settings = SettingsManager.get();
            String styleStr = settings.getString("visuals.crosshair_style", null);
            if (styleStr != null && !styleStr.isBlank()) {
                // The style is stored lowercase and uppercased here to match the enum name. An
                // unknown name leaves the current type unchanged.
                try { CrosshairManager.setType(CrosshairManager.CrosshairType.valueOf(styleStr.trim().toUpperCase(Locale.ROOT))); }
                catch (IllegalArgumentException ignored) {}
            }
            // The fallback is the current colour's hex, so a missing key keeps the colour. The
            // round trip still forces alpha to opaque.
            CrosshairManager.setColor(hexToArgb(FeatureRegistry.getValue(KEY_COLOR, argbToHex(CrosshairManager.getColor()))));
            // The ranges match the sliders. Missing or non-numeric values keep the current
            // setting, and out-of-range values are clamped; for example, a stored size of "30"
            // becomes 24.
            CrosshairManager.setSize(clampInt(FeatureRegistry.getValue(KEY_SIZE, null), 2, 24, CrosshairManager.getSize()));
            CrosshairManager.setThickness(clampInt(FeatureRegistry.getValue(KEY_THICKNESS, null), 1, 6, CrosshairManager.getThickness()));
            CrosshairManager.setGap(clampInt(FeatureRegistry.getValue(KEY_GAP, null), 0, 16, CrosshairManager.getGap()));
            String dot = FeatureRegistry.getValue(KEY_DOT, null);
            // Only a present key changes the flag. Boolean.parseBoolean treats any text other than
            // "true" (case-insensitive) as false.
            if (dot != null) CrosshairManager.setDot(Boolean.parseBoolean(dot));
            String expand = FeatureRegistry.getValue(KEY_EXPAND, null);
            if (expand != null) CrosshairManager.setDynamicExpand(Boolean.parseBoolean(expand));
        } catch (Throwable ignored) {}
    }

    /**
     * This writes every value, not only edited ones, then saves both stores. It runs from Save,
     * Close, Defaults, key 256 and method_25419.
     */
    private void saveAll() {
        persist(KEY_COLOR, argbToHex(CrosshairManager.getColor()));
        persist(KEY_SIZE, String.valueOf(CrosshairManager.getSize()));
        persist(KEY_THICKNESS, String.valueOf(CrosshairManager.getThickness()));
        persist(KEY_GAP, String.valueOf(CrosshairManager.getGap()));
        persist(KEY_DOT, String.valueOf(CrosshairManager.hasDot()));
        persist(KEY_EXPAND, String.valueOf(CrosshairManager.isDynamicExpand()));
        // Lowercasing here pairs with the uppercase conversion in restoreFromPersistence.
        SettingsManager.get().setString("visuals.crosshair_style", CrosshairManager.getType().name().toLowerCase(Locale.ROOT));
        SettingsManager.get().save();
        FeatureRegistry.save();
    }

    private void persist(String key, String value) { FeatureRegistry.setValue(key, value); }

    /**
     * The style is saved to SettingsManager immediately, and the rebuild refreshes all widget
     * labels.
     */
    private void setStyle(CrosshairManager.CrosshairType style) {
        CrosshairManager.setType(style);
        SettingsManager.get().setString("visuals.crosshair_style", style.name().toLowerCase(Locale.ROOT));
        SettingsManager.get().save();
        rebuild();
    }

    private static class_2561 styleLabel(CrosshairManager.CrosshairType style) {
        return class_2561.method_43470(switch (style) {
            case CROSS -> "Cross";
            case DOT -> "Dot";
            case CIRCLE -> "Circle";
            case DYNAMIC -> "Dynamic";
        });
    }

    /**
     * This replaces one byte of the colour and leaves the others intact. For example, 0xFF112233
     * with channel 1 set to 0xAA uses mask 0xFF00 and gives 0xFF11AA33.
     */
    private void setColorChannel(int channel, int value) {
        int color = CrosshairManager.getColor();
        value = clampInt(value, 0, 255);
        int mask = 0xFF << (channel * 8);
        color = (color & ~mask) | (value << (channel * 8));
        CrosshairManager.setColor(color);
        persist(KEY_COLOR, argbToHex(color));
    }

    private int addIntSlider(String label, int min, int max, int current, String key, IntConsumer apply, int x, int y, int w) {
        // The current value is mapped to the slider fraction; Math.max guards against division by
        // zero when min equals max. For example, a size of 8 in the range 2–24 gives 6/22 ≈ 0.27.
        double init = (double) (current - min) / Math.max(1, max - min);
        method_37063(new class_357(x, y, w, 20, class_2561.method_43470(label + ": " + current), init) {
            protected void method_25346() {
                // The fraction is mapped back and rounded to the nearest integer. For example, 0.5
                // in the range 2–24 gives round(2 + 11) = 13.
                int v = (int) Math.round(min + field_22753 * (max - min));
                method_25355(class_2561.method_43470(label + ": " + v));
            }
            // The value is applied and persisted on every change, so the preview updates while
            // dragging.
            @Override protected void method_25344() {
                int v = (int) Math.round(min + field_22753 * (max - min));
                apply.accept(v);
                persist(key, String.valueOf(v));
            }
        });
        return y + 22;
    }

    /**
     * Colour sliders do not persist themselves. The IntConsumer they receive routes to
     * setColorChannel, which persists the colour.
     */
    private int addColorSlider(String label, int current, int x, int y, int w, IntConsumer apply) {
        double init = current / 255.0;
        method_37063(new class_357(x, y, w, 20, class_2561.method_43470(label + ": " + current), init) {
            protected void method_25346() {
                // The fraction is scaled to 0–255 and rounded. For example, 0.5 gives round(127.5)
                // = 128.
                int v = (int) Math.round(field_22753 * 255.0);
                method_25355(class_2561.method_43470(label + ": " + v));
            }
            @Override protected void method_25344() {
                int v = (int) Math.round(field_22753 * 255.0);
                apply.accept(v);
            }
        });
        return y + 22;
    }

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        // Only button 0 selects a swatch; other buttons fall through without being consumed.
        if (button != 0) return;
        int rowTop = swatchRowTop();
        int cols = 5;
        int cell = 18;
        int gap = 4;
        int x0 = 10;
        for (int i = 0; i < SWATCHES.length; i++) {
            // This uses the same grid as drawSwatches. For example, swatch 7 sits at column 2, row
            // 1, so cx = 10 + 44 = 54 and cy = rowTop + 22.
            int cx = x0 + (i % cols) * (cell + gap);
            int cy = rowTop + (i / cols) * (cell + gap);
            if (mouseX >= cx && mouseX < cx + cell && mouseY >= cy && mouseY < cy + cell) {
                CrosshairManager.setColor(SWATCHES[i]);
                persist(KEY_COLOR, argbToHex(SWATCHES[i]));
                // The rebuild moves the RGB slider handles to the picked colour.
                rebuild();
                return;
            }
        }
    }

    // Swatches sit below the six slider rows.
    private int swatchRowTop() {
        // This repeats the dotY arithmetic from method_25426; it must change whenever that layout
        // changes. With four styles the result is 140 + 6 × 22 = 272.
        int dotY = 66 + ((STYLES.length + 1) / 2) * 22 + 4;
        int sliderY = dotY + 26;
        sliderY += 22; sliderY += 22; sliderY += 22;
        sliderY += 22; sliderY += 22; sliderY += 22;
        return sliderY;
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        // Key 256 saves and closes before any focus check, so it works even while a slider has
        // focus.
        if (keyCode == 256) {
            saveAll();
            McCompat.setScreen(field_22787, null);
            return true;
        }
        class_364 focused = method_25399();
        // A focused slider is left to handle the key itself, so the style keys do nothing while it
        // has focus.
        if (focused instanceof class_357) return false;

        int styleIndex = CrosshairManager.getType().ordinal();
        // Keys 49 and up map directly onto STYLES indices: 49 selects index 0, and 52 selects
        // index 3 with four styles.
        if (keyCode >= 49 && keyCode <= 49 + STYLES.length - 1) {
            setStyle(STYLES[keyCode - 49]);
            return true;
        }
        if (keyCode == 264 || keyCode == 265) {
            int dir = keyCode == 264 ? 1 : -1;
            // The double modulo wraps negative steps. For example, index 0 moving by −1 gives ((−1
            // % 4) + 4) % 4 = 3, the last style.
            setStyle(STYLES[((styleIndex + dir) % STYLES.length + STYLES.length) % STYLES.length]);
            return true;
        }
        return false;
    }

    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        AnimationUtil.getDelta();
        renderBackgroundHero(gui, mouseX, mouseY, delta);
        // A 30-pixel header band is painted above the body fill, and the title lines are drawn
        // inside it.
        gui.method_25294(0, 0, field_22789, 30, 0xFF0A0A0F);
        gui.method_25294(0, 30, field_22789, field_22790, 0xFF1A1A2E);
        DrawStringCompat.draw(gui, field_22793, "§l§dMiveTix", 10, 6, 0xFF7C3AED);
        DrawStringCompat.draw(gui, field_22793, "§7Crosshair Editor · live preview", 10, 16, 0xFF6B7280);

        drawPreview(gui, mouseX, mouseY);
        drawSwatches(gui, mouseX, mouseY);

        // The info block sits 8 pixels under the preview and moves with it when the preview height
        // changes.
        int infoX = previewX;
        int infoY = previewY + previewH + 8;
        CrosshairManager.CrosshairType type = CrosshairManager.getType();
        DrawStringCompat.draw(gui, field_22793, "§7Style: §f" + styleName(type), infoX, infoY, 0xFF6B7280);
        // The expand amount is shown only when dynamic expansion is on.
        DrawStringCompat.draw(gui, field_22793, "§7Size §f" + CrosshairManager.getSize() + " §7Thick §f" + CrosshairManager.getThickness() + " §7Gap §f" + CrosshairManager.getGap() + (CrosshairManager.isDynamicExpand() ? " §7+expand §f" + CrosshairManager.expandAmount() : ""), infoX, infoY + 12, 0xFF6B7280);
        DrawStringCompat.draw(gui, field_22793, "§7Colour §f" + argbToHex(CrosshairManager.getColor()), infoX, infoY + 24, 0xFF6B7280);
        if (type == CrosshairManager.CrosshairType.DYNAMIC) {
            DrawStringCompat.draw(gui, field_22793, "§8Dynamic tints by your target:", infoX, infoY + 40, 0xFF6B7280);
            DrawStringCompat.draw(gui, field_22793, "§chostile §7/ §apassive §7/ §bplayer §7/ §fnothing", infoX, infoY + 52, 0xFF6B7280);
        } else {
            DrawStringCompat.draw(gui, field_22793, "§8Arrow keys cycle style · 1-4 pick directly", infoX, infoY + 40, 0xFF6B7280);
        }

        renderSuperHero(gui, mouseX, mouseY, delta);
    }

    private static String styleName(CrosshairManager.CrosshairType type) {
        return type.name().toLowerCase(Locale.ROOT);
    }

    private void drawPreview(class_332 gui, int mouseX, int mouseY) {
        gui.method_25294(previewX, previewY, previewX + previewW, previewY + previewH, 0xFF16162A);
        int cell = 12;
        // A 12-pixel checkerboard fills the preview inside a 1-pixel border. The parity of the
        // cell column plus the cell row picks the shade, and the last cell in each direction is
        // cut to the border.
        for (int y = previewY + 1; y < previewY + previewH - 1; y += cell) {
            for (int x = previewX + 1; x < previewX + previewW - 1; x += cell) {
                boolean dark = (((x - previewX) / cell) + ((y - previewY) / cell)) % 2 == 0;
                gui.method_25294(x, y, Math.min(x + cell, previewX + previewW - 1), Math.min(y + cell, previewY + previewH - 1), dark ? 0xFF23233A : 0xFF2C2C47);
            }
        }
        gui.method_25294(previewX, previewY, previewX + previewW, previewY + 1, 0xFF2A2A4A);
        gui.method_25294(previewX, previewY + previewH - 1, previewX + previewW, previewY + previewH, 0xFF2A2A4A);
        DrawStringCompat.draw(gui, field_22793, "§7Preview", previewX + 4, previewY + 3, 0xFF6B7280);

        boolean hover = mouseX >= previewX && mouseX < previewX + previewW
                && mouseY >= previewY && mouseY < previewY + previewH;
        // When hovering, the preview crosshair follows the mouse at one eighth of its offset from
        // the centre. For example, 30 pixels right moves it 30 / 8 = 3 pixels.
        int cx = previewX + previewW / 2 + (hover ? (mouseX - (previewX + previewW / 2)) / 8 : 0);
        int cy = previewY + previewH / 2 + (hover ? (mouseY - (previewY + previewH / 2)) / 8 : 0);
        boolean wasEnabled = CrosshairManager.isEnabled();
        // The crosshair is forced on so the preview still draws when the overlay is off. The
        // finally block restores the real flag even if render throws.
        CrosshairManager.setEnabled(true);
        try { CrosshairManager.render(gui, cx, cy); } finally { CrosshairManager.setEnabled(wasEnabled); }
    }

    private void drawSwatches(class_332 gui, int mouseX, int mouseY) {
        int rowTop = swatchRowTop();
        // The swatches are skipped on screens too short to fit them above the footer area.
        if (rowTop > field_22790 - 60) return;
        int cols = 5;
        int cell = 18;
        int gap = 4;
        int x0 = 10;
        int current = CrosshairManager.getColor();
        for (int i = 0; i < SWATCHES.length; i++) {
            int cx = x0 + (i % cols) * (cell + gap);
            int cy = rowTop + (i / cols) * (cell + gap);
            // Selection ignores alpha, so colours that differ only in alpha still highlight the
            // matching swatch.
            boolean selected = (SWATCHES[i] & 0xFFFFFF) == (current & 0xFFFFFF);
            gui.method_25294(cx - 1, cy - 1, cx + cell + 1, cy + cell + 1, selected ? 0xFF7C3AED : 0xFF2A2A4A);
            gui.method_25294(cx, cy, cx + cell, cy + cell, SWATCHES[i]);
            boolean hover = mouseX >= cx && mouseX < cx + cell && mouseY >= cy && mouseY < cy + cell;
            // The translucent white overlay is a hover tint, and it is skipped on the selected
            // swatch.
            if (hover && !selected) gui.method_25294(cx, cy, cx + cell, cy + cell, 0x30FFFFFF);
        }
        DrawStringCompat.draw(gui, field_22793, "§7Colour swatches · RGB sliders fine-tune", x0 + cols * (cell + gap) + 6, rowTop + 4, 0xFF6B7280);
    }

    /**
     * This returns the fallback for null or unparsable text and otherwise clamps. For example, " 5
     * " with range 0–16 returns 5.
     */
    private static int clampInt(String raw, int min, int max, int fallback) {
        if (raw == null) return fallback;
        try { return clampInt(Integer.parseInt(raw.trim()), min, max); } catch (NumberFormatException ignored) { return fallback; }
    }

    private static int clampInt(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }

    private static int hexToArgb(String hex) {
        // Null, wrong-length or non-hex input yields 0xFFFFFFFF. Valid input is forced opaque, so
        // "#00FF00" becomes 0xFF00FF00.
        if (hex == null) return 0xFFFFFFFF;
        String clean = hex.trim().replace("#", "");
        if (clean.length() != 6) return 0xFFFFFFFF;
        try { return 0xFF000000 | Integer.parseInt(clean, 16); } catch (NumberFormatException ignored) { return 0xFFFFFFFF; }
    }

    /**
     * Alpha is dropped, so the stored string is always "#" followed by six uppercase hex digits.
     */
    private static String argbToHex(int argb) { return String.format("#%06X", argb & 0xFFFFFF); }

    /**
     * Everything is persisted before the inherited method runs.
     */
    @Override
    public void method_25419() { saveAll(); super.method_25419(); }
}
