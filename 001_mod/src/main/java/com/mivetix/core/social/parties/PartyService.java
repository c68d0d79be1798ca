package com.mivetix.core.social.parties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Parties held in memory for this run. */
public class PartyService {

    /** Capacity of every new party. */
    public static final int MAX_MEMBERS = 8;

    private final Map<String, Party> parties = new LinkedHashMap<>();

    public synchronized List<Party> listParties() {
        return new ArrayList<>(parties.values());
    }

    /** Creates a party with the given user as its leader. */
    public synchronized Party createParty(String name, String leaderId, String leaderName) {
        Party party = new Party(UUID.randomUUID().toString(), name, MAX_MEMBERS);
        party.addMember(new PartyMember(leaderId, leaderName, PartyRole.LEADER, false, System.currentTimeMillis()));
        parties.put(party.id(), party);
        return party;
    }

    /** The first party (in creation order) that has {@code userId} as a member, or null. */
    public synchronized Party findPartyByMember(String userId) {
        for (Party party : parties.values()) {
            if (party.getMember(userId) != null) return party;
        }
        return null;
    }

    public synchronized boolean disbandParty(String partyId) {
        return parties.remove(partyId) != null;
    }
}
