package com.mivetix.core.social.friends;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The local user's friend list and friend requests, held in memory for this run.
 *
 * <p>Requests the local user sends stay {@link FriendRecord.Status#OUTGOING} until the other
 * side answers; {@link #getPendingIncoming()} lists only requests received by the local user,
 * which come from the web service through {@link #merge}.
 */
public class FriendService {

    /** Relationships by id, in the order they were made. */
    private final Map<String, FriendRecord> relationships = new LinkedHashMap<>();
    /** Ids of the relationships {@link #merge} has taken from the web service. */
    private final Set<String> merged = new HashSet<>();

    public synchronized List<FriendRecord> getFriends() {
        return withStatus(FriendRecord.Status.ACCEPTED);
    }

    public synchronized List<FriendRecord> getPendingIncoming() {
        return withStatus(FriendRecord.Status.INCOMING);
    }

    /**
     * Sends a request to {@code targetId}. Returns null when a relationship with that user (a
     * friendship or a request either way) already exists; ids compare case-insensitively.
     */
    public synchronized FriendRecord sendRequest(String targetId, String displayName) {
        for (FriendRecord r : relationships.values()) {
            if (r.userId().equalsIgnoreCase(targetId)) return null;
        }
        FriendRecord record = new FriendRecord(UUID.randomUUID().toString(), targetId, displayName,
                FriendRecord.Status.OUTGOING);
        relationships.put(record.relationshipId(), record);
        return record;
    }

    /** Accepts a received request; false when the id is not a pending incoming request. */
    public synchronized boolean acceptRequest(String relationshipId) {
        FriendRecord r = relationships.get(relationshipId);
        if (r == null || r.status() != FriendRecord.Status.INCOMING) return false;
        relationships.put(relationshipId, new FriendRecord(r.relationshipId(), r.userId(), r.displayName(),
                FriendRecord.Status.ACCEPTED));
        return true;
    }

    /** Ends a friendship or withdraws a request; false when the id is unknown. */
    public synchronized boolean removeFriend(String relationshipId) {
        return relationships.remove(relationshipId) != null;
    }

    /**
     * Takes in the relationships the web service lists. One already taken in is skipped, so a
     * request accepted or removed here keeps that answer; a new one replaces any record with the
     * same user (ids compare case-insensitively).
     */
    public synchronized void merge(List<FriendRecord> records) {
        for (FriendRecord r : records) {
            if (!merged.add(r.relationshipId())) continue;
            relationships.values().removeIf(old -> old.userId().equalsIgnoreCase(r.userId()));
            relationships.put(r.relationshipId(), r);
        }
    }

    private List<FriendRecord> withStatus(FriendRecord.Status status) {
        List<FriendRecord> out = new ArrayList<>();
        for (FriendRecord r : relationships.values()) {
            if (r.status() == status) out.add(r);
        }
        return out;
    }
}
