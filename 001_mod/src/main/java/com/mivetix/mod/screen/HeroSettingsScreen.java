package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.feature.crosshair.CrosshairManager;
import com.mivetix.mod.feature.fullbright.FullbrightFeature;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.update.UpdateChecker;
import com.mivetix.mod.update.UpdateInfo;
import com.mivetix.mod.update.UpdateScreen;

import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Hero Settings (Right Shift, {@code /hc settings}, the dashboard and mod menu Settings buttons).
 * The settings stored in SettingsManager that a feature reads are changed here directly and saved
 * at once; the rest are owned by their own screens, which the buttons open. Closing returns to the
 * screen it was opened from, if any.
 */
public class HeroSettingsScreen extends InputCompatScreen {

    private static final int BTN_W = 160;
    private static final int COL_GAP = 20;

    private final class_437 parent;

    public HeroSettingsScreen() {
        this(null);
    }

    public HeroSettingsScreen(class_437 parent) {
        super(class_2561.method_43470("Hero Settings"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        SettingsManager settings = SettingsManager.get();
        int leftX = 10;
        int rightX = leftX + BTN_W + COL_GAP;
        int y = 50;

        // ── General (left column) ──
        method_37063(class_4185.method_46430(
            toggleLabel("Telemetry", settings.getBoolean(SettingsManager.KEY_TELEMETRY, true)),
                btn -> {
                    boolean next = !SettingsManager.get().getBoolean(SettingsManager.KEY_TELEMETRY, true);
                    SettingsManager.get().setBoolean(SettingsManager.KEY_TELEMETRY, next);
                    SettingsManager.get().save();
                    btn.method_25355(toggleLabel("Telemetry", next));
                })
            .method_46433(leftX, y).method_46437(BTN_W, 20).method_46431());

        // Themes are picked and applied on the profile screen.
        method_37063(class_4185.method_46430(
            class_2561.method_43470("Theme: §f" + settings.getString(SettingsManager.KEY_THEME, "default") + " §7›"),
                btn -> open(new HeroProfileScreen()))
            .method_46433(leftX, y + 22).method_46437(BTN_W, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Keybinds §7›"),
                btn -> open(new HeroKeybindScreen(this)))
            .method_46433(leftX, y + 44).method_46437(BTN_W, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Accessibility §7›"),
                btn -> open(new HeroAccessibilityScreen()))
            .method_46433(leftX, y + 66).method_46437(BTN_W, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470(updateLabel()),
                btn -> open(new UpdateScreen(this, MiveTixMod.getUpdateChecker(), MiveTixMod.getPendingUpdateInfo())))
            .method_46433(leftX, y + 88).method_46437(BTN_W, 20).method_46431());

        // ── Visuals, HUD, performance (right column) ──
        method_37063(class_4185.method_46430(fullbrightLabel(), btn -> {
                    FullbrightFeature.cycleMode();
                    btn.method_25355(fullbrightLabel());
                })
            .method_46433(rightX, y).method_46437(BTN_W, 20).method_46431());

        method_37063(class_4185.method_46430(
            class_2561.method_43470("Crosshair: §f" + CrosshairManager.getType().name().toLowerCase(Locale.ROOT) + " §7›"),
                btn -> open(new HeroCrosshairScreen()))
            .method_46433(rightX, y + 22).method_46437(BTN_W, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("HUD Layout §7›"),
                btn -> open(new HeroHudEditorScreen(this)))
            .method_46433(rightX, y + 44).method_46437(BTN_W, 20).method_46431());

        method_37063(class_4185.method_46430(
            class_2561.method_43470("Performance: §f" + settings.getString(SettingsManager.KEY_PERFORMANCE_PROFILE, "balanced") + " §7›"),
                btn -> open(new HeroPerformanceProfileScreen()))
            .method_46433(rightX, y + 66).method_46437(BTN_W, 20).method_46431());

        // Close
        method_37063(class_4185.method_46430(
            class_2561.method_43470("Back"),
                btn -> method_25419())
            .method_46433(field_22789 - 60, 5).method_46437(50, 20).method_46431());
    }

    private void open(class_437 screen) {
        McCompat.setScreen(field_22787, screen);
    }

    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        renderBackgroundHero(gui, mouseX, mouseY, delta);

        gui.method_25294(0, 0, field_22789, 30, 0xFF0A0A0F);
        gui.method_25294(0, 30, field_22789, field_22790, 0xFF1A1A2E);

        DrawStringCompat.draw(gui, field_22793,
            class_2561.method_43470("§lMiveTix §7Settings"), 10, 8, 0xFF7C3AED);
        DrawStringCompat.draw(gui, field_22793,
            class_2561.method_43470("§7General"), 10, 38, 0xFF6B7280);
        DrawStringCompat.draw(gui, field_22793,
            class_2561.method_43470("§7Visuals · HUD · Performance"), 10 + BTN_W + COL_GAP, 38, 0xFF6B7280);
        DrawStringCompat.draw(gui, field_22793,
            class_2561.method_43470("§7Changes apply immediately · v" + MiveTixMod.MOD_VERSION), 10, field_22790 - 18, 0xFF6B7280);

        renderSuperHero(gui, mouseX, mouseY, delta);
    }

    /** "Updates" with the pending newer version, if the start-up check found one. */
    private static String updateLabel() {
        UpdateInfo info = MiveTixMod.getPendingUpdateInfo();
        if (info != null && info.latestVersion() != null
                && UpdateChecker.compareVersions(MiveTixMod.MOD_VERSION, info.latestVersion()) < 0) {
            return "Updates: §ev" + info.latestVersion() + " §7›";
        }
        return "Updates §7›";
    }

    private static class_2561 fullbrightLabel() {
        return class_2561.method_43470("Fullbright Mode: §f" + FullbrightFeature.getMode().displayName());
    }

    private static class_2561 toggleLabel(String name, boolean enabled) {
        return class_2561.method_43470(name + ": " + (enabled ? "§aON" : "§cOFF"));
    }

    /** Returns to the screen this was opened from, or to the game. */
    @Override
    public void method_25419() {
        McCompat.setScreen(field_22787, parent);
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        // 256 is the GLFW Escape key code.
        if (keyCode == 256) { method_25419(); return true; }
        return false;
    }
}
