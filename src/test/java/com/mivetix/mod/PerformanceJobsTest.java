package com.mivetix.mod;

import static com.mivetix.mod.BaseJobsTest.console;
import static com.mivetix.mod.BaseJobsTest.props;
import static com.mivetix.mod.BaseJobsTest.texts;
import static com.mivetix.mod.KeysAndMenusTest.run;
import static com.mivetix.mod.KeysAndMenusTest.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.mod.feature.perfstats.PerformanceProfiles;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/**
 * Performance monitor (F8 = 297), profiles (P = 80), dashboard (F7 = 296), the perf HUD widgets and /hc perf,
 * driven through the stand-in game's console. Window 960x540 in GUI pixels. The dashboard's server panel is
 * checked in WorldJobsTest.
 */
class PerformanceJobsTest {

    private static Path config(String file) {
        return Game.client().field_1697.toPath().resolve("config").resolve(file);
    }

    private static String first(List<String> texts, String regex) {
        return texts.stream().filter(t -> t.matches(regex)).findFirst()
                .orElseThrow(() -> new AssertionError(regex + " in " + texts));
    }

    @Test
    void perfMonitorShowsLiveMetricsAndCountsAFrameOnceWithTheHudUnderIt() {
        run("join", "key 297", "tick", "render", "wait 60");
        assertEquals("com.mivetix.mod.screen.HeroPerformanceScreen", screen());
        List<String> t = texts();
        assertTrue(t.stream().anyMatch(s -> s.contains("F8=Perf")), "the HUD is drawn under the screen");
        // Frame time comes from the last frame interval; a frame counted by both the HUD and the screen gives ~0 ms.
        double ms = Double.parseDouble(first(t, "\\d+\\.\\d\\d ms").split(" ")[0]);
        assertTrue(ms >= 55, t.toString());
        first(t, "\\d+/\\d+ MB");
    }

    @Test
    void runBenchmarkShowsTheScoreAndExportWritesItToTheReportFile() throws Exception {
        Path report = config("mivetix/diagnostics_report.txt");
        Files.deleteIfExists(report);
        run("join", "key 297", "tick", "click 60 520");
        String score = first(texts(), "§fScore \\d+/100 \\(\\d+ ops\\)").replaceAll("§fScore (\\d+)/100.*", "$1");
        run("click 765 15");
        String text = Files.readString(report);
        assertTrue(text.contains("[Benchmark]\nScore: " + score + "/100"), text);
        assertTrue(text.contains("performance profile: " + PerformanceProfiles.current().name()), text);
        assertEquals(text, Game.client().field_1774.method_1460());
    }

    @Test
    void resetSamplesDropsSamplesAndBenchmarkAndCopyReportCopiesTheReport() {
        run("join", "key 297", "tick", "click 60 520", "render", "render", "click 310 520", "click 845 15");
        String copied = Game.client().field_1774.method_1460();
        assertTrue(copied.startsWith("Hero Client diagnostics report"), copied);
        assertTrue(copied.contains("count: 0 ") && copied.contains("[Benchmark]\nnot run"), copied);
    }

    @Test
    void theProfileButtonCyclesFromTheLastPresetToTheFirstAndSavesIt() throws Exception {
        try {
            PerformanceProfiles.apply(PerformanceProfiles.PROFILES.get(4));
            run("join", "key 297", "tick", "click 190 520");
            assertTrue(texts().contains("Profile: Ultra Low"));
            assertEquals("ultra_low", props(config("mivetix/settings.properties")).getProperty("performance.profile"));
        } finally {
            PerformanceProfiles.apply(PerformanceProfiles.PROFILES.get(2));
        }
    }

    @Test
    void profileScreenAppliesTheClickedPreset() throws Exception {
        try {
            run("join", "key 80", "tick", "click 100 128", "click 60 520");   // row 1 (Low), Apply
            assertTrue(texts().contains("§fLow §a● active"));
            assertEquals("120", props(config("mivetix/settings.properties")).getProperty("performance.fps_limit"));
        } finally {
            PerformanceProfiles.apply(PerformanceProfiles.PROFILES.get(2));
        }
    }

