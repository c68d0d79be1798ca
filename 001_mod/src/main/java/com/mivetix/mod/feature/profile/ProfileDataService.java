package com.mivetix.mod.feature.profile;

import com.mivetix.core.profile.PlayerProfile;
import com.mivetix.core.profile.ProfileManager;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.config.SettingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;

/**
 * Profile facade for HeroProfileScreen over the core {@link ProfileManager}.
 *
 * <p>Profiles are persisted in {@link SettingsManager} under {@code profile.<username>.*}
 * (hero_id, display_name, biography, badges, accent, sessions, play_time_ms); the manager holds
 * the profiles loaded in this run. The first load in a run counts one session, and the run's
 * uptime is added to the stored play time when the client stops.
 */
public final class ProfileDataService {

    private static final int MAX_DISPLAY_NAME = 24;
    private static final int MAX_BIOGRAPHY = 120;

    private static final List<Theme> THEMES = List.of(
            new Theme("default", "Default", "#7C3AED"),
            new Theme("emerald", "Emerald", "#10B981"),
            new Theme("ocean", "Ocean", "#3B82F6"),
            new Theme("sunset", "Sunset", "#F59E0B"));

    /** What the profile screen shows of one profile. */
    public record ProfileView(String username, String heroId, String displayName, String biography,
                              List<String> badges, Map<String, Long> statistics, String accentColor,
                              boolean createdNow) {
    }

    /** A profile theme: the id stored in {@code general.theme} and an accent colour. */
    public record Theme(String id, String name, String accentColor) {
    }

    private ProfileDataService() {}

    /**
     * Returns the user's profile, loading it from the settings or creating it on first use in
     * this run. Later calls only read the manager, so this is cheap enough for every frame.
     */
    public static ProfileView ensureProfile(ProfileManager profiles, String username) {
        PlayerProfile profile = profiles.get(username);
        if (profile == null) {
            profile = loadOrCreate(username);
            profiles.put(profile);
        }
        return view(profile);
    }

    /** Sets the display name; false when the trimmed name is empty or longer than 24 characters. */
    public static boolean setDisplayName(ProfileManager profiles, String username, String displayName) {
        String name = displayName == null ? "" : displayName.trim();
        if (name.isEmpty() || name.length() > MAX_DISPLAY_NAME) return false;
        PlayerProfile p = profileOf(profiles, username);
        profiles.put(new PlayerProfile(p.username(), p.heroId(), name, p.biography(), p.badges(), p.statistics(),
                p.accentColor(), p.createdNow()));
        store(SettingsManager.get(), username, "display_name", name);
        return true;
    }

    /** Sets the biography (may be empty); false when longer than 120 characters. */
    public static boolean setBiography(ProfileManager profiles, String username, String biography) {
        String bio = biography == null ? "" : biography.trim();
        if (bio.length() > MAX_BIOGRAPHY) return false;
        PlayerProfile p = profileOf(profiles, username);
        profiles.put(new PlayerProfile(p.username(), p.heroId(), p.displayName(), bio, p.badges(), p.statistics(),
                p.accentColor(), p.createdNow()));
        store(SettingsManager.get(), username, "biography", bio);
        return true;
    }

    public static List<Theme> themes() {
        return THEMES;
    }

    /** Sets the profile's accent colour and the client theme ({@code general.theme}). */
    public static void applyTheme(ProfileManager profiles, String username, Theme theme, SettingsManager settings) {
        PlayerProfile p = profileOf(profiles, username);
        profiles.put(new PlayerProfile(p.username(), p.heroId(), p.displayName(), p.biography(), p.badges(),
                p.statistics(), theme.accentColor(), p.createdNow()));
        settings.setString(SettingsManager.KEY_THEME, theme.id());
        store(settings, username, "accent", theme.accentColor());
    }

    /** Badge ids as labels: "early_supporter" becomes "Early Supporter". */
    public static List<String> badgeChips(Collection<String> badges) {
        List<String> chips = new ArrayList<>();
        if (badges == null) return chips;
        for (String badge : badges) {
            StringBuilder label = new StringBuilder();
            for (String word : badge.split("_")) {
                if (word.isEmpty()) continue;
                if (label.length() > 0) label.append(' ');
                label.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
            }
            if (label.length() > 0) chips.add(label.toString());
        }
        return chips;
    }

    /**
     * The stored statistics plus this run's values. Play time is the stored play time plus the
     * uptime of this run.
     */
    public static Map<String, Long> buildStatistics(Map<String, Long> stored, long uptimeMs, int sessions,
                                                    int screenshots, int replays, int featuresEnabled) {
        Map<String, Long> stats = new LinkedHashMap<>(stored);
        stats.put("playTimeMs", stored.getOrDefault("playTimeMs", 0L) + uptimeMs);
        stats.put("sessions", (long) sessions);
        stats.put("screenshots", (long) screenshots);
        stats.put("replays", (long) replays);
        stats.put("featuresEnabled", (long) featuresEnabled);
        return stats;
    }

    /** Formats milliseconds as "1h 2m 5s". */
    public static String formatPlayTime(long ms) {
        long s = Math.max(0, ms) / 1000;
        return (s / 3600) + "h " + ((s % 3600) / 60) + "m " + (s % 60) + "s";
    }

    private static PlayerProfile profileOf(ProfileManager profiles, String username) {
        ensureProfile(profiles, username);
        return profiles.get(username);
    }

    /**
     * A profile is known when its hero id was saved; a known one counts one more session, a new
     * one starts with the "newcomer" badge.
     */
    private static PlayerProfile loadOrCreate(String username) {
        SettingsManager settings = SettingsManager.get();
        String heroId = settings.getString(key(username, "hero_id"), null);
        boolean created = heroId == null;
        if (created) {
            heroId = "HERO-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT);
            settings.setString(key(username, "hero_id"), heroId);
            settings.setString(key(username, "display_name"), username);
            settings.setString(key(username, "badges"), "newcomer");
        }
        long sessions = settings.getInt(key(username, "sessions"), 0) + 1L;
        settings.setInt(key(username, "sessions"), (int) sessions);
        settings.save();
        long playTimeMs = storedPlayTime(settings, username);
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> store(SettingsManager.get(), username,
                "play_time_ms", String.valueOf(playTimeMs + MiveTixBootstrap.get().getUptimeMs())));

        String badges = settings.getString(key(username, "badges"), "");
        Map<String, Long> stats = new LinkedHashMap<>();
        stats.put("sessions", sessions);
        stats.put("playTimeMs", playTimeMs);
        return new PlayerProfile(username, heroId,
                settings.getString(key(username, "display_name"), username),
                settings.getString(key(username, "biography"), ""),
                badges.isEmpty() ? List.of() : Arrays.asList(badges.split(",")),
                stats,
                settings.getString(key(username, "accent"), null),
                created);
    }

    /** The play time saved by earlier runs; 0 when none or unreadable. */
    private static long storedPlayTime(SettingsManager settings, String username) {
        try {
            return Long.parseLong(settings.getString(key(username, "play_time_ms"), "0").trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static void store(SettingsManager settings, String username, String field, String value) {
        settings.setString(key(username, field), value);
        settings.save();
    }

    private static String key(String username, String field) {
        return "profile." + username + "." + field;
    }

    private static ProfileView view(PlayerProfile p) {
        return new ProfileView(p.username(), p.heroId(), p.displayName(), p.biography(), p.badges(),
                p.statistics(), p.accentColor(), p.createdNow());
    }
}
