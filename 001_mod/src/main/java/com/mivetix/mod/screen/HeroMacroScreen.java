/*
 * Shows the macro list from MacroService with a selection, plus footer buttons that drive
 * recording, playback, deletion and saving. Each action updates the status string, and most then
 * call rebuild, which clears the widgets and reruns init. Init refreshes the `visible` snapshot,
 * drops a selection whose macro no longer exists and clamps the scroll. The static loadedService
 * means loadMacros runs only when MacroService.get() returns a different instance from the last
 * load. Scroll is counted in whole rows, and rowAt, hoveredRow and the render loop all map rows
 * from LIST_TOP at ROW_HEIGHT pitch, offset by scrollOffset.
 */
package com.mivetix.mod.screen;

import com.mivetix.core.command.CommandMacroRecorder;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.command.MacroService;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/**
 * Macro manager UI: records, plays, deletes and saves macros through
 * {@link MacroService}.
 */
@Environment(EnvType.CLIENT)
public class HeroMacroScreen extends InputCompatScreen {

    /**
     * Pitch between macro rows, in pixels.
     */
    private static final int ROW_HEIGHT = 18;
    private static final int LIST_TOP = 62;
    /**
     * Space below the list, which holds the range line and the footer buttons at height - 40.
     */
    private static final int LIST_BOTTOM_GAP = 52;

    private MacroService macros;
    /**
     * Id of the selected macro, or null; init clears it if the macro has disappeared.
     */
    private String selectedId;
    private String status = "Idle";
    /**
     * Snapshot of the service's macros, taken on each init and used for drawing and for
     * hit-testing clicks.
     */
    private List<CommandMacroRecorder.Macro> visible = List.of();
    /**
     * Index of the first shown macro, counted in rows and kept within 0..size - maxVisibleRows.
     */
    private int scrollOffset = 0;
    /** The service whose library was last read from disk. */
    private static MacroService loadedService;

    public HeroMacroScreen() {
        super(class_2561.method_43470("Macro Manager"));
    }

