package com.mivetix.mod;

import static com.mivetix.mod.KeysAndMenusTest.run;
import static com.mivetix.mod.KeysAndMenusTest.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.mod.feature.accessibility.AccessibilityBridge;
import com.mivetix.mod.feature.hud.HudElementManager;
import com.mivetix.mod.feature.hud.HudLayout;
import com.mivetix.mod.feature.hud.HudLayoutProfiles;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.io.File;
import java.util.List;

import net.minecraft.class_332;
import net.minecraft.class_3966;
import org.junit.jupiter.api.Test;
import standin.Game;

/**
 * The in-game HUD and its editor, driven through the stand-in game's console (keys as GLFW codes:
 * 72 H, 77 M, 79 O, 89 Y, 90 Z, 256 Escape, 257 Enter, 341 Left Control, 344 Right Shift).
 */
class HudJobsTest {

    /** Draws a frame and returns its text calls, visible or not. */
    private static List<class_332.Op> frame() {
        run("render");
        return Game.client().field_1773.lastFrame().ops().stream().filter(op -> op.kind().equals("text")).toList();
    }

    private static boolean drawn(String text) {
        return frame().stream().anyMatch(op -> op.text().contains(text));
    }

    @Test
    void hudWidgetsShowValuesFromThePlayer() {
        run("join", "set xp 5 0.5", "set biome desert", "set item 0 arrow 64", "set item 1 arrow 32", "set slot 0", "tick");
        run("render");
        List<String> texts = Game.client().field_1773.lastFrame().texts();
        assertTrue(texts.stream().anyMatch(t -> t.contains("Lv 5 · 50%")), texts.toString());
        assertTrue(texts.stream().anyMatch(t -> t.contains("Desert")), texts.toString());
        assertTrue(texts.stream().anyMatch(t -> t.contains("x96 Arrow")), texts.toString());
    }

    @Test
    void overlayKeyHidesAndShowsTheHud() {
        run("join", "tick");
        assertTrue(run("key 79", "tick").contains("Overlay §chidden"));
        assertFalse(drawn("FPS"));
        assertTrue(run("key 79", "tick").contains("Overlay §ashown"));
        assertTrue(drawn("FPS"));
    }

    @Test
    void hudEditorMovesHidesShowsScalesFadesAndSavesAWidget() {
        HudElementManager hud = HudElementManager.get();
        try {
            run("join", "key 72", "tick");
            assertEquals("com.mivetix.mod.screen.HeroHudEditorScreen", screen());
            run("drag 900 468 400 300");   // select Memory Stats and drag it
            HudLayout.HudPosition pos = hud.layout().get("memory");
            run("click 859 57", "click 859 57");   // Hide, twice
            assertFalse(pos.visible);
            run("click 919 57", "click 919 57");   // Visible, twice
            assertTrue(pos.visible);
            for (int i = 0; i < 5; i++) {
                run("click 919 79", "click 859 101");   // Scale +, Alpha -
            }
            run("key 256");   // closing saves
            assertEquals("none", screen());

            HudLayout.HudPosition saved = HudLayout.load(HudElementManager.defaultFile()).get("memory");
            assertEquals(368, Math.round(saved.x * 960));
            assertEquals(292, Math.round(saved.y * 540));
            assertTrue(saved.visible);
            assertEquals(1.5f, saved.scale);
            assertEquals(0.5f, saved.opacity);
            class_332.Op mem = frame().stream().filter(op -> op.text().startsWith("§7Mem §f") && op.text().endsWith("MB")).findFirst().orElseThrow();
            assertEquals(368, mem.x());
            assertEquals(292, mem.y());
            assertEquals(0x80, mem.color() >>> 24);
            assertEquals(Math.round(1.5f * Game.client().field_1772.method_1727(mem.text())), mem.x2() - mem.x());
        } finally {
            hud.reset();
            hud.save();
        }
    }

    @Test
    void screenshotModeHidesTheCoordinatesAndWatermark() {
        try {
            run("join", "tick");
            assertTrue(drawn("X: "));
            run("key 77", "tick", "click 100 43", "type screenshot mode", "key 256", "key 257", "key 256");
            assertTrue(FeatureRegistry.isEnabled("screenshot_mode"));
            assertFalse(drawn("X: "));
            assertFalse(drawn("MiveTix v"));
        } finally {
            FeatureRegistry.setEnabled("screenshot_mode", false);
        }
    }

    /** The colour of the first drawn text that starts with the given text. */
    private static int colorOf(String start) {
        return frame().stream().filter(op -> op.text().startsWith(start)).findFirst().orElseThrow().color();
    }

    /** Opens the HUD editor and selects Potion Effects, whose 16 px box is at (2,120) and alone there. */
    private static HudElementManager editPotion() {
        run("join", "key 72", "tick", "click 50 128");
        return HudElementManager.get();
    }

