package com.mivetix.mod.feature.notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * In-game notifications. The static {@link #info}/{@link #success}/{@link #warning}/{@link #error}
 * calls post a notification: it goes into the history that the notification centre
 * (HeroNotificationScreen) shows, filters and marks read, and, while toasts are enabled
 * (feature {@code notifications}), also becomes a short-lived toast that HeroOverlay draws at the
 * HUD element {@code notifications}.
 *
 * <p>In memory only. Thread-safe: the update check posts from a background thread.
 */
public final class NotificationManager {

    /** How long a toast stays on the HUD. */
    static final long TOAST_MS = 4_000L;
    /** Oldest notifications are dropped from the history beyond this many. */
    static final int MAX_HISTORY = 100;

    private static final NotificationManager INSTANCE = new NotificationManager();

    public enum NotificationType {
        INFO(0x7C3AED), SUCCESS(0x22C55E), WARNING(0xFBBF24), ERROR(0xEF4444);

        private final int rgb;

        NotificationType(int rgb) {
            this.rgb = rgb;
        }
    }

    /**
     * One history entry; {@code timestamp} is epoch milliseconds. The one-line text of a post is
     * the title; {@code message} (a second line) is null for those posts.
     */
    public record Notification(NotificationType type, String title, String message, long timestamp) {}

    /** A toast on the HUD, alive for {@link #TOAST_MS} from {@code createdMs}. */
    public record Toast(String message, NotificationType type, long createdMs) {
        /** Fraction of the toast's life used up, 0 when posted to 1 when it expires. */
        public float getProgress() {
            long age = System.currentTimeMillis() - createdMs;
            return Math.max(0f, Math.min(1f, age / (float) TOAST_MS));
        }

        /** Opaque ARGB colour of the type; the overlay replaces the alpha while fading. */
        public int getColor() {
            return 0xFF000000 | type.rgb;
        }
    }

    /** Newest first. */
    private final LinkedList<Notification> history = new LinkedList<>();
    /** By identity: two posts with the same text in the same millisecond are still two entries. */
    private final Set<Notification> read = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<Toast> toasts = new ArrayList<>();
    private volatile boolean toastEnabled = true;

    private NotificationManager() {}

    public static NotificationManager get() {
        return INSTANCE;
    }

    public static void info(String message) {
        INSTANCE.post(NotificationType.INFO, message);
    }

    public static void success(String message) {
        INSTANCE.post(NotificationType.SUCCESS, message);
    }

    public static void warning(String message) {
        INSTANCE.post(NotificationType.WARNING, message);
    }

    public static void error(String message) {
        INSTANCE.post(NotificationType.ERROR, message);
    }

    /** Toasts still within their lifetime, oldest first; expired ones are dropped here. */
    public static List<Toast> getActiveToasts() {
        return INSTANCE.activeToasts();
    }

    private synchronized void post(NotificationType type, String text) {
        long now = System.currentTimeMillis();
        history.addFirst(new Notification(type, text, null, now));
        if (history.size() > MAX_HISTORY) {
            read.remove(history.removeLast());
        }
        // The history keeps every post; only the HUD toast follows the notifications feature.
        if (toastEnabled) {
            toasts.add(new Toast(text, type, now));
        }
    }

    private synchronized List<Toast> activeToasts() {
        toasts.removeIf(t -> t.getProgress() >= 1f);
        return new ArrayList<>(toasts);
    }

    public boolean isToastEnabled() {
        return toastEnabled;
    }

    /** Backs feature {@code notifications}; turning it off also removes the toasts on screen. */
    public synchronized void setToastEnabled(boolean enabled) {
        toastEnabled = enabled;
        if (!enabled) {
            toasts.clear();
        }
    }

    /** Copy of the history, newest first. */
    public synchronized List<Notification> getNotifications() {
        return new ArrayList<>(history);
    }

    /** Copy of the history entries of one type, newest first. */
    public synchronized List<Notification> byType(NotificationType type) {
        List<Notification> out = new ArrayList<>();
        for (Notification n : history) {
            if (n.type() == type) out.add(n);
        }
        return out;
    }

    public synchronized int size() {
        return history.size();
    }

    public synchronized int unreadCount() {
        return history.size() - read.size();
    }

    public synchronized boolean isRead(Notification notification) {
        return read.contains(notification);
    }

    /** Flips one entry between read and unread; an entry no longer in the history is ignored. */
    public synchronized void toggleRead(Notification notification) {
        if (!read.remove(notification) && containsSame(notification)) {
            read.add(notification);
        }
    }

    public synchronized void markAllRead() {
        read.addAll(history);
    }

    /** Empties the history; toasts already on the HUD fade out as usual. */
    public synchronized void clear() {
        history.clear();
        read.clear();
    }

    private boolean containsSame(Notification notification) {
        for (Notification n : history) {
            if (n == notification) return true;
        }
        return false;
    }
}
