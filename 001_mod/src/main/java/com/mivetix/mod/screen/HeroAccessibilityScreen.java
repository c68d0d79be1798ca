/*
 * Builds a settings panel whose controls read and write accessibility state held in
 * AccessibilityBridge, and saves through FeatureRegistry after every change so each control takes
 * effect at once. Widget setup lays out a row of color-blind mode buttons, then a vertical stack
 * of toggles, a UI-scale slider and a Back button, moving a shared y cursor down between them. A
 * toggle relabels only itself, but picking a mode clears and rebuilds every widget so all mode
 * labels show the new selection. Rendering draws the background bands and text first, then hands
 * off to the superclass for the widgets.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.accessibility.AccessibilityBridge;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;

public class HeroAccessibilityScreen extends InputCompatScreen {

    /**
     * Bounds of the UI scale the slider can express; the two conversion helpers below map between
     * this range and the slider's 0 to 1 position.
     */
    private static final double SCALE_MIN = 0.5;
    private static final double SCALE_MAX = 4.0;

    public HeroAccessibilityScreen() {
        super(class_2561.method_43470("Accessibility"));
    }

    @Override
    protected void method_25426() {
        // Mode buttons start at y 45. Each later row adds 28 after the modes and 22 after each
        // control, so High Contrast lands at 73, Reduced Motion at 95, the slider at 117, Screen
        // Reader at 139 and Keyboard Navigation at 161.
        int x = 10, y = 35;
        y += 10;

        // Color blind mode buttons
        int modeX = x;
        // MODES and MODE_LABELS are read at the same index, so the label array must be at least as
        // long as the mode array. Buttons are 60 wide and step 62 across, giving x 10, 72, 134 and
        // so on with a 2 px gap; the row never wraps.
        for (int i = 0; i < AccessibilityBridge.MODES.length; i++) {
            String mode = AccessibilityBridge.MODES[i];
            String label = AccessibilityBridge.MODE_LABELS[i];
            boolean active = mode.equals(AccessibilityBridge.getColorBlindMode());
            method_37063(class_4185.method_46430(
                modeLabel(label, active),
                btn -> {
                    AccessibilityBridge.setColorBlindMode(mode);
                    FeatureRegistry.save();
                    // The other mode buttons still carry the old highlight, so the whole screen is
                    // rebuilt rather than only this button relabelled.
                    rebuildModeButtons();
                })
                .method_46433(modeX, y)
                .method_46437(60, 20)
                .method_46431());
            modeX += 62;
        }

        y += 28;

        // High contrast toggle
        method_37063(class_4185.method_46430(
            toggleLabel("High Contrast", AccessibilityBridge.isHighContrast()),
                btn -> {
                    // Each toggle flips the stored flag and saves, then reads the flag again for
                    // its label so the text shows what the bridge actually holds.
                    AccessibilityBridge.setHighContrast(!AccessibilityBridge.isHighContrast());
                    FeatureRegistry.save();
                    btn.method_25355(toggleLabel("High Contrast", AccessibilityBridge.isHighContrast()));
                })
            .method_46433(x, y).method_46437(160, 20).method_46431());
        y += 22;

        // Reduced motion toggle
        method_37063(class_4185.method_46430(
            toggleLabel("Reduced Motion", AccessibilityBridge.isReducedMotion()),
                btn -> {
                    AccessibilityBridge.setReducedMotion(!AccessibilityBridge.isReducedMotion());
                    FeatureRegistry.save();
                    btn.method_25355(toggleLabel("Reduced Motion", AccessibilityBridge.isReducedMotion()));
                })
            .method_46433(x, y).method_46437(160, 20).method_46431());
        y += 22;

        // UI-scale slider
        method_37063(new class_357(x, y, 160, 20, class_2561.method_43470(sliderLabel()),
            scaleToSlider(AccessibilityBridge.getUiScale())) {
            @Override protected void method_25346() { method_25355(class_2561.method_43470(sliderLabel())); }
            // Runs as the slider value changes; each applied value is converted back to a scale
            // and saved at once.
            @Override protected void method_25344() {
                AccessibilityBridge.setUiScale(sliderToScale(field_22753));
                FeatureRegistry.save();
            }
        });
        y += 22;

        // Screen reader toggle
        method_37063(class_4185.method_46430(
            toggleLabel("Screen Reader", AccessibilityBridge.isScreenReaderEnabled()),
                btn -> {
                    AccessibilityBridge.setScreenReaderEnabled(!AccessibilityBridge.isScreenReaderEnabled());
                    FeatureRegistry.save();
                    btn.method_25355(toggleLabel("Screen Reader", AccessibilityBridge.isScreenReaderEnabled()));
                })
            .method_46433(x, y).method_46437(160, 20).method_46431());
        y += 22;

        // Keyboard navigation toggle
        method_37063(class_4185.method_46430(
            toggleLabel("Keyboard Navigation", AccessibilityBridge.isKeyboardNavigationEnabled()),
                btn -> {
                    AccessibilityBridge.setKeyboardNavigation(!AccessibilityBridge.isKeyboardNavigationEnabled());
                    FeatureRegistry.save();
                    btn.method_25355(toggleLabel("Keyboard Navigation", AccessibilityBridge.isKeyboardNavigationEnabled()));
                })
            .method_46433(x, y).method_46437(160, 20).method_46431());

        // Close
        method_37063(class_4185.method_46430(
            class_2561.method_43470("Back"),
                btn -> McCompat.setScreen(field_22787, null))
            .method_46433(field_22789 - 60, 5).method_46437(50, 20).method_46431());
    }

    /**
     * Clearing the children before running setup again stops the new buttons from stacking on top
     * of the old ones.
     */
    private void rebuildModeButtons() {
        method_37067();
        method_25426();
    }

    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        // The two fills give a dark 30 px header band with a lighter body beneath it; the widgets
        // are drawn later so they sit over both.
        renderBackgroundHero(gui, mouseX, mouseY, delta);

        gui.method_25294(0, 0, field_22789, 30, 0xFF0A0A0F);
        gui.method_25294(0, 30, field_22789, field_22790, 0xFF1A1A2E);

        DrawStringCompat.draw(gui, field_22793, 
            class_2561.method_43470("§lMiveTix §7Accessibility"), 10, 8, 0xFF7C3AED);
        DrawStringCompat.draw(gui, field_22793, 
            class_2561.method_43470("§7Color Blind Mode:"), 10, 59, 0xFF6B7280);
        DrawStringCompat.draw(gui, field_22793, 
            class_2561.method_43470("§7Changes apply immediately"), 10, field_22790 - 18, 0xFF6B7280);

        renderSuperHero(gui, mouseX, mouseY, delta);
    }

    private static class_2561 toggleLabel(String name, boolean enabled) {
        return class_2561.method_43470(name + ": " + (enabled ? "§aON" : "§cOFF"));
    }

    private static class_2561 modeLabel(String label, boolean active) {
        return class_2561.method_43470((active ? "§a" : "§7") + label);
    }

    /** Slider label shows the current scale multiplier, e.g. "UI Scale: 1.75x". */
    private static String sliderLabel() {
        return "UI Scale: " + String.format("%.2f", AccessibilityBridge.getUiScale()) + "x";
    }

    /** Map a scale in [0.5, 4.0] to the vanilla slider's [0, 1] position. */
    private static double scaleToSlider(double scale) {
        // Linear map: 0.5 gives 0, 4.0 gives 1 and 2.25 gives 0.5. A scale outside the range gives
        // a position outside 0 to 1.
        return (scale - SCALE_MIN) / (SCALE_MAX - SCALE_MIN);
    }

    /** Map a vanilla slider position [0, 1] back to a scale in [0.5, 4.0]. */
    private static double sliderToScale(double slider) {
        // Inverse of scaleToSlider: position 0.5 gives 0.5 + 0.5 × 3.5 = 2.25.
        return SCALE_MIN + slider * (SCALE_MAX - SCALE_MIN);
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        // 256 is the GLFW Escape key code, which closes the screen; every other key is reported as
        // unhandled.
        if (keyCode == 256) { McCompat.setScreen(field_22787, null); return true; }
        return false;
    }
}
