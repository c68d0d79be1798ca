/*
 * Screenshot Studio screen that lists the shared screenshot manager's gallery as a scrollable grid
 * of colored placeholder cells, with buttons to capture, delete, open the folder, refresh and
 * close. Grid size comes from the screen size: cols() and rows() are recomputed on every use, and
 * scrollOffset is a gallery index that clampScroll keeps row-aligned and in range. Clicks map
 * through the same cell geometry as drawing to set selectedIndex, which the info bar, the
 * highlight and the Delete button use. Gallery data is read from the manager each frame, while
 * selection and scroll live only in this screen.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.screenshot.ScreenshotManager;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.awt.Desktop;
import java.io.File;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/**
 * Screenshot Studio — a full screenshot manager UI with action buttons
 * and a grid of saved screenshots. Users can capture new shots, delete
 * saved ones, open the folder, refresh, and see a colored placeholder
 * thumbnail for each file.
 */
@Environment(EnvType.CLIENT)
public class HeroScreenshotScreen extends InputCompatScreen {

    /**
     * A cell is 78 by 66 px; its thumbnail box is 72 by 48 px, leaving room below for the name and
     * size lines.
     */
    private static final int CELL_W = 78;
    private static final int CELL_H = 66;
    /**
     * Y of the selected-info bar and the scroll-range text; grid rows themselves start at y 50,
     * just below that bar.
     */
    private static final int GRID_TOP = 36;

    private final ScreenshotManager manager = ScreenshotManager.get();
    private int selectedIndex = -1;
    /**
     * Kept a multiple of cols() by clampScroll except where the upper bound wins.
     */
    private int scrollOffset = 0; // gallery index of the first visible cell

    public HeroScreenshotScreen() {
        super(class_2561.method_43470("Screenshot Studio"));
    }

