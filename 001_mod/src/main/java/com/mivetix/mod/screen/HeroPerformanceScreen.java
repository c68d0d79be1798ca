/*
 * Shows a live performance screen that is redrawn each render pass. Each pass reads a snapshot
 * from the shared PerformanceDashboard, appends one sample to a local SampleHistory, and draws
 * colour-coded readouts, three history graphs and a right-hand column with profile, benchmark,
 * adaptive-quality and score details. The top buttons close the screen, copy a diagnostics report
 * or export it, and the bottom buttons run a benchmark, step to the next performance profile or
 * reset local samples. buildReport gathers the snapshot, selected settings, enabled-feature
 * counts, the current profile and the last benchmark into DiagnosticsReport.build. The sample
 * history and lastBenchmark belong to this screen instance.
 */
package com.mivetix.mod.screen;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.performance.FrameTimeMonitor;
import com.mivetix.core.performance.ResourceMonitor;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.perfstats.DiagnosticsReport;
import com.mivetix.mod.feature.perfstats.PerformanceBenchmark;
import com.mivetix.mod.feature.perfstats.PerformanceDashboard;
import com.mivetix.mod.feature.perfstats.PerformanceManager;
import com.mivetix.mod.feature.perfstats.PerformanceProfiles;
import com.mivetix.mod.feature.perfstats.SampleHistory;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.session.SessionTimeline;

import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

public class HeroPerformanceScreen extends InputCompatScreen {

    private static final Logger log = LoggerFactory.getLogger(HeroPerformanceScreen.class);

    /**
     * Traffic-light colours with full alpha; the frametime graph reuses them with the alpha masked
     * down to 0x50 for its bars.
     */
    private static final int COLOR_GREEN = 0xFF55FF55;
    private static final int COLOR_YELLOW = 0xFFFFFF55;
    private static final int COLOR_RED = 0xFFFF5555;

    private final PerformanceDashboard dashboard = PerformanceDashboard.get();
    /**
     * Fed once per renderHero call and emptied by Reset Samples; its memory and CPU series drive
     * the two lower graphs, and buildReport passes the whole history into the report.
     */
    private final SampleHistory samples = new SampleHistory(240);
    /**
     * Null until Run Benchmark finishes and again after Reset Samples; renderHero and buildReport
     * both branch on null.
     */
    private PerformanceBenchmark.Result lastBenchmark;

    public HeroPerformanceScreen() {
        super(class_2561.method_43470("Performance Monitor"));
    }

