package com.mivetix.mod;

import static com.mivetix.mod.KeysAndMenusTest.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.mod.keybind.KeybindManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/**
 * Saved settings and features, key conflicts, armor, notifications, the session timeline and crash recovery,
 * driven through the stand-in game's console (keys: 77 M, 78 N, 256 Escape, 257 Enter, 268 Home, 296 F7,
 * 344 Right Shift). Restarts run the console in a new JVM with its game folder and home in a temp folder.
 */
class BaseJobsTest {

    /** The visible texts of a new frame. */
    static List<String> texts() {
        run("render");
        return Game.client().field_1773.lastFrame().texts();
    }

    static Properties props(Path file) throws Exception {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file)) {
            p.load(r);
        }
        return p;
    }

    private static Process start(Path dir) throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path") + File.pathSeparator + dir.resolve("mods"),
                "-Dstandin.gameDir=" + dir.resolve("game"), "-Duser.home=" + dir.resolve("home"), "standin.Game")
                .redirectErrorStream(true).start();
    }

    /** Runs the console in a new JVM (a game start; other mods' fabric.mod.json in dir/mods) and returns what it printed. */
    static String console(Path dir, String... commands) throws Exception {
        Process p = start(dir);
        p.getOutputStream().write((String.join("\n", commands) + "\n").getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), out);
        return out;
    }

    @Test
    void aToggledFeatureAndAChangedSettingSurviveARestart(@TempDir Path dir) throws Exception {
        console(dir, "join", "key 344", "tick", "click 60 60", "join", "key 77", "tick", "click 100 43",
                "type fullbright", "key 256", "key 268", "key 257", "quit");
        String second = console(dir, "join", "key 344", "tick", "render", "quit");
        assertTrue(second.contains("\"§a[ON] §7Fullbright\""), second);
        assertTrue(second.contains("\"Telemetry: §cOFF\""), second);
    }

    @Test
    void theKeybindEditorReportsTwoActionsOnOneKey() {
        KeybindManager keys = MiveTixMod.getKeybindManager();
        try {
            run("join", "key 344", "tick", "click 60 104", "click 100 50", "key 78");   // dashboard row, N
            assertEquals(List.of("dashboard", "notifications"), keys.findConflicts(78));
            List<String> t = texts();
            assertTrue(t.contains("§c! 2 key conflicts"), t.toString());
            assertTrue(t.stream().anyMatch(s -> s.endsWith("N (conflict)")), t.toString());
        } finally {
            keys.resetBinding("dashboard");
            run("join");
        }
    }

    @Test
    void theArmorWidgetAddsTheArmorModifiersOfTheWornItemsAndShowsTheirDurability() {
        run("join", "set armor chest diamond_chestplate 8 400 528", "set armor head iron_helmet 2.6");
        List<String> t = texts();
        assertTrue(t.stream().anyMatch(s -> s.startsWith("§7Armor: §f11")));
        assertTrue(t.containsAll(List.of("§cChestplate§7 128/528", "§fHelmet§7 0/0", "§c128§7/528")), t.toString());
    }

    @Test
    void notificationCentreListsTheStartToastsFiltersMarksReadAndClears(@TempDir Path dir) throws Exception {
        String[] frames = console(dir, "join", "wait 300", "key 78", "tick", "render", "click 160 43", "render",
                "click 300 65", "render", "click 50 510", "render", "click 130 510", "render", "quit").split("> render");
        assertTrue(frames[1].contains("\"§fHero Client v"), frames[1]);
        assertTrue(frames[1].contains(" loaded …§7 · success\""), frames[1]);
        assertTrue(frames[1].contains("\"§fPress F7 for Dashboard, H for HUD…§7 · info\""), frames[1]);
        assertTrue(frames[2].contains("\"§71 shown · ") && frames[2].contains("filter: Success"), frames[2]);
        assertTrue(frames[3].contains("\"§8Hero Client v"), frames[3]);
        assertEquals(unread(frames[2]) - 1, unread(frames[3]), frames[3]);
        assertTrue(frames[4].contains(" total · 0 unread"), frames[4]);
        assertTrue(frames[5].contains("\"§70 shown · 0 total"), frames[5]);
        assertTrue(frames[5].contains("\"§7No success notifications\""), frames[5]);
    }

    private static int unread(String frame) {
        Matcher m = Pattern.compile("(\\d+) unread · ").matcher(frame);
        assertTrue(m.find(), frame);
        return Integer.parseInt(m.group(1));
    }

    @Test
    void theDashboardTimelineListsWhatHappenedNewestFirst() {
        run("join", "key 296", "tick", "click 420 520");   // Crosshair
        run("join", "key 296", "tick");
        List<String> t = texts().stream().filter(s -> s.matches("§8\\d\\d:\\d\\d §7.*")).toList();
        assertEquals(List.of("Dashboard opened", "Opened crosshair editor"),
                t.subList(0, 2).stream().map(s -> s.substring(10)).toList());
        run("join");
    }

    @Test
    void aCrashOnAGameThreadLeavesAReportThatTheNextStartNotices(@TempDir Path dir) throws Exception {
        assertTrue(console(dir, "crash boom", "quit").contains("Uncaught exception in thread Game worker; crash report"));
        String next = console(dir, "quit");
        assertTrue(next.contains("The previous session crashed; report: " + dir.resolve("game/crash-reports/hero-crash-")), next);
    }

    @Test
    void aCleanQuitLeavesNothingToRecoverAndAKilledRunIsRecoveredAtTheNextStart(@TempDir Path dir) throws Exception {
        String clean = console(dir, "join", "quit");
        assertFalse(Files.exists(dir.resolve("game/crash-reports/feature-state-backup.properties")), clean);

        Process p = start(dir);
        p.getOutputStream().write("join\n".getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().flush();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
        StringBuilder first = new StringBuilder();
        for (String line; (line = out.readLine()) != null && !line.startsWith("joined"); ) {
            first.append(line).append('\n');
        }
        p.destroyForcibly().waitFor(30, TimeUnit.SECONDS);
        assertFalse(first.toString().contains("Crash detected"), first.toString());
        assertTrue(console(dir, "quit").contains("Crash detected in a previous session - feature state restored"));
    }
}
