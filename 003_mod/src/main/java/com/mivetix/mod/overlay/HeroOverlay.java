/*
 * Draws the in-game HUD each frame. renderHud marks a frame on the performance dashboard, stops if
 * the overlay is hidden, the bootstrap is not initialized, field_1724 is null or no
 * HudElementManager exists, and otherwise sends the screen size to HudElementManager. It then
 * draws a column of feature on/off rows at the top right, each HUD widget at its layout position,
 * notification toasts, an optional watermark and a key-hint line. Each positioned widget runs
 * through the five-argument safeRender, which scales the pose about the widget's anchor and sets
 * the static DrawStringCompat.opacity, restoring both in a finally block.
 */
package com.mivetix.mod.overlay;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.MinecraftFPS;
import com.mivetix.mod.feature.accessibility.AccessibilityBridge;
import com.mivetix.mod.feature.crosshair.CrosshairManager;
import com.mivetix.mod.feature.freelook.FreelookFeature;
import com.mivetix.mod.feature.freelook.FreelookOverlay;
import com.mivetix.mod.feature.fullbright.FullbrightFeature;
import com.mivetix.mod.feature.hud.HudElementManager;
import com.mivetix.mod.feature.hudinfo.CompassOverlay;
import com.mivetix.mod.feature.hudinfo.CoordOverlay;
import com.mivetix.mod.feature.hudinfo.ItemCounterOverlay;
import com.mivetix.mod.feature.keystrokes.KeystrokesOverlay;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.perfstats.PerformanceDashboard;
import com.mivetix.mod.feature.perfstats.PerformanceStatsOverlay;
import com.mivetix.mod.feature.security.ScreenshotMode;
import com.mivetix.mod.feature.status.ArmorStatusOverlay;
import com.mivetix.mod.feature.status.BiomeOverlay;
import com.mivetix.mod.feature.status.ComboOverlay;
import com.mivetix.mod.feature.status.ConnectionStatusOverlay;
import com.mivetix.mod.feature.status.DamageIndicatorOverlay;
import com.mivetix.mod.feature.status.DayCounterOverlay;
import com.mivetix.mod.feature.status.DirectionHudOverlay;
import com.mivetix.mod.feature.status.DirectionIndicatorOverlay;
import com.mivetix.mod.feature.status.MotdOverlay;
import com.mivetix.mod.feature.status.PingOverlay;
import com.mivetix.mod.feature.status.PlayerCountOverlay;
import com.mivetix.mod.feature.status.PotionStatusOverlay;
import com.mivetix.mod.feature.status.ReachOverlay;
import com.mivetix.mod.feature.status.ServerAddressOverlay;
import com.mivetix.mod.feature.status.SpeedIndicatorOverlay;
import com.mivetix.mod.feature.status.SprintIndicatorOverlay;
import com.mivetix.mod.feature.status.TimeOverlay;
import com.mivetix.mod.feature.status.XpOverlay;
import com.mivetix.mod.feature.waypoints.WaypointManager;
import com.mivetix.mod.feature.waypoints.WaypointRenderer;
import com.mivetix.mod.feature.zoom.ZoomFeature;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;
import org.joml.Matrix3x2fStack;

/**
 * Core in-game HUD overlay renderer.
 *
 * <p>A single broken widget must never blank the whole HUD. Every feature
 * widget renderer is invoked through {@link #safeRender}: a per-widget
 * {@code catch (Throwable)} logs and skips, so one NPE / AssertionError
 * in a niche feature cannot bubble into Minecraft's HUD render loop.
 * Trade-off: a broken widget silently disappears from the HUD instead of
 * surfacing as a crash report.
 */
public class HeroOverlay {

    /**
     * Shared by the per-widget catch in safeRender and the catch that wraps the whole frame in
     * renderHud.
     */
    private static final Logger log = LoggerFactory.getLogger(HeroOverlay.class);

    /**
     * Gates rendering: renderHud draws nothing until isInitialized returns true.
     */
    private final MiveTixBootstrap bootstrap;
    /**
     * Master switch for this overlay, flipped through setVisible; when false renderHud returns
     * right after the dashboard frame mark.
     */
    private boolean visible = true;

    public HeroOverlay(MiveTixBootstrap bootstrap) {
        this.bootstrap = bootstrap;
    }

    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isVisible() { return visible; }

