/*
 * Client entrypoint that builds the mod's shared objects in a fixed order during
 * onInitializeClient and keeps them in static fields, read through the static getters. Each step
 * runs inside HeroCrashHandler.safeRun, so a failing step is logged and later steps still run,
 * which means any of these statics may stay null. Setup also registers an end-of-tick handler that
 * drives the bootstrap, the router's task queue and per-tick features. It further registers
 * client-stopping hooks for the backup file and the web platform, a title-screen button and an
 * update check whose result arrives in a callback.
 */
package com.mivetix.mod;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.compat.HudCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.compat.ModCompatibility;
import com.mivetix.mod.config.ConflictDetector;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.crash.FeatureStateBackup;
import com.mivetix.mod.feature.hud.HudElementManager;
import com.mivetix.mod.keybind.KeybindManager;
import com.mivetix.mod.mcbridge.McBridge;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.modmenu.HeroModMenuScreen;
import com.mivetix.mod.overlay.HeroOverlay;
import com.mivetix.mod.update.UpdateChecker;
import com.mivetix.mod.update.UpdateNotifier;
import com.mivetix.mod.web.CloudSyncService;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/**
 * Hero Client Mod Entrypoint
 */
@Environment(EnvType.CLIENT)
public class MiveTixMod implements ClientModInitializer {

    private static final Logger log = LoggerFactory.getLogger(MiveTixMod.class);

    private static net.minecraft.class_310 mc;
    private static MiveTixBootstrap bootstrap;
    private static HeroOverlay overlay;
    private static KeybindManager keybindManager;
    private static UpdateChecker updateChecker;
    /**
     * Volatile because the update check's completion callback writes it, possibly from a thread
     * other than the one that reads it.
     */
    private static volatile com.mivetix.mod.update.UpdateInfo pendingUpdateInfo;
    /**
     * Computed during class initialization, before onInitializeClient runs, so the version is
     * ready for the startup notification and the update checker.
     */
    public static final String MOD_VERSION = resolveModVersion();

