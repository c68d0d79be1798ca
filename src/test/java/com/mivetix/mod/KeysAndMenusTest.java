package com.mivetix.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.mod.keybind.KeybindManager;
import com.mivetix.mod.modmenu.FeatureRegistry;

import net.minecraft.class_442;
import org.junit.jupiter.api.Test;
import standin.Game;

/**
 * Keys, the mod menu and the keybind editor, driven through the stand-in game's console. Keys are
 * given as GLFW codes: 66 B, 77 M, 90 Z, 256 Escape, 257 Enter, 268 Home, 269 End, 296 F7,
 * 299 F10, 301 F12, 344 Right Shift.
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
        assertTrue(run("render").contains("FPS"));
        assertTrue(run("key 299", "tick").contains("Panic Mode: §cON"));
        assertFalse(FeatureRegistry.isEnabled("fps_display"));
        assertFalse(run("render").contains("FPS"));
        assertTrue(run("key 299", "tick").contains("Panic Mode: §aOFF"));
        assertTrue(run("render").contains("FPS"));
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
}
