package com.mivetix.core.performance;

import java.util.Arrays;

/**
 * Frame timer: call {@link #beginFrame()} once per rendered frame. Keeps the last
 * {@value #CAPACITY} frame intervals for the current, average and 1% low FPS.
 */
public class FrameTimeMonitor {

    /** Frames kept; also the length of {@link #frameTimes()}. */
    private static final int CAPACITY = 120;
    /** A gap longer than this (a pause, or no rendering) starts timing afresh. */
    private static final long MAX_FRAME_NANOS = 1_000_000_000L;

    private final long[] intervals = new long[CAPACITY];
    private int next = 0;
    private int count = 0;
    private long lastFrameNanos = -1;

    public synchronized void beginFrame() {
        long now = System.nanoTime();
        long dt = lastFrameNanos < 0 ? -1 : now - lastFrameNanos;
        lastFrameNanos = now;
        if (dt <= 0 || dt > MAX_FRAME_NANOS) return;
        intervals[next] = dt;
        next = (next + 1) % CAPACITY;
        if (count < CAPACITY) count++;
    }

    /** FPS of the last frame; 0 before two frames were seen. */
    public synchronized float currentFps() {
        if (count == 0) return 0f;
        return 1e9f / intervals[(next - 1 + CAPACITY) % CAPACITY];
    }

    /** Frames per second over the kept frames; 0 when none. */
    public synchronized float averageFps() {
        if (count == 0) return 0f;
        long sum = 0;
        for (int i = 0; i < count; i++) sum += intervals[i];
        return (float) (count * 1e9 / sum);
    }

    /** FPS over the slowest 1% of the kept frames (at least one frame); 0 when none. */
    public synchronized float onePercentLow() {
        if (count == 0) return 0f;
        long[] sorted = Arrays.copyOf(intervals, count);
        Arrays.sort(sorted);
        int worst = Math.max(1, count / 100);
        long sum = 0;
        for (int i = count - worst; i < count; i++) sum += sorted[i];
        return (float) (worst * 1e9 / sum);
    }

    /** Frame times in milliseconds, oldest first; slots not yet filled are 0. */
    public synchronized long[] frameTimes() {
        long[] out = new long[CAPACITY];
        int start = CAPACITY - count;
        for (int i = 0; i < count; i++) {
            long nanos = intervals[(next - count + i + CAPACITY) % CAPACITY];
            out[start + i] = Math.max(1, Math.round(nanos / 1_000_000.0));
        }
        return out;
    }
}