    /**
     * Called every HUD frame to render overlay elements.
     */
    public void renderHud(class_332 context, class_9779 tickCounter) {
        // Runs before the visibility and initialization checks, so the dashboard counts every HUD
        // frame, including frames where nothing is drawn.
        PerformanceDashboard.get().beginFrame();

        if (!visible || !bootstrap.isInitialized()) return;

        try {
            // Published before the field_1724 check, so MinecraftFPS is updated even on frames
            // that draw nothing; the FPS widget reads the same method_47599 value again.
            MinecraftFPS.set(class_310.method_1551().method_47599());
            class_310 mc = class_310.method_1551();
            // When this is null the frame ends here and no HUD element is drawn.
            if (mc.field_1724 == null) return;

            class_327 font = mc.field_1772;
            // w and h act as the screen size: they go to updateScreenSize, place the toggle column
            // and hint line, and centre the crosshair.
            int w = context.method_51421();
            int h = context.method_51443();

            bootstrap.player();
            HudElementManager hud = HudElementManager.get();
            if (hud == null) return; // Not yet initialized
            // Runs before any widget reads its position from hud in this frame.
            hud.updateScreenSize(w, h);

            // The toggle column sits 100 px in from the right edge; with w = 854 it starts at x =
            // 754, its title at y = 4 and its first row at y = 14.
            int tr_x = w - 100;
            int tr_y = 4;
            tr_y += 10;

            // Feature toggle indicators
            DrawStringCompat.draw(context, font, class_2561.method_43470("\u00a76Active Features"), tr_x, tr_y - 10, 0xFFFFFFFF);
            // Each drawToggle returns the next row's y, 10 px lower, so the 17 rows land at y =
            // 14, 24, … 174.
            tr_y = drawToggle(context, font, "Freelook", FreelookFeature.isEnabled(), tr_x, tr_y);
            tr_y = drawToggle(context, font, "Zoom", ZoomFeature.isEnabled(), tr_x, tr_y);
            tr_y = drawToggle(context, font, "Fullbright", FullbrightFeature.isEnabled(), tr_x, tr_y);
            tr_y = drawToggle(context, font, "Keystrokes", KeystrokesOverlay.isEnabled(), tr_x, tr_y);
            tr_y = drawToggle(context, font, "Armor", ArmorStatusOverlay.isEnabled(), tr_x, tr_y);
            tr_y = drawToggle(context, font, "Potions", PotionStatusOverlay.isEnabled(), tr_x, tr_y);
            tr_y = drawToggle(context, font, "Sprint", SprintIndicatorOverlay.isEnabled(), tr_x, tr_y);
            tr_y = drawToggle(context, font, "Damage", DamageIndicatorOverlay.isEnabled(), tr_x, tr_y);
            tr_y = drawToggle(context, font, "Speed", SpeedIndicatorOverlay.isEnabled(), tr_x, tr_y);
            tr_y = drawToggle(context, font, "Direction", DirectionIndicatorOverlay.isEnabled(), tr_x, tr_y);
            tr_y = drawToggle(context, font, "Time", TimeOverlay.isEnabled(), tr_x, tr_y);
            tr_y = drawToggle(context, font, "Biome", BiomeOverlay.isEnabled(), tr_x, tr_y);
            tr_y = drawToggle(context, font, "Coords", CoordOverlay.isEnabled(), tr_x, tr_y);
            tr_y = drawToggle(context, font, "Compass", CompassOverlay.isEnabled(), tr_x, tr_y);
            tr_y = drawToggle(context, font, "Perf Stats", PerformanceStatsOverlay.isEnabled(), tr_x, tr_y);
            tr_y = drawToggle(context, font, "Crosshair", CrosshairManager.isEnabled(), tr_x, tr_y);
            tr_y = drawToggle(context, font, "Waypoints", WaypointManager.isEnabled(), tr_x, tr_y);

            // FPS display
            safeRender("FpsDisplay", context, hud, "fps", () -> {
                // The layout transform and opacity are already applied by safeRender even when
                // this check returns early; only the drawing is skipped.
                if (!hud.isVisible("fps")) return;
                int fps = mc.method_47599();
                // Picks a colour code by threshold: 60 or more takes the first code, 30 to 59 the
                // second, below 30 the third, so 45 FPS takes the middle one.
                String fpsColor = fps >= 60 ? "\u00a7a" : fps >= 30 ? "\u00a7e" : "\u00a7c";
                DrawStringCompat.draw(context, font, class_2561.method_43470(fpsColor + fps + " \u00a77FPS"), hud.getX("fps"), hud.getY("fps"), AccessibilityBridge.filterColor(0xFFFFFFFF));
            });

            // Coordinate overlay (screenshot mode: may auto-hide)
            safeRender("CoordOverlay", context, hud, "coords", () -> {
                // Screenshot mode is checked before the layout visibility, so it can hide
                // coordinates even when the element is enabled in the layout.
                if (!ScreenshotMode.shouldRender("coords")) return;
                if (hud.isVisible("coords")) CoordOverlay.render(context, hud.getX("coords"), hud.getY("coords"));
            });

            // Compass overlay
            safeRender("CompassOverlay", context, hud, "compass", () -> {
                if (hud.isVisible("compass")) CompassOverlay.render(context, hud.getX("compass"), hud.getY("compass"));
            });

            // Memory display
            safeRender("MemoryDisplay", context, hud, "memory", () -> {
                if (!hud.isVisible("memory")) return;
                Runtime rt = Runtime.getRuntime();
                // Used heap is total minus free, in whole mebibytes with integer division
                // truncating; 2048 MiB total and 511.5 MiB free show as 1536MB.
                long usedMB = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
                DrawStringCompat.draw(context, font, class_2561.method_43470("\u00a77Mem \u00a7f" + usedMB + "MB"), hud.getX("memory"), hud.getY("memory"), AccessibilityBridge.filterColor(0xFFFFFFFF));
            });

            // Performance statistics overlay
            safeRender("PerfStats", context, hud, "perf", () -> {
                if (hud.isVisible("perf")) PerformanceStatsOverlay.render(context, hud.getX("perf"), hud.getY("perf"));
            });

            // Armor durability overlay
            safeRender("ArmorStatus", context, hud, "armor", () -> {
                if (hud.isVisible("armor")) ArmorStatusOverlay.render(context, hud.getX("armor"), hud.getY("armor"));
            });

            // Potion status overlay
            safeRender("PotionStatus", context, hud, "potion", () -> {
                if (hud.isVisible("potion")) PotionStatusOverlay.render(context, hud.getX("potion"), hud.getY("potion"));
            });

            // Keystrokes overlay
            safeRender("Keystrokes", context, hud, "keystrokes", () -> {
                if (hud.isVisible("keystrokes")) KeystrokesOverlay.render(context, hud.getX("keystrokes"), hud.getY("keystrokes"));
            });

            // CPS display
            safeRender("CpsDisplay", context, hud, "cps", () -> {
                if (hud.isVisible("cps")) KeystrokesOverlay.renderCPS(context, hud.getX("cps"), hud.getY("cps"));
            });

            // Sprint indicator overlay
            safeRender("SprintIndicator", context, hud, "sprint", () -> {
                if (hud.isVisible("sprint")) SprintIndicatorOverlay.render(context, hud.getX("sprint"), hud.getY("sprint"));
            });

            // Damage indicator overlay
            safeRender("DamageIndicator", context, hud, "damage", () -> {
                // Tracking runs before the visibility check, so damage keeps being tracked while
                // the element is hidden.
                DamageIndicatorOverlay.track();
                if (hud.isVisible("damage")) DamageIndicatorOverlay.render(context, hud.getX("damage"), hud.getY("damage"));
            });

            // Speed indicator overlay
            safeRender("SpeedIndicator", context, hud, "speed", () -> {
                if (hud.isVisible("speed")) SpeedIndicatorOverlay.render(context, hud.getX("speed"), hud.getY("speed"));
            });

            // Direction indicator overlay
            safeRender("DirectionIndicator", context, hud, "direction", () -> {
                if (hud.isVisible("direction")) DirectionIndicatorOverlay.render(context, hud.getX("direction"), hud.getY("direction"));
            });

            // Time display overlay
            safeRender("TimeDisplay", context, hud, "time", () -> {
                if (hud.isVisible("time")) TimeOverlay.render(context, hud.getX("time"), hud.getY("time"));
            });

            // Biome display overlay
            safeRender("BiomeDisplay", context, hud, "biome", () -> {
                if (hud.isVisible("biome")) BiomeOverlay.render(context, hud.getX("biome"), hud.getY("biome"));
            });

            // Day counter overlay
            safeRender("DayCounter", context, hud, "day", () -> {
                if (hud.isVisible("day")) DayCounterOverlay.render(context, hud.getX("day"), hud.getY("day"));
            });

            // Direction HUD overlay
            safeRender("DirectionHud", context, hud, "dirhud", () -> {
                if (hud.isVisible("dirhud")) DirectionHudOverlay.render(context, hud.getX("dirhud"), hud.getY("dirhud"));
            });

            // Ping display overlay
            safeRender("PingDisplay", context, hud, "ping", () -> {
                if (hud.isVisible("ping")) PingOverlay.render(context, hud.getX("ping"), hud.getY("ping"));
            });

            // XP display overlay
            safeRender("XpDisplay", context, hud, "xp", () -> {
                if (hud.isVisible("xp")) XpOverlay.render(context, hud.getX("xp"), hud.getY("xp"));
            });

            // Combo display overlay
            safeRender("ComboDisplay", context, hud, "combo", () -> {
                if (hud.isVisible("combo")) ComboOverlay.render(context, hud.getX("combo"), hud.getY("combo"));
            });

            // Connection status overlay
            safeRender("ConnectionStatus", context, hud, "conn", () -> {
                if (hud.isVisible("conn")) ConnectionStatusOverlay.render(context, hud.getX("conn"), hud.getY("conn"));
            });

            // Player count display overlay
            safeRender("PlayerCount", context, hud, "players", () -> {
                if (hud.isVisible("players")) PlayerCountOverlay.render(context, hud.getX("players"), hud.getY("players"));
            });

            // Reach display overlay
            safeRender("ReachDisplay", context, hud, "reach", () -> {
                if (hud.isVisible("reach")) ReachOverlay.render(context, hud.getX("reach"), hud.getY("reach"));
            });

            // Server address overlay
            safeRender("ServerAddress", context, hud, "server", () -> {
                // Like the coordinates, the server address can be suppressed by screenshot mode
                // regardless of the layout setting.
                if (!ScreenshotMode.shouldRender("server")) return;
                if (hud.isVisible("server")) ServerAddressOverlay.render(context, hud.getX("server"), hud.getY("server"));
            });

            // MOTD display overlay
            safeRender("MotdDisplay", context, hud, "motd", () -> {
                if (hud.isVisible("motd")) MotdOverlay.render(context, hud.getX("motd"), hud.getY("motd"));
            });

            // Item counter overlay
            safeRender("ItemCount", context, hud, "itemcount", () -> {
                if (hud.isVisible("itemcount")) ItemCounterOverlay.render(context, hud.getX("itemcount"), hud.getY("itemcount"));
            });

            // Custom crosshair rendering
            safeRender("Crosshair", () -> CrosshairManager.render(context, w / 2, h / 2));

            // Waypoint HUD indicator (screenshot mode: may auto-hide)
            safeRender("Waypoints", context, hud, "waypoints", () -> {
                // Screenshot mode is consulted first, the same pattern as coordinates and server
                // address.
                if (!ScreenshotMode.shouldRender("waypoints")) return;
                if (hud.isVisible("waypoints")) WaypointRenderer.renderHUD(context, hud.getX("waypoints"), hud.getY("waypoints"));
            });

            // Freelook HUD indicator
            safeRender("Freelook", () -> FreelookOverlay.render(context, font, w));

            // Notification toasts
            if (hud.isVisible("notifications")) safeRender("Notifications", context, hud, "notifications", () -> {
                List<NotificationManager.Toast> toasts = NotificationManager.getActiveToasts();
                int tx = hud.getX("notifications");
                int ty = hud.getY("notifications");
                for (NotificationManager.Toast toast : toasts) {
                    float progress = toast.getProgress();
                    // Fades in over the first tenth and out over the last fifth of a toast's
                    // progress: 0.05 gives 0.5, 0.5 gives 1, 0.9 gives 0.5.
                    float alpha = progress < 0.1f ? progress * 10f : progress > 0.8f ? (1.0f - progress) * 5f : 1.0f;
                    // The fade becomes the alpha byte over the toast's RGB and is then multiplied
                    // by the layout opacity; a fade of 0.5 gives (int) 127.5 = 127, and opacity
                    // 0.5 then gives round(63.5) = 64.
                    int argb = withOpacity((int)(255.0f * Math.min(1.0f, alpha)) << 24 | (toast.getColor() & 0xFFFFFF), hud.getOpacity("notifications"));
                    // The box is at least 190 px wide, or the text width plus 10; bx is pulled
                    // left so its right edge stays at the screen edge, so tx = 800, w = 854, bw =
                    // 190 gives bx = 664.
                    int bw = Math.max(190, font.method_1727(toast.message()) + 10), bx = Math.min(tx, w - bw);   // inside the screen
                    context.method_25294(bx, ty, bx + bw, ty + 20, argb);
                    DrawStringCompat.draw(context, font, class_2561.method_43470(toast.message()), bx + 5, ty + 5, AccessibilityBridge.filterColor(0xFFFFFFFF));
                    // Boxes are 20 px tall and stacked 24 px apart, leaving a 4 px gap between
                    // toasts.
                    ty += 24;
                }
            });

            // The watermark is drawn only when screenshot mode allows it, bottom-left 12 px above
            // the screen bottom.
            if (ScreenshotMode.showWatermark()) {
                DrawStringCompat.draw(context, font, class_2561.method_43470("\u00a77MiveTix v" + MiveTixMod.MOD_VERSION), 4, h - 12, AccessibilityBridge.filterColor(0xFF7C3AED));
            }

            // Controls hint at bottom
            DrawStringCompat.draw(context, font,
                    class_2561.method_43470("\u00a77F7=Dashboard O=Overlay Y=Social K=Marketplace F8=Perf"),
                    w - 340, h - 12, AccessibilityBridge.filterColor(0xFF6B7280));

        } catch (Exception e) {
            // Catches only Exception from code outside the widgets, such as the toggle rows or
            // hint line; once thrown, the rest of this frame is skipped, and the next frame starts
            // over.
            log.warn("HeroOverlay render failed", e);
        }
    }

