/*
 * Immutable notification entry; withRead copies it with only the read flag changed, which the
 * store uses when archiving dismissed notifications.
 */
package com.mivetix.ui.notification;

import java.time.Instant;

public record NotificationRecord(
    String id,
    String title,
    String message,
    NotificationPriority priority,
    NotificationCategory category,
    String sourceModule,
    Instant timestamp,
    boolean read
) {
    public NotificationRecord withRead(boolean read) {
        return new NotificationRecord(id, title, message, priority, category, sourceModule, timestamp, read);
    }
}
