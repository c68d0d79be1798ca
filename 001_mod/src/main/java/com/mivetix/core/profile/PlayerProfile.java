package com.mivetix.core.profile;

import java.util.List;
import java.util.Map;

/**
 * A player's profile. {@code createdNow} is true when the profile was created in this run
 * rather than loaded.
 */
public record PlayerProfile(String username, String heroId, String displayName, String biography,
                            List<String> badges, Map<String, Long> statistics, String accentColor,
                            boolean createdNow) {
}
