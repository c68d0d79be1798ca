package com.mivetix.mod.feature.perfstats;

import com.mivetix.core.performance.FrameTimeMonitor;
import com.mivetix.core.performance.ResourceMonitor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shared per-frame performance sampler: frame timing from {@link FrameTimeMonitor}, resources
 * from {@link ResourceMonitor}.
 *
 * <p>Both the HUD and the performance screen call {@link #beginFrame()} each frame they draw.
 * A frame is counted once: a caller's call is counted only when no other caller counted a frame
 * since that caller's previous call. While the HUD and the screen both draw, the caller that
 * counted first keeps counting; when it stops, the other takes over.
 */
public final class PerformanceDashboard {

    private static final PerformanceDashboard INSTANCE = new PerformanceDashboard();
    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private final FrameTimeMonitor frameTimeMonitor = new FrameTimeMonitor();
    private final ResourceMonitor resourceMonitor = new ResourceMonitor();
    /** Frames counted so far. */
    private long frameSeq = 0;
    /** frameSeq as it was after each caller's last call. */
    private final Map<Class<?>, Long> seqAtLastCall = new HashMap<>();

    private PerformanceDashboard() {}

    public static PerformanceDashboard get() {
        return INSTANCE;
    }

    public void beginFrame() {
        Class<?> caller = WALKER.getCallerClass();
        synchronized (this) {
            Long last = seqAtLastCall.get(caller);
            // A first-time caller counts only when nothing was counted yet.
            boolean count = last == null ? frameSeq == 0 : last == frameSeq;
            if (count) {
                frameSeq++;
                frameTimeMonitor.beginFrame();
            }
            seqAtLastCall.put(caller, frameSeq);
        }
    }

    /**
     * Current values: fps, avgFps, onePercentLow (floats), memoryUsedMB, memoryTotalMB (heap
     * used and limit), cpuLoad (system load average, negative when unavailable) and threadCount.
     */
    public Map<String, Object> snapshot() {
        ResourceMonitor.ResourceSnapshot res = resourceMonitor.snapshot();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("fps", frameTimeMonitor.currentFps());
        data.put("avgFps", frameTimeMonitor.averageFps());
        data.put("onePercentLow", frameTimeMonitor.onePercentLow());
        data.put("memoryUsedMB", res.usedMemory());
        data.put("memoryTotalMB", res.maxMemory());
        data.put("cpuLoad", res.systemLoad());
        data.put("threadCount", res.threadCount());
        return data;
    }

    public FrameTimeMonitor frameTimeMonitor() {
        return frameTimeMonitor;
    }

    public ResourceMonitor resourceMonitor() {
        return resourceMonitor;
    }
}
