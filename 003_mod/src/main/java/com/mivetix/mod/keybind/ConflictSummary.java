package com.mivetix.mod.keybind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pure aggregation of {@link KeybindManager#findConflicts keybind conflicts}
 * across the whole binding map.
 *
 * <ul>
 *   <li>{@link Summary#partners()}: a per-action map of bound partners,
 *       sorted, so the renderer can show "Overlay + 2 more" without each call
 *       site re-running {@code findConflicts}.</li>
 *   <li>{@code Summary#conflictedActions}: the count of actions that collide
 *       with another binding.</li>
 * </ul>
 *
 * <p>This class does not import Minecraft, Fabric, or LWJGL.
 */
public final class ConflictSummary {

    /** Snapshot summary describing the current binding state. */
    public record Summary(int conflictedActions,
                          Map<String, List<String>> partners) {

        /** True iff {@code action} is currently involved in at least one clash. */
        public boolean isConflicted(String action) {
            // An action missing from the map counts as not conflicted.
            List<String> list = partners.get(action);
            return list != null && !list.isEmpty();
        }
    }

    private ConflictSummary() {}

    /**
     * Build a summary from the live binding map. Pure: identical inputs
     * produce identical outputs.
     *
     * @param bindings action → key map
     * @return a Summary describing every action's partner list and the total
     *         count of conflicted actions
     */
    public static Summary build(Map<String, Integer> bindings) {
        // Insertion order follows the input map's iteration order.
        LinkedHashMap<String, List<String>> partners = new LinkedHashMap<>();
        // A null map gives an empty summary instead of throwing.
        if (bindings == null) return new Summary(0, partners);
        int conflicted = 0;
        for (Map.Entry<String, Integer> entry : bindings.entrySet()) {
            String action = entry.getKey();
            Integer key = entry.getValue();
            List<String> others = new ArrayList<>();
            // Null and -1 bindings get an empty partner list and are never counted.
            if (key == null || key == -1) {
                partners.put(action, List.of());
                continue;
            }
            // Compares against every other entry, so cost grows with the square of the binding
            // count.
            for (Map.Entry<String, Integer> other : bindings.entrySet()) {
                if (other.getKey().equals(action)) continue;
                if (!key.equals(other.getValue())) continue;
                if (other.getValue() == -1) continue; // unbound is not a conflict
                others.add(other.getKey());
            }
            Collections.sort(others);
            partners.put(action, List.copyOf(others));
            // Counts actions, not pairs: {a:1, b:1, c:2} gives a:[b], b:[a], c:[] and a count of
            // 2.
            if (!others.isEmpty()) conflicted++;
        }
        return new Summary(conflicted, partners);
    }

    /**
     * Compact label for a partner list (used e.g. by the keybind-capture
     * overlay). E.g. {@code "Marketplace, Overlay +1 more"}.
     *
     * @param partners partner names sorted ascending (the natural output of
     *                 {@link #build})
     * @param maxNames the maximum number of names to render before falling
     *                 back to a "+N more" tail (clamped to minimum 1)
     */
    public static String partnerLabel(List<String> partners, int maxNames) {
        if (partners == null || partners.isEmpty()) return "";
        // ["A", "B", "C"] with maxNames 2 gives "A, B +1 more"; 0 or less is treated as 1.
        int shown = Math.max(1, maxNames);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(shown, partners.size()); i++) {
            if (i > 0) sb.append(", ");
            sb.append(partners.get(i));
        }
        int remaining = partners.size() - shown;
        if (remaining > 0) sb.append(" +").append(remaining).append(" more");
        return sb.toString();
    }
}
