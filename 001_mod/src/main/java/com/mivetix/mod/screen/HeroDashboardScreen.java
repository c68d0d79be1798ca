/*
 * Builds a client-side dashboard that shows live performance, memory, feature, server, session and
 * status readouts, and lets the user toggle features or jump to other screens. Each renderHero
 * call samples frame time and resources into a per-screen history, then draws the header, the stat
 * cards and two columns. It also stores the stat-card and feature-chip geometry in fields. onPress
 * reads that stored geometry to map a left click to a card action or a chip toggle, so clicks only
 * register after at least one render. method_25426 lays out the quick-toggle and navigation
 * buttons, and rebuild reruns it after any toggle so the labels match the registry.
 */
package com.mivetix.mod.screen;

import com.mivetix.core.performance.FrameTimeMonitor;
import com.mivetix.core.performance.ResourceMonitor;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.MinecraftFPS;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.compat.ModCompatibility;
import com.mivetix.mod.feature.multiplayer.ServerInfoHelper;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.perfstats.PerformanceManager;
import com.mivetix.mod.feature.perfstats.SampleHistory;
import com.mivetix.mod.feature.replay.ReplayManager;
import com.mivetix.mod.feature.screenshot.ScreenshotManager;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.modmenu.FeatureUsageTracker;
import com.mivetix.mod.modmenu.HeroModMenuScreen;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.session.SessionTimeline;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/**
 * Each instance owns its own monitors and sample history, so graphs start empty for every new
 * dashboard and the session clock counts from construction.
 */
@Environment(EnvType.CLIENT)
public class HeroDashboardScreen extends InputCompatScreen {
    private static final int COLOR_HEADER = 0xFF55FF55;
    private static final int COLOR_LABEL = 0xFFAAAAAA;
    private static final int COLOR_VALUE = 0xFFFFFFFF;
    private static final int COLOR_GREEN = 0xFF55FF55;
    private static final int COLOR_YELLOW = 0xFFFFFF55;
    private static final int COLOR_RED = 0xFFFF5555;

    /**
     * beginFrame runs once per renderHero, so this monitor's averages follow the dashboard's own
     * redraw rate.
     */
    private final FrameTimeMonitor frameTime = new FrameTimeMonitor();
    private final ResourceMonitor resources = new ResourceMonitor();
    /**
     * Receives one paired time, FPS, memory and load sample per render; drawFpsGraph and
     * drawMemoryBars read its series.
     */
    private final SampleHistory samples = new SampleHistory(180);

    /** Feature ids offered as one-click quick toggles. */
    private static final String[] QUICK_TOGGLES = {
        "zoom", "fullbright", "crosshair", "keystrokes",
        "coordinates", "fps_display", "waypoints", "notifications"
    };

    /**
     * Rotated in the header by elapsed session time; any count works because the index is taken
     * modulo TIPS.length.
     */
    private static final String[] TIPS = {
        "Press Right Shift to open Hero Settings",
        "Right-click a mod-menu card for the context menu",
        "Drag mod-menu cards to reorder your grid",
        "Press F7 in game to open this dashboard",
        "Waypoints can be teleported to in creative mode",
        "Performance profiles: Ultra Low -> Ultra in the profiles screen",
        "Every toggle on this screen persists instantly",
        "Screenshots land in your screenshots folder"
    };

    /**
     * Shared base for the header session clock and the tip rotation.
     */
    private final long sessionStartMs = System.currentTimeMillis();

    // Live hit-regions computed during renderHero() and consumed by onPress()
    private int chipStart;
    /**
     * Number of chip rows drawn last frame; onPress ignores hits at or past this row, and it is 0
     * when no features are enabled.
     */
    private int chipRows;
    /**
     * Set to 40 by each drawStatCards call and 0 before the first render.
     */
    private int statStartY;
    /**
     * Per-card width from the last drawStatCards; while it is 0, onPress skips the card test
     * entirely.
     */
    private int statCardW;
    /**
     * Card height shared by drawing and click testing; renderHero places both columns 6 px below
     * the cards.
     */
    private int statCardH = 34;

    private static final int STAT_GAP = 4;

    public HeroDashboardScreen() {
        super(class_2561.method_43470("Hero Dashboard"));
        // recordEvent swallows failures, so construction cannot fail because of the timeline.
        recordEvent("session", "Dashboard opened");
    }

