package com.mivetix.core.social.presence;

import java.util.Collection;
import java.util.function.Supplier;

/**
 * Online status of other users, read from a source of user names currently online (the mod
 * passes the connected server's player list).
 */
public class PresenceService {

    private final Supplier<Collection<String>> onlineUsers;

    public PresenceService(Supplier<Collection<String>> onlineUsers) {
        this.onlineUsers = onlineUsers;
    }

    /** True when {@code userId} is among the online names, compared case-insensitively. */
    public boolean isOnline(String userId) {
        if (userId == null) return false;
        for (String name : onlineUsers.get()) {
            if (userId.equalsIgnoreCase(name)) return true;
        }
        return false;
    }
}
