/*
 * Draws the in-game HUD each frame through renderHud. It starts a PerformanceDashboard frame, then
 * stops early when the HUD is hidden, the bootstrap is not initialized, the client has no player
 * in field_1724, or HudElementManager has no instance. Otherwise it draws a header and a column of
 * ON/OFF lines, then each widget at the position and visibility HudElementManager stores under its
 * key. After that come the crosshair, the freelook overlay, fading toasts and two footer lines.
 * Each widget runs inside safeRender so one failure is logged and the rest still draw.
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
import com.mivetix.mod.feature.keystrokes.KeystrokesOverlay;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.perfstats.PerformanceDashboard;
import com.mivetix.mod.feature.perfstats.PerformanceStatsOverlay;
import com.mivetix.mod.feature.status.ArmorStatusOverlay;
import com.mivetix.mod.feature.status.BiomeOverlay;
import com.mivetix.mod.feature.status.DamageIndicatorOverlay;
import com.mivetix.mod.feature.status.DirectionIndicatorOverlay;
import com.mivetix.mod.feature.status.PotionStatusOverlay;
import com.mivetix.mod.feature.status.SpeedIndicatorOverlay;
import com.mivetix.mod.feature.status.SprintIndicatorOverlay;
import com.mivetix.mod.feature.status.TimeOverlay;
import com.mivetix.mod.feature.waypoints.WaypointManager;
import com.mivetix.mod.feature.waypoints.WaypointRenderer;
import com.mivetix.mod.feature.zoom.ZoomFeature;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Main HUD overlay renderer.
 * Delegates to feature overlays and draws FPS, memory, feature toggles, toasts and branding.
 */
public class HeroOverlay {
    private static final Logger log = LoggerFactory.getLogger(HeroOverlay.class);

    /**
     * isInitialized is called outside the try block, so this must be non-null before the first
     * renderHud call.
     */
    private final MiveTixBootstrap bootstrap;
    /**
     * Starts true; setVisible(false) makes renderHud return right after beginFrame, drawing
     * nothing.
     */
    private boolean visible = true;

    public HeroOverlay(MiveTixBootstrap bootstrap) {
        this.bootstrap = bootstrap;
    }

    public void setVisible(boolean v) { this.visible = v; }
    public boolean isVisible() { return visible; }

