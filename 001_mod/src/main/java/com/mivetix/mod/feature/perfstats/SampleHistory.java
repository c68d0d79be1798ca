package com.mivetix.mod.feature.perfstats;

/** Ring buffer of the most recent performance samples (time, fps, used memory MB, system load). */
public class SampleHistory {

    private final long[] times;
    private final float[] fps;
    private final long[] memory;
    private final double[] cpu;
    private int next = 0;
    private int size = 0;

    public SampleHistory(int capacity) {
        times = new long[capacity];
        fps = new float[capacity];
        memory = new long[capacity];
        cpu = new double[capacity];
    }

    /** Adds a sample, dropping the oldest when full. */
    public synchronized void add(long timeMs, float fpsValue, long usedMemoryMb, double systemLoad) {
        times[next] = timeMs;
        fps[next] = fpsValue;
        memory[next] = usedMemoryMb;
        cpu[next] = systemLoad;
        next = (next + 1) % times.length;
        if (size < times.length) size++;
    }

    /** FPS values, oldest first. */
    public synchronized float[] fpsSeries() {
        float[] out = new float[size];
        for (int i = 0; i < size; i++) out[i] = fps[index(i)];
        return out;
    }

    /** Used memory in MB, oldest first. */
    public synchronized long[] memorySeries() {
        long[] out = new long[size];
        for (int i = 0; i < size; i++) out[i] = memory[index(i)];
        return out;
    }

    /** System load values as added, oldest first. */
    public synchronized double[] cpuSeries() {
        double[] out = new double[size];
        for (int i = 0; i < size; i++) out[i] = cpu[index(i)];
        return out;
    }

    /** Milliseconds between the oldest and the newest sample; 0 with fewer than two. */
    synchronized long spanMs() {
        return size < 2 ? 0 : times[index(size - 1)] - times[index(0)];
    }

    public synchronized int size() {
        return size;
    }

    public synchronized void clear() {
        next = 0;
        size = 0;
    }

    /** Array index of the i-th oldest sample. */
    private int index(int i) {
        return (next - size + i + times.length) % times.length;
    }
}
