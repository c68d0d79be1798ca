/*
 * Sets up the client side of the mod at startup, running each step in a fixed order through
 * HeroCrashHandler.safeRun. It builds the bootstrap, loads feature flags and settings, and checks
 * for crash recovery. It then wires the overlay, keybinds, a per-tick handler, the web platform,
 * the title-screen button and an asynchronous update check. The static fields keep what these
 * steps create, and the static getters hand it to other code. Steps that run later in the same
 * call or on ticks test those fields for null, because an earlier step may not have assigned them.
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
import com.mivetix.mod.feature.freelook.FreelookFeature;
import com.mivetix.mod.feature.fullbright.FullbrightFeature;
import com.mivetix.mod.feature.hud.HudElementManager;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.keybind.KeybindManager;
import com.mivetix.mod.mcbridge.McBridge;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.modmenu.HeroModMenuScreen;
import com.mivetix.mod.overlay.HeroOverlay;
import com.mivetix.mod.update.UpdateChecker;
import com.mivetix.mod.update.UpdateInfo;
import com.mivetix.mod.update.UpdateNotifier;
import com.mivetix.mod.web.AccountService;
import com.mivetix.mod.web.CloudSyncService;
import com.mivetix.mod.web.PlanService;

import java.io.File;
import java.util.Optional;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

/**
 * Main entry point for the Hero Client Mod.
 */
@Environment(EnvType.CLIENT)
public class MiveTixMod implements ClientModInitializer {

    private static final Logger log = LoggerFactory.getLogger(MiveTixMod.class);
    /**
     * Captured once during initialization, and also read from the update-check callback; null
     * until that step assigns it.
     */
    private static Minecraft mc;
    private static MiveTixBootstrap bootstrap;
    private static HeroOverlay overlay;
    private static KeybindManager keybindManager;
    private static UpdateChecker updateChecker;
    /**
     * Written from the update future's completion callback, which may run off the client thread,
     * so it is volatile for readers on other threads.
     */
    private static volatile UpdateInfo pendingUpdateInfo;
    /**
     * 当前模组版本：运行期通过 FabricLoader 取得 mivetix 的版本串；
     * 取不到时回退到内置的常量字符串。
     */
    public static final String MOD_VERSION = resolveModVersion();

    /**
     * Catches Throwable so that a loader failure while this static field is initialised cannot
     * break class loading. In that case, or when no "mivetix" container is found, the built-in
     * constant is used.
     */
    private static String resolveModVersion() {
        try {
            Optional<ModContainer> opt = FabricLoader.getInstance()
                    .getModContainer("mivetix");
            if (opt.isPresent()) {
                String v = opt.get().getMetadata().getVersion().getFriendlyString();
                return v;
            }
        } catch (Throwable ignored) {
        }
        return "2.3.0-beta.1";
    }

