package com.mivetix.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.feature.fullbright.FullbrightFeature;
import com.mivetix.mod.keybind.KeybindManager;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.modmenu.FeatureUsageTracker;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.class_442;
import org.junit.jupiter.api.Test;
import standin.Game;

/**
 * Keys, the mod menu and the keybind editor, driven through the stand-in game's console. Keys are
 * given as GLFW codes: 59 ;, 66 B, 70 F, 77 M, 79 O, 86 V, 90 Z, 256 Escape, 257 Enter, 262 Right,
 * 264 Down, 265 Up, 268 Home, 269 End, 296 F7, 299 F10, 301 F12, 340 Left Shift, 344 Right Shift.
 */
class KeysAndMenusTest {

    private static final String MOD_MENU = "com.mivetix.mod.modmenu.HeroModMenuScreen";

    /** Runs console commands in order and returns what they printed. */
    static String run(String... commands) {
        StringBuilder out = new StringBuilder();
        for (String command : commands) {
            out.append(Game.run(command));
        }
        return out.toString();
    }

    static String screen() {
        return Game.run("screen").strip();
    }

    @Test
    void theTitleScreensHeroClientButtonOpensTheModMenu() {
        Game.boot();
        Game.client().method_1507(new class_442());
        run("click 890 20");
        assertEquals(MOD_MENU, screen());
        run("key 256");
    }

    /** Opens the mod menu in a world and searches "sprint": Sprint Indicator is the first card. */
    private static void searchSprint() {
        run("join", "key 77", "tick", "click 100 43", "type sprint", "key 256");
        assertEquals(MOD_MENU, screen());
    }

    @Test
    void modMenuSearchResultsToggleByKeyAndSwitchAndHomeEndJump() {
        searchSprint();
        boolean on = FeatureRegistry.isEnabled("sprint_indicator");
        run("key 269", "key 257");   // End, Enter: the last result, not the first
        assertEquals(on, FeatureRegistry.isEnabled("sprint_indicator"));
        run("key 269", "key 257");   // and back
        run("key 268", "key 257");   // Home, Enter
        assertEquals(!on, FeatureRegistry.isEnabled("sprint_indicator"));
        run("click 215 120");        // the first card's switch
        assertEquals(on, FeatureRegistry.isEnabled("sprint_indicator"));
        run("key 256");
    }

    @Test
    void anOpenedCardShowsTheKeyOfItsFeaturesAction() {
        run("join", "key 77", "tick", "click 100 43", "type voice", "key 256", "click 100 120");   // Voice Chat's card
        assertTrue(run("render").contains("shadow \"V\""));
        run("key 256");
    }

    @Test
    void theContextMenuRunsTheRowClickedAndNothingForItsTitle() {
        searchSprint();
        boolean on = FeatureRegistry.isEnabled("sprint_indicator");
        // The menu opens at (106,136): title at y 140, "Enable/Disable feature" drawn at y 150.
        run("click 100 130 right", "click 130 140");
        assertEquals(on, FeatureRegistry.isEnabled("sprint_indicator"));
        run("click 100 130 right", "click 130 153");
        assertEquals(!on, FeatureRegistry.isEnabled("sprint_indicator"));
        FeatureRegistry.setEnabled("sprint_indicator", on);
        run("key 256");
    }

    @Test
    void aKeyReboundInTheEditorWorksAtOnceAndTheOldKeyStops() {
        try {
            run("join", "key 344", "tick", "click 60 104");
            assertEquals("com.mivetix.mod.screen.HeroKeybindScreen", screen());
            run("click 100 50", "key 90", "key 256", "key 256");   // dashboard row, Z, close both screens
            run("key 90", "tick");
            assertEquals("com.mivetix.mod.screen.HeroDashboardScreen", screen());
            run("key 256", "key 296", "tick");
            assertEquals("none", screen());
        } finally {
            MiveTixMod.getKeybindManager().resetBinding("dashboard");
        }
    }

