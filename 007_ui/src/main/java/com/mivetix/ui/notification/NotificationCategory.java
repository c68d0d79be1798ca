/*
 * Fixed notification kinds; toasts draw a constant's name as their badge text.
 */
package com.mivetix.ui.notification;

public enum NotificationCategory {
    SYSTEM, PLUGIN, UPDATE, DOWNLOAD, FRIEND, AI, TOOL,
    SCREENSHOT, RECORDING, ERROR, WARNING, INFO
}