    @Override
    public void onInitializeClient() {
        // Runs before everything else because every later step goes through safeRun and uses
        // crashDir().
        HeroCrashHandler.init();

        HeroCrashHandler.safeRun("MiveTix", "initialize compatibility", () -> {
            ModCompatibility.initialize();
            log.info("Initializing Hero Client Mod");
        });

        HeroCrashHandler.safeRun("MiveTix", "initialize Minecraft instance",
            () -> mc = Minecraft.getInstance());

        HeroCrashHandler.safeRun("MiveTix", "initialize bootstrap", () -> {
            bootstrap = new MiveTixBootstrap();
            bootstrap.initialize();
        });

        // Loaded before checkCrashRecovery, which reads the crash_recovery flag from this
        // registry.
        HeroCrashHandler.safeRun("MiveTix", "load feature config", () -> FeatureRegistry.load());

        // Ordered before the backup step below, so any backup left by a previous session is
        // examined before a new one is written.
        HeroCrashHandler.safeRun("MiveTix", "check crash recovery", this::checkCrashRecovery);

        // The returned instance is discarded; the call is made for its loading side effect.
        HeroCrashHandler.safeRun("MiveTix", "load settings", () -> SettingsManager.get());

        HeroCrashHandler.safeRun("MiveTix", "backup feature state",
            () -> FeatureStateBackup.backup(HeroCrashHandler.crashDir()));

        HeroCrashHandler.safeRun("MiveTix", "load hud layout",
            () -> HudElementManager.get().load());

        HeroCrashHandler.safeRun("MiveTix", "initialize overlay", () -> {
            // Receives whatever bootstrap holds at this point, which is null if the bootstrap step
            // did not assign it.
            overlay = new HeroOverlay(bootstrap);
            HudCompat.register(overlay::renderHud);
        });

        HeroCrashHandler.safeRun("MiveTix", "register keybinds", () -> {
            keybindManager = new KeybindManager(bootstrap);
            keybindManager.registerAll();
        });

        HeroCrashHandler.safeRun("MiveTix", "register tick handler", () ->
            ClientTickEvents.END_CLIENT_TICK.register(client -> {
                HeroCrashHandler.safeRun("MiveTix", "tick", () -> {
                    // Bootstrap ticks and keybind routing both wait until the bootstrap reports it
                    // is initialized; before that, only the in-world work below runs.
                    if (bootstrap != null && bootstrap.isInitialized()) {
                        bootstrap.onTick();

                        if (keybindManager != null) {
                            keybindManager.getRouter().processGameTick();
                        }
                    }

                    // Update FPS tracking when player is in a world
                    if (client != null && client.player != null) {
                        // This block runs only while a player exists, so FPS tracking, fullbright
                        // and freelook are idle on menus.
                        MinecraftFPS.set(client.getFps());
                        FullbrightFeature.onClientTick();
                        FreelookFeature.tick();

                        // 首次在世界中触发"first_launch"事件（每次启动仅触发一次）
                        if (!firstLaunchReported) {
                            // The flag is set before the report call, so a report that throws is
                            // not retried on later ticks.
                            firstLaunchReported = true;
                            PlanService.report("first_launch");
                        }
                    }
                });
                // 云端同步 tick 独立 safeRun，与上面的游戏 tick 逻辑互相隔离
                HeroCrashHandler.safeRun("MiveTix", "cloud sync tick", () ->
                    CloudSyncService.get().tick());
            })
        );

        // Writes the feature-state backup again, this time after the tick handler and the other
        // features have been set up.
        HeroCrashHandler.safeRun("MiveTix", "check conflicts", () -> {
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
                    log.warn("[Compat] Feature '{}': [{}] {}",
                        issue.feature(), issue.severity(), issue.details());
                }
            }
        });

        // Logged outside any safeRun, so it is printed even when earlier steps failed.
        log.info("Hero Client Mod initialized");

        HeroCrashHandler.safeRun("MiveTix", "initialize web platform",
            this::initWebPlatform);

        HeroCrashHandler.safeRun("MiveTix", "show startup notification", () -> {
            NotificationManager.success("Hero Client v" + MOD_VERSION + " loaded successfully!");
            NotificationManager.info("Press F7 for Dashboard, H for HUD Editor");
        });

        HeroCrashHandler.safeRun("MiveTix", "register title screen button",
            this::registerTitleScreenButton);

        // 启动后异步检测远端最新版本（失败仅告警）
        HeroCrashHandler.safeRun("MiveTix", "check for updates",
            this::checkForUpdates);
    }

    /**
     * When a backup exists and recovery is enabled, a successful restore clears the backup and
     * warns the user. Otherwise the backup is left in place and only an info line is logged.
     */
    private void checkCrashRecovery() {
        File dir = HeroCrashHandler.crashDir();
        if (!FeatureStateBackup.exists(dir)) return;

        boolean recoveryEnabled = FeatureRegistry.isEnabled("crash_recovery");

        if (recoveryEnabled) {
            if (FeatureStateBackup.restore(dir)) {
                FeatureStateBackup.clear(dir);
                log.warn("Crash detected in a previous session - feature state restored from backup");
                NotificationManager.warning("Crash detected - restored feature state from backup");
                return;
            }
        }
        // Also reached when crash_recovery is true but restore returned false, so the logged flag
        // alone does not show that recovery was skipped.
        log.info("Crash backup found but recovery skipped (crash_recovery={})", recoveryEnabled);
    }

    /**
     * Static and volatile so the first_launch report is sent at most once per process, across all
     * ticks.
     */
    private static volatile boolean firstLaunchReported = false;

    private void checkForUpdates() {
        UpdateChecker checker = new UpdateChecker(
                MOD_VERSION, "https://modhost.example/api/mod/updates");
        updateChecker = checker;
        // The callback fires when the future completes, possibly on a background thread;
        // onInitializeClient does not wait for it.
        checker.checkForUpdate().whenComplete((info, err) -> {
            if (err != null || info == null) {
                log.warn("Update check failed: {}", err != null ? err.toString() : "no payload");
                return;
            }
            pendingUpdateInfo = info;
            // The notifier gets the running version, the fetched info and whether the user skipped
            // that latest version, and decides whether to notify.
            UpdateNotifier.Decision decision = UpdateNotifier.decide(
                    MOD_VERSION, info, UpdateChecker.isSkipped(info.latestVersion()));
            if (!decision.shouldNotify()) return;
            // 有客户端实例时把通知投递到主线程执行
            Runnable notify = () -> NotificationManager.warning(decision.message());
            // Read into a local so that the null check and the execute call use the same value;
            // with no client, the notification runs directly on the callback's thread.
            Minecraft client = mc;
            if (client != null) {
                client.execute(notify);
            } else {
                notify.run();
            }
        });
    }

    /** 向标题屏追加一个「Hero Client」按钮，点击后打开模组菜单。 */
    private void registerTitleScreenButton() {
        // AFTER_INIT fires for every screen, so the instanceof check limits the button to the
        // title screen.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof TitleScreen titleScreen)) return;
            try {
                // A 120 by 20 button placed 130 pixels in from the right edge at y 10. On a screen
                // 854 wide, it spans x 724 to 844, leaving a 10 pixel margin.
                var btn = Button.builder(
                        Component.literal("\u00A7d\u00A7lHero Client"),
                        b -> McCompat.setScreen(client, new HeroModMenuScreen()))
                    .bounds(titleScreen.width - 130, 10, 120, 20)
                    .build();
                McBridge.addTitleScreenButton(titleScreen, btn);
            } catch (Exception e) {
                // A failure here is logged and the title screen keeps its other widgets.
                log.warn("Could not create title screen button", e);
            }
        });
    }

    // ── 云平台集成 ───────────────────────────────────────────

    private void initWebPlatform() {
        // CloudSyncService.get() is called here so the service exists before the ready log line
        // and before any tick reaches it.
        AccountService account = AccountService.init();
        CloudSyncService.get();
        log.info("Web platform ready (loggedIn={}, baseUrl={})",
                 account.isLoggedIn(), account.auth().baseUrl());
        // 已登录：刷新账号信息与已拥有项，并上报本次会话开始
        if (account.isLoggedIn()) {
            // These calls run only for a logged-in account. The stopping hook registered below is
            // added either way and checks login itself at shutdown.
            account.refreshMe();
            account.refreshOwned();
            account.reportSessionStart();
            // 拉取一次云端数据
            CloudSyncService.get().initialPull();
        }
        // 关闭钩子：同步上传 + 上报会话结束
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> shutdownWebPlatform());
    }

    /**
     * Runs on client stop. It pushes cloud data, reports the session end and a quit event, then
     * blocks for 750 ms. Any Throwable, including an interrupt during the sleep, is swallowed so
     * shutdown continues.
     */
    private void shutdownWebPlatform() {
        try {
            AccountService account = AccountService.get();
            if (!account.isLoggedIn()) return;
            // 最后一次推送云同步
            CloudSyncService.get().pushNow("shutdown");
            // 上报会话结束与关闭事件
            account.reportSessionEnd();
            account.track("mod_quit", "");
            // 留出一点时间让上报发送出去
            Thread.sleep(750);
        } catch (Throwable ignored) {
        }
    }

    /**
     * These getters return null until the matching initialization step has assigned the field.
     */
    public static MiveTixBootstrap getBootstrap() {
        return bootstrap;
    }

    public static HeroOverlay getOverlay() {
        return overlay;
    }

    public static KeybindManager getKeybindManager() {
        return keybindManager;
    }

    public static Minecraft getMc() {
        return mc;
    }

    public static UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    public static UpdateInfo getPendingUpdateInfo() {
        return pendingUpdateInfo;
    }

    /**
     * 打开指定 GUI 屏，经 {@link McCompat#setScreen} 调用；客户端实例未就绪时不做任何事。
     */
    public static void openScreen(Screen screen) {
        if (mc != null) McCompat.setScreen(mc, screen);
    }
}
