package com.mivetix.ui;

import com.mivetix.common.util.Version;
import com.mivetix.ui.Fakes.LogScreen;
import com.mivetix.ui.Fakes.Tile;
import com.mivetix.ui.animation.Animation;
import com.mivetix.ui.animation.AnimationEngine;
import com.mivetix.ui.animation.interpolation.AdvancedInterpolation;
import com.mivetix.ui.animation.physics.PhysicsAnimator;
import com.mivetix.ui.animation.sequence.SequencePlayer;
import com.mivetix.ui.animation.timeline.AnimationTimeline;
import com.mivetix.ui.animation.transition.TransitionEngine;
import com.mivetix.ui.component.Dialog;
import com.mivetix.ui.overlay.OverlayManager;
import com.mivetix.ui.overlay.OverlayRegistry;
import com.mivetix.ui.screen.ScreenManager;
import com.mivetix.ui.theme.token.ColorUtil;
import com.mivetix.ui.theme.token.TokenResolver;
import com.mivetix.ui.widget.WidgetContainer;
import com.mivetix.ui.window.WindowManager;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** The rules and error paths the jobs rest on. */
class UiRulesTest {

    @Nested
    class AnimationRules {
        private final AnimationEngine engine = new AnimationEngine();
        private final PhysicsAnimator physics = engine.getPhysicsAnimator();

        private void settle(int id) {
            for (int i = 0; i < 2000 && !physics.isAtRest(id); i++) physics.tick();
        }

        @Test
        void dampingDecaysToZeroAndInertiaGlidesToRest() {
            int damping = physics.animateDamping("velocity", 50f, 25f);
            int inertia = physics.animateInertia("scroll", 300f, 4f);
            settle(damping);
            settle(inertia);
            assertTrue(physics.isAtRest(damping));
            assertEquals(0.0, physics.getPosition(damping));
            assertTrue(physics.isAtRest(inertia));
            assertTrue(physics.getPosition(inertia) > 50, "glides forward before it stops");
        }

        @Test
        void overscrollSpringsBackToTheLimit() {
            int id = physics.applyOverscroll("scroll", 150f, 100f, 200f);
            settle(id);
            assertEquals(100.0, physics.getPosition(id));
            assertFalse(engine.getAnimationTimeline().isPlaying(id), "its timeline stops at rest");
        }

        @Test
        void restartPolicyContinuesFromTheOldOffset() throws InterruptedException {
            AnimationTimeline timeline = engine.getAnimationTimeline();
            int old = fadeTimeline(timeline);
            timeline.play(old);
            engine.applyInterruptionPolicy("opacity", old, PhysicsAnimator.InterruptionPolicy.RESTART);
            Thread.sleep(300);
            timeline.tick();
            float offset = timeline.getTimelineTime(old);
            assertTrue(offset > 0.2f);

            int next = fadeTimeline(timeline);
            assertEquals(next, engine.applyInterruptionPolicy("opacity", next, PhysicsAnimator.InterruptionPolicy.RESTART));
            timeline.tick();
            assertTrue(timeline.isPlaying(next));
            assertTrue(timeline.getTimelineTime(next) >= offset);
        }

        private int fadeTimeline(AnimationTimeline timeline) {
            int id = timeline.createTimeline();
            timeline.setDuration(id, 1000);
            timeline.addTrack(id, AnimationTimeline.AnimatedProperty.OPACITY, List.of(
                    new AnimationTimeline.TimelineKeyframe(0f, 0.0), new AnimationTimeline.TimelineKeyframe(1f, 1.0)));
            return id;
        }

        @Test
        void stepEndsOnOne() {
            assertEquals(1f, AdvancedInterpolation.step(1f, 4));
            assertEquals(2f / 3f, AdvancedInterpolation.step(0.5f, 4));
        }

        @Test
        void animationRunsOnlyBetweenStartAndReset() {
            Animation animation = new Animation(1000, Animation.EasingType.LINEAR);
            assertFalse(animation.isRunning());
            assertEquals(0f, animation.progress());
            animation.start();
            assertTrue(animation.isRunning());
            animation.reset();
            assertFalse(animation.isRunning());
            assertFalse(animation.isFinished());
            assertThrows(IllegalArgumentException.class, () -> new Animation(0, Animation.EasingType.LINEAR));
        }

