package com.mivetix.mod.modmenu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Aggregates the per-feature {@link LifecycleBadge} categories into the counts
 * the ModMenu header strip displays. Pure data — no Minecraft / GUI
 * dependencies, so it is unit-testable without a head-less MC.
 *
 * <p>Three buckets:
 *
 * <ul>
 *   <li>{@code stable}
 *   <li>{@code beta}
 *   <li>{@code planned} — {@code experimental}.
 * </ul>
 */
public final class LifecycleSummary {

    /** Immutable counts for one snapshot of the registry. */
    public record Counts(int stable, int beta, int planned, int total) {
        /** Returns the per-category count for the given lifecycle choice, or 0. */
        public int countFor(String lifecycle) {
            // EXPERIMENTAL maps to the planned bucket, matching the "Planned" badge label.
            if (lifecycle == null) return 0;
            return switch (lifecycle) {
                case LifecycleBadge.STABLE -> stable;
                case LifecycleBadge.BETA -> beta;
                case LifecycleBadge.EXPERIMENTAL -> planned;
                default -> 0;
            };
        }
    }

    private LifecycleSummary() {}

    /**
     * Tallies the three lifecycle buckets across a sequence of lifecycle
     * strings. Unknown or null entries are ignored, so a drift from the
     * expected constants degrades gracefully to "not counted".
     */
    public static Counts countAll(Iterable<String> lifecycles) {
        int stable = 0;
        int beta = 0;
        int planned = 0;
        if (lifecycles != null) {
            for (String lifecycle : lifecycles) {
                if (lifecycle == null) continue;
                switch (lifecycle) {
                    case LifecycleBadge.STABLE -> stable++;
                    case LifecycleBadge.BETA -> beta++;
                    case LifecycleBadge.EXPERIMENTAL -> planned++;
                    default -> { /* ignore unknown */ }
                }
            }
        }
        // The total is the sum of the three buckets, so unknown and null entries are left out of
        // it too. Example: ["stable", "beta", "other", null] gives 1, 1, 0, total 2.
        return new Counts(stable, beta, planned, stable + beta + planned);
    }

    /**
     * Snapshot of the live feature registry.
     */
    public static Counts fromRegistry() {
        return countAll(lifecycles(FeatureRegistry.getAll().values()));
    }

    /** Projects the lifecycle strings out of a registry values collection. */
    public static Iterable<String> lifecycles(Collection<FeatureRegistry.FeatureInfo> infos) {
        // A null collection yields an empty list, so countAll reports all zeros.
        if (infos == null) return List.of();
        ArrayList<String> out = new ArrayList<>(infos.size());
        for (FeatureRegistry.FeatureInfo info : infos) {
            // Null infos are skipped. A null lifecycle inside a non-null info is still added and
            // later ignored by countAll.
            if (info != null) out.add(info.lifecycle());
        }
        return out;
    }

    /**
     * Renders a one-line summary, e.g.
     * {@code "24 features · 12 stable · 6 beta · 6 planned"}. Kept as a pure
     * string so the screen can position it without re-deriving counts.
     */
    public static String line(Counts counts) {
        // Null counts render without the per-category breakdown.
        if (counts == null) return "0 features";
        return counts.total() + " features \u00b7 " + counts.stable()
                + " stable \u00b7 " + counts.beta() + " beta \u00b7 "
                + counts.planned() + " planned";
    }
}
