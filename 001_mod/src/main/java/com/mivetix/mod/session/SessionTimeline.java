package com.mivetix.mod.session;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * In-memory log of what happened during this run (screens opened, benchmarks, commands ...).
 * Nothing is saved: the timeline starts empty with every game start.
 */
public final class SessionTimeline {

    /** Oldest events are dropped once this many are held. */
    private static final int MAX_EVENTS = 200;
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");
    private static final SessionTimeline INSTANCE = new SessionTimeline();

    /** One logged event; {@code timestampMs} is epoch milliseconds. */
    public record Event(long timestampMs, String category, String message) {
        /** Local wall-clock time of the event, e.g. "14:03". */
        public String clockTime() {
            return LocalTime.ofInstant(Instant.ofEpochMilli(timestampMs), ZoneId.systemDefault()).format(CLOCK);
        }
    }

    private final Deque<Event> events = new ArrayDeque<>();

    private SessionTimeline() {}

    public static SessionTimeline get() {
        return INSTANCE;
    }

    public synchronized void record(String category, String message) {
        events.addLast(new Event(System.currentTimeMillis(), category, message));
        if (events.size() > MAX_EVENTS) {
            events.removeFirst();
        }
    }

    /** Up to {@code max} events, newest first. */
    public synchronized List<Event> recent(int max) {
        List<Event> out = new ArrayList<>(Math.max(0, Math.min(max, events.size())));
        Iterator<Event> it = events.descendingIterator();
        while (it.hasNext() && out.size() < max) {
            out.add(it.next());
        }
        return out;
    }
}