    @Test
    void theKeybindEditorsBackButtonLeavesTheRowHiddenUnderItAlone() {
        KeybindManager keys = MiveTixMod.getKeybindManager();
        keys.rebind("performance", 90);   // row 20, under the Back button at height 540
        try {
            run("join", "key 344", "tick", "click 60 104", "click 926 522");
            assertEquals("com.mivetix.mod.screen.HeroSettingsScreen", screen());
            assertEquals(90, keys.getBindings().get("performance"));
        } finally {
            keys.resetBinding("performance");
            run("key 256");
        }
    }

    @Test
    void panicKeyTurnsEveryFeatureOffAndBackOn() {
        run("join", "tick");
        if (!FullbrightFeature.isEnabled()) run("key 71", "tick");   // G: switched by its key
        assertTrue(run("render").contains("FPS"));
        assertTrue(run("key 299", "tick").contains("Panic Mode: §cON"));
        assertFalse(FeatureRegistry.isEnabled("fps_display"));
        assertFalse(run("render").contains("FPS"));
        assertTrue(run("key 299", "tick").contains("Panic Mode: §aOFF"));
        assertTrue(run("render").contains("FPS"));
        assertTrue(FullbrightFeature.isEnabled());
        run("key 71", "tick");
    }

    @Test
    void compatAndBuildPlannerKeysOpenTheirScreens() {
        run("join", "key 301", "tick");
        assertEquals("com.mivetix.mod.screen.HeroCompatScreen", screen());
        assertTrue(run("render").contains("Compatibility Badge"));
        run("key 256", "key 66", "tick");
        assertEquals("com.mivetix.mod.screen.HeroCreatorScreen", screen());
        run("key 256");
    }

    /** The Misc tab (notifications on by default, four "auto" features off) is at x 449-505. */
    private static final List<String> MISC = List.of("notifications", "auto_tool", "auto_switch", "auto_eat", "auto_fish");

    private static Map<String, Boolean> miscStates() {
        return MISC.stream().collect(Collectors.toMap(id -> id, FeatureRegistry::isEnabled));
    }

    private static void restore(Map<String, Boolean> states) {
        states.forEach(FeatureRegistry::setEnabled);
        FeatureRegistry.save();
        Game.client().method_1507(null);
    }

    @Test
    void aCategoryTabShowsOnlyItsFeaturesAndTheBulkButtonsActOnThem() {
        Map<String, Boolean> before = miscStates();
        boolean fps = FeatureRegistry.isEnabled("fps_display");
        try {
            String misc = run("join", "key 77", "tick", "click 470 88", "render");
            assertTrue(misc.contains("\"Auto Fish\"") && !misc.contains("\"Keystrokes\""), misc);
            run("click 810 43");   // Disable All
            MISC.forEach(id -> assertFalse(FeatureRegistry.isEnabled(id), id));
            assertEquals(fps, FeatureRegistry.isEnabled("fps_display"));
            run("click 770 43");   // Enable All
            MISC.forEach(id -> assertTrue(FeatureRegistry.isEnabled(id), id));
            run("click 905 43");   // Reset
            assertTrue(FeatureRegistry.isEnabled("notifications"));
            assertFalse(FeatureRegistry.isEnabled("auto_fish"));
        } finally {
            restore(before);
        }
    }

    @Test
    void arrowKeysWalkTabsAndCardsAndEnterTogglesTheSelectedCard() {
        Map<String, Boolean> before = miscStates();
        try {
            run("join", "key 77", "tick");
            for (int i = 0; i < 6; i++) run("key 262");   // Right: All, Visual, HUD, Social, Perf, Tools, Misc
            run("key 340 press", "key 262", "key 340 release", "key 257");   // Shift+Right: the second card
            assertEquals(!before.get("auto_tool"), FeatureRegistry.isEnabled("auto_tool"));
            run("key 264", "key 257");   // Down: past the last row, so the last card
            assertEquals(!before.get("auto_fish"), FeatureRegistry.isEnabled("auto_fish"));
            run("key 265", "key 257");   // Up: the first card
            assertEquals(!before.get("notifications"), FeatureRegistry.isEnabled("notifications"));
            assertEquals(before.get("auto_switch"), FeatureRegistry.isEnabled("auto_switch"));
        } finally {
            restore(before);
        }
    }

