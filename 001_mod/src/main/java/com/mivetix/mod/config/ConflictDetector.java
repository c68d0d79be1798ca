package com.mivetix.mod.config;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Start-up check for installed mods known to break Hero Client as a whole. {@link #check()}
 * runs once; MiveTixMod logs a warning and FeatureRouter lists the messages in chat.
 */
public final class ConflictDetector {

    /** Mod id, message shown for it. */
    private static final String[][] INCOMPATIBLE = {
        {"optifabric", "OptiFabric (OptiFine) replaces the renderer that the HUD, zoom and freelook hook into"},
    };

    private static volatile List<String> conflicts = List.of();

    private ConflictDetector() {}

    public static void check() {
        List<String> found = new ArrayList<>();
        FabricLoader loader = FabricLoader.getInstance();
        for (String[] mod : INCOMPATIBLE) {
            if (loader.getModContainer(mod[0]).isPresent()) {
                found.add(mod[1]);
            }
        }
        conflicts = List.copyOf(found);
    }

    public static boolean hasConflicts() {
        return !conflicts.isEmpty();
    }

    public static int conflictCount() {
        return conflicts.size();
    }

    public static List<String> getConflicts() {
        return conflicts;
    }
}