    @Test
    void aCornerHandleResizesTheWidgetAndCtrlZAndCtrlYUndoAndRedoIt() {
        HudElementManager hud = editPotion();
        try {
            assertEquals(1f, hud.getScale("potion"));
            run("render");   // the selected box is the fill in the selection colour
            int right = Game.client().field_1773.lastFrame().ops().stream()
                    .filter(op -> op.kind().equals("fill") && op.x() == 2 && op.y() == 120 && op.color() == 0x90A78BFA)
                    .findFirst().orElseThrow().x2();
            run("drag " + (right - 3) + " 133 " + (2 * right - 2) + " 133");   // the bottom-right handle, to twice the width
            float resized = hud.getScale("potion");
            assertTrue(resized > 1.8f && resized < 2.2f, "scale " + resized);
            run("key 341 press", "key 90", "key 341 release");   // Ctrl+Z
            assertEquals(1f, hud.getScale("potion"));
            run("key 341 press", "key 89", "key 341 release");   // Ctrl+Y
            assertEquals(resized, hud.getScale("potion"));
            run("click 20 60 right", "click 919 57");   // a right click selects and hides Armor Status; Visible shows it
            assertTrue(hud.layout().get("armor").visible);
        } finally {
            hud.reset();
            hud.save();
            Game.client().method_1507(null);
        }
    }

    @Test
    void draggedWidgetsLandOnTheGridOnlyWhileSnapIsOn() {
        HudElementManager hud = editPotion();
        try {
            run("drag 50 128 351 411");   // 301 right, 283 down
            assertEquals(0, hud.getX("potion") % 8);
            assertEquals(0, hud.getY("potion") % 8);
            run("click 30 526");   // Snap off
            hud.reset();           // the box back at (2,120)
            run("drag 50 128 351 411");
            assertEquals(303, hud.getX("potion"));
            assertEquals(403, hud.getY("potion"));
        } finally {
            hud.reset();
            hud.save();
            Game.client().method_1507(null);
        }
    }

    @Test
    void layoutProfilesAreSavedLoadedAndDeleted() {
        HudElementManager hud = editPotion();
        File file = new File(HudLayoutProfiles.defaultDir(), "pvp_layout.json");
        try {
            run("drag 50 128 351 411", "click 209 526", "click 100 434", "type pvp layout", "click 245 434");   // Profile, name, Save As
            assertTrue(file.isFile(), file.toString());
            int x = hud.getX("potion"), y = hud.getY("potion");
            hud.reset();
            assertEquals(2, hud.getX("potion"));
            run("click 100 454");   // the profile's row loads it
            assertEquals(x, hud.getX("potion"));
            assertEquals(y, hud.getY("potion"));
            run("click 275 454");   // its X deletes it
            assertFalse(file.exists());
        } finally {
            file.delete();
            hud.reset();
            hud.save();
            Game.client().method_1507(null);
        }
    }

    @Test
    void theActiveFeaturesListFollowsEachFeaturesSwitch() {
        boolean on = FeatureRegistry.isEnabled("keystrokes");
        try {
            run("join", "tick");
            FeatureRegistry.setEnabled("keystrokes", true);
            assertTrue(drawn("§a[ON] §7Keystrokes"));
            assertEquals(0xFF22C55E, colorOf("§a[ON] §7Keystrokes"));
            FeatureRegistry.setEnabled("keystrokes", false);
            assertTrue(drawn("§8[OFF] §7Keystrokes"));
            assertFalse(drawn("§a[ON] §7Keystrokes"));
        } finally {
            FeatureRegistry.setEnabled("keystrokes", on);
        }
    }

    @Test
    void accessibilityFiltersRecolourTheHudAndTheScaleSliderIsStored() {
        try {
            run("join", "tick");
            assertEquals(0xFF7C3AED, colorOf("§7MiveTix v"));
            run("key 344", "tick", "click 90 126");   // Settings, Accessibility
            assertEquals("com.mivetix.mod.screen.HeroAccessibilityScreen", screen());
            run("click 90 83", "click 935 15");   // High Contrast, Back
            assertEquals(0xFF7A17FF, colorOf("§7MiveTix v"));
            run("key 344", "tick", "click 90 126", "click 90 83", "click 288 55", "click 90 127", "click 935 15");   // off, Mono, slider middle
            int mono = colorOf("§7MiveTix v");
            assertEquals(mono & 0xFF, (mono >> 8) & 0xFF);
            assertEquals(mono & 0xFF, (mono >> 16) & 0xFF);
            assertEquals(2.25, AccessibilityBridge.getUiScale(), 0.02);
        } finally {
            AccessibilityBridge.setHighContrast(false);
            AccessibilityBridge.setColorBlindMode("none");
            AccessibilityBridge.setUiScale(1.0);
            FeatureRegistry.save();
            Game.client().method_1507(null);
        }
    }

    @Test
    void leftClicksOnAnEntityBuildACombo() {
        run("join", "tick");
        try {
            Game.client().field_1765 = new class_3966(Game.client().field_1724);
            assertTrue(run("click 480 270", "click 480 270", "click 480 270", "render").contains("Combo x3"));
            Game.client().field_1765 = null;
            assertFalse(run("click 480 270", "render").contains("Combo x"));
        } finally {
            Game.client().field_1765 = null;
        }
    }
}
