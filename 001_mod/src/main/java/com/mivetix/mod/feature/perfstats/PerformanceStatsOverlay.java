package com.mivetix.mod.feature.perfstats;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import java.util.Locale;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Performance stats HUD overlay: FPS (current, average, 1% low), heap memory, and system load
 * with thread count, read from the shared {@link PerformanceDashboard}.
 */
public final class PerformanceStatsOverlay {
    private static final Logger log = LoggerFactory.getLogger(PerformanceStatsOverlay.class);

    private static boolean enabled = false;

    private PerformanceStatsOverlay() {}

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("PerformanceStats {}", v ? "enabled" : "disabled");
    }

    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;

        Map<String, Object> data = PerformanceDashboard.get().snapshot();
        int fps = Math.round(number(data.get("fps")));
        String fpsColor = fps >= 60 ? "\u00a7a" : fps >= 30 ? "\u00a7e" : "\u00a7c";
        double load = number(data.get("cpuLoad"));
        DrawStringCompat.draw(gui, mc.field_1772, fpsColor + fps + " \u00a77FPS \u00a78avg \u00a7f"
                + Math.round(number(data.get("avgFps"))) + " \u00a781% \u00a7f"
                + Math.round(number(data.get("onePercentLow"))), x, y, -1);
        DrawStringCompat.draw(gui, mc.field_1772, "\u00a77Mem \u00a7f" + data.get("memoryUsedMB") + "\u00a77/\u00a7f"
                + data.get("memoryTotalMB") + " MB", x, y + 10, -1);
        // A negative load means the platform does not report it.
        DrawStringCompat.draw(gui, mc.field_1772, "\u00a77Load \u00a7f"
                + (load < 0 ? "n/a" : String.format(Locale.ROOT, "%.2f", load))
                + " \u00a77Threads \u00a7f" + data.get("threadCount"), x, y + 20, -1);
    }

    private static float number(Object v) {
        return v instanceof Number n ? n.floatValue() : 0f;
    }
}
