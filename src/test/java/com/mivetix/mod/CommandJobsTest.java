package com.mivetix.mod;

import static com.mivetix.mod.KeysAndMenusTest.run;
import static com.mivetix.mod.KeysAndMenusTest.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.mod.feature.command.MacroService;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Game;

/**
 * The /hc chat commands, the command palette and the macro manager, driven through the stand-in game's console
 * (keys as GLFW codes: 256 Escape, 257 Enter, 258 Tab, 259 Backspace, 264 Down, 265 Up, 293 F4, 300 F11).
 */
class CommandJobsTest {

    private static final String PALETTE = "com.mivetix.mod.screen.HeroCommandScreen";

    @BeforeAll
    static void boot() {
        Game.boot();
    }

    /** Renders until the frame shows {@code text}, for up to 4 s; returns the last frame. */
    static String awaitFrame(String text) {
        String frame = "";
        for (int i = 0; i < 40 && !(frame = run("render")).contains(text); i++) {
            run("wait 100");
        }
        return frame;
    }

    /** Sends a chat line and waits up to 3 s for {@code reply} in the chat; returns all that was printed. */
    private static String chat(String line, String reply) {
        StringBuilder out = new StringBuilder(run("chat " + line));
        for (int i = 0; i < 30 && !out.toString().contains(reply); i++) {
            out.append(run("wait 100"));
        }
        return out.toString();
    }

    @Test
    void hcCommandsAnswerInChatAndStayOffTheServer() {
        run("join");
        String help = chat("/hc help", "Hero Client commands:");
        assertTrue(help.contains("kept by the client"), help);
        assertTrue(help.contains("/hc replay - Control replay recording (start|stop|status)"), help);
        assertTrue(chat("/hc version", "Hero Client v").contains("Hero Client v" + MiveTixMod.MOD_VERSION));
        String enabled = FeatureRegistry.getAllFeatures().stream().filter(f -> FeatureRegistry.isEnabled(f.id()))
                .findFirst().orElseThrow().name();
        assertTrue(chat("/hc features", "Active features:").contains("\n " + enabled), enabled);
        assertTrue(chat("/hc perf", "Hero Client performance:").contains(" Features enabled: "));
        assertTrue(chat("/hc replay status", "Replay ").matches("(?s).*Replay (idle|RECORDING) · \\d+ frames · \\d+ms.*"));
        chat("/hc settings", "Opening settings...");
        assertEquals("com.mivetix.mod.screen.HeroSettingsScreen", screen());
        run("key 256");
    }

    @Test
    void unknownAndMalformedHcCommandsAnswerWithTheirError() {
        run("join");
        assertTrue(chat("/hc warp home", "Unknown").contains("Unknown command: /hc warp"));
        assertTrue(chat("/hc replay \"start", "Parse error").contains("Parse error: Unterminated quote (\") at position 8"));
    }

    @Test
    void commandPaletteCompletesRunsSearchesAndWalksItsHistory() {
        try {
            run("join", "key 300", "tick", "type ver", "key 258");   // F11, Tab
            assertEquals(PALETTE, screen());
            assertTrue(run("render").contains("shadow \"version\""));
            run("key 257");   // Enter runs it
            assertTrue(run("render").contains("§aHero Client v" + MiveTixMod.MOD_VERSION));
            clearSearch();
            run("type perf", "key 257");
            assertTrue(run("render").contains("§aHero Client performance:"));

            run("key 265");   // Up: the newest entry, then the one before, Down: back
            assertTrue(run("render").contains("shadow \"perf\""));
            run("key 265");
            assertTrue(run("render").contains("shadow \"version\""));
            run("key 264");
            assertTrue(run("render").contains("shadow \"perf\""));

            clearSearch();
            String rpl = run("type rpl", "render");   // letters in order, not a substring
            assertTrue(rpl.contains("(12,49) #FFFFFFFF shadow \"§f/hc replay\""), rpl);
            assertFalse(rpl.contains("/hc help"), rpl);
        } finally {
            run("key 256", "key 256");
        }
    }

    private static void clearSearch() {
        for (int i = 0; i < 12; i++) {
            run("key 259");
        }
    }

    @Test
    void aFavouriteCommandIsPinnedFirstAndKeptAfterARestart() {
        try {
            run("join", "key 300", "tick", "click 100 150 right");   // the /hc perf row
            assertTrue(run("key 257", "render").contains("§aHero Client performance:"));   // Enter runs it, pinned first
            run("key 256", "key 256");
            FeatureRegistry.setValue("cmd.favorites", null);   // a restart: memory gone, the file read again
            FeatureRegistry.load();
            String frame = run("key 300", "tick", "render");
            assertTrue(frame.contains("(12,49) #FFFFFFFF shadow \"§f/hc perf\""), frame);
            assertTrue(frame.contains("(934,49) #FFFFFFFF shadow \"§6★\""), frame);
        } finally {
            FeatureRegistry.setValue("cmd.favorites", "");
            FeatureRegistry.save();
            run("key 256", "key 256");
        }
    }

    @Test
    void macroManagerRecordsSavesDeletesLoadsAndPlaysACommand() throws Exception {
        Path file = Game.client().field_1697.toPath().resolve("config/mivetix/macros.json");
        MiveTixMod.getKeybindManager().rebind("macro", 293);
        try {
            run("join", "key 293", "tick", "click 40 510");   // F4, Record
            assertEquals("com.mivetix.mod.screen.HeroMacroScreen", screen());
            chat("/hc version", "Hero Client v");
            run("click 100 510");   // Stop Rec
            String name = MacroService.get().macros().get(0).name();
            assertTrue(awaitFrame("1 actions").contains("Status: Saved: " + name));

            run("click 330 510", "click 270 510");   // Save, Delete
            assertTrue(Files.readString(file).contains("\"commandId\": \"hero.version\""));
            assertTrue(run("render").contains("No macros recorded yet"));

            run("key 256");
            MacroService.reset();   // a new service reads the file when the screen opens
            run("key 293", "tick", "click 100 68", "click 160 510");   // select the row, Play
            assertTrue(awaitFrame("Macro completed: " + name).contains(name));

            run("click 270 510", "click 330 510");   // Delete, Save
            assertFalse(Files.readString(file).contains(name));
        } finally {
            MiveTixMod.getKeybindManager().resetBinding("macro");
            run("key 256");
        }
    }

    @Test
    void theMacroListScrollsToMacrosPastTheFirstPage() {
        MacroService macros = MacroService.get();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            macros.startRecording("scroll " + i);
            macros.recorder().record("hero.version", Map.of());
            ids.add(macros.stopRecording().orElseThrow().id());
        }
        macros.saveMacros();
        MiveTixMod.getKeybindManager().rebind("macro", 293);
        try {
            run("join", "key 293", "tick");
            assertTrue(run("render").contains("\"\u00a781-"));
            assertTrue(run("scroll -1 300 200", "render").contains("\"\u00a782-"));
        } finally {
            ids.forEach(macros::delete);
            macros.saveMacros();
            MiveTixMod.getKeybindManager().resetBinding("macro");
            run("key 256");
        }
    }
}
