package com.mivetix.ui.notification;

import com.mivetix.api.ui.DrawingContext;
import com.mivetix.ui.widget.WidgetContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel wrapper for rendering toast notifications in a container position.
 */
public class NotificationPanel extends WidgetContainer {
    private final NotificationStore store;
    private final List<NotificationToast> toasts = new ArrayList<>();
    private int toastSpacing = 8;

    /**
     * The store is shared, not copied; toasts are rebuilt from its active set on every update.
     */
    public NotificationPanel(String id, NotificationStore store) {
        super(id);
        this.store = store;
    }

    public void updateToasts() {
        for (NotificationRecord record : store.getActive()) {
            // Matches on record id, so a record re-added under the same id gets no second toast.
            boolean exists = toasts.stream().anyMatch(t -> t.record().id().equals(record.id()));
            if (!exists) {
                var toast = new NotificationToast("toast-" + record.id(), record);
                // Overrides the toast's own 5000 ms default, so panel toasts disappear after 8
                // seconds.
                toast.setDisplayDuration(8000);
                toasts.add(toast);
            }
        }
        // Remove dismissed/expired, dismissing the record too so the next update does not rebuild it
        toasts.removeIf(t -> {
            boolean gone = t.isDismissed() || t.isExpired();
            if (gone) store.dismiss(t.record().id());
            return gone;
        });
        // Recalculate positions (toasts stack downward from panel y)
        int ty = y + 10;
        for (NotificationToast toast : toasts) {
            // Right-aligned, 330 px from the right edge: a 320 px toast plus 10 px margin.
            toast.setBounds(x + width - 330, ty, 320, 80);
            // Each slot takes 88 px: 80 px toast height plus 8 px spacing.
            ty += 80 + toastSpacing;
        }
    }

    @Override
    public void render(DrawingContext ctx, float delta) {
        // Positions and membership are refreshed on every frame before drawing.
        updateToasts();
        for (NotificationToast toast : toasts) {
            toast.render(ctx, delta);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Topmost (last added) toast gets the click first
        for (int i = toasts.size() - 1; i >= 0; i--) {
            // Toasts never overlap, so reverse order only matters if bounds were changed
            // elsewhere.
            if (toasts.get(i).mouseClicked(mx, my, button)) return true;
        }
        return false;
    }
}
