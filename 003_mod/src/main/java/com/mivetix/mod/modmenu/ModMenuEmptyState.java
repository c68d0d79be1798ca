package com.mivetix.mod.modmenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure model for the ModMenu empty state. This class only picks the helpful
 * heading, subline, and the recovery actions to offer. It carries no
 * Minecraft / GUI types so the wording and chip choices are unit-testable
 * without standing up a game instance.
 *
 * <p>The heading and subline are derived from which filter is active
 * (a search query, the favorites-only toggle, a chosen category).
 */
public final class ModMenuEmptyState {

    private ModMenuEmptyState() {}

    /**
     * A single recovery action surfaced as a clickable chip.
     *
     * @param label   text drawn inside the chip
     * @param action  what the chip does when activated
     */
    public record Chip(String label, Action action) {}

    /** The recovery action a chip triggers. */
    public enum Action {
        /** Clear the search query. */
        CLEAR_SEARCH,
        /** Switch the favorites-only toggle off. */
        CLEAR_FAVORITES,
        /** Return to the "All" category, clearing the category selection. */
        SHOW_ALL
    }

    /**
     * Picks the headline for the empty state.
     *
     * @param search   the active search query (may be null)
     * @param favs     favorites-only view active
     * @param category a category is selected (not &quot;All&quot;)
     * @return a human-readable heading
     */
    public static String heading(String search, boolean favs, boolean category) {
        // An empty query counts as no search. An active search outranks favorites and category in
        // the heading, and the query is quoted as typed.
        if (search != null && !search.isEmpty()) {
            return "No features match \"" + search + "\"";
        }
        // The combined favorites-and-category case must be tested before the single-flag branches
        // below, or it would never be reached.
        if (favs && category) {
            return "No favorites in this category";
        }
        if (favs) {
            return "No favorite features yet";
        }
        if (category) {
            return "Nothing to show here";
        }
        return "No features to show";
    }

    /**
     * Picks the secondary line that explains why the list is empty and what
     * to try. Pairs with {@link #heading}.
     */
    public static String subline(String search, boolean favs, boolean category) {
        if (search != null && !search.isEmpty()) {
            return "Try another keyword, or clear the filters below";
        }
        // Unlike heading, there is no combined case here: with favorites on, the favorites hint
        // wins even when a category is selected.
        if (favs) {
            return "Star a feature card to pin it here";
        }
        if (category) {
            return "Pick another category tab or show everything";
        }
        return "Adjust the filters to bring features back";
    }

    /**
     * Lists the relevant recovery chips, in display order.
     *
     * <p>Offers a targeted chip for each filter that is actually active, plus
     * "Show all" when a category is selected or no other chip applies, so the
     * row is never empty.
     */
    public static List<Chip> chips(String search, boolean favs, boolean category) {
        ArrayList<Chip> out = new ArrayList<>();
        if (search != null && !search.isEmpty()) {
            out.add(new Chip("Clear search", Action.CLEAR_SEARCH));
        }
        if (favs) {
            out.add(new Chip("Favorites off", Action.CLEAR_FAVORITES));
        }
        // The isEmpty check must run after the two adds above. It guarantees at least one chip:
        // with no filter active, only "Show all" is offered.
        if (category || out.isEmpty()) {
            out.add(new Chip("Show all", Action.SHOW_ALL));
        }
        // Callers get an unmodifiable list in display order: search, favorites, show all.
        return List.copyOf(out);
    }
}