        @Test
        void timelineRepeatsItsCountAndFiresEveryKeyframeItPasses() throws InterruptedException {
            AnimationTimeline timeline = engine.getAnimationTimeline();
            int id = timeline.createTimeline();
            timeline.setDuration(id, 100);
            timeline.setRepeatCount(id, 1);
            List<String> arrivals = new ArrayList<>();
            timeline.addTrack(id, AnimationTimeline.AnimatedProperty.OPACITY, List.of(new AnimationTimeline.TimelineKeyframe(
                    0.3f, 1.0, Animation.EasingType.LINEAR, () -> arrivals.add("0.3"), Map.of())));
            timeline.play(id);
            // Each tick moves at least 0.45 on, so it passes the keyframe by more than 0.1.
            for (int i = 0; i < 50 && timeline.isPlaying(id); i++) {
                timeline.tick();
                Thread.sleep(45);
            }
            assertEquals(List.of("0.3", "0.3"), arrivals, "the play and one repeat each pass 0.3");
        }

        @Test
        void parallelGroupFinishesAndRunsACallbackSetWhilePlaying() throws InterruptedException {
            AnimationTimeline timeline = engine.getAnimationTimeline();
            SequencePlayer sequences = engine.getSequencePlayer();
            int group = sequences.createSequence(SequencePlayer.ExecutionMode.PARALLEL);
            for (long ms : new long[] {20, 40}) {
                int id = fadeTimeline(timeline);
                timeline.setDuration(id, ms);
                sequences.addToGroup(group, id);
            }
            sequences.playGroup(group);
            List<String> done = new ArrayList<>();
            sequences.setGroupCompletionCallback(group, () -> done.add("done"));
            for (int i = 0; i < 100 && done.isEmpty(); i++) {
                timeline.tick();
                Thread.sleep(5);
            }
            assertEquals(List.of("done"), done);
            assertTrue(sequences.getActiveSequences().isEmpty());
        }

        @Test
        void composedTransitionsPlayInTurnAndSlideTheirOwnWay() {
            AnimationTimeline timeline = engine.getAnimationTimeline();
            TransitionEngine transitions = engine.getTransitionEngine();
            int group = transitions.composeTransitions(transitions.getTransition("fade").orElseThrow(),
                    transitions.getTransition("slide-right").orElseThrow());
            List<Integer> steps = engine.getSequencePlayer().getGroup(group).timelineIds();
            assertEquals(List.of(steps.get(0)), timeline.getActiveTimelines());
            // The outgoing screen's x track ends one width to the right.
            assertEquals(1.0, timeline.getValue(steps.get(1), 0, 1f));
        }
    }

    @Nested
    class ThemeRules {
        @Test
        void widgetOverrideIsSeenAfterTheTokenWasResolved() {
            TokenResolver tokens = new TokenResolver();
            assertEquals(0xFF6C63FF, tokens.resolveColor("accent.main", "btn", null));
            tokens.setWidgetOverride("btn", "accent.main", 0xFF00FF00);
            assertEquals(0xFF00FF00, tokens.resolveColor("accent.main", "btn", null));
            assertEquals(0xFF6C63FF, tokens.resolveColor("accent.main"));
            tokens.clearWidgetOverrides("btn");
            assertEquals(0xFF6C63FF, tokens.resolveColor("accent.main", "btn", null));
        }

        @Test
        void contrastRatioRunsFromOneToTwentyOne() {
            assertEquals(21.0, ColorUtil.getContrastRatio(0xFF000000, 0xFFFFFFFF), 1e-9);
            assertEquals(1.0, ColorUtil.getContrastRatio(0xFF6C63FF, 0xFF6C63FF), 1e-9);
            assertEquals("#1A6C63FF", ColorUtil.toHexString(0x1A6C63FF));
        }
    }

    @Nested
    class OverlayRules {
        private final OverlayManager overlays = new OverlayManager();
        private OverlayRegistry.OverlayState fps;

        OverlayRules() {
            overlays.register(new OverlayRegistry.OverlayDescriptor("hero.fps", "FPS Counter", "hud", 500,
                    OverlayRegistry.AnchorPosition.TOP_RIGHT, OverlayRegistry.AnchorPosition.TOP_RIGHT,
                    200, 40, 50, 20, 400, 100, Map.of(), List.of(), OverlayRegistry.Category.HUD_WIDGET));
            fps = overlays.get("hero.fps").orElseThrow();
        }

