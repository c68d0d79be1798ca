package com.mivetix.ui;

import com.mivetix.api.event.Event;
import com.mivetix.api.ui.Component;
import com.mivetix.ui.Fakes.Box;
import com.mivetix.ui.Fakes.LogScreen;
import com.mivetix.ui.Fakes.MapConfig;
import com.mivetix.ui.Fakes.Tile;
import com.mivetix.ui.animation.Animation;
import com.mivetix.ui.animation.AnimationEngine;
import com.mivetix.ui.animation.physics.PhysicsAnimator;
import com.mivetix.ui.animation.timeline.AnimationTimeline;
import com.mivetix.ui.component.Button;
import com.mivetix.ui.component.Panel;
import com.mivetix.ui.focus.FocusManager;
import com.mivetix.ui.hud.HudManager;
import com.mivetix.ui.hud.editor.HudEditorPanel;
import com.mivetix.ui.input.InputDispatcher;
import com.mivetix.ui.layout.GridLayout;
import com.mivetix.ui.nav.NavigationController;
import com.mivetix.ui.notification.NotificationCategory;
import com.mivetix.ui.notification.NotificationPanel;
import com.mivetix.ui.notification.NotificationPriority;
import com.mivetix.ui.notification.NotificationRecord;
import com.mivetix.ui.notification.NotificationStore;
import com.mivetix.ui.overlay.OverlayManager;
import com.mivetix.ui.overlay.OverlayRegistry;
import com.mivetix.ui.responsive.ResponsiveLayout;
import com.mivetix.ui.screen.ScreenManager;
import com.mivetix.ui.search.CommandPalette;
import com.mivetix.ui.search.GlobalSearch;
import com.mivetix.ui.settings.SettingsScreen;
import com.mivetix.ui.theme.EmeraldTheme;
import com.mivetix.ui.theme.ThemeEngine;
import com.mivetix.ui.widget.WidgetContainer;
import com.mivetix.ui.widget.WidgetTree;
import com.mivetix.ui.window.WindowEvent;
import com.mivetix.ui.window.WindowManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** One test for each job the library offers its callers. */
class UiJobsTest {

    @Test
    void panelDrawsItsButtonAndRoutesTheClick() {
        Panel root = new Panel("root", 0, 0, 200, 100);
        Button ok = new Button("ok", "OK", 10, 10, 80, 20);
        List<String> clicks = new ArrayList<>();
        ok.onClick(() -> clicks.add("ok"));
        root.add(ok);

        RecordingContext ctx = new RecordingContext();
        root.render(ctx, 0f);
        assertEquals(List.of("fill 10,10 80x20 FF6C63FF", "text 44,15 OK"), ctx.ops);
        assertEquals(0, ctx.clipDepth);

        assertTrue(root.mouseClicked(20, 15, 0));
        assertEquals(List.of("ok"), clicks);
    }

    @Test
    void responsiveLayoutPadsAndGridPlacesCells() {
        List<Component> cells = List.of(new Button("a", "A"), new Button("b", "B"), new Button("c", "C"));
        // 1000 px is MEDIUM: 16 px padding, then a 2-column grid with 4 px gaps.
        new ResponsiveLayout().adaptLayout(new GridLayout(2), 1000, 600, cells);
        assertEquals(List.of("16,16 482x282", "502,16 482x282", "16,302 482x282"),
                cells.stream().map(c -> c.x() + "," + c.y() + " " + c.width() + "x" + c.height()).toList());
    }

    @Test
    void widgetTreeFlowsChildrenAndRendersThem() {
        WidgetContainer root = new WidgetContainer("root");
        root.addChild(new Tile("a", 60, 20));
        root.addChild(new Tile("b", 40, 20));
        WidgetTree tree = new WidgetTree();
        tree.addRoot(root);
        tree.setAvailableSize(100, 100);
        tree.layout();

        RecordingContext ctx = new RecordingContext();
        tree.render(ctx, 0f);
        // b does not fit beside a (4 + 60 + 4 + 40 > 96), so it wraps to the next row.
        assertEquals(List.of("fill 4,4 60x20 FF336699", "fill 4,28 40x20 FF336699"), ctx.ops);
        assertEquals(28, tree.findWidget("b").orElseThrow().y());
    }