    @Override
    protected void method_25426() {
        class_310 mc = class_310.method_1551();

        // Buttons sit 40 px above the bottom, below the footer line drawn at height - 48.
        int by = this.field_22790 - 40;

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("§aCapture"),
                b -> capture())
                .method_46433(10, by).method_46437(70, 20).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("§cDelete"),
                b -> deleteSelected())
                .method_46433(86, by).method_46437(70, 20).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("§eOpen Folder"),
                b -> openFolder())
                .method_46433(162, by).method_46437(80, 20).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("§bRefresh"),
                b -> refresh())
                .method_46433(248, by).method_46437(70, 20).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Close"),
                b -> McCompat.setScreen(mc, null))
                .method_46433(this.field_22789 - 60, 5).method_46437(50, 20).method_46431());
    }

    // ============== Actions ==============

    private void capture() {
        try {
            ScreenshotManager.ScreenshotEntry entry = manager.capture();
            NotificationManager.success("Saved " + entry.filename() + " (" + ScreenshotManager.formatBytes(entry.sizeBytes()) + ")");
            // select the first gallery entry and scroll back to the top
            selectedIndex = 0;
            scrollOffset = 0;
            this.method_41843();
        } catch (Exception e) {
            NotificationManager.error("Capture failed: " + e.getMessage());
        }
    }

    private void deleteSelected() {
        // Rejects a missing or stale selection before fetching the gallery list.
        if (selectedIndex < 0 || selectedIndex >= manager.gallerySize()) {
            NotificationManager.warning("Select a screenshot first");
            return;
        }
        List<ScreenshotManager.ScreenshotEntry> gallery = manager.getGallery();
        if (selectedIndex >= gallery.size()) return;
        ScreenshotManager.ScreenshotEntry entry = gallery.get(selectedIndex);
        try {
            manager.delete(entry);
            NotificationManager.info("Deleted " + entry.filename());
            // After removal, a selection past the new end moves to the last entry; deleting the
            // only screenshot leaves -1, meaning no selection.
            if (selectedIndex >= manager.gallerySize()) {
                selectedIndex = manager.gallerySize() - 1;
            }
            clampScroll();
            this.method_41843();
        } catch (Exception e) {
            NotificationManager.error("Delete failed: " + e.getMessage());
        }
    }

    private void openFolder() {
        // Tries the platform desktop open action first, then, if that was unavailable or threw,
        // launches an explorer process with the folder path; every error is swallowed, and only
        // the final outcome is notified.
        boolean opened = false;
        try {
            File dir = manager.getDirectory().toFile();
            if (Desktop.isDesktopSupported()) {
                Desktop desk = Desktop.getDesktop();
                if (desk.isSupported(Desktop.Action.OPEN)) {
                    desk.open(dir);
                    opened = true;
                }
            }
        } catch (Throwable ignored) {}
        if (!opened) {
            try {
                new ProcessBuilder("explorer", manager.getDirectory().toString()).start();
                opened = true;
            } catch (Throwable ignored) {}
        }
        if (opened) {
            NotificationManager.info("Opening " + manager.getDirectory());
        } else {
            NotificationManager.warning("Could not open folder: " + manager.getDirectory());
        }
    }

    private void refresh() {
        // Reloads the gallery, then re-clamps the scroll because the file count may have changed.
        manager.refresh();
        clampScroll();
        this.method_41843();
        NotificationManager.info("Gallery refreshed (" + manager.gallerySize() + " screenshots)");
    }

    // ============== Interaction helpers ==============

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        if (button != 0) return;
        int cols = cols();
        int rows = rows();
        // Grid is centered horizontally: width 400 gives 4 columns of 312 px, so the left edge is
        // at 44.
        int gridLeft = (this.field_22789 - cols * CELL_W) / 2;
        int gridBottom = this.field_22790 - 48;
        List<ScreenshotManager.ScreenshotEntry> gallery = manager.getGallery();
        for (int r = 0; r < rows; r++) {
            // cells start below the selected-info bar
            int gy = 50 + r * CELL_H;
            if (mouseY < gy || mouseY >= gy + CELL_H - 14) continue;
            for (int c = 0; c < cols; c++) {
                int gx = gridLeft + c * CELL_W;
                // Column band excludes the last 4 px of each cell, so clicks in the gutter between
                // cells select nothing.
                if (mouseX < gx || mouseX >= gx + CELL_W - 4) continue;
                int index = scrollOffset + r * cols + c;
                // A click on an empty slot past the end of the gallery still ends the search but
                // leaves the selection unchanged.
                if (index < gallery.size()) {
                    selectedIndex = index;
                }
                return;
            }
        }
        if (mouseY > gridBottom) return;
    }

    @Override
    protected void onScroll(double mouseX, double mouseY, double amount) {
        // One notch moves one full row: a positive amount decreases the offset by cols(), and a
        // negative amount increases it.
        scrollOffset -= (int) Math.signum(amount) * cols();
        clampScroll();
    }

    private void clampScroll() {
        int total = manager.gallerySize();
        int visible = rows() * cols();
        // Highest offset that still fills the visible cells; 20 files with 12 visible cells gives
        // 8, and fewer files than cells gives 0.
        int maxOffset = Math.max(0, total - visible);
        // snap to row alignment
        if (scrollOffset % cols() != 0) {
            // An unaligned offset is rounded up to the next row start, and a negative one is reset
            // to 0; with 4 columns, 5 becomes 8.
            scrollOffset = scrollOffset < 0 ? 0 : ((scrollOffset + cols() - 1) / cols()) * cols();
        }
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
    }

    private int cols() {
        // Columns that fit in the width minus 20 px, never fewer than 2: width 400 gives 380 / 78
        // = 4.
        return Math.max(2, (this.field_22789 - 20) / CELL_W);
    }

    private int rows() {
        // Rows that fit between the grid top, the label strip and the 48 px footer, never fewer
        // than 1: height 300 gives 202 / 66 = 3.
        return Math.max(1, (this.field_22790 - 48 - GRID_TOP - 14) / CELL_H);
    }

    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        renderSuperHero(gui, mouseX, mouseY, delta);
        class_327 font = class_310.method_1551().field_1772;

        int width = this.field_22789;
        int height = this.field_22790;

        // ---- Title bar ----
        gui.method_25294(0, 0, width, 30, 0xFF0A0A0F);
        gui.method_25294(0, 30, width, height, 0xFF1A1A2E);
        DrawStringCompat.draw(gui, font, "§l§dMiveTix", 10, 6, 0xFF7C3AED);
        DrawStringCompat.draw(gui, font, "§7Screenshot Studio · " + manager.getDirectory(), 10, 16, 0xFF6B7280);

        // ---- Grid ----
        List<ScreenshotManager.ScreenshotEntry> gallery = manager.getGallery();
        int cols = cols();
        int rows = rows();
        int gridLeft = (width - cols * CELL_W) / 2;

        if (gallery.isEmpty()) {
            DrawStringCompat.draw(gui, font, "§7No screenshots yet · press Capture",
                    width / 2 - 80, height / 2, 0xFF6B7280);
        }

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int index = scrollOffset + r * cols + c;
                // Leaving the column loop once the index passes the gallery end makes the outer
                // loop skip the remaining rows too, so a partly filled last row is drawn as far as
                // it goes.
                if (index >= gallery.size()) break;
                ScreenshotManager.ScreenshotEntry entry = gallery.get(index);
                int x = gridLeft + c * CELL_W;
                int y = 50 + r * CELL_H;
                int boxW = CELL_W - 6;
                int boxH = CELL_H - 18;

                boolean selected = index == selectedIndex;
                // Hover uses the drawn box size, which is slightly smaller than the click band in
                // onPress.
                boolean hovered = mouseX >= x && mouseX < x + boxW && mouseY >= y && mouseY < y + boxH;

                // Placeholder thumbnail: a rectangle colored from the filename
                int fill = ScreenshotManager.thumbnailColor(entry.filename());
                gui.method_25294(x, y, x + boxW, y + boxH, fill);
                // Translucent overlay over the colored fill: strongest white for the selection,
                // lighter white on hover, otherwise a faint dark tint.
                gui.method_25294(x, y, x + boxW, y + boxH, selected ? 0x60FFFFFF : (hovered ? 0x30FFFFFF : 0x20000000));
                // Four 1 px rectangles form a border just outside the box, purple when selected.
                gui.method_25294(x - 1, y - 1, x + boxW + 1, y, selected ? 0xFF7C3AED : 0xFF3A3A5A);
                gui.method_25294(x - 1, y + boxH, x + boxW + 1, y + boxH + 1, selected ? 0xFF7C3AED : 0xFF3A3A5A);
                gui.method_25294(x - 1, y, x, y + boxH, selected ? 0xFF7C3AED : 0xFF3A3A5A);
                gui.method_25294(x + boxW, y, x + boxW + 1, y + boxH, selected ? 0xFF7C3AED : 0xFF3A3A5A);

                // filename under the cell
                String label = truncate(entry.filename(), 12);
                DrawStringCompat.draw(gui, font, "§f" + label, x, y + boxH + 2, 0xFFFFFFFF);
                DrawStringCompat.draw(gui, font, "§8" + ScreenshotManager.formatBytes(entry.sizeBytes()),
                        x, y + boxH + 11, 0xFF6B7280);
            }
        }

        // Scroll info
        int visible = rows * cols;
        // Range text appears only when the gallery exceeds one screen; an offset of 4 with 12
        // visible cells and 20 files reads "5-16 of 20".
        if (gallery.size() > visible) {
            DrawStringCompat.draw(gui, font, "§8" + (scrollOffset + 1) + "-"
                    + Math.min(scrollOffset + visible, gallery.size()) + " of " + gallery.size() + " · scroll",
                    width - 160, GRID_TOP, 0xFF6B7280);
        }

        // ---- Selected info bar ----
        if (selectedIndex >= 0 && selectedIndex < gallery.size()) {
            ScreenshotManager.ScreenshotEntry entry = gallery.get(selectedIndex);
            int py = GRID_TOP;
            gui.method_25294(0, py, width, py + 12, 0xFF16162A);
            DrawStringCompat.draw(gui, font, "§6Selected: §f" + entry.filename(), 10, py + 2, 0xFFB0B0C0);
            DrawStringCompat.draw(gui, font, "§7Size: §f" + ScreenshotManager.formatBytes(entry.sizeBytes())
                    + "  §7Date: §f" + entry.time(), width / 2 - 40, py + 2, 0xFF9CA3AF);
        }

        // ---- Footer stats ----
        int footerY = height - 48;
        gui.method_25294(0, footerY, width, footerY + 1, 0xFF2A2A4A);
        DrawStringCompat.draw(gui, font, "§7Files: §f" + manager.gallerySize()
                + "  §7Total: §f" + ScreenshotManager.formatBytes(manager.totalSizeBytes())
                + "  §7Session captures: §f" + manager.sessionCaptureCount(), 10, footerY + 4, 0xFF9CA3AF);
    }

    /**
     * Keeps at most max characters including the ellipsis: with max 12, a longer name keeps its
     * first 11 characters; null or short strings pass through unchanged.
     */
    private static String truncate(String s, int max) {
        return s != null && s.length() > max ? s.substring(0, max - 1) + "…" : s;
    }
}