        @Test
        void uiScaleStaysPutAcrossFrames() {
            overlays.setUiScale(1.5f);
            RecordingContext ctx = new RecordingContext();
            for (int i = 0; i < 3; i++) overlays.renderAll(ctx, 0f);
            assertEquals(1.5f, fps.scale());
            assertEquals(List.of("scale 1.5"), ctx.ops.stream().filter(o -> o.startsWith("scale")).distinct().toList());
        }

        @Test
        void blockedKeywordCountsOnlyWhereAWordStarts() {
            List<Boolean> registered = Stream.of("Respawn Timer", "mod_xray_overlay", "xrayOverlay", "KillAura HUD")
                    .map(name -> overlays.register(new OverlayRegistry.OverlayDescriptor(name, name, "hud", 500,
                            OverlayRegistry.AnchorPosition.TOP_LEFT, OverlayRegistry.AnchorPosition.TOP_LEFT,
                            200, 40, 50, 20, 400, 100, Map.of(), List.of(), OverlayRegistry.Category.HUD_WIDGET)))
                    .toList();
            assertEquals(List.of(true, false, false, false), registered);
        }

        @Test
        void highContrastRaisesAFaintOverlay() {
            fps.setOpacity(0.1f);
            overlays.setHighContrastMode(true);
            RecordingContext ctx = new RecordingContext();
            overlays.renderAll(ctx, 0f);
            assertEquals(List.of("fill 1720,0 200x40 06000000"), ctx.ops);
        }
    }

    @Test
    void dialogLeavesTheCallersClipInPlace() {
        Dialog dialog = new Dialog("confirm");
        dialog.setTitle("Delete?");
        dialog.addButton("OK", d -> d.hide());
        dialog.show(100, 100, 300, 150);
        RecordingContext ctx = new RecordingContext();
        ctx.pushClip(0, 0, 800, 600);
        dialog.render(ctx, 0f);
        assertEquals(1, ctx.clipDepth);
        String[] overlay = ctx.ops.get(0).split(" ")[2].split("x");   // the modal overlay covers the 800x600 screen
        assertTrue(Integer.parseInt(overlay[0]) >= 800 && Integer.parseInt(overlay[1]) >= 600, ctx.ops.get(0));
        assertTrue(dialog.mouseClicked(300, 230, 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    void findChildSearchesEveryLevel() {
        WidgetContainer root = new WidgetContainer("root");
        WidgetContainer row = new WidgetContainer("row");
        row.addChild(new Tile("cell", 10, 10));
        root.addChild(row);
        assertEquals("cell", root.findChild("cell").orElseThrow().id());
        assertTrue(root.findChild("none").isEmpty());
    }

    @Test
    void versionComparesMajorThenMinorAndRejectsText() {
        assertTrue(Version.parse("2.0.0").isAtLeast(1, 9));
        assertTrue(Version.parse("1.4.2-beta").isAtLeast(1, 4));
        assertFalse(Version.parse("1.4").isAtLeast(1, 5));
        assertThrows(IllegalArgumentException.class, () -> Version.parse("beta"));
    }

    @Test
    void screenNeedingANewerClientIsRefused() {
        ScreenManager screens = new ScreenManager();
        List<String> log = new ArrayList<>();
        screens.registerScreen("future", () -> new LogScreen("future", log), List.of(), "2.1.0", List.of(), false);
        assertThrows(IllegalStateException.class, () -> screens.push("future"));
        assertEquals(List.of(), log);
    }

    @Test
    void layoutLoadSkipsBadLinesAndAMissingFile(@TempDir Path dir) throws Exception {
        WindowManager wm = new WindowManager();
        wm.register(new WindowManager.WindowDescriptor("a", "A", "ui", "1.0.0",
                300, 200, 10, 10, List.of(), List.of(), WindowManager.PersistencePolicy.PERSIST_FULL));
        wm.loadLayout(dir.resolve("none.txt"));
        assertEquals(new WindowManager.Bound(10, 10, 300, 200), wm.getWindow("a").orElseThrow().bound());

        Path file = dir.resolve("layout.txt");
        Files.writeString(file, "garbage\na|FLOATING|x|0|1|1|0|true|false|false|false|NONE|false|0|1.0|false\n"
                + "a|FLOATING|40|50|300|200|0|true|false|false|false|NONE|false|0|1.0|false\n");
        wm.loadLayout(file);
        assertEquals(new WindowManager.Bound(40, 50, 300, 200), wm.getWindow("a").orElseThrow().bound());
        assertTrue(wm.getWindow("a").orElseThrow().visible());
    }
}
