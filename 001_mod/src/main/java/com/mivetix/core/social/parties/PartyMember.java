package com.mivetix.core.social.parties;

/** One user's membership in a party. */
public record PartyMember(String userId, String displayName, PartyRole role, boolean ready, long joinedAtMillis) {
}
