package com.mivetix.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.mod.compat.ModCompatibility;
import com.mivetix.mod.crash.CrashHandler;
import com.mivetix.mod.crash.CrashRecoveryBridge;
import com.mivetix.mod.crash.FeatureStateBackup;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.notification.NotificationManager.Notification;
import com.mivetix.mod.feature.notification.NotificationManager.NotificationType;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_332;
import standin.Game;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartupRulesTest {

    @Test
    void notificationCentreFiltersByTypeAndTracksReadState() {
        NotificationManager manager = NotificationManager.get();
        manager.clear();
        NotificationManager.info("joined");
        NotificationManager.warning("low health");
        NotificationManager.warning("low food");
        NotificationManager.error("sync failed");

        List<Notification> warnings = manager.byType(NotificationType.WARNING);
        assertEquals(List.of("low food", "low health"), warnings.stream().map(Notification::title).toList());
        assertEquals(4, manager.unreadCount());

        manager.toggleRead(warnings.get(0));
        assertTrue(manager.isRead(warnings.get(0)));
        assertFalse(manager.isRead(warnings.get(1)));
        assertEquals(3, manager.unreadCount());
        manager.toggleRead(warnings.get(0));
        assertEquals(4, manager.unreadCount());

        manager.markAllRead();
        assertEquals(0, manager.unreadCount());
        manager.clear();
        assertEquals(0, manager.size());
    }

    @Test
    void toastsFollowTheNotificationsSwitchWhileHistoryKeepsEveryPost() {
        NotificationManager manager = NotificationManager.get();
        manager.clear();
        manager.setToastEnabled(false);
        NotificationManager.success("quiet");
        assertTrue(NotificationManager.getActiveToasts().isEmpty());

        manager.setToastEnabled(true);
        NotificationManager.success("loud");
        List<NotificationManager.Toast> toasts = NotificationManager.getActiveToasts();
        assertEquals(List.of("loud"), toasts.stream().map(NotificationManager.Toast::message).toList());
        assertTrue(toasts.get(0).getProgress() < 1f);
        assertEquals(2, manager.size());
    }

    @Test
    void featureStateBackupRestoresThenClears(@TempDir Path tmp) {
        File dir = tmp.toFile();
        FeatureRegistry.setEnabled("minimap", true);
        FeatureRegistry.setValue("test_value", "before");
        FeatureRegistry.setEnabled("panic_mode", true);   // a backup taken during Panic Mode keeps the states from before it
        FeatureStateBackup.backup(dir);
        assertTrue(FeatureStateBackup.exists(dir));

        FeatureRegistry.setEnabled("minimap", false);
        FeatureRegistry.setValue("test_value", "after");
        assertTrue(FeatureStateBackup.restore(dir));
        assertTrue(FeatureRegistry.isEnabled("minimap"));
        assertEquals("before", FeatureRegistry.getValue("test_value", null));

        FeatureStateBackup.clear(dir);
        assertFalse(FeatureStateBackup.exists(dir));
        assertFalse(FeatureStateBackup.restore(dir));
    }

    @Test
    void keyNOpensTheNotificationCentreAndItsCloseButtonClosesIt() {
        Game.boot();
        NotificationManager.warning("centre check");
        Game.run("join");
        Game.run("key 78"); // GLFW_KEY_N; key mappings are read on the next tick
        Game.run("tick");
        assertTrue(Game.run("screen").contains("HeroNotificationScreen"));
        assertTrue(Game.run("render").contains("centre check"));
        Game.run("click 925 510");
        assertFalse(Game.run("screen").contains("HeroNotificationScreen"));
    }

    @Test
    void aPostedNotificationIsDrawnAsAToastOnTheHud() {
        Game.boot();
        Game.run("join");
        NotificationManager.get().setToastEnabled(true);
        String message = "toast on the hud, wider than its 190 px box";
        NotificationManager.success(message);
        Game.run("render");
        class_332.Op toast = Game.client().field_1773.lastFrame().ops().stream().filter(op -> message.equals(op.text())).findFirst().orElseThrow();
        assertTrue(toast.x2() <= 960, toast.toString());   // inside the screen
    }

    @Test
    void aCleanQuitRemovesTheFeatureBackupTheStartWrote() {
        Game.boot();
        File dir = HeroCrashHandler.crashDir();
        assertTrue(FeatureStateBackup.exists(dir));
        Game.run("quit");
        assertFalse(FeatureStateBackup.exists(dir));
    }

    @Test
    void uncaughtCrashLeavesAReportThatTheNextStartSeesOnce(@TempDir Path tmp) throws Exception {
        File dir = tmp.toFile();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Thread.setDefaultUncaughtExceptionHandler(null);
            new CrashHandler(dir, "test", "1.21.9").install();
            Thread crashing = new Thread(() -> { throw new IllegalStateException("boom"); });
            crashing.start();
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        File[] reports = dir.listFiles((d, name) -> name.startsWith("hero-crash-") && name.endsWith(".txt"));
        assertEquals(1, reports.length);
        assertTrue(Files.readString(reports[0].toPath()).contains("IllegalStateException: boom"));
        assertTrue(CrashRecoveryBridge.recoverOnStartup(dir));
        assertFalse(CrashRecoveryBridge.recoverOnStartup(dir));
    }

    @Test
    void aConflictingModIsListedInChatOnceWhenThePlayerIsFirstInAWorld(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("mods"));
        Files.writeString(dir.resolve("mods/fabric.mod.json"), "{\"id\":\"optifabric\",\"version\":\"1.0\"}");
        String out = BaseJobsTest.console(dir, "tick", "join", "tick", "tick", "leave", "join", "tick", "quit");
        String listed = "[chat] §6[Hero] §cIncompatible mods detected (1):";
        assertTrue(out.contains(listed) && out.indexOf(listed) == out.lastIndexOf(listed), out);
        assertTrue(out.contains("[chat] §7 - §fOptiFabric (OptiFine) replaces the renderer"), out);
    }

    /** The stand-in loader lists the fabric.mod.json files on the class path, so a fresh loader gets one more. */
    @Test
    void anInstalledZoomModIsAZoomIssueAndHeroAloneIsNone(@TempDir Path tmp) throws Exception {
        ModCompatibility.initialize();
        assertEquals(0, ModCompatibility.issueCount());

        Files.writeString(tmp.resolve("fabric.mod.json"), "{\"id\":\"ok_zoomer\",\"version\":\"5.0\"}");
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(Path.of(entry).toUri().toURL());
        }
        urls.add(tmp.toUri().toURL());
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader())) {
            Class<?> compat = loader.loadClass(ModCompatibility.class.getName());
            compat.getMethod("initialize").invoke(null);
            List<?> issues = (List<?>) compat.getMethod("getIssues").invoke(null);
            assertEquals(1, issues.size());
            Object issue = issues.get(0);
            assertEquals("zoom", issue.getClass().getMethod("feature").invoke(issue));
        }
    }
}
