package com.mivetix.mod;

import static com.mivetix.mod.KeysAndMenusTest.run;
import static com.mivetix.mod.KeysAndMenusTest.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.mod.feature.hud.HudElementManager;
import com.mivetix.mod.feature.hud.HudLayout;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.util.List;

import net.minecraft.class_332;
import org.junit.jupiter.api.Test;
import standin.Game;

/**
 * The in-game HUD and its editor, driven through the stand-in game's console (keys as GLFW codes:
 * 72 H, 77 M, 79 O, 256 Escape, 257 Enter).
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
}
