package com.mivetix.mod.modmenu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/**
 * Fuzzy search used by the mod menu and the command palette: an item matches when the query's
 * characters appear in order in one of its keys, and items are ranked best match first.
 */
public final class FuzzyMatch {

    private FuzzyMatch() {}

    /**
     * The items whose keys match {@code query}, best first; equal scores keep the input order.
     * A blank query returns every item unchanged.
     *
     * @param keys strings to search per item, e.g. name, id and description; earlier keys weigh more
     */
    public static <T> List<T> filter(String query, List<T> items, List<Function<T, String>> keys) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return new ArrayList<>(items);
        List<Scored<T>> scored = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            int best = 0;
            for (int k = 0; k < keys.size(); k++) {
                String text = keys.get(k).apply(item);
                if (text == null) continue;
                int s = score(q, text.toLowerCase(Locale.ROOT));
                // Each later key loses a tenth, so a name hit outranks the same hit in a description.
                if (s > 0) best = Math.max(best, s - s * k / 10);
            }
            if (best > 0) scored.add(new Scored<>(item, best, i));
        }
        scored.sort(Comparator.comparingInt((Scored<T> s) -> -s.score).thenComparingInt(s -> s.index));
        List<T> out = new ArrayList<>(scored.size());
        for (Scored<T> s : scored) out.add(s.item);
        return out;
    }

    /**
     * 0 for no match. Exact beats prefix beats substring beats a scattered subsequence; a
     * subsequence scores more the closer together its characters are.
     */
    static int score(String query, String text) {
        if (text.equals(query)) return 1000;
        if (text.startsWith(query)) return 800;
        int at = text.indexOf(query);
        if (at >= 0) return 600 - Math.min(at, 100);
        int ti = 0;
        int gaps = 0;
        for (int qi = 0; qi < query.length(); qi++) {
            char c = query.charAt(qi);
            int found = text.indexOf(c, ti);
            if (found < 0) return 0;
            if (qi > 0) gaps += found - ti;
            ti = found + 1;
        }
        return Math.max(1, 400 - gaps * 10);
    }

    private record Scored<T>(T item, int score, int index) {}
}
