package com.mivetix.core.social.guilds;

/** Who may join a guild. */
public enum GuildVisibility {
    /** Anyone may join. */
    PUBLIC,
    /** Members are added only by the owner; {@link GuildService#addMember} refuses joins. */
    PRIVATE
}