    @Test
    void aFavouriteIsSavedAndTheStarFilterShowsOnlyFavourites() throws Exception {
        FeatureUsageTracker usage = FeatureUsageTracker.get();
        boolean fav = usage.isFavorite("auto_eat");
        if (fav) usage.toggleFavorite("auto_eat");
        try {
            run("join", "key 77", "tick", "click 470 88", "key 340 press", "key 262", "key 262", "key 262", "key 340 release");
            run("key 70");   // F on the fourth card
            assertTrue(usage.isFavorite("auto_eat"));
            Path file = Game.client().field_1697.toPath().resolve("config/mivetix/feature_usage.json");
            assertTrue(Files.readString(file).contains("\"auto_eat\""));
            String shown = run("click 936 43", "render");   // the star filter
            assertTrue(shown.contains("\"Auto Eat\"") && !shown.contains("\"Auto Fish\""), shown);
        } finally {
            if (usage.isFavorite("auto_eat") != fav) usage.toggleFavorite("auto_eat");
            usage.save();
            Game.client().method_1507(null);
        }
    }

    @Test
    void aCardDraggedOntoAnotherIsMovedThereAndTheOrderIsSaved() {
        String order = FeatureRegistry.getValue("menu.order", "");
        try {
            FeatureRegistry.setValue("menu.order", "");
            run("join", "key 77", "tick", "click 470 88", "drag 300 150 60 150");   // Auto Tool onto Notifications
            assertTrue(FeatureRegistry.getValue("menu.order", "").startsWith("auto_tool|notifications|"));
            run("key 256", "key 77", "tick", "click 470 88");
            String cards = run("render");   // the first card's name is drawn at (50,115)
            assertTrue(cards.contains("(50,115) #FFB0B0C0 shadow \"Auto Tool\""), cards);
        } finally {
            FeatureRegistry.setValue("menu.order", order);
            FeatureRegistry.save();
            Game.client().method_1507(null);
        }
    }