    /** Called each frame to draw the HUD */
    public void renderHud(class_332 g, class_9779 deltaTracker) {
        // beginFrame runs before every early return, so the dashboard counts a frame even when the
        // HUD is hidden or not initialized.
        PerformanceDashboard.get().beginFrame();
        if (!visible || !bootstrap.isInitialized()) return;
        try {
            // The FPS is published before the player check, so it still updates on frames without
            // a player.
            MinecraftFPS.set(class_310.method_1551().method_47599());
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null) return;
            class_327 tr = mc.field_1772;
            // w and h come from the graphics object; they anchor the right and bottom aligned text
            // and go to updateScreenSize before any widget position is read.
            int w = g.method_51421();
            int h = g.method_51443();

            bootstrap.player();
            HudElementManager hud = HudElementManager.get();
            // Returning here skips everything for the frame, toggles and footer included.
            if (hud == null) return;

            // Update screen dimensions
            hud.updateScreenSize(w, h);

            // ─── TOP-RIGHT: Feature toggles ───
            int trX = w - 100;
            // trX sits 100 pixels in from the right edge; fy starts at 14 and each drawToggle
            // returns y + 10, so the 17 toggle lines run from y 14 to y 174.
            int trY = 4;
            int fy = trY + 10;

            // Feature section header
            DrawStringCompat.draw(g, tr, class_2561.method_43470("§6Active Features"), 4, 40, 0);
            // The header above is drawn at a fixed (4, 40) with color 0, apart from this column;
            // each result feeds the next call, so call order is on-screen order.
            fy = drawToggle(g, tr, "Freelook",       FreelookFeature.isEnabled(),   trX, fy);
            fy = drawToggle(g, tr, "Zoom",           ZoomFeature.isEnabled(),       trX, fy);
            fy = drawToggle(g, tr, "Fullbright",     FullbrightFeature.isEnabled(), trX, fy);
            fy = drawToggle(g, tr, "Keystrokes",     KeystrokesOverlay.isEnabled(), trX, fy);
            fy = drawToggle(g, tr, "Armor",          ArmorStatusOverlay.isEnabled(), trX, fy);
            fy = drawToggle(g, tr, "Potions",        PotionStatusOverlay.isEnabled(), trX, fy);
            fy = drawToggle(g, tr, "Sprint",         SprintIndicatorOverlay.isEnabled(), trX, fy);
            fy = drawToggle(g, tr, "Damage",         DamageIndicatorOverlay.isEnabled(), trX, fy);
            fy = drawToggle(g, tr, "Speed",          SpeedIndicatorOverlay.isEnabled(), trX, fy);
            fy = drawToggle(g, tr, "Direction",      DirectionIndicatorOverlay.isEnabled(), trX, fy);
            fy = drawToggle(g, tr, "Time",           TimeOverlay.isEnabled(), trX, fy);
            fy = drawToggle(g, tr, "Biome",          BiomeOverlay.isEnabled(), trX, fy);
            fy = drawToggle(g, tr, "Coords",         CoordOverlay.isEnabled(), trX, fy);
            fy = drawToggle(g, tr, "Compass",        CompassOverlay.isEnabled(), trX, fy);
            fy = drawToggle(g, tr, "Perf Stats",     PerformanceStatsOverlay.isEnabled(), trX, fy);
            fy = drawToggle(g, tr, "Crosshair",      CrosshairManager.isEnabled(), trX, fy);
            fy = drawToggle(g, tr, "Waypoints",     WaypointManager.isEnabled(), trX, fy);

            // ─── Render widgets by saved layout position (safe per call) ───
            safeRender("FpsDisplay", () -> {
                if (!hud.isVisible("fps")) return;
                int fps = mc.method_47599();
                // 60 FPS or more is green (§a), 30 to 59 yellow (§e), below 30 red (§c); for
                // example 45 draws as "§e45 §7FPS". The value is read again here rather than
                // reusing the one given to MinecraftFPS.
                String fpsColor = fps >= 60 ? "§a" : fps >= 30 ? "§e" : "§c";
                DrawStringCompat.draw(g, tr, class_2561.method_43470(fpsColor + fps + " §7FPS"),
                        hud.getX("fps"), hud.getY("fps"), AccessibilityBridge.filterColor(0xFFFFFFFF));
            });

            safeRender("CoordOverlay", () -> {
                if (hud.isVisible("coords")) CoordOverlay.render(g, hud.getX("coords"), hud.getY("coords"));
            });

            safeRender("CompassOverlay", () -> {
                if (hud.isVisible("compass")) CompassOverlay.render(g, hud.getX("compass"), hud.getY("compass"));
            });

            safeRender("MemoryDisplay", () -> {
                if (!hud.isVisible("memory")) return;
                Runtime rt = Runtime.getRuntime();
                // Used heap is total minus free bytes divided by 1048576 with integer division;
                // for example 536870912 - 134217728 = 402653184 bytes gives 384MB.
                long usedMb = (rt.totalMemory() - rt.freeMemory()) / 1048576;
                DrawStringCompat.draw(g, tr, class_2561.method_43470("§7Mem §f" + usedMb + "MB"),
                        hud.getX("memory"), hud.getY("memory"), AccessibilityBridge.filterColor(0xFFFFFFFF));
            });

            safeRender("PerfStats", () -> {
                if (hud.isVisible("perf")) PerformanceStatsOverlay.render(g, hud.getX("perf"), hud.getY("perf"));
            });

            safeRender("ArmorStatus", () -> {
                if (hud.isVisible("armor")) ArmorStatusOverlay.render(g, hud.getX("armor"), hud.getY("armor"));
            });

            safeRender("PotionStatus", () -> {
                if (hud.isVisible("potion")) PotionStatusOverlay.render(g, hud.getX("potion"), hud.getY("potion"));
            });

            safeRender("Keystrokes", () -> {
                if (hud.isVisible("keystrokes")) KeystrokesOverlay.render(g, hud.getX("keystrokes"), hud.getY("keystrokes"));
            });

            safeRender("CpsDisplay", () -> {
                if (hud.isVisible("cps")) KeystrokesOverlay.renderCPS(g, hud.getX("cps"), hud.getY("cps"));
            });

            safeRender("SprintIndicator", () -> {
                if (hud.isVisible("sprint")) SprintIndicatorOverlay.render(g, hud.getX("sprint"), hud.getY("sprint"));
            });

            safeRender("DamageIndicator", () -> {
                // track() runs every frame whether or not the "damage" widget is visible; only the
                // drawing depends on that flag.
                DamageIndicatorOverlay.track();
                if (hud.isVisible("damage")) DamageIndicatorOverlay.render(g, hud.getX("damage"), hud.getY("damage"));
            });

            safeRender("SpeedIndicator", () -> {
                if (hud.isVisible("speed")) SpeedIndicatorOverlay.render(g, hud.getX("speed"), hud.getY("speed"));
            });

            safeRender("DirectionIndicator", () -> {
                if (hud.isVisible("direction")) DirectionIndicatorOverlay.render(g, hud.getX("direction"), hud.getY("direction"));
            });

            safeRender("TimeDisplay", () -> {
                if (hud.isVisible("time")) TimeOverlay.render(g, hud.getX("time"), hud.getY("time"));
            });

            safeRender("BiomeDisplay", () -> {
                if (hud.isVisible("biome")) BiomeOverlay.render(g, hud.getX("biome"), hud.getY("biome"));
            });

            // ─── CENTER: Crosshair ───
            safeRender("Crosshair", () -> { CrosshairManager.render(g, w/2, h/2); });

            safeRender("Waypoints", () -> {
                if (hud.isVisible("waypoints")) WaypointRenderer.renderHUD(g, hud.getX("waypoints"), hud.getY("waypoints"));
            });

            // Like the crosshair above, centred at (w/2, h/2), this draws with no visibility check
            // from HudElementManager; FreelookOverlay receives only the screen width.
            safeRender("Freelook", () -> { FreelookOverlay.render(g, tr, w); });

            // ─── Toasts ───
            if (hud.isVisible("notifications")) {
                // Toasts stack downward from the stored notifications position, each a 190 by 20
                // box, with 24 pixels between the top edges of neighbours.
                List<NotificationManager.Toast> toasts = NotificationManager.getActiveToasts();
                int toastX = hud.getX("notifications");
                int toastY = hud.getY("notifications");
                for (NotificationManager.Toast toast : toasts) {
                    float progress = toast.getProgress();
                    // Alpha ramps in over the first 10% of progress and out over the last 20%:
                    // progress 0.05 gives 0.5, 0.5 gives 1, 0.9 gives 0.5. Math.min keeps it at
                    // most 1, and the int cast truncates, so 0.5 becomes 127.
                    float alpha = progress < 0.1f ? progress * 10f : progress > 0.8f ? (1f - progress) * 5f : 1f;
                    int a = (int)(255 * Math.min(1f, alpha));
                    // The toast colour keeps its low 24 RGB bits and its alpha byte is replaced by
                    // a; for example a = 127 with color 0xFF3366 gives 0x7FFF3366.
                    int c = (a << 24) | (toast.getColor() & 0x00FFFFFF);
                    g.method_25294(toastX, toastY, toastX + 190, toastY + 20, c);
                    DrawStringCompat.draw(g, tr, class_2561.method_43470(toast.message()), toastX + 5, toastY + 5, AccessibilityBridge.filterColor(0xFFFFFFFF));
                    toastY += 24;
                }
            }

            // ─── BOTTOM: Branding ───
            DrawStringCompat.draw(g, tr, class_2561.method_43470("§7MiveTix v" + MiveTixMod.MOD_VERSION),
                    4, h - 12, AccessibilityBridge.filterColor(0xFF7C3AED));
            // The key hint line starts 340 pixels in from the right edge, and both footer lines
            // sit 12 pixels above the bottom.
            DrawStringCompat.draw(g, tr, class_2561.method_43470("§7F7=Dashboard O=Overlay Y=Social K=Marketplace F8=Perf"),
                    w - 340, h - 12, AccessibilityBridge.filterColor(0xFF6B7280));

        } catch (Exception e) {
            // Any Exception outside a safeRender call, such as one while drawing toasts or the
            // footer, ends this frame's HUD here; Errors are not caught at this level.
            log.warn("HeroOverlay render failed", e);
        }
    }

    /** Safely render a widget — catches per-widget exceptions to avoid crashing the entire HUD */
    private void safeRender(String name, Runnable renderer) {
        // Catching Throwable means Errors as well as exceptions from one widget are logged, and
        // the caller goes on to the next widget. Nothing is recorded, so the same widget runs
        // again on the next frame.
        try {
            renderer.run();
        } catch (Throwable t) {
            log.warn("HUD widget '{}' crashed, disabling", name, t);
        }
    }

    /**
     * Draws one "[ON]" or "[OFF]" line at (x, y) in 0xFF22C55E when enabled or 0xFF6B7280 when
     * not, then returns y + 10 as the next line's y.
     */
    private int drawToggle(class_332 g, class_327 tr, String name, boolean enabled, int x, int y) {
        String indicator = enabled ? "§a[ON]" : "§8[OFF]";
        DrawStringCompat.draw(g, tr, class_2561.method_43470(indicator + " §7" + name), x, y, enabled ? 0xFF22C55E : 0xFF6B7280);
        return y + 10;
    }
}
