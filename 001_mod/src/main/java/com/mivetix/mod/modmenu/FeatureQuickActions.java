package com.mivetix.mod.modmenu;

import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.crosshair.CrosshairManager;
import com.mivetix.mod.feature.fullbright.FullbrightFeature;
import com.mivetix.mod.feature.waypoints.WaypointManager;
import com.mivetix.mod.feature.zoom.ZoomFeature;
import com.mivetix.mod.screen.HeroAccessibilityScreen;
import com.mivetix.mod.screen.HeroCrosshairScreen;
import com.mivetix.mod.screen.HeroHudEditorScreen;
import com.mivetix.mod.screen.HeroKeybindScreen;
import com.mivetix.mod.screen.HeroMacroScreen;
import com.mivetix.mod.screen.HeroNotificationScreen;
import com.mivetix.mod.screen.HeroPerformanceProfileScreen;
import com.mivetix.mod.screen.HeroReplayScreen;
import com.mivetix.mod.screen.HeroScreenshotScreen;
import com.mivetix.mod.screen.HeroWaypointScreen;
import com.mivetix.mod.update.UpdateScreen;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Extra buttons on an expanded mod-menu card (next to Enable/Disable) and the one-line status
 * shown under them.
 */
public final class FeatureQuickActions {

    /** One card button: its label and what a click does. */
    public record Action(String label, Runnable run) {}

    private FeatureQuickActions() {}

    /** The card buttons of a feature; empty for features with nothing beyond on/off. */
    public static List<Action> actionsFor(String featureId) {
        if (featureId == null) return List.of();
        return switch (featureId) {
            case "crosshair", "crosshair_editor" -> List.of(open("Edit", HeroCrosshairScreen::new));
            case "waypoints", "waypoint_manager", "death_waypoint" -> List.of(open("Manage", HeroWaypointScreen::new));
            case "hud_editor" -> List.of(open("Open editor", () -> new HeroHudEditorScreen(currentScreen())));
            case "keybind_editor" -> List.of(open("Open editor", () -> new HeroKeybindScreen(currentScreen())));
            case "performance_profiles" -> List.of(open("Profiles", HeroPerformanceProfileScreen::new));
            case "notifications" -> List.of(open("History", HeroNotificationScreen::new));
            case "macros" -> List.of(open("Macros", HeroMacroScreen::new));
            case "replay" -> List.of(open("Recordings", HeroReplayScreen::new));
            case "screenshot" -> List.of(open("Gallery", HeroScreenshotScreen::new));
            case "color_blind_filter", "high_contrast", "ui_scaling", "screen_reader", "reduced_motion",
                 "keyboard_navigation" -> List.of(open("Accessibility", HeroAccessibilityScreen::new));
            case "update_checker" -> List.of(open("Check updates",
                    () -> new UpdateScreen(currentScreen(), MiveTixMod.getUpdateChecker(), MiveTixMod.getPendingUpdateInfo())));
            case "fullbright" -> List.of(new Action("Mode", () -> {
                FullbrightFeature.cycleMode();
                FeatureRegistry.save();
            }));
            default -> List.of();
        };
    }

    /** A short live status for the card, or null when the feature has none. */
    public static String statusFor(String featureId) {
        if (featureId == null) return null;
        return switch (featureId) {
            case "fullbright" -> "Mode: " + FullbrightFeature.getMode().displayName();
            case "zoom" -> "Level: " + ZoomFeature.getLevelLabel() + " · scroll while zoomed to change";
            case "crosshair", "crosshair_editor" -> "Style: " + CrosshairManager.getType().name().toLowerCase(Locale.ROOT);
            case "waypoints", "waypoint_manager" -> WaypointManager.getWaypoints().size() + " waypoint(s)";
            default -> null;
        };
    }

    private static Action open(String label, Supplier<class_437> screen) {
        return new Action(label, () -> McCompat.setScreen(class_310.method_1551(), screen.get()));
    }

    /** The open screen (the mod menu), so editors that take a parent return to it. */
    private static class_437 currentScreen() {
        class_310 mc = class_310.method_1551();
        return mc != null ? mc.field_1755 : null;
    }
}
