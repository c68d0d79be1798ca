package com.mivetix.core.social.voice;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Voice sessions, one per channel, held in memory for this run. */
public class VoiceService {

    private final Map<String, VoiceSession> sessions = new LinkedHashMap<>();

    /** The session with this id, or null. */
    public synchronized VoiceSession getSession(String sessionId) {
        return sessions.get(sessionId);
    }

    /** The session of this channel, or null when none was created. */
    public synchronized VoiceSession findSessionByChannel(String channelId) {
        for (VoiceSession session : sessions.values()) {
            if (session.channelId().equals(channelId)) return session;
        }
        return null;
    }

    /** Returns the channel's session, creating it when there is none. */
    public synchronized VoiceSession createSession(String channelId) {
        VoiceSession existing = findSessionByChannel(channelId);
        if (existing != null) return existing;
        VoiceSession session = new VoiceSession(UUID.randomUUID().toString(), channelId);
        sessions.put(session.sessionId(), session);
        return session;
    }

    /** False when the session is unknown or the user is already in it. */
    public synchronized boolean joinSession(String sessionId, String userId, String displayName) {
        VoiceSession session = sessions.get(sessionId);
        return session != null && session.join(userId, displayName);
    }

    public synchronized boolean leaveSession(String sessionId, String userId) {
        VoiceSession session = sessions.get(sessionId);
        return session != null && session.leave(userId);
    }
}