    @Test
    void timelineSpringAndAnimationReachTheirEndThroughTicks() throws InterruptedException {
        AnimationEngine engine = new AnimationEngine();
        AnimationTimeline timeline = engine.getAnimationTimeline();
        int fade = timeline.createTimeline();
        timeline.setDuration(fade, 60);
        int opacity = timeline.addTrack(fade, AnimationTimeline.AnimatedProperty.OPACITY, List.of(
                new AnimationTimeline.TimelineKeyframe(0f, 0.0), new AnimationTimeline.TimelineKeyframe(1f, 1.0)));
        timeline.play(fade);
        PhysicsAnimator physics = engine.getPhysicsAnimator();
        int spring = physics.animateSpring("x", 0f, 100f, PhysicsAnimator.SpringConfig.defaults());
        List<Float> progress = new ArrayList<>();
        engine.play("slide", new Animation(60, Animation.EasingType.EASE_IN_OUT), progress::add);

        for (int i = 0; i < 400 && !(timeline.isFinished(fade) && physics.isAtRest(spring) && engine.activeCount() == 0); i++) {
            engine.tick();
            Thread.sleep(5);
        }
        assertEquals(1.0, timeline.getCurrentValue(fade, opacity));
        assertEquals(100.0, physics.getPosition(spring));
        assertTrue(physics.isAtRest(spring));
        assertEquals(1f, progress.getLast());
        for (int i = 1; i < progress.size(); i++) assertTrue(progress.get(i) >= progress.get(i - 1));
    }

    @Test
    void switchingThemeChangesTokensAndNotifies() {
        ThemeEngine themes = new ThemeEngine();
        assertEquals(0xFF6C63FF, themes.resolveColor("accent.primary"));
        List<String> switched = new ArrayList<>();
        themes.addThemeListener(t -> switched.add(t.id()));
        themes.register(new EmeraldTheme());
        themes.setActive("hero:emerald");

        assertEquals(List.of("hero:emerald"), switched);
        assertEquals(0xFF50FA7B, themes.resolveColor("accent.primary"));
        // Emerald lacks text.normal, so the engine default answers.
        assertEquals(0xFFE8E8F0, themes.getTokenResolver().resolveColor("text.normal"));
        assertTrue(themes.getThemeDebugger().verifyContrastRatios().stream()
                .filter(i -> i.tokenPair().equals("text.normal / surface.primary")).findFirst().orElseThrow().passes());
    }

    @Test
    void overlayIsAnchoredDrawnOncePerFrameAndToggledOff() {
        OverlayManager overlays = new OverlayManager();
        assertTrue(overlays.register(new OverlayRegistry.OverlayDescriptor("hero.fps", "FPS Counter", "hud", 500,
                OverlayRegistry.AnchorPosition.TOP_RIGHT, OverlayRegistry.AnchorPosition.TOP_RIGHT,
                200, 40, 50, 20, 400, 100, Map.of(), List.of(), OverlayRegistry.Category.HUD_WIDGET)));

        RecordingContext ctx = new RecordingContext();
        overlays.renderAll(ctx, 0f);
        assertEquals(List.of("fill 1720,0 200x40 08000000"), ctx.ops);
        assertEquals(0, ctx.clipDepth);
        assertEquals(0, ctx.matrixDepth);
        OverlayRegistry.RenderStats stats = overlays.getPipeline().getRenderStats();
        assertEquals(1, stats.frameCount());
        assertEquals(1, stats.overlaysRendered());

        overlays.toggle("hero.fps");
        RecordingContext next = new RecordingContext();
        overlays.renderAll(next, 0f);
        assertEquals(List.of(), next.ops);
    }

