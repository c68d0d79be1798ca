package com.mivetix.mod.feature.perfstats;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

/** Builds the plain-text diagnostics report and the one-line adaptive quality advice. */
public final class DiagnosticsReport {

    private DiagnosticsReport() {}

    /**
     * The report: time and system, the dashboard snapshot, a summary of the sample history, the
     * extra sections (name: text), enabled features, the active profile and the benchmark (or a
     * note that none ran).
     */
    public static String build(Map<String, Object> dashboardSnapshot, SampleHistory samples, Map<String, String> extra,
                               String featuresEnabled, String profileName, String benchmarkOrNull) {
        StringBuilder sb = new StringBuilder();
        sb.append("Hero Client diagnostics report\n");
        sb.append("Generated: ").append(LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)).append('\n');
        sb.append("Java: ").append(System.getProperty("java.version"))
                .append(" · OS: ").append(System.getProperty("os.name")).append(' ').append(System.getProperty("os.arch"))
                .append(" · CPUs: ").append(Runtime.getRuntime().availableProcessors()).append('\n');

        sb.append("\n[Current]\n");
        for (Map.Entry<String, Object> e : dashboardSnapshot.entrySet()) {
            sb.append(e.getKey()).append(": ").append(format(e.getValue())).append('\n');
        }

        sb.append("\n[Samples]\n");
        float[] fps = samples.fpsSeries();
        long[] memory = samples.memorySeries();
        sb.append("count: ").append(fps.length).append(" over ").append(samples.spanMs() / 1000.0).append(" s\n");
        if (fps.length > 0) {
            float min = Float.MAX_VALUE, max = 0, sum = 0;
            for (float f : fps) { min = Math.min(min, f); max = Math.max(max, f); sum += f; }
            long memMax = 0;
            for (long m : memory) memMax = Math.max(memMax, m);
            sb.append("fps min/avg/max: ").append(format(min)).append(" / ").append(format(sum / fps.length))
                    .append(" / ").append(format(max)).append('\n');
            sb.append("memory latest/max MB: ").append(memory[memory.length - 1]).append(" / ").append(memMax).append('\n');
        }

        for (Map.Entry<String, String> e : extra.entrySet()) {
            sb.append("\n[").append(e.getKey()).append("]\n").append(e.getValue()).append('\n');
        }

        sb.append("\n[Client]\n");
        sb.append("features enabled: ").append(featuresEnabled).append('\n');
        sb.append("performance profile: ").append(profileName).append('\n');

        sb.append("\n[Benchmark]\n");
        sb.append(benchmarkOrNull != null ? benchmarkOrNull : "not run").append('\n');
        return sb.toString();
    }

    /**
     * One line of advice from the average FPS and the optimisations already on: below 60 FPS the
     * first optimisation still off is suggested, or a lower profile when all are on; otherwise
     * the performance is reported as good.
     */
    public static String adaptiveAdvice(float avgFps, boolean culling, boolean particles, boolean optimizer) {
        if (avgFps <= 0) return "Collecting samples...";
        if (avgFps < 60) {
            String fix = !optimizer ? "enable the FPS optimizer"
                    : !culling ? "enable entity culling"
                    : !particles ? "reduce particles"
                    : "choose a lower performance profile";
            return (avgFps < 30 ? "Low FPS: " : "FPS below 60: ") + fix;
        }
        return "Performance is good";
    }

    private static String format(Object value) {
        if (value instanceof Float || value instanceof Double) {
            return String.format(Locale.ROOT, "%.1f", ((Number) value).doubleValue());
        }
        return String.valueOf(value);
    }
}