    @Override
    protected void method_25426() {
        // The library is read from disk once per service, not on every rebuild, so an unsaved
        // recording or delete is not undone by the next rebuild.
        macros = MacroService.get();
        if (loadedService != macros) { macros.loadMacros(); loadedService = macros; }
        visible = macros.macros();
        // The selection can outlive its macro, for example after a delete or a reload, so it is
        // checked against the service.
        if (selectedId != null && macros.macro(selectedId).isEmpty()) selectedId = null;
        clampScroll();

        class_310 mc = class_310.method_1551();
        // All footer buttons share one baseline 40 pixels above the bottom edge.
        int footerY = this.field_22790 - 40;

        method_37063(class_4185.method_46430(class_2561.method_43470("Record"), btn -> record())
                .method_46433(10, footerY).method_46437(60, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Stop Rec"), btn -> stopRecording())
                .method_46433(74, footerY).method_46437(60, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Play"), btn -> play())
                .method_46433(138, footerY).method_46437(50, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Stop"), btn -> stopPlayback())
                .method_46433(192, footerY).method_46437(50, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Delete"), btn -> deleteSelected())
                .method_46433(246, footerY).method_46437(58, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Save"), btn -> saveMacros())
                .method_46433(308, footerY).method_46437(48, 20).method_46431());
        // Close sets no screen instead of returning to a previous one.
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), btn -> McCompat.setScreen(mc, null))
                .method_46433(this.field_22789 - 60, footerY).method_46437(50, 20).method_46431());
    }

    private void record() {
        // The name comes from the current count; with 3 macros the next one is "Macro 4".
        String name = "Macro " + (macros.macroCount() + 1);
        // A false result is reported as a recording already in progress.
        if (macros.startRecording(name)) {
            status = "Recording: " + name + "...";
        } else {
            status = "Already recording - press Stop Rec first";
        }
        rebuild();
    }

    private void stopRecording() {
        // An empty result is reported as nothing to stop; a present one is the finished macro,
        // which becomes the selection.
        Optional<CommandMacroRecorder.Macro> macro = macros.stopRecording();
        status = "Idle";
        if (macro.isPresent()) {
            CommandMacroRecorder.Macro saved = macro.get();
            selectedId = saved.id();
            NotificationManager.success("Saved macro \"" + saved.name() + "\" (" + saved.commands().size() + " actions)");
            status = "Saved: " + saved.name();
        } else {
            status = "Nothing to stop - press Record first";
        }
        rebuild();
    }

    private void play() {
        // These early returns skip rebuild, but status is read on every frame, so the message
        // still appears.
        if (selectedId == null) { status = "Select a macro to play"; return; }
        if (macros.isPlaying()) { status = "Already playing - press Stop first"; return; }
        Optional<CommandMacroRecorder.Macro> macro = macros.macro(selectedId);
        // The id is checked again because the macro may have been removed since it was selected.
        if (macro.isEmpty()) { status = "Selected macro no longer exists"; rebuild(); return; }
        macros.play(selectedId);
        status = "Playing: " + macro.get().name() + "...";
        rebuild();
    }

    private void stopPlayback() {
        macros.stopPlayback();
        status = "Idle";
        rebuild();
    }

    private void deleteSelected() {
        if (selectedId == null) { status = "Select a macro to delete"; return; }
        Optional<CommandMacroRecorder.Macro> macro = macros.macro(selectedId);
        // The notification and status only change when the macro exists and the service confirms
        // the delete; the selection is cleared either way.
        if (macro.isPresent() && macros.delete(selectedId)) {
            NotificationManager.info("Deleted macro \"" + macro.get().name() + "\"");
            status = "Deleted: " + macro.get().name();
        }
        selectedId = null;
        rebuild();
    }

    private void saveMacros() {
        boolean ok = macros.saveMacros();
        // The count shown is read after saving.
        status = ok ? "Macros saved (" + macros.macroCount() + ")" : "Save failed - see log";
        if (ok) NotificationManager.success("Macro library saved");
        rebuild();
    }

    private void rebuild() {
        this.method_37067();
        this.method_25426();
    }

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        if (button != 0) return;
        int row = rowAt(mouseY);
        // rowAt can return an index beyond the list, for example when clicking empty space below
        // the last row, so it is bounded here.
        if (row >= 0 && row < visible.size()) {
            selectedId = visible.get(row).id();
            status = "Selected: " + visible.get(row).name();
            rebuild();
            return;
        }
    }

    private int rowAt(double mouseY) {
        // Returns -1 for clicks above the list or in the bottom gap.
        if (mouseY < LIST_TOP || mouseY >= this.field_22790 - LIST_BOTTOM_GAP) return -1;
        // With mouseY = 100 and scrollOffset = 1, (100 - 62) / 18 = 2 after truncation, so the
        // result is index 3.
        return (int) ((mouseY - LIST_TOP) / ROW_HEIGHT) + scrollOffset;
    }

    @Override
    protected void onScroll(double mouseX, double mouseY, double amount) {
        // One wheel notch moves one row; positive amounts scroll up.
        scrollOffset -= (int) Math.signum(amount);
        clampScroll();
    }

    private void clampScroll() {
        // With 12 macros and 7 visible rows the offset may reach 5; a list that fits yields 0.
        int max = Math.max(0, visible.size() - maxVisibleRows());
        scrollOffset = Math.min(Math.max(0, scrollOffset), max);
    }

    private int maxVisibleRows() {
        // A 240-pixel screen gives (240 - 62 - 52) / 18 = 7 rows; very short screens still get 1.
        return Math.max(1, (this.field_22790 - LIST_TOP - LIST_BOTTOM_GAP) / ROW_HEIGHT);
    }

    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        // The base drawing goes first so the header, list and text below paint over it.
        renderSuperHero(gui, mouseX, mouseY, delta);

        class_327 font = class_310.method_1551().field_1772;

        DrawStringCompat.draw(gui, font, "\u00a7l\u00a7dMacro Manager", 10, 6, 0xFF7C3AED);

        // Recording takes precedence over playing when the status color is chosen.
        String statusColor = macros.isRecording() ? "\u00a7c" : (macros.isPlaying() ? "\u00a7e" : "\u00a77");
        DrawStringCompat.draw(gui, font, "\u00a77" + macros.macroCount() + " macros \u00b7 click a row to select", 10, 20, 0xFF9CA3AF);
        String statusLine = statusColor + "Status: " + status;
        if (macros.isRecording()) {
            statusLine += " \u00a77(" + macros.recorder().getRecordingDuration() + "ms)";
        }
        DrawStringCompat.draw(gui, font, statusLine, 10, 36, 0xFFFFFFFF);

        int listBottom = this.field_22790 - LIST_BOTTOM_GAP;
        gui.method_25294(8, LIST_TOP - 4, this.field_22789 - 8, listBottom, 0xFF16162A);
        gui.method_25294(8, LIST_TOP - 4, this.field_22789 - 8, LIST_TOP - 3, 0xFF2A2A4A);

        if (visible.isEmpty()) {
            DrawStringCompat.draw(gui, font, "\u00a77No macros recorded yet - press Record", 14, LIST_TOP, 0xFF6B7280);
        } else {
            int rows = maxVisibleRows();
            // Only the rows that fit are drawn, starting at scrollOffset; the loop stops early at
            // the end of the list.
            for (int i = 0; i < rows; i++) {
                int index = scrollOffset + i;
                if (index >= visible.size()) break;
                CommandMacroRecorder.Macro macro = visible.get(index);
                boolean selected = macro.id().equals(selectedId);
                int y = LIST_TOP + i * ROW_HEIGHT;

                if (selected) {
                    gui.method_25294(9, y - 2, this.field_22789 - 9, y + ROW_HEIGHT - 4, 0xFF252545);
                    gui.method_25294(9, y - 2, 12, y + ROW_HEIGHT - 4, 0xFF7C3AED);
                } else if (index == hoveredRow(mouseX, mouseY)) {
                    gui.method_25294(9, y - 2, this.field_22789 - 9, y + ROW_HEIGHT - 4, 0xFF1E1E35);
                }

                // Null or blank names are shown as a placeholder.
                String name = (macro.name() == null || macro.name().isBlank()) ? "(unnamed)" : macro.name();
                DrawStringCompat.draw(gui, font, (selected ? "\u00a7b" : "\u00a7f") + name, 18, y, 0xFFFFFFFF);
                String detail = macro.commands().size() + " actions \u00b7 " + macro.totalDurationMs() + "ms";
                // The detail text is right-aligned so that it ends 14 pixels from the right edge.
                DrawStringCompat.draw(gui, font, "\u00a77" + detail, this.field_22789 - 14 - font.method_1727(detail), y, 0xFF6B7280);
            }
            // With scrollOffset 5, 7 rows and 12 macros this reads "6-12 of 12".
            if (visible.size() > rows) {
                DrawStringCompat.draw(gui, font,
                        "\u00a78" + (scrollOffset + 1) + "-" + Math.min(visible.size(), scrollOffset + rows) + " of " + visible.size(),
                        10, listBottom + 2, 0xFF6B7280);
            }
        }

        DrawStringCompat.draw(gui, font, "\u00a78Some macros may trigger anti-cheat on multiplayer servers", 10, 48, 0xFF6B7280);
    }

    private int hoveredRow(double mouseX, double mouseY) {
        // The horizontal bounds match the highlight fill, which runs from x = 9 to width - 9.
        if (mouseX < 9 || mouseX > this.field_22789 - 9) return -1;
        return rowAt(mouseY);
    }
}