    @Test
    void navigationPushesAndPopsScreensThroughTheirLifecycle() {
        ScreenManager screens = new ScreenManager();
        List<String> log = new ArrayList<>();
        screens.registerScreen("home", () -> new LogScreen("home", log), List.of(), "1.0.0", List.of(), false);
        screens.registerScreen("settings", () -> new LogScreen("settings", log), List.of(), "1.0.0", List.of(), false);
        NavigationController nav = new NavigationController(screens);

        nav.push("home", NavigationController.NavigationOptions.defaults());
        nav.push("settings", NavigationController.NavigationOptions.defaults());
        assertEquals("settings", screens.getCurrentScreen().orElseThrow().id());

        assertEquals("home", nav.pop().newScreenId());
        assertEquals("home", screens.getCurrentScreen().orElseThrow().id());
        assertEquals(List.of("home init", "home show", "home hide", "settings init", "settings show",
                "settings hide", "home show"), log);

        // A saved history, with an earlier visit to the current screen, pops the same way again.
        nav.push("settings", NavigationController.NavigationOptions.defaults());
        nav.push("home", NavigationController.NavigationOptions.defaults());
        nav.restoreState(nav.captureState());
        assertEquals("settings", nav.pop().newScreenId());
        assertEquals("settings", screens.getCurrentScreen().orElseThrow().id());
        assertEquals("home", nav.pop().newScreenId());
        nav.deserializeState(nav.serializeState());
        assertEquals("home", screens.getCurrentScreen().orElseThrow().id());
    }

    @Test
    void windowIsShownMovedHitAndItsLayoutRestored(@TempDir Path dir) {
        List<Event> bus = new ArrayList<>();
        WindowManager wm = new WindowManager(bus::add);
        wm.register(new WindowManager.WindowDescriptor("hero.inspector", "Inspector", "ui", "1.0.0",
                300, 200, 100, 100, List.of(), List.of(), WindowManager.PersistencePolicy.PERSIST_FULL));
        wm.showWindow("hero.inspector");
        wm.focusWindow("hero.inspector");
        wm.moveWindow("hero.inspector", 400, 300);
        assertEquals("hero.inspector", wm.getWindowAtPoint(450, 350).orElseThrow().id());
        assertTrue(wm.routeEvent(450, 350, new WindowManager.MouseInputEvent(450, 350, 0,
                WindowManager.MouseInputEvent.MouseAction.CLICK)));
        assertFalse(wm.routeEvent(50, 50, new WindowManager.MouseInputEvent(50, 50, 0,
                WindowManager.MouseInputEvent.MouseAction.CLICK)));

        Path file = dir.resolve("windows.txt");
        wm.saveLayout(file);
        wm.moveWindow("hero.inspector", 0, 0);
        wm.loadLayout(file);
        assertEquals(new WindowManager.Bound(400, 300, 300, 200), wm.getWindow("hero.inspector").orElseThrow().bound());
        assertEquals(List.of("SHOWN", "FOCUSED", "MOVED", "LAYOUT_SAVED", "MOVED", "LAYOUT_LOADED"),
                bus.stream().map(e -> ((WindowEvent) e).type().name()).toList());

        // Restoring the modal's defaults hides it, and input reaches the other windows again.
        wm.register(new WindowManager.WindowDescriptor("hero.chat", "Chat", "ui", "1.0.0",
                200, 100, 0, 0, List.of(), List.of(), WindowManager.PersistencePolicy.PERSIST_FULL));
        wm.showWindow("hero.chat");
        wm.presentModal("hero.inspector");
        wm.restoreDefaults("hero.inspector");
        assertTrue(wm.routeEvent(50, 50, new WindowManager.MouseInputEvent(50, 50, 0,
                WindowManager.MouseInputEvent.MouseAction.CLICK)));
    }

    @Test
    void clickedToastIsDismissedForGood() {
        NotificationStore store = new NotificationStore();
        store.add(new NotificationRecord("n1", "Saved", "Layout saved", NotificationPriority.NORMAL,
                NotificationCategory.SYSTEM, "hud", Instant.now(), false));
        NotificationPanel panel = new NotificationPanel("np", store);
        panel.arrange(0, 0, 800, 600);

        RecordingContext ctx = new RecordingContext();
        panel.render(ctx, 0f);
        assertTrue(ctx.texts().contains("text 482,16 Saved"));

        assertTrue(panel.mouseClicked(480, 20, 0));
        RecordingContext after = new RecordingContext();
        panel.render(after, 0f);
        panel.render(after, 0f);
        assertEquals(List.of(), after.ops);
        assertEquals(0, store.activeCount());
        assertTrue(store.getHistory(1).getFirst().read());
    }