    @Override
    protected void method_25426() {
        class_310 mc = class_310.method_1551();
        // by is the navigation row's top; the two toggle rows sit at by - 48 and by - 26, each 20
        // high, leaving 2 px gaps.
        int by = field_22790 - 30;
        // Four equal toggle columns with 4 px gaps and 10 px margins: for field_22789 = 430, half
        // = 100 and the columns start at 10, 114, 218 and 322.
        int half = (field_22789 - 30) / 4;

        // Row 1: instant toggles for universal utility features
        for (int i = 0; i < QUICK_TOGGLES.length; i++) {
            String featureId = QUICK_TOGGLES[i];
            FeatureRegistry.Feature feature = findFeature(featureId);
            // Falls back to the raw id when the registry has no match, so an unknown id still gets
            // a button.
            String name = feature != null ? feature.name() : featureId;
            boolean enabled = FeatureRegistry.isEnabled(featureId);
            // The prefix reflects state only at build time; it stays current because quickToggle
            // calls rebuild after each change.
            String label = (enabled ? "\u00a7a" : "\u00a7c") + name;
            // i / 4 and i % 4 place the eight ids in two rows of four.
            int row = i / 4;
            int col = i % 4;
            // The lambda captures featureId, not i, so each button toggles its own feature.
            method_37063(class_4185.method_46430(class_2561.method_43470(label), b -> quickToggle(featureId))
                .method_46433(10 + col * (half + 4), by - 48 + row * 22).method_46437(half, 20).method_46431());
        }

        // Row 2: navigation
        method_37063(class_4185.method_46430(class_2561.method_43470("Mod Menu"), b -> {
            recordEvent("ui", "Opened mod menu");
            McCompat.setScreen(mc, new HeroModMenuScreen());
        }).method_46433(10, by).method_46437(70, 20).method_46431());
        // Passes this dashboard instance to the settings screen.
        method_37063(class_4185.method_46430(class_2561.method_43470("Settings"), b -> McCompat.setScreen(mc, new HeroSettingsScreen(this)))
            .method_46433(86, by).method_46437(70, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Screenshot"), b -> quickCapture())
            .method_46433(162, by).method_46437(75, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Replay"), b -> McCompat.setScreen(mc, new HeroReplayScreen()))
            .method_46433(243, by).method_46437(60, 20).method_46431());
        // Rebuilds the buttons in place instead of opening a new screen, so the sample history and
        // the session clock are kept.
        method_37063(class_4185.method_46430(class_2561.method_43470("Dashboard"), b -> rebuild())
            .method_46433(309, by).method_46437(75, 20).method_46431());

        // The four extra buttons continue the row at 389, 461, 533 and 607 with width 68. The last
        // one ends at 675, so they are added only once field_22789 reaches 700.
        if (field_22789 >= 700) {
            method_37063(class_4185.method_46430(class_2561.method_43470("Crosshair"), b -> {
                recordEvent("ui", "Opened crosshair editor");
                McCompat.setScreen(mc, new HeroCrosshairScreen());
            }).method_46433(389, by).method_46437(68, 20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("Waypoints"), b -> {
                recordEvent("ui", "Opened waypoint manager");
                McCompat.setScreen(mc, new HeroWaypointScreen());
            }).method_46433(461, by).method_46437(68, 20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("Profiles"), b -> {
                recordEvent("ui", "Opened performance profiles");
                McCompat.setScreen(mc, new HeroPerformanceProfileScreen());
            }).method_46433(533, by).method_46437(68, 20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("Account"), b -> {
                recordEvent("ui", "Opened Hero Studios account");
                McCompat.setScreen(mc, new HeroAccountScreen());
            }).method_46433(607, by).method_46437(68, 20).method_46431());
        }

        // Placed relative to the right edge; the header text is right-aligned to end 74 px from
        // that edge, so it stays clear of this button.
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), b -> McCompat.setScreen(mc, null))
            .method_46433(field_22789 - 60, 5).method_46437(50, 20).method_46431());
    }

    /**
     * method_25426 adds every button on each call, so method_37067 runs first; toggles and the
     * Dashboard button both come through here.
     */
    private void rebuild() {
        method_37067();
        method_25426();
    }

    /**
     * Linear scan for an exact id match; returns null when nothing matches, and every caller then
     * falls back to the id.
     */
    private FeatureRegistry.Feature findFeature(String id) {
        for (FeatureRegistry.Feature feature : FeatureRegistry.getAllFeatures()) {
            if (feature.id().equals(id)) {
                return feature;
            }
        }
        return null;
    }

    /** Flips a feature, saves the change, notifies and rebuilds the buttons. */
    private void quickToggle(String featureId) {
        // Writes the negation of the current state, so two quick clicks cancel out instead of
        // forcing one state.
        boolean next = !FeatureRegistry.isEnabled(featureId);
        FeatureRegistry.setEnabled(featureId, next);
        if (next) {
            // Only enabling counts as usage; a disable is saved without a usage record.
            FeatureUsageTracker.get().recordToggle(featureId);
        }
        // The tracker is saved on every toggle, even a disable where nothing was recorded.
        FeatureUsageTracker.get().save();
        FeatureRegistry.save();
        FeatureRegistry.Feature feature = findFeature(featureId);
        String name = feature != null ? feature.name() : featureId;
        if (next) {
            NotificationManager.success(name + " enabled");
        } else {
            NotificationManager.info(name + " disabled");
        }
        recordEvent("feature", name + (next ? " enabled" : " disabled"));
        // Runs last so the rebuilt labels see the state that was just saved.
        rebuild();
    }

    private void quickCapture() {
        // Logged before the attempt, so a failed capture leaves one timeline entry and a success
        // leaves two.
        recordEvent("screenshot", "Quick capture requested");
        try {
            ScreenshotManager.ScreenshotEntry entry = ScreenshotManager.get().capture();
            NotificationManager.success("Captured " + entry.filename());
            recordEvent("screenshot", "Captured " + entry.filename());
        } catch (Exception e) {
            // Any exception from capture is shown as an error notification; a null message appears
            // as the text "null" through string concatenation.
            NotificationManager.error("Capture failed: " + e.getMessage());
        }
    }

    /**
     * Catches Throwable so timeline problems never interrupt construction, clicks or rendering.
     */
    private void recordEvent(String category, String message) {
        try {
            SessionTimeline.get().record(category, message);
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        // Only button 0 is handled; any other button press is ignored.
        if (button != 0) {
            return;
        }
        // Stat cards -> deep-link into the matching detailed screen
        List<StatCard> cards = statCards();
        // Uses the same geometry as drawStatCards: card i starts at 10 + i * (statCardW + 4), so
        // with statCardW = 65 the third card spans x 148 to 212.
        if (statCardW > 0) {
            for (int i = 0; i < cards.size(); i++) {
                int x = 10 + i * (statCardW + STAT_GAP);
                if (mouseX >= x && mouseX < x + statCardW
                    && mouseY >= statStartY && mouseY < statStartY + statCardH) {
                    // Returns after the first hit, so one click never fires both a card and a
                    // chip.
                    cards.get(i).open().run();
                    return;
                }
            }
        }
        // Feature chips -> toggle the feature
        if (chipStart <= 0) {
            return;
        }
        int contentW = field_22789 / 2 - 16;
        int chipW = 74;
        int chipH = 12;
        // Mirrors the column count used for drawing: for field_22789 = 430, contentW = 199 and 199
        // / 77 gives 2 columns.
        int columns = Math.max(1, contentW / (chipW + 3));
        // 48 is only a bound; the loop stops at the first row reaching chipRows, so at most
        // columns * 4 cells are tested.
        for (int i = 0; i < 48; i++) {
            int col = i % columns;
            int row = i / columns;
            if (row >= chipRows) {
                break;
            }
            int x = field_22789 / 2 + 6 + col * (chipW + 3);
            int y = chipStart + row * (chipH + 2);
            if (mouseX >= x && mouseX < x + chipW && mouseY >= y && mouseY < y + chipH) {
                // The enabled list is read again at click time; if it shrank since the last frame,
                // the index guard ignores clicks on chips that no longer exist.
                List<FeatureRegistry.Feature> enabled = enabledFeatures();
                if (i < enabled.size()) {
                    quickToggle(enabled.get(i).id());
                }
                return;
            }
        }
    }

    /**
     * Keeps registry order, so index i here matches chip i drawn in renderHero. A feature whose
     * isEnabled throws is left out, so the rest of the list still builds.
     */
    private List<FeatureRegistry.Feature> enabledFeatures() {
        ArrayList<FeatureRegistry.Feature> out = new ArrayList<>();
        for (FeatureRegistry.Feature feature : FeatureRegistry.getAllFeatures()) {
            try {
                if (FeatureRegistry.isEnabled(feature.id())) {
                    out.add(feature);
                }
            } catch (Throwable ignored) {
            }
        }
        return out;
    }

    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        // Sampling runs before any drawing, so each render adds exactly one sample.
        frameTime.beginFrame();
        ResourceMonitor.ResourceSnapshot snap = resources.snapshot();
        samples.add(System.currentTimeMillis(), frameTime.currentFps(), snap.usedMemory(), snap.systemLoad());

        // Drawn first so the dashboard's fills and text sit on top.
        renderSuperHero(gui, mouseX, mouseY, delta);
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;

        // === HEADER ===
        gui.method_25294(0, 0, field_22789, 30, 0xFF0A0A0F);
        // The header band covers y 0 to 30 and this fill covers the rest.
        gui.method_25294(0, 30, field_22789, field_22790, 0xFF1A1A2E);
        DrawStringCompat.draw(gui, font, "\u00a7l\u00a7dMiveTix", 10, 6, 0xFF7C3AED);
        DrawStringCompat.draw(gui, font, "\u00a77Dashboard \u00b7 v" + MiveTixMod.MOD_VERSION + " \u00b7 live", 10, 16, 0xFF6B7280);

        // Session + rotating tip on the right side of the header
        String session = "\u00a77Session \u00a7f" + sessionTime();
        DrawStringCompat.draw(gui, font, session, field_22789 - 66 - font.method_1727(session) - 8, 6, 0xFF9CA3AF);
        // The index advances every 12 seconds: 50,000 ms elapsed gives 50,000 / 12,000 = 4, and 4
        // % 8 = 4, the fifth tip.
        String tip = "Tip: " + TIPS[(int) ((System.currentTimeMillis() - sessionStartMs) / 12_000L % TIPS.length)];
        // The allowed width shrinks with field_22789 but never drops below 80.
        tip = truncate(tip, Math.max(80, field_22789 - 250));
        DrawStringCompat.draw(gui, font, "\u00a78" + tip, field_22789 - 66 - font.method_1727(tip) - 8, 17, 0xFF6B7280);

        // === CLICKABLE STAT CARDS ===
        drawStatCards(gui, mouseX, mouseY);

        // Relies on drawStatCards having just set statStartY; with 40 and a card height of 34,
        // both columns start at y = 80.
        int statBottom = statStartY + statCardH + 6;
        int lx = 10;
        int rx = field_22789 / 2 + 6;
        // Each column is half of field_22789 minus 16 px; the right column starts 6 px past the
        // midpoint.
        int colW = field_22789 / 2 - 16;
        int y = statBottom;
        int lineH = 12;

        // === LEFT: PERFORMANCE ===
        int fps = MinecraftFPS.get();
        frameTime.currentFps();
        float avgFps = frameTime.averageFps();
        float oneLow = frameTime.onePercentLow();
        // 60 or more is green, 30 to 59 yellow and below 30 red; drawFpsGraph applies the same
        // bands to each sample.
        int fpsColor = fps >= 60 ? COLOR_GREEN : fps >= 30 ? COLOR_YELLOW : COLOR_RED;

        DrawStringCompat.draw(gui, font, "\u00a76Performance", lx, y, COLOR_HEADER);
        y += lineH;
        y = statLine(gui, font, lx, y, "FPS: ", fps, fpsColor);
        // Averages are rounded because statLine only takes int values.
        y = statLine(gui, font, lx, y, "Average FPS: ", Math.round(avgFps), COLOR_VALUE);
        y = statLine(gui, font, lx, y, "1% Low FPS: ", Math.round(oneLow), COLOR_VALUE);
        y = statLine(gui, font, lx, y, "Score: ", PerformanceManager.getPerformanceScore(), COLOR_VALUE);
        y += 2;

        // Live FPS sparkline
        int graphH = 44;
        drawFpsGraph(gui, lx, y, colW, graphH);
        y += graphH + 4;

        // Memory history bars
        DrawStringCompat.draw(gui, font, "\u00a76Memory", lx, y, COLOR_HEADER);
        y += lineH;
        drawMemoryBars(gui, lx, y, colW, 26);
        y += 30;
        DrawStringCompat.draw(gui, font, "\u00a77Used: \u00a7f" + snap.usedMemory() + " MB / "
            + snap.maxMemory() + " MB (" + String.format("%.1f", snap.memoryPercent()) + "%)", lx, y, COLOR_VALUE);
        y += lineH;
        DrawStringCompat.draw(gui, font, "\u00a77CPUs: \u00a7f" + snap.processors()
            + "  \u00a77Load: \u00a7f" + String.format("%.2f", snap.systemLoad()), lx, y, COLOR_VALUE);

        // === RIGHT: FEATURES GRID ===
        y = statBottom;
        MiveTixBootstrap bootstrap = MiveTixMod.getBootstrap();
        // init is false when no bootstrap exists, and it guards the bootstrap accessors used
        // further down.
        boolean init = bootstrap != null && bootstrap.isInitialized();
        int totalFeatures = FeatureRegistry.getAllFeatures().size();
        List<FeatureRegistry.Feature> enabled = enabledFeatures();

        DrawStringCompat.draw(gui, font, "\u00a76Features \u00b7 \u00a7f" + enabled.size() + "/" + totalFeatures
            + " \u00a77enabled \u00b7 click to toggle", rx, y, COLOR_HEADER);
        y += lineH;
        int chipW = 74;
        int chipH = 12;
        // Same formula as onPress; Math.max keeps at least one column when colW is narrow.
        int columns = Math.max(1, colW / (chipW + 3));
        chipStart = y;
        // Caps the grid at four rows: with 2 columns and 11 enabled features, only 8 chips show.
        int shown = Math.min(enabled.size(), columns * 4);
        // Ceiling division: 5 chips in 2 columns gives (5 + 1) / 2 = 3 rows.
        chipRows = (shown + columns - 1) / columns;
        for (int i = 0; i < shown; i++) {
            FeatureRegistry.Feature feature = enabled.get(i);
            int col = i % columns;
            int row = i / columns;
            int cx = rx + col * (chipW + 3);
            int cy = y + row * (chipH + 2);
            // Uses the same half-open bounds as the click test, so the highlighted chip is the one
            // a click toggles.
            boolean hover = mouseX >= cx && mouseX < cx + chipW && mouseY >= cy && mouseY < cy + chipH;
            gui.method_25294(cx, cy, cx + chipW, cy + chipH, hover ? 0xFF252545 : 0xFF1E1E35);
            gui.method_25294(cx, cy + chipH - 1, cx + chipW, cy + chipH, 0xFF15803D);
            // The name is cut to chipW - 14 to leave room for the icon and the 3 px inset.
            DrawStringCompat.draw(gui, font, "\u00a78" + feature.icon() + " \u00a7a"
                + truncate(feature.name(), chipW - 14), cx + 3, cy + 2, 0xFF9CA3AF);
        }
        if (enabled.isEmpty()) {
            DrawStringCompat.draw(gui, font, "\u00a78No features enabled", rx, y, 0xFF6B7280);
        }
        y += chipRows * (chipH + 2) + 4;

        // === SERVER ===
        DrawStringCompat.draw(gui, font, "\u00a76Server", rx, y, COLOR_HEADER);
        y += lineH;
        ServerInfoHelper.ServerInfo server = ServerInfoHelper.snapshot();
        // Draws three lines when connected and one otherwise.
        if (server.connected()) {
            DrawStringCompat.draw(gui, font, "\u00a77" + truncate(server.serverName(), colW - 40), rx, y, COLOR_VALUE);
            y += lineH;
            double tps = ServerInfoHelper.approximateTps();
            // A TPS reading of zero or less shows as n/a.
            String tpsText = tps > 0 ? String.format("%.1f", tps) : "n/a";
            DrawStringCompat.draw(gui, font, "\u00a77Ping: \u00a7f" + server.pingMs()
                + "ms  \u00a77Players: \u00a7f" + server.playerCount()
                + "  \u00a77TPS: \u00a7f" + tpsText, rx, y, COLOR_VALUE);
            y += lineH;
            DrawStringCompat.draw(gui, font, "\u00a78" + truncate(server.dimension(), colW), rx, y, COLOR_LABEL);
            y += lineH;
        } else {
            DrawStringCompat.draw(gui, font, "\u00a78Not connected \u00b7 singleplayer or menu", rx, y, COLOR_LABEL);
            y += lineH;
        }

        // === SESSION TIMELINE ===
        y += 2;
        DrawStringCompat.draw(gui, font, "\u00a76Session Timeline", rx, y, COLOR_HEADER);
        y += lineH;
        List<SessionTimeline.Event> events = SessionTimeline.get().recent(5);
        if (events.isEmpty()) {
            DrawStringCompat.draw(gui, font, "\u00a78No events yet this session", rx, y, COLOR_LABEL);
            y += lineH;
        } else {
            for (SessionTimeline.Event event : events) {
                // Stops listing once y passes 70 above field_22790, so the remaining events are
                // dropped rather than drawn lower.
                if (y > field_22790 - 70) {
                    break;
                }
                DrawStringCompat.draw(gui, font, "\u00a78" + event.clockTime()
                    + " \u00a77" + truncate(event.message(), colW - 44), rx, y, COLOR_LABEL);
                y += lineH;
            }
        }

        // === STATS + STATUS ===
        y += 2;
        // Play time comes from the bootstrap's uptime, separate from the header's session clock,
        // and is 0 without a bootstrap. For example, 3725 s shows as 1h 2m 5s.
        long uptime = bootstrap != null ? bootstrap.getUptimeMs() : 0;
        long up = uptime / 1000;
        DrawStringCompat.draw(gui, font, "\u00a77Play time: \u00a7f" + (up / 3600) + "h "
            + ((up % 3600) / 60) + "m " + (up % 60) + "s", rx, y, COLOR_VALUE);
        y += lineH;

        ScreenshotManager shots = ScreenshotManager.get();
        DrawStringCompat.draw(gui, font, "\u00a77Screenshots: \u00a7f" + shots.sessionCaptureCount()
            + "  \u00a77Replays: \u00a7f" + ReplayManager.get().getFrameCount()
            + "  \u00a77Notifications: \u00a7f" + NotificationManager.get().size(), rx, y, COLOR_VALUE);
        y += lineH;

        // Because && short-circuits, a null bootstrap makes init false before friends() is ever
        // called.
        boolean systemsOk = init && bootstrap.friends() != null && bootstrap.marketplace() != null
            && bootstrap.cosmetics() != null && bootstrap.profiles() != null
            && bootstrap.commandBridge() != null;
        drawStatus(gui, font, rx, y, "Core systems " + (systemsOk ? "online" : "starting"), systemsOk);
        y += lineH;
        int issues = ModCompatibility.issueCount();
        // A zero count shows OK with a green marker; any other count shows the number with a red
        // marker.
        drawStatus(gui, font, rx, y, issues == 0 ? "Compatibility OK" : issues + " compatibility issue(s)", issues == 0);
    }

    /**
     * Draws a framed, labelled box; given two or more samples, it adds a translucent bar and a
     * stepped line per sample, scaled to the series maximum.
     */
    private void drawFpsGraph(class_332 gui, int x, int y, int w, int h) {
        gui.method_25294(x, y, x + w, y + h, 0xFF16162A);
        gui.method_25294(x, y, x + w, y + 1, 0xFF2A2A4A);
        gui.method_25294(x, y + h - 1, x + w, y + h, 0xFF2A2A4A);
        DrawStringCompat.draw(gui, field_22793, "\u00a77FPS graph", x + 4, y + 3, 0xFF6B7280);
        float[] series = samples.fpsSeries();
        // A single sample cannot form a line, so only the frame and the label are drawn.
        if (series.length < 2) {
            return;
        }
        float maxFps = 1.0F;
        for (float v : series) {
            maxFps = Math.max(maxFps, v);
        }
        // Raising the scale to at least 60 keeps the reference line inside the chart; with a peak
        // of 45, the scale becomes 60 and the line sits at chartTop.
        maxFps = Math.max(maxFps, 60.0F); // always show the 60fps goal line
        int chartTop = y + 12;
        int chartH = h - 16;
        // With h = 44, chartH = 28; when maxFps = 120, the line is 14 px above the chart bottom.
        int refY = chartTop + chartH - (int) ((60.0F / maxFps) * chartH);
        for (int gx = x; gx < x + w; gx += 4) {
            gui.method_25294(gx, refY, gx + 2, refY + 1, 0x30FFFFFF);
        }
        // Columns are at least 1 px wide: with 180 samples, w = 400 gives step 2, and w = 200
        // gives step 1 with the series spanning 180 px.
        int step = Math.max(1, w / series.length);
        int prevX = -1;
        int prevY = -1;
        for (int i = 0; i < series.length; i++) {
            int px = x + i * step;
            if (px > x + w) {
                break;
            }
            // Height is the sample's fraction of maxFps: 30 FPS with maxFps 60 and chartH 28 gives
            // 14.
            int ph = (int) ((series[i] / maxFps) * chartH);
            int py = chartTop + chartH - ph;
            int color = series[i] >= 60 ? COLOR_GREEN : series[i] >= 30 ? COLOR_YELLOW : COLOR_RED;
            // Masking keeps the hue but lowers alpha to 0x3F, so 0xFF55FF55 becomes 0x3F55FF55 and
            // the fills stay translucent under the line.
            gui.method_25294(px, py, px + Math.max(1, step - 1), chartTop + chartH, (color & 0x3FFFFFFF));
            if (prevX >= 0) {
                // Draws a 1 px segment at the previous sample's height across to this x, so the
                // line steps rather than slopes.
                gui.method_25294(prevX, prevY, px, prevY + 1, color);
            }
            prevX = px;
            prevY = py;
        }
        String label = "max " + (int) maxFps + " \u00b7 now " + (int) series[series.length - 1];
        DrawStringCompat.draw(gui, field_22793, label, x + w - field_22793.method_1727(label) - 4, y + 3, 0xFF6B7280);
    }

    /**
     * Shows only the newest samples, one 3 px bar per 4 px, each scaled to the largest value in
     * the whole series.
     */
    private void drawMemoryBars(class_332 gui, int x, int y, int w, int h) {
        gui.method_25294(x, y, x + w, y + h, 0xFF16162A);
        gui.method_25294(x, y, x + w, y + 1, 0xFF2A2A4A);
        gui.method_25294(x, y + h - 1, x + w, y + h, 0xFF2A2A4A);
        long[] series = samples.memorySeries();
        if (series.length == 0) {
            return;
        }
        // Starting at 1 avoids dividing by zero when every sample is 0.
        long maxMb = 1;
        for (long v : series) {
            maxMb = Math.max(maxMb, v);
        }
        // With w = 200 at most 50 bars fit, so out of 180 samples the last 50 are shown.
        int bars = Math.min(series.length, w / 4);
        int start = series.length - bars;
        for (int i = 0; i < bars; i++) {
            long v = series[start + i];
            int bh = (int) ((v / (double) maxMb) * (h - 4));
            int bx = x + 2 + i * 4;
            // Red marks samples at 80% or more of the series peak, not of the memory limit: with a
            // 2000 MB peak, 1600 MB gives 80 and turns red.
            int color = v * 100 / Math.max(1, maxMb) >= 80 ? COLOR_RED : COLOR_YELLOW;
            // Both colours end with alpha 0x70: 0xFFFF5555 masked becomes 0x70FF5555, and OR-ing
            // 0x40000000 leaves it unchanged.
            gui.method_25294(bx, y + h - 2 - bh, bx + 3, y + h - 2, (color & 0x70FFFFFF) | 0x40000000);
        }
    }

    /**
     * Values are captured when the list is built, so each call shows current counts. drawStatCards
     * and onPress both call this method, which keeps card order identical for drawing and
     * clicking. Only the FPS and Features actions also log a timeline event.
     */
    private List<StatCard> statCards() {
        class_310 mc = class_310.method_1551();
        ResourceMonitor.ResourceSnapshot snap = resources.snapshot();
        ArrayList<StatCard> list = new ArrayList<>(6);
        list.add(new StatCard("FPS", String.valueOf(MinecraftFPS.get()), () -> {
            recordEvent("ui", "Opened performance screen");
            McCompat.setScreen(mc, new HeroPerformanceScreen());
        }));
        list.add(new StatCard("Memory", snap.usedMemory() + "MB", () -> McCompat.setScreen(mc, new HeroPerformanceScreen())));
        list.add(new StatCard("Features", enabledFeatures().size() + "/" + FeatureRegistry.getAllFeatures().size(), () -> {
            recordEvent("ui", "Opened mod menu");
            McCompat.setScreen(mc, new HeroModMenuScreen());
        }));
        list.add(new StatCard("Screenshots", String.valueOf(ScreenshotManager.get().sessionCaptureCount()), () -> McCompat.setScreen(mc, new HeroScreenshotScreen())));
        list.add(new StatCard("Replays", String.valueOf(ReplayManager.get().getFrameCount()), () -> McCompat.setScreen(mc, new HeroReplayScreen())));
        list.add(new StatCard("Alerts", String.valueOf(NotificationManager.get().size()), () -> McCompat.setScreen(mc, new HeroNotificationScreen())));
        return list;
    }

    private void drawStatCards(class_332 gui, int mouseX, int mouseY) {
        List<StatCard> cards = statCards();
        int contentW = field_22789 - 20;
        // Six cards share the width minus five 4 px gaps: field_22789 = 430 gives (410 - 20) / 6 =
        // 65, and integer division can leave a few px unused on the right.
        statCardW = (contentW - STAT_GAP * (cards.size() - 1)) / cards.size();
        // Fixed 10 px below the 30 px header band.
        statStartY = 40;
        for (int i = 0; i < cards.size(); i++) {
            StatCard card = cards.get(i);
            int x = 10 + i * (statCardW + STAT_GAP);
            boolean hover = mouseX >= x && mouseX < x + statCardW && mouseY >= statStartY && mouseY < statStartY + statCardH;
            gui.method_25294(x, statStartY, x + statCardW, statStartY + statCardH, hover ? 0xFF252545 : 0xFF1E1E35);
            gui.method_25294(x, statStartY, x + statCardW, statStartY + 1, hover ? 0xFF7C3AED : 0xFF2A2A4A);
            gui.method_25294(x, statStartY + statCardH - 1, x + statCardW, statStartY + statCardH, 0xFF2A2A4A);
            DrawStringCompat.draw(gui, field_22793, "\u00a78" + card.label(), x + 5, statStartY + 7, 0xFF6B7280);
            DrawStringCompat.draw(gui, field_22793, "\u00a7f" + card.value(), x + 5, statStartY + 19, COLOR_VALUE);
            DrawStringCompat.draw(gui, field_22793, hover ? "\u00a7b\u25b8" : "\u00a78\u25b8", x + statCardW - 9, statStartY + 13, 0xFF6B7280);
        }
    }

    private String sessionTime() {
        // Math.max guards against the clock moving behind sessionStartMs; 3725 s formats as
        // 01:02:05.
        long seconds = Math.max(0, (System.currentTimeMillis() - sessionStartMs) / 1000);
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    private int countEnabledFeatures() {
        return enabledFeatures().size();
    }

    /**
     * The value column sits a fixed 120 px right of the label. Returns y advanced by one 12 px
     * line, so calls chain.
     */
    private int statLine(class_332 gui, class_327 font, int x, int y,
                         String label, int value, int valueColor) {
        DrawStringCompat.draw(gui, font, "\u00a77" + label, x, y, COLOR_LABEL);
        DrawStringCompat.draw(gui, font, "\u00a7f" + value, x + 120, y, valueColor);
        return y + 12;
    }

    private void drawStatus(class_332 gui, class_327 font,
                            int x, int y, String label, boolean enabled) {
        String icon = enabled ? "\u00a7a[OK] " : "\u00a7c[!!] ";
        DrawStringCompat.draw(gui, font, icon + "\u00a77" + label, x, y, enabled ? COLOR_GREEN : COLOR_RED);
    }

    /**
     * Always measures with field_22793, whatever font the caller draws with; a null text becomes
     * an empty string.
     */
    private String truncate(String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        if (field_22793.method_1727(text) <= maxWidth) {
            return text;
        }
        String result = text;
        // Drops one trailing character at a time until the text plus the ellipsis fits; if nothing
        // fits, the result is the ellipsis alone.
        while (!result.isEmpty() && field_22793.method_1727(result + "...") > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result + "...";
    }

    /**
     * value is already formatted for display, and open runs when onPress finds a click inside the
     * card.
     */
    private record StatCard(String label, String value, Runnable open) {
    }
}
