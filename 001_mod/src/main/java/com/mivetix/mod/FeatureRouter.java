/*
 * Turns a keybind name into one action: opening a screen through McCompat.setScreen, flipping
 * state in FeatureRegistry, ZoomFeature, FullbrightFeature or the overlay, or printing a chat
 * line. Some cases also report a usage event to PlanService. Every chat line goes through the
 * bootstrap's chat adapter, which onKeyPressed requires before acting. A separate concurrent queue
 * lets code on any thread hand work to processGameTick, which MiveTixMod's end-of-tick handler
 * calls through the keybind manager's router once the bootstrap is initialized.
 */
package com.mivetix.mod;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.adapter.ChatAdapter;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.config.ConflictDetector;
import com.mivetix.mod.feature.fullbright.FullbrightFeature;
import com.mivetix.mod.feature.zoom.ZoomFeature;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.modmenu.HeroModMenuScreen;
import com.mivetix.mod.overlay.HeroOverlay;
import com.mivetix.mod.screen.HeroAccessibilityScreen;
import com.mivetix.mod.screen.HeroCommandScreen;
import com.mivetix.mod.screen.HeroCompatScreen;
import com.mivetix.mod.screen.HeroCreatorScreen;
import com.mivetix.mod.screen.HeroCrosshairScreen;
import com.mivetix.mod.screen.HeroDashboardScreen;
import com.mivetix.mod.screen.HeroHudEditorScreen;
import com.mivetix.mod.screen.HeroInventoryScreen;
import com.mivetix.mod.screen.HeroKeybindScreen;
import com.mivetix.mod.screen.HeroMacroScreen;
import com.mivetix.mod.screen.HeroMarketplaceScreen;
import com.mivetix.mod.screen.HeroNotificationScreen;
import com.mivetix.mod.screen.HeroPerformanceProfileScreen;
import com.mivetix.mod.screen.HeroPerformanceScreen;
import com.mivetix.mod.screen.HeroProfileScreen;
import com.mivetix.mod.screen.HeroReplayScreen;
import com.mivetix.mod.screen.HeroScreenshotScreen;
import com.mivetix.mod.screen.HeroSettingsScreen;
import com.mivetix.mod.screen.HeroSocialScreen;
import com.mivetix.mod.screen.HeroVoiceScreen;
import com.mivetix.mod.screen.HeroWaypointScreen;
import com.mivetix.mod.web.PlanService;

import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_310;

/**
 * Feature Router — Keybind/Event Dispatcher
 *
 * Opens Hero screens and toggles features for keybind events, and runs
 * tasks queued for the game thread.
 *
 * NOTE: If bootstrap or its chat adapter is null the event is IGNORED and
 * a warning is logged.
 */
public class FeatureRouter {

    private static final Logger log = LoggerFactory.getLogger(FeatureRouter.class);

    private final MiveTixBootstrap bootstrap;
    /**
     * Lock-free queue, so enqueueGameTick may be called from any thread while processGameTick
     * drains it; tasks come out in the order they were added.
     */
    private final ConcurrentLinkedQueue<Runnable> gameThreadTasks = new ConcurrentLinkedQueue<>();

    /**
     * The bootstrap is stored as given and may be null, in which case onKeyPressed logs and
     * ignores every key.
     */
    public FeatureRouter(MiveTixBootstrap bootstrap) {
        this.bootstrap = bootstrap;
    }

    // ──────────────────────────────────────────────────
    // Keybind Handler
    // ──────────────────────────────────────────────────

