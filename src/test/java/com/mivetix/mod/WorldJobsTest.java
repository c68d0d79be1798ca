package com.mivetix.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.replay.ReplayManager;
import com.mivetix.mod.feature.screenshot.ScreenshotManager;
import com.mivetix.mod.feature.waypoints.WaypointManager;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.class_746;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/**
 * Waypoints, replays, screenshots, server info and the features ticked by the bootstrap, driven through the stand-in
 * game's console. Key codes are GLFW's: F6 295, J 74, F2 291, F7 296, W 87, Backspace 259, Delete 261, Left 263.
 */
class WorldJobsTest {

    @BeforeAll
    static void boot() {
        Game.boot();
    }

    private static String run(String... commands) {
        StringBuilder out = new StringBuilder();
        for (String c : commands) {
            out.append(Game.run(c));
        }
        return out.toString();
    }

    /** The visible texts of a new frame, one printed draw call a line. */
    private static String frame() {
        StringBuilder out = new StringBuilder();
        for (String line : Game.run("render").split("\n")) {
            if (line.startsWith("text") && !line.contains("[invisible")) {
                out.append(line).append('\n');
            }
        }
        return out.toString();
    }

    private static class_746 player() {
        return Game.client().field_1724;
    }

    /** Waits up to 3 s for work the mod hands to other threads (chat commands). */
    private static String awaitOutput(BooleanSupplier done) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            out.append(Game.run("wait 100"));
        }
        return out.append(Game.run("wait 50")).toString();
    }

    // ---- waypoints -------------------------------------------------------------------------------------------

    @Test
    void waypointManagerAddsAtThePlayerRenamesAndDeletesWithTheDeleteKeyOnly() {
        run("join 10 64 20", "key 295", "tick", "click 100 45", "type Base", "click 810 45");
        String added = frame();
        assertTrue(added.contains("\"§fBase\"") && added.contains("\"§710, 64, 20\""), added);

        run("click 100 45", "key 259", "key 259", "key 259", "key 259", "type Home", "click 880 45");
        String renamed = frame();
        assertTrue(renamed.contains("\"§fHome\"") && !renamed.contains("\"§fBase\""), renamed);

        run("click 100 83", "key 263");
        assertTrue(frame().contains("\"§fHome\""), "Left arrow must not delete");
        run("key 261");
        assertFalse(frame().contains("\"§fHome\""));
        assertEquals(null, WaypointManager.getWaypoint("Home"));
    }

    @Test
    void waypointManagerFiltersByDimensionTeleportsAndTurnsTheListOff() {
        run("join 10 64 20", "set dimension the_nether", "set gamemode creative", "key 295", "tick",
                "click 100 45", "type Portal", "click 810 45");
        run("click 55 520");
        assertFalse(frame().contains("\"§fPortal\""), "Filter: Overworld hides a nether waypoint");
        run("click 55 520");
        assertTrue(frame().contains("\"§fPortal\""), "Filter: Nether shows it");

        run("set pos 0 64 0", "click 100 83", "click 140 520");
        assertTrue(Game.client().method_1562().sentCommands.contains("tp 10 64 20"));

        run("click 235 520");
        assertTrue(frame().contains("Waypoints: §cOFF"));
        assertFalse(FeatureRegistry.isEnabled("waypoints"));
        run("click 235 520", "click 100 83", "key 261");
        assertTrue(FeatureRegistry.isEnabled("waypoints"));
    }

    @Test
    void waypointHudListShowsDistancesAndIsKeptAfterARestart(@TempDir Path dir) throws Exception {
        String first = BaseJobsTest.console(dir, "join 0 64 0", "key 295", "tick", "click 100 45", "type Spawn",
                "click 810 45", "quit");
        assertTrue(first.contains("Saved"), first);

        String second = BaseJobsTest.console(dir, "join 30 64 40", "render", "quit");
        assertTrue(second.lines().anyMatch(l -> l.contains("\"§fSpawn §750m\"") && !l.contains("[invisible")),
                second);
    }

    @Test
    void dyingAddsADeathWaypointInTheDimensionKeyTheOtherWritersUse() {
        run("join 5 70 -5", "set health 0", "tick", "set pos 100 64 100", "set health 20", "tick");
        WaypointManager.Waypoint death = WaypointManager.getWaypoints().stream()
                .filter(w -> w.name().startsWith("Death #") && w.x() == 5 && w.z() == -5).findFirst().orElse(null);
        assertNotNull(death);
        assertEquals("minecraft:overworld", death.dimension());
        WaypointManager.removeWaypoint(death.name());
    }

    @Test
    void aDeathAfterARestartKeepsTheDeathWaypointSavedBefore(@TempDir Path dir) throws Exception {
        BaseJobsTest.console(dir, "join 5 70 -5", "set health 0", "tick", "set health 20", "tick", "quit");
        String second = BaseJobsTest.console(dir, "join 50 64 50", "set health 0", "tick", "set health 20", "tick",
                "render", "quit");
        assertTrue(second.contains("\"§fDeath #1 §771m\"") && second.contains("\"§fDeath #2 §70m\""), second);
    }

    // ---- replays ---------------------------------------------------------------------------------------------

    @Test
    void replayStudioRecordsSavesLoadsPlaysPausesSeeksAndDeletes() {
        run("join 10 64 20", "key 74", "tick", "click 60 488", "tick", "set pos 11 64 20", "wait 100", "tick",
                "set pos 12 64 21", "wait 100", "tick", "click 60 488");
        assertEquals(3, ReplayManager.get().getFrameCount());
        int saved = savedReplays(frame());

        run("click 150 488");
        assertEquals(saved + 1, savedReplays(frame()));
        run("click 220 488", "wait 120", "click 95 510");
        String paused = frame();
        assertTrue(ReplayManager.get().isPaused() && ReplayManager.get().getCurrentTimeMs() >= 100, paused);
        assertTrue(paused.contains("§fPaused at"), paused);

        run("click 275 510");
        assertEquals(ReplayManager.get().getDurationMs(), ReplayManager.get().getCurrentTimeMs());
        assertTrue(frame().contains("§7Pos: §f12.00, 64.00, 21.00"));

        run("click 285 488");
        assertEquals(saved, savedReplays(frame()));
    }

    private static int savedReplays(String frame) {
        Matcher m = Pattern.compile("Saved Replays \\((\\d+)\\)").matcher(frame);
        assertTrue(m.find(), frame);
        return Integer.parseInt(m.group(1));
    }

    @Test
    void hcReplayCommandRecordsFramesWhileThePlayerMoves() {
        run("join 0 64 0", "chat /hc replay start");
        awaitOutput(() -> ReplayManager.get().isRecording());
        String out = run("tick", "set pos 1 64 0", "tick", "set pos 2 64 0", "tick", "chat /hc replay stop")
            + awaitOutput(() -> !ReplayManager.get().isRecording());
        assertTrue(out.contains("Replay stopped · 3 frames"), out);
        assertEquals(2.0, ReplayManager.get().getFrames().get(2).x());
    }

    @Test
    void pauseKeepsThePlayPosition(@TempDir Path dir) throws Exception {
        ReplayManager replay = new ReplayManager(dir);
        replay.play(List.of(new ReplayManager.ReplayFrame(0, 0, 0, 0, 0, 0),
                new ReplayManager.ReplayFrame(5000, 1, 0, 0, 0, 0)), 0);
        Thread.sleep(150);
        replay.pause();
        assertTrue(replay.getCurrentTimeMs() >= 150, "paused at " + replay.getCurrentTimeMs());
    }

    // ---- screenshots -----------------------------------------------------------------------------------------

    @Test
    void screenshotStudioCapturesTheRenderedFrameAndDeletesIt() throws Exception {
        run("join 0 64 0", "key 291", "tick", "render", "click 45 510");
        ScreenshotManager.ScreenshotEntry shot = ScreenshotManager.get().getGallery().get(0);
        assertIsAFrame(shot.path());
        assertTrue(frame().contains(shot.filename()));

        run("click 120 510");
        assertFalse(Files.exists(shot.path()));
        assertFalse(ScreenshotManager.get().getGallery().contains(shot));
    }

    @Test
    void hcScreenshotCommandWritesTheFrameToAPngOnTheGameThread() throws Exception {
        run("join 0 64 0", "render");
        int before = ScreenshotManager.get().sessionCaptureCount();
        run("chat /hc screenshot");
        for (int i = 0; i < 250 && !ForkJoinPool.commonPool().isQuiescent(); i++) {
            Thread.sleep(20);   // until the command has run on its worker
        }
        assertEquals(before, ScreenshotManager.get().sessionCaptureCount());   // the capture waits for the game loop
        String out = awaitOutput(() -> ScreenshotManager.get().sessionCaptureCount() > before);
        ScreenshotManager.ScreenshotEntry shot = ScreenshotManager.get().getGallery().get(0);
        assertTrue(out.contains("Screenshot saved: " + shot.filename()), out);
        assertIsAFrame(shot.path());
        ScreenshotManager.get().delete(shot);
    }

    /** A PNG of the window's size (not the 64x36 placeholder) with more than one colour. */
    private static void assertIsAFrame(Path png) throws Exception {
        BufferedImage image = ImageIO.read(new File(png.toString()));
        assertEquals(Game.client().method_22683().method_4480(), image.getWidth());
        int corner = image.getRGB(0, 0);
        boolean drawn = false;
        for (int y = 0; y < image.getHeight() && !drawn; y += 8) {
            for (int x = 0; x < image.getWidth() && !drawn; x += 8) {
                drawn = image.getRGB(x, y) != corner;
            }
        }
        assertTrue(drawn, "the frame has something drawn");
    }

    // ---- server info -----------------------------------------------------------------------------------------

    @Test
    void serverAddressMotdPingAndPlayersShowOnTheHudAndDashboard() {
        run("join 0 64 0", "set server play.example.net 42 Welcome home");
        String hud = frame();
        for (String s : List.of("server · §fplay.example.net", "motd · §fWelcome home", "§a42 ms", "players · §a1 player")) {
            assertTrue(hud.contains(s), s + "\n" + hud);
        }
        run("key 296", "tick");
        String dashboard = frame();
        assertTrue(dashboard.contains("§7play.example.net") && dashboard.contains("Ping: §f42ms  §7Players: §f1"),
                dashboard);
        run("set server none");
    }

    // ---- features ticked by the bootstrap --------------------------------------------------------------------

    @Test
    void tickedFeaturesDoNothingWhileOff() {
        run("join 0 64 0", "key 87 press", "set food 10", "set item 3 bread 5", "set slot 0",
                "set effect night_vision 1", "tick 3");
        assertFalse(player().method_5624());
        assertEquals(0, McCompat.selectedSlot(player().method_31548()));
        assertFalse(Game.client().field_1690.field_1904.method_1434());
        assertTrue(frame().contains("Night Vision I §c0:01"));
        run("key 87 release");
    }

    @Test
    void autoSprintSprintsWhileForwardIsHeld() {
        run("join 0 64 0", "set food 20", "key 87 press");
        FeatureRegistry.setEnabled("auto_sprint", true);
        try {
            run("tick");
            assertTrue(player().method_5624());
        } finally {
            FeatureRegistry.setEnabled("auto_sprint", false);
            run("key 87 release");
        }
    }

    @Test
    void autoEatSelectsFoodAndHoldsUseUntilFull() {
        run("join 0 64 0", "set item 0 diamond_sword", "set item 3 bread 5", "set slot 0", "set food 10");
        FeatureRegistry.setEnabled("auto_eat", true);
        try {
            run("tick");
            assertEquals(3, McCompat.selectedSlot(player().method_31548()));
            run("tick");
            assertTrue(Game.client().field_1690.field_1904.method_1434());
            run("set food 20", "tick");
            assertFalse(Game.client().field_1690.field_1904.method_1434());
        } finally {
            FeatureRegistry.setEnabled("auto_eat", false);
        }
    }

    @Test
    void nightVisionIsRenewedOnEveryTick() {
        run("join 0 64 0");
        FeatureRegistry.setEnabled("night_vision", true);
        try {
            run("set effect night_vision 1", "tick");
            String hud = frame();
            assertTrue(hud.contains("Night Vision I") && !hud.contains("0:01"), hud);
        } finally {
            FeatureRegistry.setEnabled("night_vision", false);
        }
    }

    @Test
    void antiAfkTurnsTheViewAfterFifteenIdleSeconds() {
        run("join 0 64 0", "set look 90 0");
        FeatureRegistry.setEnabled("anti_afk", true);
        try {
            // Two ticks take the position and the look as the idle baseline.
            run("tick 2", "wait 15100", "tick");
            assertEquals(91.5f, player().method_36454(), 0.001f);
        } finally {
            FeatureRegistry.setEnabled("anti_afk", false);
        }
    }
}
