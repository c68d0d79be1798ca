package com.mivetix.ui.example;

import com.mivetix.api.ui.Component;
import com.mivetix.api.ui.DrawingContext;
import com.mivetix.ui.animation.AnimationEngine;
import com.mivetix.ui.animation.timeline.AnimationTimeline;
import com.mivetix.ui.component.Button;
import com.mivetix.ui.component.Card;
import com.mivetix.ui.component.Panel;
import com.mivetix.ui.layout.FlowLayout;
import com.mivetix.ui.overlay.OverlayManager;
import com.mivetix.ui.overlay.OverlayRegistry;
import com.mivetix.ui.theme.EmeraldTheme;
import com.mivetix.ui.theme.ThemeEngine;
import com.mivetix.ui.window.WindowManager;

import java.util.List;
import java.util.Map;

/**
 * Uses the 007_ui library the way a caller would: a theme, a toolbar of buttons placed by a
 * layout, an FPS overlay and an inspector window slid into place by a timeline, then one frame
 * drawn through a DrawingContext that prints every call.
 */
public final class UiExample {

    public static void main(String[] args) throws InterruptedException {
        ThemeEngine themes = new ThemeEngine();
        themes.register(new EmeraldTheme());
        themes.setActive("hero:emerald");
        int accent = themes.resolveColor("accent.primary");
        int surface = themes.resolveColor("background.secondary");
        int onAccent = themes.resolveColor("background.primary");
        System.out.printf("theme %s: accent #%08X, surface #%08X%n", themes.active().name(), accent, surface);

        Panel toolbar = new Panel("toolbar", 10, 10, 300, 40);
        toolbar.setBackgroundColor(surface);
        List<Component> buttons = List.of(new Button("play", "Play", 0, 0, 80, 24),
                new Button("stop", "Stop", 0, 0, 80, 24), new Button("save", "Save", 0, 0, 80, 24));
        for (Component c : buttons) {
            ((Button) c).setColors(accent, themes.resolveColor("accent.hover"), onAccent);
            toolbar.add(c);
        }
        new FlowLayout(8, FlowLayout.Alignment.LEFT).arrange(18, 18, 284, 24, buttons);

        OverlayManager overlays = new OverlayManager();
        overlays.register(new OverlayRegistry.OverlayDescriptor("hero.fps", "FPS Counter", "hud", 500,
                OverlayRegistry.AnchorPosition.TOP_RIGHT, OverlayRegistry.AnchorPosition.TOP_RIGHT,
                200, 40, 50, 20, 400, 100, Map.of(), List.of(), OverlayRegistry.Category.HUD_WIDGET));

        WindowManager windows = new WindowManager();
        windows.addEventListener(e -> System.out.println("window event " + e.type() + " " + e.windowId()));
        windows.register(new WindowManager.WindowDescriptor("inspector", "Inspector", "example", "1.0.0",
                240, 120, 0, 60, List.of(), List.of(), WindowManager.PersistencePolicy.SESSION_ONLY));
        windows.showWindow("inspector");

        // Slide the window from x=0 to x=400 over 150 ms.
        AnimationEngine animations = new AnimationEngine();
        AnimationTimeline timeline = animations.getAnimationTimeline();
        int slide = timeline.createTimeline();
        timeline.setDuration(slide, 150);
        int x = timeline.addTrack(slide, AnimationTimeline.AnimatedProperty.POSITION_X, List.of(
                new AnimationTimeline.TimelineKeyframe(0f, 0.0), new AnimationTimeline.TimelineKeyframe(1f, 400.0)));
        timeline.play(slide);
        for (int tick = 1; !timeline.isFinished(slide); tick++) {
            Thread.sleep(40);
            animations.tick();
            int wx = (int) timeline.getCurrentValue(slide, x);
            windows.moveWindow("inspector", wx, 60);
            System.out.println("tick " + tick + ": inspector x=" + wx);
        }

        WindowManager.Bound b = windows.getWindow("inspector").orElseThrow().bound();
        Card inspector = new Card("inspector", b.x(), b.y(), b.w(), b.h());
        inspector.setBackgroundColor(themes.resolveColor("background.tertiary"));
        inspector.setTitleColor(themes.resolveColor("text.primary"));
        inspector.setTitle("Inspector");
        inspector.setSubtitle("hero.fps at 1720,0");

        System.out.println("frame:");
        DrawingContext ctx = new PrintingContext();
        toolbar.render(ctx, 0f);
        inspector.render(ctx, 0f);
        overlays.renderAll(ctx, 0f);
        OverlayRegistry.RenderStats stats = overlays.getPipeline().getRenderStats();
        System.out.println("overlay stats: frames=" + stats.frameCount() + " rendered=" + stats.overlaysRendered());
    }

    /** Prints each drawing call, indented by the clip and matrix stack around it. */
    static final class PrintingContext implements DrawingContext {
        private int depth = 1;

        private void print(String line) { System.out.println("  ".repeat(depth) + line); }

        @Override public void fillRect(int x, int y, int w, int h, int argb) { print(String.format("fill %d,%d %dx%d #%08X", x, y, w, h, argb)); }
        @Override public void drawRect(int x, int y, int w, int h, int argb, float t) { print(String.format("rect %d,%d %dx%d #%08X", x, y, w, h, argb)); }
        @Override public void drawText(String s, int x, int y, int argb) { print(String.format("text %d,%d \"%s\" #%08X", x, y, s, argb)); }
        @Override public void drawTextWithShadow(String s, int x, int y, int argb) { print(String.format("text %d,%d \"%s\" #%08X shadow", x, y, s, argb)); }
        @Override public int textWidth(String s) { return 6 * s.length(); }
        @Override public int fontHeight() { return 9; }
        @Override public void pushClip(int x, int y, int w, int h) { print(String.format("clip %d,%d %dx%d {", x, y, w, h)); depth++; }
        @Override public void popClip() { depth--; print("}"); }
        @Override public void pushMatrix() { print("matrix {"); depth++; }
        @Override public void popMatrix() { depth--; print("}"); }
        @Override public void translate(float dx, float dy) { print("translate " + dx + "," + dy); }
        @Override public void scale(float f) { print("scale " + f); }
    }
}
