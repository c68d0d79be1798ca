/*
 * Shows queued notifications one at a time in arrival order. show appends to the queue and starts
 * displaying at once only when nothing is active. render draws the active notification sliding
 * toward the bottom right of the screen. It also checks the elapsed time, so the next notification
 * takes over on the first frame drawn after DISPLAY_MS.
 */
package com.mivetix.ui.component;

import com.mivetix.api.ui.DrawingContext;

import java.util.ArrayDeque;
import java.util.Deque;

public class NotificationManager {
    private final Deque<Notification> queue = new ArrayDeque<>();
    private Notification active;
    private long activeStartTime;
    /**
     * Current y of the box. It is reset to -48, one box height above the top edge, whenever a new
     * notification becomes active.
     */
    private int position = -1;
    private int x, y;
    private static final long DISPLAY_MS = 5000;

    public record Notification(String id, String title, String message, NotificationType type) {}
    public enum NotificationType { INFO, WARNING, ERROR, SUCCESS }

    public void show(String id, String title, String message, NotificationType type) {
        Notification n = new Notification(id, title, message, type);
        queue.addLast(n);
        // When another notification is already showing, the new one waits in the queue until
        // render advances past the current one.
        if (active == null) advance();
    }

    public void showInfo(String title, String message) {
        // Ids combine a type prefix with System.nanoTime().
        show("info-" + System.nanoTime(), title, message, NotificationType.INFO);
    }

    public void showWarning(String title, String message) {
        show("warn-" + System.nanoTime(), title, message, NotificationType.WARNING);
    }

    public void showError(String title, String message) {
        show("err-" + System.nanoTime(), title, message, NotificationType.ERROR);
    }

    public void showSuccess(String title, String message) {
        show("success-" + System.nanoTime(), title, message, NotificationType.SUCCESS);
    }

    private void advance() {
        active = queue.pollFirst();
        if (active != null) {
            activeStartTime = System.currentTimeMillis();
            position = -48;
        }
    }

    public void render(DrawingContext ctx, float delta, int screenWidth, int screenHeight) {
        if (active == null) return;
        int targetX = screenWidth - 300;
        int targetY = screenHeight - 80;
        // Each frame moves 15 percent of the remaining gap, and the compound assignment truncates
        // to int. From -48 toward 520, the first step adds 85.2 and lands on 37. Once the gap is 6
        // or less, the step is under 1 and adds nothing, so the box settles a few pixels short of
        // the target.
        position += (targetY - position) * 0.15f;

        int accent = switch (active.type) {
            case INFO -> 0xFF2196F3;
            case WARNING -> 0xFFFFC107;
            case ERROR -> 0xFFF44336;
            case SUCCESS -> 0xFF4CAF50;
        };

        int bg = 0xFF202138;
        int textCol = 0xFFFFFFFF;
        ctx.fillRect(targetX, position, 280, 48, bg);
        ctx.fillRect(targetX, position, 4, 48, accent);
        ctx.drawRect(targetX, position, 280, 48, 0xFF3A3D5C, 1);
        ctx.drawTextWithShadow(active.title, targetX + 12, position + 8, textCol);
        // Messages over 40 characters become their first 37 plus "...", which is 40 in all; a
        // message of exactly 40 characters is shown as is.
        String msg = active.message.length() > 40 ? active.message.substring(0, 37) + "..." : active.message;
        ctx.drawText(msg, targetX + 12, position + 26, 0xFFA0A0B8);

        // The check runs after drawing, so an expired notification still gets one final frame.
        // With an empty queue, advance sets active to null and later frames draw nothing.
        if (System.currentTimeMillis() - activeStartTime > DISPLAY_MS) advance();
    }

    /**
     * Counts the waiting notifications plus the one on screen.
     */
    public int activeCount() { return queue.size() + (active != null ? 1 : 0); }
}