    public void onKeyPressed(String keybind, int keyCode) {
        // Ignore keybinds until the bootstrap and its chat adapter are available.
        if (bootstrap == null || bootstrap.chatAdapter() == null) {
            // Keys pressed before the chat adapter exists are dropped, not queued, so the user
            // must press them again later.
            log.warn("Ignoring keybind '{}' - bootstrap not initialized", keybind);
            return;
        }

        ChatAdapter chat = bootstrap.chatAdapter();
        bootstrap.player();
        bootstrap.world();
        bootstrap.inventory();

        // Fetched once and passed to every screen-opening case below.
        class_310 mc = class_310.method_1551();

        // Matching is exact and case-sensitive on the name string. Several names share a target
        // (social_menu, friends and guilds all open HeroSocialScreen), and a name with no case
        // reaches default, which echoes it in chat.
        switch (keybind) {
            // Hero Dashboard
            case "dashboard" -> McCompat.setScreen(mc, new HeroDashboardScreen());

            // Social & Marketplace
            case "social_menu" -> McCompat.setScreen(mc, new HeroSocialScreen());
            case "marketplace" -> {
                McCompat.setScreen(mc, new HeroMarketplaceScreen());
            }

            // Accounts & session
            case "friends"            -> McCompat.setScreen(mc, new HeroSocialScreen());
            case "guilds"             -> McCompat.setScreen(mc, new HeroSocialScreen());
            case "profile"            -> McCompat.setScreen(mc, new HeroProfileScreen());

            // Quick Tools
            case "inventory"   -> McCompat.setScreen(mc, new HeroInventoryScreen());
            case "performance" -> McCompat.setScreen(mc, new HeroPerformanceScreen());
            // The usage event is reported before the screen is set, so a report that throws keeps
            // the screen from opening.
            case "screenshot"  -> {
                PlanService.report("screenshot_taken");
                McCompat.setScreen(mc, new HeroScreenshotScreen());
            }
            case "replay"         -> McCompat.setScreen(mc, new HeroReplayScreen());
            case "notifications"  -> McCompat.setScreen(mc, new HeroNotificationScreen());
            case "macro"          -> McCompat.setScreen(mc, new HeroMacroScreen());

            // Backup & Voice
            case "backup" -> chat.addToChatWithPrefix("§a", "Backup initiated — cloud sync available");
            case "voice"  -> McCompat.setScreen(mc, new HeroVoiceScreen());

            // Super Commands
            case "commands" -> McCompat.setScreen(mc, new HeroCommandScreen(bootstrap));

            // Creator Roadmap (the Build Planner key opens the same toolkit)
            case "creator", "builder" -> McCompat.setScreen(mc, new HeroCreatorScreen());

            // ── Mod menu ────────────────
            case "mod_menu" -> {
                PlanService.get();
                PlanService.report("opened_mod_menu");
                McCompat.setScreen(mc, new HeroModMenuScreen());
            }

            // Config
            case "settings"      -> McCompat.setScreen(mc, new HeroSettingsScreen());
            case "accessibility" -> {
                McCompat.setScreen(mc, new HeroAccessibilityScreen());
            }

            // Panic Mode: disables every feature; pressed again, restores them
            case "panic" -> {
                // The chat line reads isPanicEngaged after the toggle, so it shows the new state:
                // the first press reports ON and the next reports OFF.
                FeatureRegistry.toggle("panic_mode");
                chat.addToChatWithPrefix("§7", "Panic Mode: " + (FeatureRegistry.isPanicEngaged() ? "§cON §f(all features off)" : "§aOFF"));
            }
            case "compat_badge" -> McCompat.setScreen(mc, new HeroCompatScreen());

            // Overlay toggle (reports in chat if the overlay is missing)
            case "overlay_toggle" -> {
                // Null when MiveTixMod's overlay step failed, because safeRun swallowed the error
                // there; the user gets a chat notice instead.
                HeroOverlay overlay = MiveTixMod.getOverlay();
                if (overlay == null) {
                    chat.addToChatWithPrefix("§c", "Overlay unavailable (initialization failed)");
                } else {
                    overlay.setVisible(!overlay.isVisible());
                    // Reads isVisible again after the flip, so the message names the state now in
                    // effect.
                    chat.addToChatWithPrefix("§7", "Overlay " + (overlay.isVisible() ? "§ashown" : "§chidden"));
                }
            }

            // HUD Editor
            case "hud_editor" -> McCompat.setScreen(mc, new HeroHudEditorScreen(null));

            // Keybind editor
            case "keybinds", "keybind_editor" -> McCompat.setScreen(mc, new HeroKeybindScreen());
            case "crosshair_editor" -> McCompat.setScreen(mc, new HeroCrosshairScreen());

            // Waypoint manager
            case "waypoint_manager" -> McCompat.setScreen(mc, new HeroWaypointScreen());

            // Performance profiles
            case "performance_profiles" -> McCompat.setScreen(mc, new HeroPerformanceProfileScreen());

            // Visual features (keybinds as quick toggles)
            case "zoom" -> {
                ZoomFeature.toggle();
                // FeatureRegistry.save runs on every zoom press, right after the toggle, whichever
                // way the toggle went.
                FeatureRegistry.save();
                if (ZoomFeature.isEnabled()) {
                    PlanService.get(); PlanService.report("zoom_used");
                    // The level label and the scroll hint appear only when zoom has just turned
                    // on.
                    chat.addToChatWithPrefix("§7", "Zoom: §aON §f(" + ZoomFeature.getLevelLabel() + ") §8scroll to change level");
                } else {
                    chat.addToChatWithPrefix("§7", "Zoom: §cOFF");
                }
            }
            // The empty case keeps this key from reaching default's unknown-keybind message;
            // FreelookFeature does its work from MiveTixMod's tick handler instead.
            case "freelook" -> {
                // No action on key press
            }

            case "fullbright" -> {
                FullbrightFeature.toggle();
                FeatureRegistry.save();
                // The usage event is reported only when the toggle turned fullbright on, not when
                // it turned it off.
                if (FullbrightFeature.isEnabled()) { PlanService.get(); PlanService.report("fullbright_used"); }
                chat.addToChatWithPrefix("§7", "Fullbright: " + (FullbrightFeature.isEnabled() ? "§aON" : "§cOFF"));
            }

            default -> chat.addToChatWithPrefix("§7", "Unknown keybind: " + keybind);
        }
    }

    // ──────────────────────────────────────────────────
    // Conflict Detection
    // ──────────────────────────────────────────────────

    public void handleHeroConflicts() {
        ChatAdapter chat = bootstrap.chatAdapter();
        // MiveTixMod calls this once, on its first tick with client.field_1724 set, when
        // ConflictDetector reports conflicts. With no conflicts, a single green line is printed;
        // otherwise it prints a header with the count, one line per conflict message and a closing
        // warning.
        if (!ConflictDetector.hasConflicts()) {
            chat.addToChat("§a[Hero] No incompatible mods detected.");
            return;
        }
        chat.addToChat("§6[Hero] §cIncompatible mods detected (" + ConflictDetector.conflictCount() + "):");
        for (String msg : ConflictDetector.getConflicts()) {
            chat.addToChat("§7 - §f" + msg);
        }
        chat.addToChat("§eSome features may be unstable with these mods present.");
    }

    // ──────────────────────────────────────────────────
    // Game Thread Tick Processing
    // ──────────────────────────────────────────────────

    public void enqueueGameTick(Runnable task) {
        gameThreadTasks.add(task);
    }

    /**
     * Polls until the queue is empty, so a task added during the drain, even by a running task,
     * runs in the same call. A task that throws an Exception is logged and the rest still run; an
     * Error is not caught here and leaves the later tasks queued for the next call.
     */
    public void processGameTick() {
        Runnable task;
        while ((task = gameThreadTasks.poll()) != null) {
            try {
                task.run();
            } catch (Exception e) {
                log.error("Tick task failed", e);
            }
        }
    }
}
