package com.mivetix.core.social.guilds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Guilds and their members, held in memory for this run. */
public class GuildService {

    private final Map<String, GuildRecord> guilds = new LinkedHashMap<>();
    /** Member user ids per guild id. */
    private final Map<String, Set<String>> members = new LinkedHashMap<>();

    public synchronized List<GuildRecord> listGuilds() {
        return new ArrayList<>(guilds.values());
    }

    /** Creates a guild with the owner as its first member. Names need not be unique. */
    public synchronized GuildRecord createGuild(String name, String description, String ownerId, String ownerName,
                                                GuildVisibility visibility) {
        GuildRecord guild = new GuildRecord(UUID.randomUUID().toString(), name, description, ownerId, ownerName,
                visibility);
        guilds.put(guild.guildId(), guild);
        Set<String> list = new LinkedHashSet<>();
        list.add(ownerId);
        members.put(guild.guildId(), list);
        return guild;
    }

    /**
     * Adds a member to a public guild. False when the guild is unknown or private, or the user is
     * already a member.
     */
    public synchronized boolean addMember(String guildId, String userId, String username) {
        GuildRecord guild = guilds.get(guildId);
        if (guild == null || guild.visibility() != GuildVisibility.PUBLIC) return false;
        return members.get(guildId).add(userId);
    }

    /** Removes a non-owner member; the owner leaves only by disbanding. */
    public synchronized boolean removeMember(String guildId, String userId) {
        GuildRecord guild = guilds.get(guildId);
        if (guild == null || guild.ownerId().equals(userId)) return false;
        return members.get(guildId).remove(userId);
    }

    public synchronized boolean disbandGuild(String guildId) {
        members.remove(guildId);
        return guilds.remove(guildId) != null;
    }

    /** Member count including the owner; 0 for an unknown guild. */
    public synchronized int memberCount(String guildId) {
        Set<String> list = members.get(guildId);
        return list == null ? 0 : list.size();
    }
}
