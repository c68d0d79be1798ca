package com.mivetix.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.mod.crash.FeatureStateBackup;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.notification.NotificationManager.Notification;
import com.mivetix.mod.feature.notification.NotificationManager.NotificationType;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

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
}
