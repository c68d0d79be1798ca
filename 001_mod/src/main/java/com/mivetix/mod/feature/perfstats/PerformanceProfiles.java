package com.mivetix.mod.feature.perfstats;

import com.mivetix.mod.config.SettingsManager;

import java.util.List;

/**
 * Preset performance profiles plus one saved custom profile. Applying a profile writes its
 * values to {@link SettingsManager} ({@code performance.*}) and saves.
 *
 * <p>The custom profile is stored under {@code performance.custom.*}, with
 * {@code performance.custom.saved} set once one was saved. The active profile id is
 * {@code performance.profile}; "balanced" matches the settings defaults.
 */
public final class PerformanceProfiles {

    private static final String CUSTOM_ID = "custom";
    private static final String DEFAULT_ID = "balanced";
    private static final String KEY_CUSTOM = "performance.custom.";

    /**
     * One profile. {@code fpsLimit} of 300 or more means unlimited; {@code particleLevel} is the
     * particle reduction, 0 (none) to 3 (heavy).
     */
    public record Profile(String id, String name, String description, int fpsLimit, float renderDistanceMultiplier,
                          int particleLevel, boolean entityCulling, boolean fpsOptimizer) {
    }

    public static final List<Profile> PROFILES = List.of(
            new Profile("ultra_low", "Ultra Low", "Lowest load for weak hardware", 60, 0.5f, 3, true, true),
            new Profile("low", "Low", "Fewer particles and shorter view", 120, 0.75f, 2, true, true),
            new Profile(DEFAULT_ID, "Medium", "Default settings", 260, 1.0f, 0, false, false),
            new Profile("high", "High", "Longer view, unlimited FPS", 300, 1.25f, 0, true, false),
            new Profile("ultra", "Ultra", "Longest view, no reductions", 300, 1.5f, 0, false, false));

    private PerformanceProfiles() {}

    /** Id of the active profile as stored in the settings. */
    public static String currentId() {
        return SettingsManager.get().getString(SettingsManager.KEY_PERFORMANCE_PROFILE, DEFAULT_ID);
    }

    /** The active profile; the "balanced" preset when the stored id is unknown. */
    public static Profile current() {
        String id = currentId();
        if (CUSTOM_ID.equals(id)) {
            Profile custom = customProfile();
            if (custom != null) return custom;
        }
        int index = indexOf(id);
        return PROFILES.get(index >= 0 ? index : indexOf(DEFAULT_ID));
    }

    /** Index of a preset id in {@link #PROFILES}, or -1. */
    public static int indexOf(String id) {
        for (int i = 0; i < PROFILES.size(); i++) {
            if (PROFILES.get(i).id().equalsIgnoreCase(id)) return i;
        }
        return -1;
    }

    /** Writes the profile's values and id to the settings and saves. */
    public static void apply(Profile profile) {
        SettingsManager settings = SettingsManager.get();
        settings.setString(SettingsManager.KEY_PERFORMANCE_PROFILE, profile.id());
        settings.setInt(SettingsManager.KEY_FPS_LIMIT, profile.fpsLimit());
        settings.setFloat(SettingsManager.KEY_RENDER_DISTANCE_MULTIPLIER, profile.renderDistanceMultiplier());
        settings.setInt(SettingsManager.KEY_PARTICLE_REDUCTION, profile.particleLevel());
        settings.setBoolean(SettingsManager.KEY_ENTITY_CULLING, profile.entityCulling());
        settings.setBoolean(SettingsManager.KEY_FPS_OPTIMIZER, profile.fpsOptimizer());
        settings.save();
    }

    /** Applies the saved custom profile; does nothing when none was saved. */
    public static void applyCustom() {
        Profile custom = customProfile();
        if (custom != null) apply(custom);
    }

    /** The saved custom profile, or null when none was saved. */
    public static Profile customProfile() {
        SettingsManager s = SettingsManager.get();
        if (!s.getBoolean(KEY_CUSTOM + "saved", false)) return null;
        return new Profile(CUSTOM_ID,
                s.getString(KEY_CUSTOM + "name", "Custom"),
                s.getString(KEY_CUSTOM + "description", ""),
                s.getInt(KEY_CUSTOM + "fps_limit", 260),
                s.getFloat(KEY_CUSTOM + "render_distance_multiplier", 1.0f),
                s.getInt(KEY_CUSTOM + "particle_reduction", 0),
                s.getBoolean(KEY_CUSTOM + "entity_culling", false),
                s.getBoolean(KEY_CUSTOM + "fps_optimizer", false));
    }

    /** Saves the current performance settings as the custom profile and makes it active. */
    public static Profile snapshotCurrentAsCustom(String name, String description) {
        SettingsManager s = SettingsManager.get();
        Profile custom = new Profile(CUSTOM_ID, name, description,
                s.getInt(SettingsManager.KEY_FPS_LIMIT, 260),
                s.getFloat(SettingsManager.KEY_RENDER_DISTANCE_MULTIPLIER, 1.0f),
                s.getInt(SettingsManager.KEY_PARTICLE_REDUCTION, 0),
                s.getBoolean(SettingsManager.KEY_ENTITY_CULLING, false),
                s.getBoolean(SettingsManager.KEY_FPS_OPTIMIZER, false));
        s.setString(KEY_CUSTOM + "name", custom.name());
        s.setString(KEY_CUSTOM + "description", custom.description());
        s.setInt(KEY_CUSTOM + "fps_limit", custom.fpsLimit());
        s.setFloat(KEY_CUSTOM + "render_distance_multiplier", custom.renderDistanceMultiplier());
        s.setInt(KEY_CUSTOM + "particle_reduction", custom.particleLevel());
        s.setBoolean(KEY_CUSTOM + "entity_culling", custom.entityCulling());
        s.setBoolean(KEY_CUSTOM + "fps_optimizer", custom.fpsOptimizer());
        s.setBoolean(KEY_CUSTOM + "saved", true);
        apply(custom);
        return custom;
    }
}