    @Override
    public void onInitializeClient() {
        // Called first and directly, not through safeRun, so the crash handler is installed before
        // any later step runs; a throw here would end the remaining setup.
        HeroCrashHandler.init();

        HeroCrashHandler.safeRun("MiveTix", "initialize compatibility", () -> {
            ModCompatibility.initialize();
            log.info("Initializing Hero Client Mod");
        });

        HeroCrashHandler.safeRun("MiveTix", "initialize Minecraft instance", () -> mc = net.minecraft.class_310.method_1551());
        // The bootstrap is assigned before initialize() runs, so if initialize throws, the field
        // is non-null but not initialized; the tick handler skips it while isInitialized is false.
        HeroCrashHandler.safeRun("MiveTix", "initialize bootstrap", () -> {
            bootstrap = new MiveTixBootstrap();
            bootstrap.initialize();
        });

        // Loaded before checkCrashRecovery, because that step reads the crash_recovery flag from
        // FeatureRegistry.
        HeroCrashHandler.safeRun("MiveTix", "load feature config", () -> FeatureRegistry.load());
        HeroCrashHandler.safeRun("MiveTix", "check crash recovery", this::checkCrashRecovery);
        HeroCrashHandler.safeRun("MiveTix", "load settings", () -> SettingsManager.get());
        HeroCrashHandler.safeRun("MiveTix", "load crosshair", com.mivetix.mod.screen.HeroCrosshairScreen::restoreFromPersistence);
        // Written only after checkCrashRecovery has looked for an old backup; if it were written
        // earlier, the fresh file would make every start look like a crash.
        HeroCrashHandler.safeRun("MiveTix", "backup feature state", () -> FeatureStateBackup.backup(HeroCrashHandler.crashDir()));
        // A clean exit removes the backup, so one found at the next start means a run did not end cleanly.
        HeroCrashHandler.safeRun("MiveTix", "clear backup on exit", () -> ClientLifecycleEvents.CLIENT_STOPPING.register(client -> FeatureStateBackup.clear(HeroCrashHandler.crashDir())));
        HeroCrashHandler.safeRun("MiveTix", "load hud layout", () -> HudElementManager.get().load());

        // If this step throws, overlay stays null and FeatureRouter answers the overlay key with
        // an unavailable notice.
        HeroCrashHandler.safeRun("MiveTix", "initialize overlay", () -> {
            overlay = new HeroOverlay(bootstrap);
            // Register the overlay's HUD renderer
            HudCompat.register(overlay::renderHud);
        });

        HeroCrashHandler.safeRun("MiveTix", "register keybinds", () -> {
            // Receives the bootstrap even if the bootstrap step failed and left it null.
            keybindManager = new KeybindManager(bootstrap);
            keybindManager.registerAll();
        });

        // Runs after every client tick. The main work and cloud sync are wrapped in separate
        // safeRun calls, so a failure in the first still lets cloud sync tick.
        HeroCrashHandler.safeRun("MiveTix", "register tick handler", () -> ClientTickEvents.END_CLIENT_TICK.register(client -> {
            HeroCrashHandler.safeRun("MiveTix", "tick", () -> {
                // Until the bootstrap is initialized, neither its tick nor the queued router tasks
                // run; tasks enqueued meanwhile wait in the queue.
                if (bootstrap != null && bootstrap.isInitialized()) {
                    bootstrap.onTick();
                    if (keybindManager != null) {
                        keybindManager.getRouter().processGameTick();
                    }
                }

                if (client != null && client.field_1724 != null) {
                    // Update FPS counter
                    MinecraftFPS.set(client.method_47599());
                    // Fullbright sync every tick
                    com.mivetix.mod.feature.fullbright.FullbrightFeature.onClientTick();
                    // Freelook tick
                    com.mivetix.mod.feature.freelook.FreelookFeature.tick();

                    if (!firstLaunchReported) {
                        // The flag is set before reporting, so even if the report throws, the
                        // first-launch work is attempted only once per run.
                        firstLaunchReported = true;
                        com.mivetix.mod.web.PlanService.report("first_launch");
                        // Conflicts reach chat only here; if keybindManager is null, they appear
                        // only in the startup log warning.
                        if (ConflictDetector.hasConflicts() && keybindManager != null) keybindManager.getRouter().handleHeroConflicts();
                    }
                }
            });

            // Cloud sync runs outside the player check so it also ticks
            // when the player isn't in a world.
            HeroCrashHandler.safeRun("MiveTix", "cloud sync tick", () -> CloudSyncService.get().tick());
        }));

        HeroCrashHandler.safeRun("MiveTix", "check conflicts", () -> {
            // ConflictDetector.check fills the state that the tick handler's first-launch block
            // reads through hasConflicts.
            FeatureStateBackup.backup(HeroCrashHandler.crashDir());
            ConflictDetector.check();
            if (ConflictDetector.hasConflicts()) {
                log.warn("Incompatible mods detected. Some features may be unstable.");
            }
        });

        HeroCrashHandler.safeRun("MiveTix", "check compatibility", () -> {
            if (ModCompatibility.hasIssues()) {
                log.warn("[Compat] {} feature(s) have compatibility issues", ModCompatibility.issueCount());
                for (ModCompatibility.CompatIssue issue : ModCompatibility.getIssues()) {
                    log.warn("[Compat] Feature '{}': [{}] {}", issue.feature(), issue.severity(), issue.details());
                }
            }
        });

        log.info("Hero Client Mod initialized");

        // Initialize Hero web platform (optional auth, cloud sync, plan reporting).
        // Failures here are logged by safeRun and never crash the mod.
        HeroCrashHandler.safeRun("MiveTix", "initialize web platform", this::initWebPlatform);

        // Show a friendly welcome toast so users know Hero is loaded
        HeroCrashHandler.safeRun("MiveTix", "show startup notification", () -> {
            com.mivetix.mod.feature.notification.NotificationManager.success(
                "Hero Client v" + MOD_VERSION + " loaded successfully!");
            com.mivetix.mod.feature.notification.NotificationManager.info(
                "Press F7 for Dashboard, H for HUD Editor");
        });

        // Register Hero button on the vanilla title screen
        HeroCrashHandler.safeRun("MiveTix", "register title screen button", this::registerTitleScreenButton);
        // Runs last, and its result is handled in a completion callback rather than awaited here.
        HeroCrashHandler.safeRun("MiveTix", "check for updates", this::checkForUpdates);
    }

    private void checkCrashRecovery() {
        java.io.File dir = HeroCrashHandler.crashDir();
        // A backup still on disk means the previous run never reached the stopping hook that
        // clears it.
        if (!com.mivetix.mod.crash.FeatureStateBackup.exists(dir)) {
            return;
        }

        boolean recoveryEnabled = com.mivetix.mod.modmenu.FeatureRegistry.isEnabled("crash_recovery");
        // Restores only when crash_recovery is enabled and restore reports success; only then is
        // the backup deleted, otherwise it stays and the skip is logged.
        if (recoveryEnabled && com.mivetix.mod.crash.FeatureStateBackup.restore(dir)) {
            com.mivetix.mod.crash.FeatureStateBackup.clear(dir);
            log.warn("Crash detected in a previous session - feature state restored from backup");
            com.mivetix.mod.feature.notification.NotificationManager.warning(
                "Crash detected - restored feature state from backup");
        } else {
            log.info("Crash backup found but recovery skipped (crash_recovery={})", recoveryEnabled);
        }
    }

