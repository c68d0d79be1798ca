package com.mivetix.core.profile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Player profiles loaded in this run, by username. Persistence is the caller's part. */
public class ProfileManager {

    private final Map<String, PlayerProfile> profiles = new ConcurrentHashMap<>();

    /** The profile of this user, or null when none is loaded. */
    public PlayerProfile get(String username) {
        return profiles.get(username);
    }

    /** Stores a profile, replacing the one with the same username. */
    public void put(PlayerProfile profile) {
        profiles.put(profile.username(), profile);
    }
}
