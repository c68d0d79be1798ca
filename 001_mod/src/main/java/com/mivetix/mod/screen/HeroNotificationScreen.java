/*
 * Shows the notification history held by NotificationManager as a scrollable list filtered by
 * type, with footer buttons to mark all read, clear, scroll and close. method_25426 snapshots the
 * filtered list into visible, clamps the scroll position and lays out the buttons. Every change to
 * the data or the filter goes through rebuild, which clears the widgets and reruns method_25426,
 * so visible and the filter highlight are refreshed. renderHero draws only from visible and
 * scrollOffset, and onPress and hoveredRow map mouse Y to the same absolute row index, so the
 * drawn row and the clicked row agree.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/**
 * Super Hero Notification center: full history view with type filtering,
 * mark-all-read, clear, and unread highlighting. Pulls data from the central
 * {@link NotificationManager}.
 *
 * Clicking a row toggles it between read and unread.
 */
@Environment(EnvType.CLIENT)
public class HeroNotificationScreen extends InputCompatScreen {

    /**
     * Each label is both the button text and the key matched in filtered; its position i sets the
     * button's x to 10 + i * 62, so the fifth button sits at 258.
     */
    private static final String[] FILTERS = {"All", "Info", "Success", "Warning", "Error"};
    private String activeFilter = "All";
    private int scrollOffset = 0;
    /**
     * Snapshot of the filtered notifications, replaced only in method_25426; changes made in
     * NotificationManager elsewhere appear here after the next rebuild.
     */
    private List<NotificationManager.Notification> visible = List.of();

    /**
     * ROW_HEIGHT spaces the rows vertically; the list band runs from LIST_TOP down to
     * LIST_BOTTOM_GAP above field_22790, and the footer buttons and scroll text sit in that gap.
     */
    private static final int ROW_HEIGHT = 26;
    private static final int LIST_TOP = 60;
    private static final int LIST_BOTTOM_GAP = 52;

    public HeroNotificationScreen() {
        super(class_2561.method_43470("Notifications"));
    }

