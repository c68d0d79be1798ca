package com.mivetix.mod.feature.perfstats;

import java.util.Arrays;
import java.util.Random;

/**
 * Short synchronous CPU benchmark run on the calling thread: after a {@value #WARMUP_MS} ms
 * warm-up, repeats a fixed unit of work (sorting a small random array, then floating-point math
 * over it) for {@value #DURATION_MS} ms and scores the units per millisecond against a
 * reference of {@value #REFERENCE_OPS_PER_MS}, a fast desktop CPU core.
 */
public final class PerformanceBenchmark {

    private static final long WARMUP_MS = 100;
    private static final long DURATION_MS = 250;
    /** Operations per millisecond that score 100. */
    private static final double REFERENCE_OPS_PER_MS = 400.0;
    private static final int ARRAY_SIZE = 64;

    /** A benchmark result; score 0-100, operations = work units done in durationMs. */
    public record Result(int score, long durationMs, long operations, String summary) {
    }

    private PerformanceBenchmark() {}

    public static Result run() {
        Random random = new Random(42);
        int[] data = new int[ARRAY_SIZE];
        // The warm-up lets the JIT compile the loop, so the first run scores like later ones.
        work(random, data, System.nanoTime() + WARMUP_MS * 1_000_000L);
        long start = System.nanoTime();
        long operations = work(random, data, start + DURATION_MS * 1_000_000L);
        long durationMs = Math.max(1, (System.nanoTime() - start) / 1_000_000L);
        int score = (int) Math.min(100, Math.round(operations / (double) durationMs / REFERENCE_OPS_PER_MS * 100.0));
        return new Result(score, durationMs, operations, "Score " + score + "/100 (" + operations + " ops)");
    }

    /** Repeats the work unit until {@code endNanos}; returns the number of units done. */
    private static long work(Random random, int[] data, long endNanos) {
        double sink = 0;
        long operations = 0;
        while (System.nanoTime() < endNanos) {
            for (int i = 0; i < data.length; i++) data[i] = random.nextInt();
            Arrays.sort(data);
            for (int i = 0; i < data.length; i++) sink += Math.sqrt(Math.abs((double) data[i])) * Math.sin(i);
            operations++;
        }
        // The sink keeps the loop from being optimised away; its value does not matter.
        return sink == Double.MIN_VALUE ? operations + 1 : operations;
    }

    /** Multi-line text of a result for the diagnostics report. */
    public static String format(Result result) {
        return "Score: " + result.score() + "/100\n"
                + "Duration: " + result.durationMs() + " ms\n"
                + "Operations: " + result.operations() + " ("
                + result.operations() / Math.max(1, result.durationMs()) + " per ms)";
    }
}
