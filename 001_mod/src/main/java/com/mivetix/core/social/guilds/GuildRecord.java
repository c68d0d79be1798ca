package com.mivetix.core.social.guilds;

/** A guild; its members are kept by {@link GuildService}. */
public record GuildRecord(String guildId, String name, String description, String ownerId, String ownerName,
                          GuildVisibility visibility) {
}