    @Override
    protected void method_25426() {
        NotificationManager manager = NotificationManager.get();
        // Filtering and clamping run before the buttons are built because the Down lambda and
        // rendering read visible and scrollOffset; scrollOffset survives a rebuild and is clamped
        // here in case the list shrank, for example after Clear All.
        visible = filtered(manager);
        clampScroll();
        class_310 mc = class_310.method_1551();
        for (int i = 0; i < FILTERS.length; i++) {
            String filter = FILTERS[i];
            boolean active = filter.equals(activeFilter);
            // The active filter's label carries a green marker baked into its text, so switching
            // filters must rebuild for the marker to move.
            method_37063(class_4185.method_46430(
                    class_2561.method_43470((active ? "§a> " : "  ") + filter),
                    btn -> switchFilter(filter)
            ).method_46433(10 + i * 62, 34).method_46437(58, 18).method_46431());
        }
        int footerY = field_22790 - 40;
        method_37063(class_4185.method_46430(class_2561.method_43470("Mark All Read"), btn -> {
            NotificationManager.get().markAllRead();
            rebuild();
        }).method_46433(10, footerY).method_46437(86, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Clear All"), btn -> {
            NotificationManager.get().clear();
            rebuild();
        }).method_46433(100, footerY).method_46437(66, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("▲ Up"), btn ->
                scrollOffset = Math.max(0, scrollOffset - 1))
                .method_46433(field_22789 - 250, footerY).method_46437(50, 20).method_46431());
        // Down stops at visible.size() - maxVisibleRows(), read at click time: 10 items with 4
        // rows allow offsets 0 to 6. Up and Down change only scrollOffset, which renderHero reads
        // directly, so they need no rebuild.
        method_37063(class_4185.method_46430(class_2561.method_43470("▼ Down"), btn ->
                scrollOffset = Math.min(Math.max(0, visible.size() - maxVisibleRows()), scrollOffset + 1))
                .method_46433(field_22789 - 195, footerY).method_46437(55, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), btn ->
                McCompat.setScreen(mc, null))
                .method_46433(field_22789 - 60, footerY).method_46437(50, 20).method_46431());
    }

    private List<NotificationManager.Notification> filtered(NotificationManager manager) {
        // Labels other than the four types fall back to the full list, the same as All.
        if ("All".equals(activeFilter)) return manager.getNotifications();
        NotificationManager.NotificationType type = switch (activeFilter) {
            case "Info" -> NotificationManager.NotificationType.INFO;
            case "Success" -> NotificationManager.NotificationType.SUCCESS;
            case "Warning" -> NotificationManager.NotificationType.WARNING;
            case "Error" -> NotificationManager.NotificationType.ERROR;
            default -> null;
        };
        return type != null ? manager.byType(type) : manager.getNotifications();
    }

    private void switchFilter(String filter) {
        activeFilter = filter;
        // The offset resets because the new list may be shorter than the old one.
        scrollOffset = 0;
        rebuild();
    }

    private void rebuild() {
        method_37067();
        method_25426();
    }

    private void clampScroll() {
        int max = Math.max(0, visible.size() - maxVisibleRows());
        scrollOffset = Math.min(Math.max(0, scrollOffset), max);
    }

    private int maxVisibleRows() {
        // Rows that fit the band, at least one: with a field_22790 of 240, (240 - 60 - 52) / 26
        // gives 4.
        return Math.max(1, (field_22790 - LIST_TOP - LIST_BOTTOM_GAP) / ROW_HEIGHT);
    }

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        if (button != 0) return;
        int listBottom = field_22790 - LIST_BOTTOM_GAP;
        // Only left-button presses inside the band count; X is not checked, so a press anywhere
        // across that height picks a row.
        if (mouseY < LIST_TOP || mouseY >= listBottom) return;
        // The band offset divided by the row height, plus the scroll, gives the absolute index:
        // mouseY 120 with scrollOffset 3 gives (120 - 60) / 26 = 2, so index 5. The size check
        // drops clicks below the last item.
        int row = (int) ((mouseY - LIST_TOP) / ROW_HEIGHT) + scrollOffset;
        if (row < 0 || row >= visible.size()) return;
        NotificationManager.get().toggleRead(visible.get(row));
        // Rebuilding refreshes visible so the read state and counts redraw.
        rebuild();
    }

    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        // Drawn first so that everything after it paints over it.
        renderSuperHero(gui, mouseX, mouseY, delta);
        class_327 font = class_310.method_1551().field_1772;
        NotificationManager manager = NotificationManager.get();
        DrawStringCompat.draw(gui, font, "§l§dNotifications", 10, 6, 0xFF7C3AED);
        int unread = manager.unreadCount();
        String badge = String.valueOf(unread);
        // The badge rectangle is the count's text width plus 4 pixels of padding on each side,
        // placed 12 pixels in from field_22789.
        int badgeWidth = font.method_1727(badge) + 8;
        int badgeX = field_22789 - badgeWidth - 12;
        gui.method_25294(badgeX, 4, badgeX + badgeWidth, 18, unread > 0 ? 0xFFEF4444 : 0xFF4B5563);
        DrawStringCompat.draw(gui, font, badge, badgeX + 4, 7, 0xFFFFFFFF);
        DrawStringCompat.draw(gui, font,
                "§7" + visible.size() + " shown · " + manager.size() + " total · " + unread + " unread · filter: " + activeFilter,
                10, 22, 0xFF9CA3AF);
        // An empty list shows a message and returns early, so neither the band nor the scroll text
        // is drawn.
        if (visible.isEmpty()) {
            String empty = "All".equals(activeFilter) ? "No notifications yet" : "No " + activeFilter.toLowerCase() + " notifications";
            DrawStringCompat.draw(gui, font, "§7" + empty, 10, LIST_TOP, 0xFF6B7280);
            return;
        }
        int listBottom = field_22790 - LIST_BOTTOM_GAP;
        gui.method_25294(8, LIST_TOP - 4, field_22789 - 8, listBottom, 0xFF16162A);
        gui.method_25294(8, LIST_TOP - 4, field_22789 - 8, LIST_TOP - 3, 0xFF2A2A4A);
        int rows = maxVisibleRows();
        for (int i = 0; i < rows; i++) {
            int index = scrollOffset + i;
            if (index >= visible.size()) break;
            NotificationManager.Notification n = visible.get(index);
            boolean read = manager.isRead(n);
            int y = LIST_TOP + i * ROW_HEIGHT;
            // Both sides are absolute indices, because hoveredRow adds scrollOffset as onPress
            // does.
            if (index == hoveredRow(mouseX, mouseY)) {
                gui.method_25294(9, y - 2, field_22789 - 9, y + ROW_HEIGHT - 4, 0xFF252545);
            }
            int typeColor = typeColor(n.type());
            gui.method_25294(14, y, 18, y + 14, typeColor);
            if (!read) gui.method_25294(22, y + 4, 26, y + 8, 0xFFA78BFA);
            String marker = read ? "§8" : "§f";
            // Null or blank titles show as (untitled); titles are cut to 34 characters and
            // messages to 60, and an empty message leaves out the second line.
            String title = truncate(n.title() == null || n.title().isBlank() ? "(untitled)" : n.title(), 34);
            DrawStringCompat.draw(gui, font, marker + title + "§7 · " + typeLabel(n.type()), 30, y, read ? 0xFF6B7280 : 0xFFFFFFFF);
            DrawStringCompat.draw(gui, font, "§8" + relativeTime(n.timestamp()),
                    field_22789 - 12 - font.method_1727(relativeTime(n.timestamp())), y, 0xFF6B7280);
            String message = truncate(n.message() == null ? "" : n.message(), 60);
            if (!message.isEmpty()) {
                DrawStringCompat.draw(gui, font, (read ? "§8" : "§7") + message, 30, y + 11, 0xFF9CA3AF);
            }
        }
        // The range is 1-based: offset 6 with 4 rows and 10 items reads scroll: 7-10 of 10.
        if (visible.size() > rows) {
            DrawStringCompat.draw(gui, font, "§8scroll: " + (scrollOffset + 1) + "-"
                    + Math.min(visible.size(), scrollOffset + rows) + " of " + visible.size(), 10, listBottom + 2, 0xFF6B7280);
        }
    }

    private int hoveredRow(double mouseX, double mouseY) {
        // Unlike onPress, the X range is also checked, so the highlight only appears within the
        // band's width; -1 never matches an index.
        if (mouseX < 9 || mouseX > field_22789 - 9) return -1;
        if (mouseY < LIST_TOP || mouseY >= field_22790 - LIST_BOTTOM_GAP) return -1;
        return (int) ((mouseY - LIST_TOP) / ROW_HEIGHT) + scrollOffset;
    }

    private static int typeColor(NotificationManager.NotificationType type) {
        // A null type is drawn with the INFO colour, matching typeLabel, which labels it info.
        return switch (type == null ? NotificationManager.NotificationType.INFO : type) {
            case INFO -> 0xFF7C3AED;
            case SUCCESS -> 0xFF22C55E;
            case WARNING -> 0xFFFBBF24;
            case ERROR -> 0xFFEF4444;
        };
    }

    private static String typeLabel(NotificationManager.NotificationType type) {
        return type == null ? "info" : type.name().toLowerCase();
    }

    private static String relativeTime(long timestampMs) {
        // Future timestamps count as zero, and anything under a minute shows at least 1s, so 500
        // ms reads 1s ago and 90,000 ms reads 1m ago. Each unit uses integer division, so 119
        // minutes reads 1h ago.
        long diff = System.currentTimeMillis() - timestampMs;
        if (diff < 0) diff = 0;
        if (diff < 60_000L) return Math.max(1L, diff / 1000L) + "s ago";
        if (diff < 3_600_000L) return (diff / 60_000L) + "m ago";
        if (diff < 86_400_000L) return (diff / 3_600_000L) + "h ago";
        return (diff / 86_400_000L) + "d ago";
    }

    private static String truncate(String text, int max) {
        if (text == null) return "";
        // Longer text keeps max - 1 characters plus an ellipsis, so the result is exactly max
        // long: a 40-character title with max 34 becomes 33 characters and an ellipsis. This needs
        // a max of at least 1.
        return text.length() <= max ? text : text.substring(0, max - 1) + "…";
    }
}
