/*
 * Notification priorities, each holding an int that NotificationStore.getActive sorts by, highest
 * first.
 */
package com.mivetix.ui.notification;

public enum NotificationPriority {
    BACKGROUND(-1), LOW(0), NORMAL(1), HIGH(2), CRITICAL(3);
    private final int value;
    NotificationPriority(int value) { this.value = value; }
    public int value() { return value; }
}
