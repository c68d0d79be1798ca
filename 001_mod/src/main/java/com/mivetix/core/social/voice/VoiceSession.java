package com.mivetix.core.social.voice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A voice channel session: its participants and their mute state. No audio is carried. */
public class VoiceSession {

    private final String sessionId;
    private final String channelId;
    private final Map<String, VoiceParticipant> participants = new LinkedHashMap<>();

    VoiceSession(String sessionId, String channelId) {
        this.sessionId = sessionId;
        this.channelId = channelId;
    }

    public String sessionId() { return sessionId; }
    public String channelId() { return channelId; }

    /** Participants in join order. */
    public synchronized List<VoiceParticipant> getParticipants() {
        return new ArrayList<>(participants.values());
    }

    public synchronized void muteParticipant(String userId) {
        setMuted(userId, true);
    }

    public synchronized void unmuteParticipant(String userId) {
        setMuted(userId, false);
    }

    /** Adds an unmuted participant; false when the user is already in the session. */
    synchronized boolean join(String userId, String displayName) {
        return participants.putIfAbsent(userId, new VoiceParticipant(userId, displayName, false)) == null;
    }

    synchronized boolean leave(String userId) {
        return participants.remove(userId) != null;
    }

    private void setMuted(String userId, boolean muted) {
        VoiceParticipant p = participants.get(userId);
        if (p != null) participants.put(userId, new VoiceParticipant(p.userId(), p.displayName(), muted));
    }
}
