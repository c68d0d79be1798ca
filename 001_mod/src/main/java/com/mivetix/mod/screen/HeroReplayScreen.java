/*
 * Replay Studio screen that drives the shared replay manager. The widget setup builds two button
 * rows whose handlers call recording, save, load, delete and playback methods on that manager. The
 * render pass reads its state every frame to draw the status text, a timeline with a position
 * marker, the current camera frame and the saved-file list. The list of saved paths is a local
 * snapshot, refilled only at construction and after a save, a delete or the Refresh button. Press,
 * drag and release share the scrubbing flag, so a drag that begins on the timeline keeps seeking
 * until the left button is released.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.replay.ReplayManager;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/**
 * Replay Studio — a full menu with buttons for recording, playback,
 * loading, deleting, scrubbing, plus a panel showing live camera data
 * (position, yaw, pitch) and the total recorded duration.
 */
@Environment(EnvType.CLIENT)
public class HeroReplayScreen extends InputCompatScreen {

    /**
     * Singleton looked up once per screen instance; every action and every render reads the
     * recording and playback state from it, so nothing is cached here except the file list and the
     * text messages.
     */
    private final ReplayManager replay = ReplayManager.get();

    /**
     * Snapshot of the manager's recording paths; row indices in the list drawing and in click
     * handling refer to positions in this list, so it must only change through refreshRecordings.
     */
    private final List<Path> savedRecordings = new ArrayList<>();
    /**
     * Set only by a left press that lands on the timeline; drag and release events are ignored for
     * seeking unless it is set.
     */
    private boolean scrubbing;
    /**
     * Index into savedRecordings, or -1 for no selection; load and delete fall back to the first
     * entry when it is out of range.
     */
    private int selectedRecording = -1;
    /**
     * Last action message shown on the status line; while recording, the status line ignores it,
     * and an empty value is drawn as "Ready".
     */
    private String status = "";

    public HeroReplayScreen() {
        super(class_2561.method_43470("Replay Studio"));
        refreshRecordings();
    }

    /**
     * Replaces the contents rather than the list object, so the final field keeps its identity;
     * the selection index is not adjusted here.
     */
    private void refreshRecordings() {
        savedRecordings.clear();
        savedRecordings.addAll(replay.listRecordings());
    }