    @Test
    void clickReachesTheButtonInsideAPanelAndTabCyclesFocus() {
        Panel root = new Panel("root", 0, 0, 200, 100);
        Button ok = new Button("ok", "OK", 10, 10, 80, 20);
        List<String> clicks = new ArrayList<>();
        ok.onClick(() -> clicks.add("ok"));
        root.add(ok);
        InputDispatcher input = new InputDispatcher();
        input.addRootComponent(root);

        assertSame(ok, input.hitTest(20, 15));
        assertTrue(input.dispatchMouse(20, 15, 0, InputDispatcher.MouseEventType.CLICKED));
        assertEquals(List.of("ok"), clicks);

        FocusManager focus = new FocusManager();
        focus.setFocusable("ok", true);
        focus.setFocusable("cancel", true);
        focus.handleTab(false);
        focus.handleTab(false);
        assertEquals("cancel", focus.getFocusedWidget().orElseThrow());
        focus.handleTab(true);
        assertEquals("ok", focus.getFocusedWidget().orElseThrow());
    }

    @Test
    void hudEditorMovesAnElementWithASlowDrag() {
        HudManager hud = new HudManager();
        Box fps = new Box("fps", 8, 60, 40, 10);
        hud.register(fps);
        HudEditorPanel editor = new HudEditorPanel("editor", hud);
        editor.setBounds(0, 0, 400, 300);

        assertTrue(editor.mouseClicked(100, 20, 0));   // the "Move" toolbar button
        assertTrue(editor.mouseClicked(10, 62, 0));    // selects fps
        for (int i = 0; i < 5; i++) editor.mouseDragged(10 + 2 * i, 62, 0, 2, 0);
        // 10 px on a 4 px grid: the element lands on 16 and keeps the 2 px rest for the next event.
        assertEquals(16, fps.x());
        assertEquals(60, fps.y());

        RecordingContext ctx = new RecordingContext();
        editor.render(ctx, 0f);
        assertTrue(ctx.texts().containsAll(List.of("text 10,40 HUD Editor", "text 18,50 fps")));

        // Through the dispatcher, each drag event carries only its own 4 px step.
        InputDispatcher input = new InputDispatcher();
        input.addRootComponent(editor);
        input.dispatchMouse(18, 62, 0, InputDispatcher.MouseEventType.MOVED);
        input.dispatchMouse(22, 62, 0, InputDispatcher.MouseEventType.DRAGGED);
        input.dispatchMouse(26, 62, 0, InputDispatcher.MouseEventType.DRAGGED);
        assertEquals(24, fps.x());
    }

    @Test
    void paletteRunsTheMatchingCommandAndSettingsToggleSaves() {
        CommandPalette palette = new CommandPalette("palette");
        List<String> ran = new ArrayList<>();
        palette.register("open.settings", "Open Settings", "Open the settings screen", "General", () -> ran.add("settings"));
        palette.register("toggle.hud", "Toggle HUD", "Show or hide the HUD", "HUD", () -> ran.add("hud"));
        palette.toggle();
        palette.charTyped('s', 0);
        palette.charTyped('e', 0);
        assertTrue(palette.keyPressed(257, 0, 0));
        assertEquals(List.of("settings"), ran);
        assertFalse(palette.isOpen());

        MapConfig config = new MapConfig();
        SettingsScreen settings = new SettingsScreen("settings", "Settings");
        settings.addCategory("Video").addToggle("vsync", "VSync", "Sync to the display", true, config);
        settings.setBounds(0, 0, 600, 400);
        settings.mouseClicked(550, 25, 0);   // the toggle of the first row
        assertEquals(false, config.values.get("vsync"));
        assertEquals(1, config.saves);

        // Typing goes on after a caller shortens the query.
        GlobalSearch search = new GlobalSearch("search");
        search.setBounds(0, 0, 300, 32);
        search.mouseClicked(10, 10, 0);
        search.charTyped('a', 0);
        search.charTyped('b', 0);
        search.search("");
        assertTrue(search.charTyped('c', 0));
    }
}