    @Override
    protected void method_25426() {
        class_310 mc = class_310.method_1551();
        // Top row is laid out from the right edge: Close spans width-60..width-10, Copy report
        // width-160..width-70, Export width-222..width-166.
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), btn -> McCompat.setScreen(mc, null))
                .method_46433(this.field_22789 - 60, 5).method_46437(50, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Copy report"), btn -> copyReport())
                .method_46433(this.field_22789 - 160, 5).method_46437(90, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Export"), btn -> exportDiagnostics())
                .method_46433(this.field_22789 - 222, 5).method_46437(56, 20).method_46431());

        // Bottom row sits 28 px above the bottom edge; buttons start at x 10, 126 and 262, each 6
        // px after the previous one ends.
        int by = this.field_22790 - 28;
        method_37063(class_4185.method_46430(class_2561.method_43470("Run Benchmark"), btn -> runBenchmark())
                .method_46433(10, by).method_46437(110, 20).method_46431());
        // The label is computed only when the buttons are built, so a profile change needs
        // rebuild() to show the new name.
        method_37063(class_4185.method_46430(class_2561.method_43470(profileLabel()), btn -> cycleProfile())
                .method_46433(126, by).method_46437(130, 20).method_46431());
        // Only local state is reset; the frametime graph and the FPS readouts come from the
        // dashboard and keep their data.
        method_37063(class_4185.method_46430(class_2561.method_43470("Reset Samples"), btn -> {
                    samples.clear();
                    lastBenchmark = null;
                    NotificationManager.info("Performance samples cleared");
                })
                .method_46433(262, by).method_46437(100, 20).method_46431());
    }

    private String profileLabel() {
        PerformanceProfiles.Profile profile = PerformanceProfiles.current();
        return "Profile: " + profile.name();
    }

    /**
     * Re-runs method_25426 so that button labels such as the profile name are computed again from
     * current state.
     */
    private void rebuild() {
        method_37067();
        method_25426();
    }

    /**
     * The benchmark runs synchronously inside the button callback; the start notification and
     * timeline entry are posted before it, and the score is recorded after it.
     */
    private void runBenchmark() {
        NotificationManager.info("Running benchmark...");
        SessionTimeline.get().record("performance", "Benchmark started");
        lastBenchmark = PerformanceBenchmark.run();
        NotificationManager.success("Benchmark: " + lastBenchmark.summary());
        SessionTimeline.get().record("performance", "Benchmark " + lastBenchmark.score() + "/100");
        rebuild();
    }

    /**
     * Steps to the next entry in PROFILES and wraps around; with three profiles and the current
     * one at index 2, (2 + 1) % 3 selects index 0.
     */
    private void cycleProfile() {
        PerformanceProfiles.Profile current = PerformanceProfiles.current();
        int idx = PerformanceProfiles.indexOf(current.id());
        int next = (idx + 1) % PerformanceProfiles.PROFILES.size();
        // An unknown current id (index -1) starts again from the first profile.
        if (idx < 0) {
            next = 0;
        }
        PerformanceProfiles.Profile profile = PerformanceProfiles.PROFILES.get(next);
        PerformanceProfiles.apply(profile);
        NotificationManager.success("Performance profile: " + profile.name());
        SessionTimeline.get().record("performance", "Profile set to " + profile.name());
        rebuild();
    }

    /**
     * The report is built once and used for both the file and the clipboard, so both copies match;
     * the clipboard copy happens even when the file write fails.
     */
    private void exportDiagnostics() {
        String report = buildReport();
        String path = writeReportFile(report);
        copyToClipboard(report);
        if (path != null) {
            NotificationManager.success("Diagnostics exported to " + path);
            SessionTimeline.get().record("performance", "Diagnostics exported");
        } else {
            NotificationManager.info("Diagnostics copied to clipboard");
        }
    }

    private String buildReport() {
        Map<String, Object> data = dashboard.snapshot();
        SettingsManager settings = SettingsManager.get();
        // Missing keys show their defaults in the summary (-1 for numbers, false for flags), so an
        // unset value is visible in the report.
        String settingsSummary = "fps_limit=" + settings.getInt("performance.fps_limit", -1)
                + ", render_distance_multiplier=" + settings.getFloat("performance.render_distance_multiplier", -1f)
                + ", particle_reduction=" + settings.getInt("performance.particle_reduction", -1)
                + ", entity_culling=" + settings.getBoolean("performance.entity_culling", false)
                + ", fps_optimizer=" + settings.getBoolean("performance.fps_optimizer", false)
                + ", hud_scale=" + settings.getFloat("hud.scale", -1f);
        // A feature whose isEnabled check throws counts as disabled, so one failing feature does
        // not stop the report; the result reads like "5/12".
        int enabled = 0;
        for (FeatureRegistry.Feature feature : FeatureRegistry.getAllFeatures()) {
            try {
                if (FeatureRegistry.isEnabled(feature.id())) {
                    enabled++;
                }
            } catch (Throwable ignored) {
            }
        }
        // Passes null when no benchmark has run, leaving DiagnosticsReport.build to handle the
        // absent section.
        String benchmark = lastBenchmark != null ? PerformanceBenchmark.format(lastBenchmark) : null;
        return DiagnosticsReport.build(data, samples, Map.of("settings", settingsSummary),
                enabled + "/" + FeatureRegistry.getAllFeatures().size(),
                PerformanceProfiles.current().name(), benchmark);
    }

    private String writeReportFile(String report) {
        try {
            class_310 mc = class_310.method_1551();
            // Uses mc.field_1697 as the base directory when available, otherwise the process
            // working directory.
            java.io.File base = (mc != null && mc.field_1697 != null) ? mc.field_1697 : new java.io.File(".");
            java.io.File dir = new java.io.File(base, "config/mivetix");
            // Returns null if the directory is missing and cannot be created; the caller then
            // reports only the clipboard copy.
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            java.io.File file = new java.io.File(dir, "diagnostics_report.txt");
            // FileWriter without the append flag replaces the previous diagnostics_report.txt on
            // every export; the text is written as UTF-8.
            try (java.io.FileWriter writer = new java.io.FileWriter(file, java.nio.charset.StandardCharsets.UTF_8)) {
                writer.write(report);
            }
            log.info("Diagnostics report written to {}", file.getAbsolutePath());
            return file.getAbsolutePath();
        } catch (Throwable t) {
            log.warn("Failed to write diagnostics report", t);
            return null;
        }
    }

    /**
     * Tries the field_1774 route first; on any Throwable it falls back to the AWT system
     * clipboard, and if that fails too the failure is only logged.
     */
    private void copyToClipboard(String text) {
        try {
            class_310.method_1551().field_1774.method_1455(text);
        } catch (Throwable t) {
            try {
                java.awt.datatransfer.StringSelection contents = new java.awt.datatransfer.StringSelection(text);
                java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, null);
            } catch (Throwable t2) {
                log.warn("Failed to copy diagnostics to clipboard", t2);
            }
        }
    }

    /**
     * Same report as Export but with no file and no notification, only a log line.
     */
    private void copyReport() {
        copyToClipboard(buildReport());
        log.info("Performance report copied to clipboard");
    }

    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        // The parent screen draws first, so everything below is painted over it.
        renderSuperHero(gui, mouseX, mouseY, delta);

        class_327 font = class_310.method_1551().field_1772;
        class_310 mc = class_310.method_1551();

        // Called on every render pass ahead of snapshot(), so the dashboard is advanced from this
        // screen's draw loop.
        dashboard.beginFrame();
        Map<String, Object> data = dashboard.snapshot();
        FrameTimeMonitor ftm = dashboard.frameTimeMonitor();
        ResourceMonitor.ResourceSnapshot resSnap = dashboard.resourceMonitor().snapshot();

        // A missing or non-numeric "fps" entry is stored as 0 in the sample.
        samples.add(System.currentTimeMillis(), toFloat(data.get("fps")),
                resSnap.usedMemory(), resSnap.systemLoad());

        int y = 40;
        int lineH = 13;
        int lx = 10;
        // Keeps the left graphs clear of the right column at rx = width/2 + 10; with width 400,
        // colW is 180, so the graphs end at x 190 and the right column starts at 210.
        int colW = Math.min(240, this.field_22789 / 2 - 20);

        float fps = toFloat(data.get("fps"));
        // A non-positive dashboard FPS, including a missing key, falls back to mc.method_47599().
        if (fps <= 0) fps = mc.method_47599();
        // 60 FPS and above is green, 30 to 59 is yellow, and anything lower is red.
        int fpsColor = fps >= 60 ? COLOR_GREEN : fps >= 30 ? COLOR_YELLOW : COLOR_RED;
        drawIndicator(gui, font, "FPS", String.valueOf((int) fps), fpsColor, lx, y);
        y += lineH;

        float avgFps = toFloat(data.get("avgFps"));
        int avgColor = avgFps >= 60 ? COLOR_GREEN : avgFps >= 30 ? COLOR_YELLOW : COLOR_RED;
        // While the average is still 0 the text reads "sampling...", and the colour falls through
        // to red because 0 is below 30.
        drawIndicator(gui, font, "Avg FPS", avgFps > 0 ? String.valueOf((int) avgFps) : "sampling...", avgColor, lx, y);
        y += lineH;

        float onePctLow = toFloat(data.get("onePercentLow"));
        int lowColor = onePctLow >= 60 ? COLOR_GREEN : onePctLow >= 30 ? COLOR_YELLOW : COLOR_RED;
        drawIndicator(gui, font, "1% Low", onePctLow > 0 ? String.valueOf((int) onePctLow) : "sampling...", lowColor, lx, y);
        y += lineH;

        // Derived from the current FPS, not measured; 50 FPS gives 20.00 ms, which is between 16.7
        // and 33.3, so it shows yellow.
        float frameTimeMs = fps > 0 ? 1000f / fps : 0;
        int ftColor = frameTimeMs <= 16.7f ? COLOR_GREEN : frameTimeMs <= 33.3f ? COLOR_YELLOW : COLOR_RED;
        drawIndicator(gui, font, "Frame time", String.format("%.2f ms", frameTimeMs), ftColor, lx, y);
        y += lineH;

        long usedMB = toLong(data.get("memoryUsedMB"));
        long totalMB = toLong(data.get("memoryTotalMB"));
        // Math.max guards the division when totalMB is 0 or missing; 3000 of 4000 MB gives 75%,
        // which shows yellow.
        int memPct = (int) (usedMB * 100 / Math.max(1, totalMB));
        int memColor = memPct < 60 ? COLOR_GREEN : memPct < 85 ? COLOR_YELLOW : COLOR_RED;
        drawIndicator(gui, font, "Memory", usedMB + "/" + totalMB + " MB", memColor, lx, y);
        y += lineH;

        // See cpuPercent for how fractional and multi-core load values are converted.
        double cpuPct = cpuPercent(toDouble(data.get("cpuLoad")), Runtime.getRuntime().availableProcessors());
        int cpuColor = cpuPct < 60 ? COLOR_GREEN : cpuPct < 85 ? COLOR_YELLOW : COLOR_RED;
        drawIndicator(gui, font, "CPU load", String.format("%.0f%%", cpuPct), cpuColor, lx, y);
        y += lineH;

        int threads = (int) toLong(data.get("threadCount"));
        drawIndicator(gui, font, "Threads", String.valueOf(threads), COLOR_YELLOW, lx, y);
        y += lineH;

        // Shows 0 when mc.field_1687 is null.
        int entityCount = mc.field_1687 != null ? mc.field_1687.method_18120() : 0;
        int entityColor = entityCount < 200 ? COLOR_GREEN : entityCount < 500 ? COLOR_YELLOW : COLOR_RED;
        drawIndicator(gui, font, "Entities", String.valueOf(entityCount), entityColor, lx, y);
        y += lineH;

        int renderDist = mc.field_1690.method_38521();
        // 12 chunks or more is green, 6 to 11 is yellow, and fewer is red.
        int rdColor = renderDist >= 12 ? COLOR_GREEN : renderDist >= 6 ? COLOR_YELLOW : COLOR_RED;
        drawIndicator(gui, font, "Render Distance", renderDist + " chunks", rdColor, lx, y);
        y += lineH + 4;

        // Graphs
        drawFrametimeGraph(gui, ftm.frameTimes(), lx, y, colW, 46);
        // Each step is the previous graph's height plus a 4 px gap (46+4, then 40+4).
        y += 50;
        drawMemoryGraph(gui, lx, y, colW, 40);
        y += 44;
        drawCpuGraph(gui, lx, y, colW, 34);

        // Right column: profiles, benchmark, adaptive status, score
        int rx = this.field_22789 / 2 + 10;
        int ry = 40;
        DrawStringCompat.draw(gui, font, "§7Performance Profile: §f" + PerformanceProfiles.current().name(), rx, ry, 0xFFFFFFFF);
        ry += lineH;
        PerformanceProfiles.Profile profile = PerformanceProfiles.current();
        // Shows the stored settings of the selected profile; the Adaptive Quality lines below read
        // the live PerformanceManager flags, which may differ.
        DrawStringCompat.draw(gui, font, "§8FPS limit " + profile.fpsLimit() + " · particles " + profile.particleLevel()
                + " · culling " + (profile.entityCulling() ? "on" : "off") + " · optimizer "
                + (profile.fpsOptimizer() ? "on" : "off"), rx, ry, 0xFF6B7280);
        ry += lineH + 4;

        DrawStringCompat.draw(gui, font, "§7Benchmark", rx, ry, 0xFFFFFFFF);
        ry += lineH;
        // The benchmark block is always two lines high when a result exists and one line
        // otherwise, and later lines shift to match.
        if (lastBenchmark != null) {
            DrawStringCompat.draw(gui, font, "§f" + lastBenchmark.summary(), rx, ry, 0xFFFFFFFF);
            ry += lineH;
            DrawStringCompat.draw(gui, font, "§8duration " + lastBenchmark.durationMs() + "ms · "
                    + lastBenchmark.operations() + " ops", rx, ry, 0xFF6B7280);
            ry += lineH;
        } else {
            DrawStringCompat.draw(gui, font, "§8Not run yet · press Run Benchmark", rx, ry, 0xFF6B7280);
            ry += lineH;
        }
        ry += 4;

        DrawStringCompat.draw(gui, font, "§7Adaptive Quality", rx, ry, 0xFFFFFFFF);
        ry += lineH;
        boolean culling = PerformanceManager.isEntityCullingEnabled();
        boolean particles = PerformanceManager.isParticleReductionEnabled();
        boolean optimizer = PerformanceManager.isFpsOptimizerEnabled();
        drawStatusLine(gui, font, rx, ry, "Entity culling", culling);
        ry += lineH;
        drawStatusLine(gui, font, rx, ry, "Particle reduction", particles);
        ry += lineH;
        drawStatusLine(gui, font, rx, ry, "FPS optimizer", optimizer);
        ry += lineH;
        // Uses avgFps as read above, so it is 0 while the average is still sampling.
        String advice = DiagnosticsReport.adaptiveAdvice(avgFps, culling, particles, optimizer);
        DrawStringCompat.draw(gui, font, "§e" + advice, rx, ry, 0xFFFFFFFF);
        ry += lineH + 4;

        DrawStringCompat.draw(gui, font, "§7Score: §f" + PerformanceManager.getPerformanceScore() + "/100", rx, ry, 0xFFFFFFFF);
        ry += lineH;
        // Sample count comes from the local history, so it drops to 0 after Reset Samples.
        DrawStringCompat.draw(gui, font, "§7Samples: §f" + samples.size() + "  §7Data: FrameTimeMonitor + ResourceMonitor", rx, ry, 0xFF6B7280);
    }

    /**
     * Draws the panel and title first so an empty panel still appears when there is too little
     * data.
     */
    private void drawFrametimeGraph(class_332 gui, long[] frameTimes, int x, int y, int w, int h) {
        gui.method_25294(x, y, x + w, y + h, 0xFF16162A);
        gui.method_25294(x, y, x + w, y + 1, 0xFF2A2A4A);
        gui.method_25294(x, y + h - 1, x + w, y + h, 0xFF2A2A4A);
        DrawStringCompat.draw(gui, field_22793, "§7Frametime (ms)", x + 4, y + 2, 0xFF6B7280);

        // Needs at least two entries to draw a line between points.
        if (frameTimes == null || frameTimes.length < 2) return;

        long maxMs = 1;
        int count = 0;
        for (long ft : frameTimes) {
            if (ft > 0) {
                maxMs = Math.max(maxMs, ft);
                count++;
            }
        }
        // Non-positive entries are treated as empty slots, and at least two real frame times are
        // needed.
        if (count < 2) return;
        // Scaling is capped at 100 ms, so a 250 ms spike is drawn at full height and the label
        // reads "max 100ms".
        maxMs = Math.min(maxMs, 100L);

        int chartTop = y + 12;
        int chartH = h - 16;
        // Each entry gets w/length pixels, at least 1; when there are more entries than pixels,
        // the px check stops drawing at the right edge.
        int step = Math.max(1, w / frameTimes.length);
        int prevX = -1, prevY = -1, idx = 0;
        for (long ft : frameTimes) {
            int px = x + idx * step;
            idx++;
            if (px > x + w) break;
            if (ft > 0) {
                // With chartH 30 (h 46 minus 16) and maxMs 40, a 20 ms frame gives a 15 px bar.
                int ph = (int) ((double) Math.min(ft, maxMs) / maxMs * chartH);
                int py = chartTop + chartH - ph;
                int color = ft <= 17 ? COLOR_GREEN : ft <= 34 ? COLOR_YELLOW : COLOR_RED;
                // Masking 0xFF55FF55 with 0x50FFFFFF gives 0x5055FF55: same RGB at reduced alpha
                // for the bar fill.
                gui.method_25294(px, py, px + Math.max(1, step - 1), chartTop + chartH, (color & 0x50FFFFFF));
                // Joins points with a 1 px segment at the previous point's height, so the outline
                // is a step line.
                if (prevX >= 0) gui.method_25294(prevX, prevY, px, prevY + 1, color);
                prevX = px;
                prevY = py;
            }
        }
        String label = "max " + maxMs + "ms";
        DrawStringCompat.draw(gui, field_22793, label, x + w - field_22793.method_1727(label) - 4, y + 2, 0xFF6B7280);
    }

    /**
     * Scales to the largest sample in the series (at least 1 MB), so the highest point always
     * fills the chart height.
     */
    private void drawMemoryGraph(class_332 gui, int x, int y, int w, int h) {
        gui.method_25294(x, y, x + w, y + h, 0xFF16162A);
        gui.method_25294(x, y, x + w, y + 1, 0xFF2A2A4A);
        gui.method_25294(x, y + h - 1, x + w, y + h, 0xFF2A2A4A);
        DrawStringCompat.draw(gui, field_22793, "§7Memory over time (MB)", x + 4, y + 2, 0xFF6B7280);

        long[] series = samples.memorySeries();
        if (series.length < 2) return;

        long maxMb = 1;
        for (long v : series) maxMb = Math.max(maxMb, v);

        int chartTop = y + 12;
        int chartH = h - 16;
        int step = Math.max(1, w / series.length);
        int prevX = -1, prevY = -1;
        for (int i = 0; i < series.length; i++) {
            int px = x + i * step;
            if (px > x + w) break;
            // With chartH 24, maxMb 4000 and a 3000 MB sample, the bar is 18 px tall.
            int ph = (int) ((double) series[i] / maxMb * chartH);
            int py = chartTop + chartH - ph;
            gui.method_25294(px, py, px + Math.max(1, step - 1), chartTop + chartH, 0x407C3AED);
            if (prevX >= 0) gui.method_25294(prevX, prevY, px, prevY + 1, 0xFFA78BFA);
            prevX = px;
            prevY = py;
        }
        // The label shows the newest sample, not the maximum.
        String label = series[series.length - 1] + " MB";
        DrawStringCompat.draw(gui, field_22793, label, x + w - field_22793.method_1727(label) - 4, y + 2, 0xFF6B7280);
    }

    private void drawCpuGraph(class_332 gui, int x, int y, int w, int h) {
        gui.method_25294(x, y, x + w, y + h, 0xFF16162A);
        gui.method_25294(x, y, x + w, y + 1, 0xFF2A2A4A);
        gui.method_25294(x, y + h - 1, x + w, y + h, 0xFF2A2A4A);
        DrawStringCompat.draw(gui, field_22793, "§7CPU over time", x + 4, y + 2, 0xFF6B7280);

        double[] series = samples.cpuSeries();
        if (series.length < 2) return;

        int chartTop = y + 12;
        int chartH = h - 16;
        int step = Math.max(1, w / series.length);
        for (int i = 0; i < series.length; i++) {
            int px = x + i * step;
            if (px > x + w) break;
            // Values up to 1.0 are treated as fractions and larger ones as percentages, then
            // clamped to 1; both 0.45 and 45 give 45% of the height.
            double norm = Math.min(1.0, series[i] <= 1.0 ? series[i] : series[i] / 100.0);
            int bh = (int) (norm * chartH);
            gui.method_25294(px, chartTop + chartH - bh, px + Math.max(1, step - 1), chartTop + chartH, 0x4022C55E);
        }
        double last = series[series.length - 1];
        // The label follows the same rule, so 0.45 and 45 both print "45%".
        String label = String.format("%.0f%%", last <= 1.0 ? last * 100.0 : last);
        DrawStringCompat.draw(gui, field_22793, label, x + w - field_22793.method_1727(label) - 4, y + 2, 0xFF6B7280);
    }

    private void drawStatusLine(class_332 gui, class_327 font, int x, int y, String label, boolean enabled) {
        DrawStringCompat.draw(gui, font, (enabled ? "§a[ON] " : "§8[  ] ") + "§7" + label, x, y, 0xFFFFFFFF);
    }

    /**
     * Negative load counts as 0. Loads up to 1.0 are treated as fractions, so 0.3 gives 30%.
     * Larger values are spread across the cores and capped at 100, so 3.2 on 8 processors gives
     * 40%.
     */
    private double cpuPercent(double cpuLoad, int processors) {
        if (cpuLoad < 0) return 0;
        return cpuLoad <= 1.0 ? cpuLoad * 100.0 : Math.min(100.0, cpuLoad * 100.0 / Math.max(1, processors));
    }

    /**
     * Null or non-numeric values become 0, which the readouts and graphs treat as "no data".
     */
    private float toFloat(Object v) {
        return v instanceof Number n ? n.floatValue() : 0f;
    }

    private long toLong(Object v) {
        return v instanceof Number n ? n.longValue() : 0L;
    }

    private double toDouble(Object v) {
        return v instanceof Number n ? n.doubleValue() : 0.0;
    }

    /**
     * The value starts right after the measured width of "label: " and is drawn in the status
     * colour, while the label stays white.
     */
    private void drawIndicator(class_332 gui, class_327 font, String label, String value,
                               int color, int x, int y) {
        DrawStringCompat.draw(gui, font, "§7" + label + ": ", x, y, 0xFFFFFFFF);
        DrawStringCompat.draw(gui, font, value, x + font.method_1727(label + ": "), y, color);
    }
}
