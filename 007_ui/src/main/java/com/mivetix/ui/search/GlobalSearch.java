/*
 * Implements a search bar that asks every registered source for matches and shows the combined
 * results in a dropdown below. search clears the result list, appends each source's matches in
 * source order and selects the first result, or -1 when there are none. Focus is set by each click
 * according to whether the pointer is over the bar. While focused, typed characters rebuild the
 * query and rerun search on each keystroke, and arrow keys move the selection. Enter or a click on
 * the bar passes the selected result to the onSelect callback.
 */
package com.mivetix.ui.search;

import com.mivetix.api.ui.DrawingContext;
import com.mivetix.ui.component.AbstractComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Global search component that searches across all registered sources.
 */
public class GlobalSearch extends AbstractComponent {

    private String query = "";
    private final List<SearchResult> results = new ArrayList<>();
    /**
     * The order in which sources are added decides the order of their results.
     */
    private final List<SearchableSource> sources = new ArrayList<>();
    private int backgroundColor = 0xFF232540;
    private int resultColor = 0xFF2D2F52;
    private int selectedBg = 0x406C63FF;
    private int textColor = 0xFFE8E8F0;
    private int dimColor = 0xFFA0A0B8;
    /**
     * search sets this to the query length, so typed characters are always appended.
     */
    private int cursorPos;
    /**
     * -1 means no results, which the bounds checks in mouseClicked and keyPressed rely on.
     */
    private int selectedIndex = 0;
    private boolean focused;
    private Consumer<SearchResult> onSelect;

    public GlobalSearch(String id) {
        super(id);
    }

    /**
     * Register a searchable source.
     */
    public void addSource(SearchableSource source) {
        sources.add(source);
    }

    /**
     * Set the selection callback.
     */
    public void onSelect(Consumer<SearchResult> callback) {
        this.onSelect = callback;
    }

    /**
     * Perform search across all sources.
     */
    public void search(String q) {
        // Can also be called from outside to set the query; every source is queried synchronously.
        this.query = q;
        cursorPos = q.length();
        results.clear();

        for (SearchableSource source : sources) {
            results.addAll(source.search(q));
        }

        selectedIndex = results.isEmpty() ? -1 : 0;
    }

    @Override
    public void render(DrawingContext ctx, float delta) {
        if (!visible) return;

        // Search bar
        ctx.fillRect(x, y, width, 32, backgroundColor);
        ctx.drawRect(x, y, width, 32, focused ? 0xFF6C63FF : 0xFF3A3D5C, 1);

        // The placeholder appears only when the query is empty and the bar is unfocused. A focused
        // empty bar shows just the blinking caret.
        String display = query.isEmpty() && !focused ? "Search everything..." :
            query + (focused && System.currentTimeMillis() / 500 % 2 == 0 ? "|" : " ");
        ctx.drawText(display, x + 10, y + 8, query.isEmpty() && !focused ? dimColor : textColor);

        // Results dropdown
        if (focused && !query.isEmpty()) {
            int ry = y + 40;
            // Up to 8 rows of 28 px each, starting 40 px below the bar.
            int maxVisible = Math.min(results.size(), 8);

            for (int i = 0; i < maxVisible; i++) {
                SearchResult r = results.get(i);
                if (i == selectedIndex) {
                    ctx.fillRect(x, ry, width, 28, selectedBg);
                }
                ctx.drawText(r.title, x + 10, ry + 6, textColor);
                // The subtitle and source name start 200 px left of the right edge, whatever the
                // title's length.
                ctx.drawText(r.subtitle + " (" + r.source + ")", x + width - 200, ry + 6, dimColor);
                ry += 28;
            }

            // With no results the loop draws nothing, so ry is still y + 40 and the message sits
            // in the first row's place.
            if (results.isEmpty()) {
                ctx.drawText("No results", x + 10, ry + 6, dimColor);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!visible || !enabled) return false;

        // Every click updates focus, so a click anywhere outside the bar unfocuses it.
        focused = isHovered(mx, my);

        // A click on the bar picks the currently highlighted result, not a row chosen by pointer
        // position.
        if (focused && !query.isEmpty() && selectedIndex >= 0 && selectedIndex < results.size()) {
            if (onSelect != null) onSelect.accept(results.get(selectedIndex));
            return true;
        }

        return focused;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!focused) return false;

        // Without a valid selection Enter matches neither arrow check below, so it returns false.
        if (keyCode == 257) { // Enter
            if (selectedIndex >= 0 && selectedIndex < results.size()) {
                if (onSelect != null) onSelect.accept(results.get(selectedIndex));
                return true;
            }
        }
        if (keyCode == 264) { // Down
            // With 5 results and selectedIndex 4, Down stays at 4.
            selectedIndex = Math.min(results.size() - 1, selectedIndex + 1);
            return true;
        }
        if (keyCode == 265) { // Up
            selectedIndex = Math.max(0, selectedIndex - 1);
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(char ch, int modifiers) {
        if (!focused) return false;
        // Like the palette, characters below 32 are ignored and returned as unhandled.
        if (ch >= 32) {
            query = query.substring(0, cursorPos) + ch + query.substring(cursorPos);
            cursorPos++;
            search(query);
            return true;
        }
        return false;
    }

    /**
     * A searchable source.
     */
    public interface SearchableSource {
        String name();
        List<SearchResult> search(String query);
    }

    /**
     * A search result.
     */
    public static record SearchResult(String source, String id, String title, String subtitle, Object data) {}
}
