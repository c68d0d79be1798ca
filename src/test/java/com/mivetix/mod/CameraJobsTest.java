package com.mivetix.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.feature.crosshair.CrosshairManager;
import com.mivetix.mod.feature.fullbright.FullbrightFeature;
import com.mivetix.mod.feature.fullbright.FullbrightMode;
import com.mivetix.mod.feature.zoom.ZoomFeature;
import com.mivetix.mod.screen.HeroCrosshairScreen;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1294;
import net.minecraft.class_310;
import net.minecraft.class_332;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/**
 * Camera and crosshair jobs (zoom, fullbright, freelook, crosshair, clicks) driven through the
 * stand-in game's console. Keys are GLFW codes: 67 C, 71 G, 88 X, 342 Left Alt.
 */
class CameraJobsTest {

    static String run(String... commands) {
        StringBuilder out = new StringBuilder();
        for (String command : commands) {
            out.append(Game.run(command));
        }
        return out.toString();
    }

    static class_310 mc() {
        return Game.client();
    }

    static float fov() {
        return Float.parseFloat(Game.run("fov").replaceAll("(?s).*fov ([-0-9.]+).*", "$1"));
    }

    @Test
    void zoomKeyNarrowsTheFovAndTheWheelChangesTheLevel() {
        run("join");
        float base = mc().field_1690.method_41808().method_41753();
        assertTrue(run("key 67", "tick").contains("Zoom: §aON"));
        assertTrue(fov() < base);
        int level = Integer.parseInt(ZoomFeature.getLevelLabel().replace("x", ""));
        run("scroll 1");
        assertEquals(Math.min(16, level + 1) + "x", ZoomFeature.getLevelLabel());
        run("scroll -1", "key 67", "tick");
        assertFalse(ZoomFeature.isEnabled());
    }

    @Test
    void theZoomAndFullbrightKeysAreKeptAcrossARestart(@TempDir Path dir) throws Exception {
        BaseJobsTest.console(dir, "join", "key 67", "tick", "key 71", "tick", "quit");
        String second = BaseJobsTest.console(dir, "join", "render", "quit");
        assertTrue(second.contains("\"§a[ON] §7Zoom\"") && second.contains("\"§a[ON] §7Fullbright\""), second);
    }

    @Test
    void fullbrightKeyGrantsNightVisionInTheModeTheSettingsSaved() {
        run("join");
        if (FullbrightFeature.isEnabled()) run("key 71", "tick");
        SettingsManager.get().setString(SettingsManager.KEY_FULLBRIGHT_MODE, "night_vision");
        run("key 71", "tick");
        assertTrue(mc().field_1724.effects.containsKey(class_1294.field_5925));
        run("key 71", "tick");
        assertFalse(mc().field_1724.effects.containsKey(class_1294.field_5925));
        FullbrightFeature.setMode(FullbrightMode.GAMMA);
    }

    @Test
    void fullbrightKeyRaisesGammaInGammaModeAndRestoresIt() {
        run("join");
        if (FullbrightFeature.isEnabled()) run("key 71", "tick");
        FullbrightFeature.setMode(FullbrightMode.GAMMA);
        double before = mc().field_1690.method_42473().method_41753();
        run("key 71", "tick");
        assertEquals(16.0, mc().field_1690.method_42473().method_41753());
        run("key 71", "tick");
        assertEquals(before, mc().field_1690.method_42473().method_41753());
    }

    @Test
    void modeCycledFromAMenuIsSavedUnderTheSettingsKey() {
        FullbrightFeature.setMode(FullbrightMode.NIGHT_VISION);
        assertEquals("night_vision", SettingsManager.get().getString(SettingsManager.KEY_FULLBRIGHT_MODE, null));
        SettingsManager.get().setString(SettingsManager.KEY_FULLBRIGHT_MODE, "gamma");
        assertEquals(FullbrightMode.GAMMA, FullbrightFeature.getMode());
    }

    @Test
    void holdingLeftAltTurnsTheCameraWithTheMouseButNotThePlayer() {
        run("join", "move 480 270", "set look 30 10", "key 342 press", "tick", "move 580 300", "render");
        float cameraYaw = mc().field_1773.method_19418().method_19330();
        assertEquals(30f, mc().field_1724.method_36454());
        assertEquals(10f, mc().field_1724.method_36455());
        assertTrue(cameraYaw > 30f, "camera yaw " + cameraYaw);
        assertTrue(mc().field_1773.method_19418().method_19329() > 10f);
        run("key 342 release", "tick", "render");
        assertEquals(30f, mc().field_1773.method_19418().method_19330());
    }

    @Test
    void customCrosshairIsDrawnInsteadOfTheVanillaOne() {
        run("join");
        if (!CrosshairManager.isEnabled()) CrosshairManager.setEnabled(true);
        run("render");
        List<class_332.Op> ops = mc().field_1773.lastFrame().ops();
        assertFalse(ops.stream().anyMatch(op -> "hud/crosshair".equals(op.text())));
        assertTrue(ops.stream().anyMatch(op -> op.kind().equals("fill")
                && Math.abs(op.x() - 480) < 16 && Math.abs(op.y() - 270) < 16));
    }

    @Test
    void crosshairEditorSettingsAreKeptAndAppliedAgainAtStart() {
        run("join", "key 88", "tick");
        assertTrue(Game.run("screen").contains("HeroCrosshairScreen"));
        boolean dot = CrosshairManager.hasDot();
        run("click 250 70", "click 20 118", "click 20 515", "click 905 515");   // Dot style, Center Dot, Save, Close
        assertEquals(CrosshairManager.CrosshairType.DOT, CrosshairManager.getType());
        // A restart starts from the defaults; start-up then applies what was saved.
        CrosshairManager.setType(CrosshairManager.CrosshairType.CROSS);
        CrosshairManager.setDot(dot);
        HeroCrosshairScreen.restoreFromPersistence();
        assertEquals(CrosshairManager.CrosshairType.DOT, CrosshairManager.getType());
        assertEquals(!dot, CrosshairManager.hasDot());
    }

    @Test
    void clicksInTheWorldAreCountedForCps() {
        run("join");
        String before = run("render");
        int left = Integer.parseInt(before.replaceAll("(?s).*§a(\\d+) §7L.*", "$1"));
        assertTrue(run("click 100 100", "click 100 100", "render").contains("§a" + (left + 2) + " §7L"));
    }
}
