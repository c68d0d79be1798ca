package com.mivetix.core.social.parties;

import java.util.LinkedHashMap;
import java.util.Map;

/** A party with a fixed capacity; members are keyed by user id. */
public class Party {

    private final String id;
    private final String name;
    private final int maxMembers;
    private final Map<String, PartyMember> members = new LinkedHashMap<>();

    public Party(String id, String name, int maxMembers) {
        this.id = id;
        this.name = name;
        this.maxMembers = maxMembers;
    }

    public String id() { return id; }
    public String name() { return name; }
    public int maxMembers() { return maxMembers; }

    public synchronized int memberCount() {
        return members.size();
    }

    /** The membership of {@code userId}, or null when the user is not in the party. */
    public synchronized PartyMember getMember(String userId) {
        return members.get(userId);
    }

    /**
     * Adds or replaces a member. False only when the party is full and the user is not in it
     * yet.
     */
    public synchronized boolean addMember(PartyMember member) {
        if (!members.containsKey(member.userId()) && members.size() >= maxMembers) return false;
        members.put(member.userId(), member);
        return true;
    }

    public synchronized boolean removeMember(String userId) {
        return members.remove(userId) != null;
    }
}