    /**
     * Run one HUD widget renderer behind an isolation boundary.
     *
     * <p>A failing widget is logged and skipped so the rest of the HUD keeps
     * rendering. Trade-off: {@code Throwable} also absorbs {@code Error}s
     * such as {@link OutOfMemoryError}. The catch stays scoped to a single
     * widget call (never the whole render tick) so unrelated widgets
     * continue.
     *
     * @param widgetName human-readable widget id for the log line
     * @param renderer   the widget draw call (may throw)
     */
    private void safeRender(String widgetName, Runnable renderer) {
        // No state is kept between calls, so a renderer that throws is run again on the next
        // frame.
        try {
            renderer.run();
        } catch (Throwable t) {
            // Widget failures are caught as Throwable and never reach the outer catch in
            // renderHud, so later widgets in the same frame still draw.
            log.warn("HUD widget '{}' crashed, disabling", widgetName, t);
        }
    }

    /**
     * Runs a widget drawn at its layout position, scaled about that position by the element's
     * layout scale from the HUD editor, its text faded by the element's layout opacity.
     */
    private void safeRender(String widgetName, class_332 context, HudElementManager hud, String id, Runnable renderer) {
        // The layout is read once here for the transform; the renderer reads x and y again itself
        // to place its drawing.
        float x = hud.getX(id), y = hud.getY(id), scale = hud.getScale(id);
        Matrix3x2fStack pose = context.method_51448();
        pose.pushMatrix();
        // Translating to the anchor, scaling and translating back keeps the anchor fixed; with
        // anchor (100, 50) and scale 2, the point (110, 50) lands at (120, 50).
        pose.translate(x, y).scale(scale).translate(-x, -y);
        // DrawStringCompat.opacity is a shared static field, so it must be reset after each widget
        // or the next widget and the unscaled text drawn after the widgets would inherit this
        // widget's fade.
        DrawStringCompat.opacity = hud.getOpacity(id);
        try {
            safeRender(widgetName, renderer);
        } finally {
            // The finally block resets opacity and pops the matrix even if the renderer throws,
            // keeping every push paired with a pop.
            DrawStringCompat.opacity = 1f;
            pose.popMatrix();
        }
    }

    /** The colour with its alpha multiplied by an element's layout opacity (0..1). */
    private static int withOpacity(int argb, float opacity) {
        // Reads the alpha byte with an unsigned shift, multiplies it by the opacity and rounds;
        // alpha 0xFF at opacity 0.5 becomes round(127.5) = 128, while the RGB bits stay unchanged.
        return Math.round((argb >>> 24) * opacity) << 24 | (argb & 0xFFFFFF);
    }

    /**
     * Draws one toggle row with a green or grey colour and its own status prefix, and returns y
     * plus the fixed 10 px row height for the next row.
     */
    private int drawToggle(class_332 ctx, class_327 font, String name, boolean on, int x, int y) {
        String status = on ? "\u00a7a[ON]" : "\u00a78[OFF]";
        DrawStringCompat.draw(ctx, font, class_2561.method_43470(status + " \u00a77" + name), x, y,
                on ? 0xFF22C55E : 0xFF6B7280);
        return y + 10;
    }
}
