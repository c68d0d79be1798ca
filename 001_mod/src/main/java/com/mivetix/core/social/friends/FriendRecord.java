package com.mivetix.core.social.friends;

/**
 * One relationship between the local user and another user, either a pending request (in
 * either direction) or an accepted friendship.
 */
public record FriendRecord(String relationshipId, String userId, String displayName, Status status) {

    public enum Status {
        /** Sent by the local user, waiting for the other user. */
        OUTGOING,
        /** Received by the local user, waiting for acceptRequest. */
        INCOMING,
        ACCEPTED
    }
}
