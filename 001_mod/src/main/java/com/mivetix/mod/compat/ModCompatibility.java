package com.mivetix.mod.compat;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Start-up check for installed mods that provide one of Hero's features themselves: both would
 * answer the same key and change the same camera or HUD state. Run once by
 * {@link #initialize()}; MiveTixMod logs the issues and the dashboard shows their count.
 */
public final class ModCompatibility {

    /** One overlap: the Hero feature id, "WARN", and what clashes. */
    public record CompatIssue(String feature, String severity, String details) {}

    /** Hero feature id, mod id, mod name. */
    private static final String[][] OVERLAPS = {
        {"zoom", "ok_zoomer", "Ok Zoomer"},
        {"zoom", "zoomify", "Zoomify"},
        {"zoom", "logical_zoom", "Logical Zoom"},
        {"freelook", "freelook", "Freelook"},
    };

    private static volatile List<CompatIssue> issues = List.of();

    private ModCompatibility() {}

    /** Asks the loader which of the known overlapping mods are installed. */
    public static void initialize() {
        List<CompatIssue> found = new ArrayList<>();
        FabricLoader loader = FabricLoader.getInstance();
        for (String[] overlap : OVERLAPS) {
            if (loader.getModContainer(overlap[1]).isPresent()) {
                found.add(new CompatIssue(overlap[0], "WARN",
                    overlap[2] + " is installed and also provides " + overlap[0] + "; keys and view changes may clash"));
            }
        }
        issues = List.copyOf(found);
    }

    public static boolean hasIssues() {
        return !issues.isEmpty();
    }

    public static int issueCount() {
        return issues.size();
    }

    public static List<CompatIssue> getIssues() {
        return issues;
    }
}