    private void checkForUpdates() {
        UpdateChecker checker = new UpdateChecker(MOD_VERSION, System.getProperty("mivetix.updateUrl", "https://mod-updates.example/api/mod/updates"));
        // Stored before the feature check, so getUpdateChecker returns a checker even when
        // update_checker is disabled and no request is made. The URL comes from the system
        // property mivetix.updateUrl when set, otherwise from the built-in default.
        updateChecker = checker;
        if (!FeatureRegistry.isEnabled("update_checker")) return;
        checker.checkForUpdate().whenComplete((info, err) -> {
            // An error or a null payload ends the callback after a warning, and pendingUpdateInfo
            // keeps its earlier value.
            if (err != null || info == null) {
                log.warn("Update check failed: {}", err != null ? err.toString() : "no payload");
                return;
            }
            // Saved before the decision, so the latest info is kept even when no notification
            // follows.
            pendingUpdateInfo = info;
            UpdateNotifier.Decision decision = UpdateNotifier.decide(
                MOD_VERSION,
                info,
                UpdateChecker.isSkipped(info.latestVersion())
            );
            if (decision.shouldNotify()) {
                Runnable notify = () -> com.mivetix.mod.feature.notification.NotificationManager.warning(decision.message());
                // Reads the static once; when it is set, the notification is handed to
                // client.execute rather than run on the callback's thread, and otherwise it runs
                // directly.
                var client = mc;
                if (client != null) {
                    client.execute(notify);
                } else {
                    notify.run();
                }
            }
        });
    }

    private void registerTitleScreenButton() {
        net.fabricmc.fabric.api.client.screen.v1.ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // AFTER_INIT fires for every screen, but only class_442 screens get the button, and it
            // is built anew on each init of one. A failure to build or add it is logged and the
            // screen is left without it.
            if (screen instanceof net.minecraft.class_442 ts) {
                try {
                    var btn = net.minecraft.class_4185.method_46430(
                        net.minecraft.class_2561.method_43470("§d§lHero Client"),
                        b -> McCompat.setScreen(client, new HeroModMenuScreen()))
                        .method_46434(ts.field_22789 - 130, 10, 120, 20)
                        .method_46431();
                    McBridge.addTitleScreenButton(ts, btn);
                } catch (Exception e) {
                    log.warn("Could not create title screen button", e);
                }
            }
        });
    }

    /**
     * Bring up the AccountService + CloudSyncService. If a session already
     * exists, account data is refreshed and cloud state is pulled.
     *
     * <p>On shutdown a final sync is pushed and the session end is reported.
     */
    private void initWebPlatform() {
        com.mivetix.mod.web.AccountService account = com.mivetix.mod.web.AccountService.init();
        com.mivetix.mod.web.CloudSyncService.get();
        log.info("Web platform ready (loggedIn={}, baseUrl={})",
                account.isLoggedIn(), account.auth().baseUrl());

        // If we already have a session, refresh account data and pull cloud state.
        if (account.isLoggedIn()) {
            account.refreshMe();
            account.refreshOwned();
            account.reportSessionStart();
            com.mivetix.mod.web.CloudSyncService.get().initialPull();
        }

        // Registered whether or not a session exists, because shutdownWebPlatform checks login
        // again at exit, so a session present only then is still closed out.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> shutdownWebPlatform());
    }

    private void shutdownWebPlatform() {
        // Best-effort flush + session-end report.
        try {
            com.mivetix.mod.web.AccountService account = com.mivetix.mod.web.AccountService.get();
            if (!account.isLoggedIn()) return;   // nothing to clean up
            // The final push happens only when cloud_sync is enabled, but the session end and the
            // quit event are reported either way.
            if (FeatureRegistry.isEnabled("cloud_sync")) com.mivetix.mod.web.CloudSyncService.get().pushNow("shutdown");
            account.reportSessionEnd();
            account.track("mod_quit", "");
            // Brief wait so the final requests can be sent.
            Thread.sleep(750L);
        } catch (Throwable ignored) {
            // Shutdown path — errors are ignored.
        }
    }

    public static MiveTixBootstrap getBootstrap() { return bootstrap; }
    /**
     * Read and set only by the tick handler's first-launch block, so the first-launch report runs
     * at most once per run.
     */
    private static volatile boolean firstLaunchReported = false;
    public static HeroOverlay getOverlay() { return overlay; }
    public static KeybindManager getKeybindManager() { return keybindManager; }
    public static net.minecraft.class_310 getMc() { return mc; }
    public static UpdateChecker getUpdateChecker() { return updateChecker; }
    public static com.mivetix.mod.update.UpdateInfo getPendingUpdateInfo() { return pendingUpdateInfo; }
    /**
     * Open a Minecraft screen from anywhere in the mod.
     * Does nothing if the Minecraft instance is not set yet.
     */
    public static void openScreen(net.minecraft.class_437 screen) {
        // Returns silently when mc is null, which is the case before the Minecraft-instance step
        // or if that step failed.
        if (mc != null) McCompat.setScreen(mc, screen);
    }

    private static String resolveModVersion() {
        try {
            java.util.Optional<net.fabricmc.loader.api.ModContainer> container =
                net.fabricmc.loader.api.FabricLoader.getInstance().getModContainer("mivetix");
            // Falls back to a built-in version string when no mivetix container is found or the
            // loader lookup throws.
            if (container.isEmpty()) return "2.3.0-beta.1";
            return container.get().getMetadata().getVersion().getFriendlyString();
        } catch (Throwable ignored) {
            return "2.3.0-beta.1";
        }
    }
}
