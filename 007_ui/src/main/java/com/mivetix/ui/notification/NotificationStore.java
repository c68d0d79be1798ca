/*
 * Keeps notifications in an active map keyed by id and a newest-first history list. dismiss moves
 * a record from the map to the front of history, marked read. Callers get active records sorted by
 * priority, history prefixes, text search and lookup by id across both.
 */
package com.mivetix.ui.notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Holds active and historical notifications with search and priority support.
 */
public class NotificationStore {
    /**
     * Keyed by id, so adding a record with an id already present replaces the earlier one.
     */
    private final Map<String, NotificationRecord> active = new ConcurrentHashMap<>();
    private final List<NotificationRecord> history = Collections.synchronizedList(new ArrayList<>());
    private int maxHistory = 1000;

    /** Add notification. */
    public void add(NotificationRecord record) {
        active.put(record.id(), record);
    }

    /** Dismiss notification (move to history). */
    public void dismiss(String id) {
        var record = active.remove(id);
        if (record != null) {
            history.add(0, record.withRead(true));
            // Removes only one entry per dismiss, so lowering maxHistory below the current size
            // does not shrink the list at once.
            if (history.size() > maxHistory) history.remove(history.size() - 1);
        }
    }

    /** Dismiss all active. */
    public void dismissAll() {
        // Copies the ids first so dismiss can remove map entries while the loop walks a fixed set.
        var ids = Set.copyOf(active.keySet());
        for (String id : ids) dismiss(id);
    }

    /** Get active notifications, sorted by priority. */
    public List<NotificationRecord> getActive() {
        return active.values().stream()
            .sorted(Comparator.comparingInt((NotificationRecord r) -> r.priority().value()).reversed())
            .collect(Collectors.toList());
    }

    /** Get history. */
    public List<NotificationRecord> getHistory(int limit) {
        // Caps at the current size; a limit of 0 gives an empty list, and a negative limit makes
        // subList throw.
        int to = Math.min(limit, history.size());
        return List.copyOf(history.subList(0, to));
    }

    /** Search history by text. */
    public List<NotificationRecord> search(String query) {
        String q = query.toLowerCase();
        return history.stream()
            .filter(r -> r.title().toLowerCase().contains(q) || r.message().toLowerCase().contains(q))
            .collect(Collectors.toList());
    }

    /** Get single by ID (from active or history). */
    public Optional<NotificationRecord> get(String id) {
        var r = active.get(id);
        if (r != null) return Optional.of(r);
        return history.stream().filter(h -> h.id().equals(id)).findFirst();
    }

    public int activeCount() { return active.size(); }
    public int historyCount() { return history.size(); }
    public void clearHistory() { history.clear(); }
    public void setMaxHistory(int max) { maxHistory = max; }
}
