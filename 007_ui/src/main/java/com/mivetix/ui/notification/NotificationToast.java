/*
 * Widget that draws one notification as a card and tracks when it should disappear. The display
 * clock starts at construction, and isExpired compares wall-clock time against the duration; a
 * click inside the bounds marks it dismissed. Neither state removes the toast, so a container has
 * to poll isDismissed and isExpired and drop it.
 */
package com.mivetix.ui.notification;

import com.mivetix.api.ui.DrawingContext;
import com.mivetix.ui.widget.AbstractWidget;

/**
 * Toast notification widget — shows notification with auto-dismiss after timeout.
 */
public class NotificationToast extends AbstractWidget {
    private final NotificationRecord record;
    private int backgroundColor = 0xFF232540;
    private int textColor = 0xFFE8E8F0;
    private long displayStart;
    private long displayDuration = 5000; // ms
    private boolean dismissed = false;

    public NotificationToast(String id, NotificationRecord record) {
        super(id, 0, 0, 320, 80);
        this.record = record;
        this.displayStart = System.currentTimeMillis();
    }

    public NotificationRecord record() { return record; }
    public boolean isDismissed() { return dismissed; }

    /** Dismiss the toast. */
    public void dismiss() { dismissed = true; }

    /** Check if toast has expired (auto-dismiss). */
    public boolean isExpired() {
        // Strictly greater than: with the default 5000 ms, a toast created at t=0 is still live at
        // t=5000 and expires at t=5001.
        return System.currentTimeMillis() - displayStart > displayDuration;
    }

    /** Set display duration in ms. */
    public void setDisplayDuration(long ms) { this.displayDuration = ms; }

    @Override
    public void render(DrawingContext ctx, float delta) {
        if (!visible || dismissed) return;
        // Background
        ctx.fillRect(x, y, width, height, backgroundColor);
        ctx.drawRect(x, y, width, height, 0xFF3A3D5C, 1.0f);
        // Priority indicator
        int priorityColor = switch (record.priority()) {
            case CRITICAL -> 0xFFFF4444;
            case HIGH -> 0xFFFFAA44;
            case NORMAL -> 0xFF44AAFF;
            // LOW and BACKGROUND both reach this branch and share the same strip color.
            default -> 0xFF66AA66;
        };
        ctx.fillRect(x + 2, y + 2, 4, height - 4, priorityColor);
        // Title
        ctx.drawText(record.title(), x + 12, y + 6, textColor);
        // Message (truncated)
        String msg = record.message().length() > 50 ? record.message().substring(0, 50) + "..." : record.message();
        ctx.drawText(msg, x + 12, y + 28, 0xFFA0A0B8);
        // Category badge
        ctx.drawText(record.category().name(), x + 12, y + 56, 0xFF6E6E88);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!visible || dismissed) return false;
        // A click on a visible toast dismisses it and consumes the event; clicks elsewhere pass
        // through.
        if (isHovered(mx, my)) {
            dismiss();
            return true;
        }
        return false;
    }
}