    @Test
    void aCustomProfileSavedFromTheSettingsIsAppliedAfterARestart(@TempDir Path dir) throws Exception {
        // Ultra Low applied, saved as "Mine", then Ultra applied and the game quit.
        console(dir, "join", "key 80", "tick", "click 100 90", "click 60 520", "click 100 47", "key 259", "key 259",
                "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "key 259", "type Mine",
                "click 840 47", "click 100 242", "click 60 520", "quit");
        String second = console(dir, "join", "key 80", "tick", "click 100 280", "click 60 520", "render", "quit");
        assertTrue(second.contains("\"§fMine §7(custom) §a● active\""), second);
        Properties settings = props(dir.resolve("game/config/mivetix/settings.properties"));
        assertEquals("custom", settings.getProperty("performance.profile"));
        assertEquals("60", settings.getProperty("performance.fps_limit"));
    }

    @Test
    void dashboardQuickToggleIsSavedAtOnce() throws Exception {
        FeatureRegistry.setEnabled("fps_display", true);
        try {
            run("join", "key 296", "tick", "click 360 494");
            assertFalse(FeatureRegistry.isEnabled("fps_display"));
            assertEquals("false", props(config("mivetix_features.properties")).getProperty("fps_display"));
            assertTrue(texts().contains("§cFPS Display"));
        } finally {
            FeatureRegistry.setEnabled("fps_display", true);
            FeatureRegistry.save();
        }
    }

    @Test
    void dashboardStatCardsAndProfilesButtonOpenTheirScreens() {
        String[][] clicks = {{"80 55", "HeroPerformanceScreen"}, {"240 55", "HeroPerformanceScreen"},
            {"400 55", "HeroModMenuScreen"}, {"560 55", "HeroScreenshotScreen"}, {"715 55", "HeroReplayScreen"},
            {"870 55", "HeroNotificationScreen"}, {"567 520", "HeroPerformanceProfileScreen"}};
        for (String[] c : clicks) {
            run("join", "key 296", "tick", "render", "click " + c[0]);
            assertTrue(screen().endsWith("." + c[1]), c[0] + " opened " + screen());
        }
        run("join");
    }

    @Test
    void dashboardFpsGraphMemoryBarsAndSessionClockFollowTheFrames() {
        run("join", "key 296", "tick", "render", "wait 20", "render", "wait 20", "render", "wait 1000");
        List<String> t = texts();
        first(t, "max \\d+ · now \\d+");
        first(t, "§7Session §f00:00:0[1-9]");
        long bars = Game.client().field_1773.lastFrame().ops().stream()
                .filter(op -> op.kind().equals("fill") && op.x2() - op.x() == 3 && (op.color() >>> 24) == 0x70).count();
        assertEquals(4, bars);
    }

    @Test
    void eachPerfHudWidgetFollowsItsOwnFeature() {
        String[][] widgets = {{"fps_display", "§.\\d+ §7FPS"}, {"memory_stats", "§7Mem §f\\d+MB"},
            {"performance_stats", "§7Load §f.* §7Threads §f\\d+"}};
        run("join", "tick");
        for (String[] off : widgets) {
            for (String[] w : widgets) {
                FeatureRegistry.setEnabled(w[0], w != off);
            }
            List<String> t = texts();
            for (String[] w : widgets) {
                assertEquals(w != off, t.stream().anyMatch(s -> s.matches(w[1])), off[0] + " off: " + w[0]);
            }
            assertTrue(Game.client().field_1773.lastFrame().ops().stream()
                    .allMatch(op -> !op.kind().equals("text") || op.x2() <= 960), "a HUD line ends past the screen's right edge");
        }
        for (String[] w : widgets) {
            FeatureRegistry.setEnabled(w[0], true);
        }
    }

    @Test
    void hcPerfRepliesInChatWithTheStats() {
        String out = run("join", "chat /hc perf");
        for (int i = 0; i < 30 && !out.contains(" Score: "); i++) {
            out += run("wait 100");
        }
        assertTrue(out.contains("kept by the client (not sent): /hc perf"), out);
        assertTrue(out.contains("[chat] §6[Hero]§r Hero Client performance:") && out.contains(" Avg FPS: "), out);
    }
}
