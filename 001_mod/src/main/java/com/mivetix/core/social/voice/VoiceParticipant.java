package com.mivetix.core.social.voice;

/** A user in a voice session. */
public record VoiceParticipant(String userId, String displayName, boolean muted) {
}