    private static String resource(String name) throws Exception {
        try (InputStream in = KeysAndMenusTest.class.getClassLoader().getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).strip();
        }
    }

    @Test
    void theMenusCompatButtonShowsTheMarkerFileRowsAndSettingsOpensAndReturns() throws Exception {
        String card = run("join", "key 77", "tick", "click 790 528", "render");
        assertEquals("com.mivetix.mod.screen.HeroCompatScreen", screen());
        assertTrue(card.contains("\"" + resource("mivetix-target.txt") + "\""), card);
        for (String pair : resource("mivetix-axes.txt").split(";")) {
            assertTrue(card.contains("\"" + pair.substring(pair.indexOf('=') + 1).strip() + "\""), pair);
        }
        assertTrue(card.contains("ALL COMPAT AXES LOADED"), card);
        run("click 920 522");   // Done
        assertEquals(MOD_MENU, screen());
        run("click 870 528");   // Settings
        assertEquals("com.mivetix.mod.screen.HeroSettingsScreen", screen());
        run("click 920 15");    // Back
        assertEquals(MOD_MENU, screen());
        run("key 256");
    }

    private static String settingsEntry(int x, int y) {
        Game.client().method_1507(null);
        run("key 344", "tick", "click " + x + " " + y);
        return screen();
    }

    @Test
    void rightShiftOpensSettingsWhoseEntriesCycleTheModeAndOpenTheirScreens() {
        run("join");
        String pkg = "com.mivetix.mod.screen.";
        assertEquals(pkg + "HeroProfileScreen", settingsEntry(90, 82));
        assertEquals(pkg + "HeroAccessibilityScreen", settingsEntry(90, 126));
        assertEquals(pkg + "HeroCrosshairScreen", settingsEntry(260, 82));
        assertEquals(pkg + "HeroHudEditorScreen", settingsEntry(260, 104));
        assertEquals(pkg + "HeroPerformanceProfileScreen", settingsEntry(260, 126));
        var mode = FullbrightFeature.getMode();
        try {
            assertEquals(pkg + "HeroSettingsScreen", settingsEntry(260, 60));
            assertTrue(FullbrightFeature.getMode() != mode);
            assertTrue(run("render").contains("Fullbright Mode: §f" + FullbrightFeature.getMode().displayName()));
        } finally {
            FullbrightFeature.setMode(mode);
            Game.client().method_1507(null);
        }
    }

    @Test
    void theKeybindEditorShowsConflictsAndResetsOneRowOrAll() {
        KeybindManager keys = MiveTixMod.getKeybindManager();
        try {
            run("join", "key 344", "tick", "click 60 104");
            assertTrue(run("render").contains("no key conflicts"));
            String clash = run("click 100 50", "key 79", "render");   // dashboard row gets O, the overlay key
            assertTrue(clash.contains("! 2 key conflicts") && clash.contains("(conflict)"), clash);
            run("click 930 50");   // the dashboard row's Reset
            assertEquals(296, keys.getBindings().get("dashboard"));
            assertTrue(run("render").contains("no key conflicts"));
            run("click 100 50", "key 90", "click 100 74", "key 91");
            assertEquals(91, keys.getBindings().get("overlay_toggle"));
            run("click 40 522");   // Reset All
            assertEquals(296, keys.getBindings().get("dashboard"));
            assertEquals(79, keys.getBindings().get("overlay_toggle"));
        } finally {
            keys.resetAll();
            Game.client().method_1507(null);
        }
    }

    @Test
    void creatorChecklistIsKeptOnDiskAndExportsAreWrittenToTheConfigFolder() throws Exception {
        String key = "creator.checklist_done";
        SettingsManager settings = SettingsManager.get();
        String before = settings.getString(key, "");
        try {
            settings.setString(key, "");
            run("join", "key 59", "tick", "click 300 40", "click 100 80");   // the heading above the list, the third row
            assertEquals("com.mivetix.mod.screen.HeroCreatorScreen", screen());
            settings.setString(key, "");   // forget it in memory, then read the file again
            settings.load();
            Game.client().method_1507(null);
            assertTrue(run("key 59", "tick", "render").contains("1/6 done"));
            run("click 60 476", "click 170 476");   // Export Checklist, Export Projects
            Path dir = Game.client().field_1697.toPath().resolve("config/mivetix");
            String checklist = Files.readString(dir.resolve("creator-checklist.json"));
            assertTrue(checklist.contains("\"progress\":\"1/6\"") && checklist.contains("\"index\":2,\"label\":\"Record gameplay in Replay Studio\",\"done\":true"), checklist);
            assertTrue(Files.readString(dir.resolve("creator-projects.json")).contains("Sky Base timelapse"));
        } finally {
            settings.setString(key, before);
            settings.save();
            Game.client().method_1507(null);
        }
    }

    @Test
    void theVoicePanelJoinsMutesAndLeaves() {
        try {
            run("join", "key 86", "tick");
            assertEquals("com.mivetix.mod.screen.HeroVoiceScreen", screen());
            assertTrue(run("click 480 510", "render").contains("§cDisconnect"));
            assertTrue(run("click 60 80", "render").contains("Mic: §cMuted"));
            assertTrue(run("click 140 50", "render").contains("§a▶ Party"));
            assertTrue(run("click 480 510", "render").contains("§aConnect"));
        } finally {
            Game.client().method_1507(null);
        }
    }

    @Test
    void everyKeyPressAndReleaseIsLoggedOnceWithItsGlfwCode() {
        run("join");
        assertEquals(2, run("key 321 press").split("Key event: key=321").length);
        assertEquals(2, run("key 321 release").split("Key event: key=321").length);
    }
}
