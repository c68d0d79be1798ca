package com.mivetix.mod.feature.perfstats;

import com.mivetix.core.performance.ResourceMonitor;
import com.mivetix.mod.MinecraftFPS;
import com.mivetix.mod.config.SettingsManager;

/**
 * Performance summary for the dashboard, the performance screen and {@code /hc perf}: average
 * FPS from the shared {@link PerformanceDashboard}, heap usage, a 0-100 score, and whether the
 * adaptive optimisations are switched on in {@link SettingsManager}.
 */
public final class PerformanceManager {

    /** FPS at which the FPS part of the score is full. */
    private static final float TARGET_FPS = 120f;

    private static final ResourceMonitor RESOURCES = new ResourceMonitor();

    private PerformanceManager() {}

    /**
     * Average FPS of the frames the dashboard counted, rounded; the game's FPS counter while no
     * frame has been counted yet.
     */
    public static int getAverageFps() {
        float avg = PerformanceDashboard.get().frameTimeMonitor().averageFps();
        return avg > 0 ? Math.round(avg) : MinecraftFPS.get();
    }

    /** Heap usage as "512 / 4096 MB (12%)". */
    public static String getMemoryUsage() {
        ResourceMonitor.ResourceSnapshot snap = RESOURCES.snapshot();
        return snap.usedMemory() + " / " + snap.maxMemory() + " MB (" + Math.round(snap.memoryPercent()) + "%)";
    }

    /**
     * Score from 0 to 100: up to 70 points for average FPS (full at 120) and up to 30 for free
     * heap. Example: 60 FPS and 40% heap used give 35 + 18 = 53.
     */
    public static int getPerformanceScore() {
        float fps = Math.min(getAverageFps(), TARGET_FPS);
        double memPercent = Math.min(100.0, RESOURCES.snapshot().memoryPercent());
        long score = Math.round(fps / TARGET_FPS * 70.0 + (100.0 - memPercent) / 100.0 * 30.0);
        return (int) Math.max(0, Math.min(100, score));
    }

    public static boolean isEntityCullingEnabled() {
        return SettingsManager.get().getBoolean(SettingsManager.KEY_ENTITY_CULLING, false);
    }

    /** True for any particle reduction level above 0. */
    public static boolean isParticleReductionEnabled() {
        return SettingsManager.get().getInt(SettingsManager.KEY_PARTICLE_REDUCTION, 0) > 0;
    }

    public static boolean isFpsOptimizerEnabled() {
        return SettingsManager.get().getBoolean(SettingsManager.KEY_FPS_OPTIMIZER, false);
    }
}
