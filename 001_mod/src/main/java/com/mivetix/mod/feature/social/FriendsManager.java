package com.mivetix.mod.feature.social;

import com.mivetix.core.social.friends.FriendRecord;
import com.mivetix.mod.MiveTixBootstrap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Friend names for the mod's features, read from the accepted friends of the social service.
 */
public final class FriendsManager {

    private FriendsManager() {}

    /** Display names of the accepted friends; empty while the social service is not running. */
    public static Collection<String> getFriends() {
        MiveTixBootstrap bootstrap = MiveTixBootstrap.get();
        if (bootstrap == null || bootstrap.friends() == null) return List.of();
        List<String> names = new ArrayList<>();
        for (FriendRecord f : bootstrap.friends().getFriends()) {
            if (f.displayName() != null && !f.displayName().isBlank()) names.add(f.displayName());
        }
        return names;
    }
}