    @Override
    protected void method_25426() {
        class_310 mc = class_310.method_1551();

        // Playback row sits 40 px above the bottom and the recording row 62 px above, so the 20 px
        // tall buttons leave a 2 px gap between rows; the saved-list cutoff uses the same height -
        // 62.
        int by = this.field_22790 - 40;
        int by2 = this.field_22790 - 62;

        // Recording controls row
        boolean recording = replay.isRecording();
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470(recording ? "§c§l● Recording..." : "§aStart Recording"),
                b -> toggleRecording())
                .method_46433(10, by2).method_46437(110, 20).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("§eSave"),
                b -> saveReplay())
                .method_46433(126, by2).method_46437(60, 20).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("§bLoad"),
                b -> loadSelectedRecording())
                .method_46433(192, by2).method_46437(60, 20).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("§cDelete"),
                b -> deleteSelectedRecording())
                .method_46433(258, by2).method_46437(60, 20).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("§7Refresh"),
                b -> {
                    refreshRecordings();
                    // Re-initialising the widgets after a refresh also redraws the button labels
                    // from the current state.
                    this.method_41843();
                })
                .method_46433(324, by2).method_46437(60, 20).method_46431());

        // Playback controls row
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("§aPlay"),
                b -> play())
                .method_46433(10, by).method_46437(55, 20).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("§ePause"),
                b -> pause())
                .method_46433(70, by).method_46437(55, 20).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("§cStop"),
                b -> stopPlayback())
                .method_46433(130, by).method_46437(55, 20).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("§8◀ Back"),
                b -> seekBy(-1000))
                .method_46433(190, by).method_46437(55, 20).method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Fwd §8▶"),
                b -> seekBy(1000))
                .method_46433(250, by).method_46437(55, 20).method_46431());

        // Closing passes a null screen, which returns the client to the game view.
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Close"),
                b -> McCompat.setScreen(mc, null))
                .method_46433(this.field_22789 - 60, 5).method_46437(50, 20).method_46431());
    }

    // ============== Actions ==============

    private void toggleRecording() {
        // Stopping reads the frame count and duration after stopRecording, so the message reports
        // the finished take.
        if (replay.isRecording()) {
            replay.stopRecording();
            status = "Recorded " + replay.getFrameCount() + " frames";
            NotificationManager.success("Replay stopped · " + replay.getFrameCount()
                    + " frames · " + formatMs(replay.getDurationMs()));
        } else {
            replay.startRecording();
            status = "Recording...";
            NotificationManager.info("Replay recording started · frames stream in while you play");
        }
        this.method_41843();
    }

    private void play() {
        // Refuses only when both the recorded buffer and the playback buffer are empty; either one
        // having frames lets the manager decide what to play.
        if (replay.getFrameCount() == 0 && replay.getPlaybackFrameCount() == 0) {
            NotificationManager.warning("Nothing to play · record or load a replay first");
            return;
        }
        // A paused session is resumed rather than restarted, so Play after Pause continues from
        // the paused position.
        if (replay.isPaused()) {
            replay.resume();
        } else {
            replay.play();
        }
        status = "Playing";
        this.method_41843();
    }

    private void pause() {
        replay.pause();
        status = "Paused at " + formatMs(replay.getCurrentTimeMs());
        this.method_41843();
    }

    private void stopPlayback() {
        replay.stopPlayback();
        status = "Stopped";
        this.method_41843();
    }

    /**
     * Relative seek of one second either way, starting from the manager's current time; any bounds
     * checking is left to the manager's seek.
     */
    private void seekBy(long deltaMs) {
        replay.seek(replay.getCurrentTimeMs() + deltaMs);
    }

    private void saveReplay() {
        // Saving is skipped before calling the manager when no frames were recorded; otherwise the
        // file list is refreshed so the new file appears in the list at once.
        if (replay.getFrameCount() == 0) {
            NotificationManager.warning("No frames to save · record something first");
            return;
        }
        try {
            Path file = replay.saveReplay();
            refreshRecordings();
            NotificationManager.success("Replay saved: " + file.getFileName());
            this.method_41843();
        } catch (Exception e) {
            NotificationManager.error("Save failed: " + e.getMessage());
        }
    }

    private void loadSelectedRecording() {
        Path file = null;
        // Uses the selected row when the index is still in range, otherwise the first saved file;
        // an empty list leaves file null and only warns.
        if (selectedRecording >= 0 && selectedRecording < savedRecordings.size()) {
            file = savedRecordings.get(selectedRecording);
        } else if (!savedRecordings.isEmpty()) {
            file = savedRecordings.get(0);
        }
        if (file == null) {
            NotificationManager.warning("No saved replays found");
            return;
        }
        try {
            // The loaded frames are handed straight to playback, so a successful load also starts
            // playing; if loading throws, the status line keeps its previous text.
            java.util.List<ReplayManager.ReplayFrame> frames = replay.loadReplay(file);
            replay.play(frames, 0L);
            status = "Loaded " + frames.size() + " frames from " + file.getFileName();
            NotificationManager.success("Loaded " + file.getFileName() + " (" + frames.size() + " frames)");
            this.method_41843();
        } catch (Exception e) {
            NotificationManager.error("Load failed: " + e.getMessage());
        }
    }

    private void deleteSelectedRecording() {
        Path file = null;
        // Same selection rule as loading: the chosen row when valid, else the first entry.
        if (selectedRecording >= 0 && selectedRecording < savedRecordings.size()) {
            file = savedRecordings.get(selectedRecording);
        } else if (!savedRecordings.isEmpty()) {
            file = savedRecordings.get(0);
        }
        if (file == null) {
            NotificationManager.warning("No saved replays to delete");
            return;
        }
        try {
            replay.deleteRecording(file);
            NotificationManager.info("Deleted " + file.getFileName());
            // The selection is cleared before refreshing because the remaining rows move up and
            // the old index would point at a different file.
            selectedRecording = -1;
            refreshRecordings();
            this.method_41843();
        } catch (Exception e) {
            NotificationManager.error("Delete failed: " + e.getMessage());
        }
    }

    // ============== Interaction helpers ==============

    // Timeline geometry
    private static final int TIMELINE_Y = 92;
    /**
     * First saved-list row; rows are 12 px apart, and the heading is drawn 12 px above.
     */
    private static final int LIST_TOP = 158;

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        // Only the left button selects or scrubs; other buttons are ignored.
        if (button != 0) return;
        if (isOnTimeline(mouseX, mouseY)) {
            // Seeking right on press means a click without dragging still jumps to that point.
            scrubbing = true;
            scrubTo(mouseX);
            return;
        }
        // Select a saved recording row
        for (int i = 0; i < savedRecordings.size(); i++) {
            int y = LIST_TOP + i * 12;
            // Same cutoff as the list drawing: with a height of 240 the limit is 178, so row 0
            // (158 to 170) is clickable and row 1 (170 to 182) is not drawn or hit-tested.
            if (y + 12 > this.field_22790 - 62) break;
            // Row hit area spans the width minus 10 px margins on each side, slightly wider than
            // the 8 px highlight inset.
            if (mouseY >= y && mouseY < y + 12 && mouseX >= 10 && mouseX < this.field_22789 - 10) {
                selectedRecording = i;
                return;
            }
        }
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (scrubbing && button == 0) {
            scrubTo(mouseX);
        }
    }

    @Override
    protected void onRelease(double mouseX, double mouseY, int button) {
        // The final position is applied before the flag is cleared, so the release point is where
        // the seek ends.
        if (scrubbing && button == 0) {
            scrubTo(mouseX);
            scrubbing = false;
        }
    }

    private boolean isOnTimeline(double mouseX, double mouseY) {
        int x0 = timelineX0();
        int w = timelineWidth();
        return mouseX >= x0 && mouseX <= x0 + w
                && mouseY >= TIMELINE_Y - 4 && mouseY <= TIMELINE_Y + 8;
    }

    /**
     * Maps the cursor x to a time. Width 320 gives a timeline from x 10 to 310 (300 px wide); the
     * cursor at 160 gives a fraction of 0.5, and a duration of 8000 ms seeks to 4000 ms. Positions
     * outside the bar clamp to 0 or the full duration; with no duration nothing happens.
     */
    private void scrubTo(double mouseX) {
        long duration = replay.getDurationMs();
        if (duration <= 0) return;
        double frac = (mouseX - timelineX0()) / (double) timelineWidth();
        frac = Math.max(0.0, Math.min(1.0, frac));
        replay.seek((long) (frac * duration));
        status = "Scrubbing · " + formatMs(replay.getCurrentTimeMs());
    }

    /**
     * Timeline geometry is shared by hit testing, scrubbing and drawing, so the bar always spans
     * the screen with 10 px margins.
     */
    private int timelineX0() { return 10; }
    private int timelineWidth() { return this.field_22789 - 20; }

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
        DrawStringCompat.draw(gui, font, "§7Replay Studio · " + replay.getDirectory(), 10, 16, 0xFF6B7280);

        // ---- Status / indicator line ----
        boolean recording = replay.isRecording();
        int statusY = 38;
        if (recording) {
            // Integer division by 400 flips the phase every 400 ms, alternating the indicator
            // between bright and dark red.
            boolean blink = (System.currentTimeMillis() / 400) % 2 == 0;
            gui.method_25294(10, statusY + 2, 18, statusY + 10, blink ? 0xFFEF4444 : 0xFF7A1F1F);
        }
        DrawStringCompat.draw(gui, font,
                (recording ? "§cRECORDING · " : "§7Status: §f") + (recording ? "" : (status.isEmpty() ? "Ready" : status)),
                24, statusY, recording ? 0xFFEF4444 : 0xFFFFFFFF);
        DrawStringCompat.draw(gui, font,
                "§7Frames: §f" + replay.getFrameCount()
                        + "   §7Duration: §f" + formatMs(replay.getDurationMs())
                        + "   §7Playback: §f" + replay.getPlaybackFrameCount() + " frames", 24, statusY + 12, 0xFF9CA3AF);

        // ---- Timeline ----
        int x0 = timelineX0();
        int w = timelineWidth();
        gui.method_25294(x0, TIMELINE_Y, x0 + w, TIMELINE_Y + 4, 0xFF1E1E35);
        long duration = replay.getDurationMs();
        long position = replay.getCurrentTimeMs();
        if (duration > 0) {
            // Width of the filled part is proportional to the playback position and capped at the
            // full bar: with a 300 px bar, 2500 ms of 10000 ms fills 75 px, and the marker is
            // drawn 1 px either side of that x.
            int filled = (int) (w * Math.min(1.0, (double) position / duration));
            gui.method_25294(x0, TIMELINE_Y, x0 + filled, TIMELINE_Y + 4, 0xFF7C3AED);
            int markerX = x0 + filled;
            gui.method_25294(markerX - 1, TIMELINE_Y - 4, markerX + 1, TIMELINE_Y + 8, 0xFFA78BFA);

            // Frame density ticks
            java.util.List<ReplayManager.ReplayFrame> frames = replay.getFrames();
            // Draws at most about 60 ticks: 300 frames gives a step of 5 and 60 ticks, and 30
            // frames gives a step of 1 and 30 ticks.
            int step = Math.max(1, frames.size() / 60);
            for (int i = 0; i < frames.size(); i += step) {
                // Each tick is placed by its frame's timestamp relative to the total duration, so
                // clustered ticks show where frames are dense.
                int fx = x0 + (int) (w * (double) frames.get(i).timestamp() / duration);
                gui.method_25294(fx, TIMELINE_Y + 4, fx + 1, TIMELINE_Y + 6, 0xFF6B7280);
            }
        }
        DrawStringCompat.draw(gui, font,
                "§8" + formatMs(position) + " / " + formatMs(duration)
                        + (duration > 0 ? "  · drag to scrub" : ""), x0, TIMELINE_Y + 9, 0xFF6B7280);

        // ---- Live camera panel ----
        ReplayManager.ReplayFrame frame = replay.getCurrentFrame();
        int camY = TIMELINE_Y + 24;
        gui.method_25294(0, camY, width, camY + 24, 0xFF16162A);
        DrawStringCompat.draw(gui, font, "§6Camera", 10, camY + 3, 0xFFB0B0C0);
        // Without a current frame, the panel shows a hint instead of the position, yaw and pitch.
        if (frame != null) {
            DrawStringCompat.draw(gui, font,
                    "§7Pos: §f" + String.format("%.2f, %.2f, %.2f", frame.x(), frame.y(), frame.z())
                            + "   §7Yaw: §f" + String.format("%.1f", frame.yaw())
                            + "   §7Pitch: §f" + String.format("%.1f", frame.pitch())
                            + "   §7t: §f" + frame.timestamp() + "ms", 10, camY + 13, 0xFFFFFFFF);
        } else {
            DrawStringCompat.draw(gui, font,
                    "§7No frame data · record or load a replay", 10, camY + 13, 0xFF6B7280);
        }

        // ---- Saved replays list ----
        DrawStringCompat.draw(gui, font, "§6Saved Replays (" + savedRecordings.size() + ")", 10, LIST_TOP - 12, 0xFFB0B0C0);
        if (savedRecordings.isEmpty()) {
            DrawStringCompat.draw(gui, font, "§7None saved yet · record and press Save", 10, LIST_TOP, 0xFF6B7280);
        } else {
            for (int i = 0; i < savedRecordings.size(); i++) {
                Path f = savedRecordings.get(i);
                int y = LIST_TOP + i * 12;
                // Stops before a row would reach the recording buttons at height-62, so the list
                // never overlaps them; onPress uses the same cutoff.
                if (y + 12 > this.field_22790 - 62) break;
                // The selected row gets a background band and a different prefix and color.
                if (i == selectedRecording) {
                    gui.method_25294(8, y - 1, this.field_22789 - 8, y + 10, 0xFF252545);
                }
                String name = f.getFileName().toString();
                DrawStringCompat.draw(gui, font,
                        (i == selectedRecording ? "§b> " : "§7- ") + "§f" + name,
                        10, y, i == selectedRecording ? 0xFFA78BFA : 0xFFFFFFFF);
            }
        }
    }

    /**
     * Formats milliseconds as minutes:seconds.hundredths: 65432 ms gives 65 s, so the result is
     * "1:05.43".
     */
    private static String formatMs(long ms) {
        long s = ms / 1000L;
        return String.format("%d:%02d.%02d", (s / 60L), (s % 60L), (ms % 1000L) / 10L);
    }
}
