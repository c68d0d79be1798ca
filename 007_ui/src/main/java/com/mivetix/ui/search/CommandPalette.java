/*
 * Keeps a list of registered commands and shows a centred panel of those matching the typed text,
 * with one of them highlighted. Opening through toggle clears the search text, cursor and
 * selection, then rebuilds the filtered list. Each printable character is inserted into the search
 * text and triggers filter again. Rendering, arrow keys and Enter all read the filtered list and
 * selectedResult, so filter must run after every change to searchText. Enter closes the palette,
 * runs the chosen command's action and then passes its id to the onExecute callback.
 */
package com.mivetix.ui.search;

import com.mivetix.api.ui.Component;
import com.mivetix.api.ui.DrawingContext;
import com.mivetix.ui.component.AbstractComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Command palette with case-insensitive substring search over registered commands.
 */
public class CommandPalette extends AbstractComponent {

    /**
     * Kept in registration order, and filter keeps that order in its results.
     */
    private final List<PaletteCommand> commands = new ArrayList<>();
    private String searchText = "";
    private boolean open;
    private DrawCallback drawCallback;
    /**
     * Insertion index into searchText. Only toggle resets it and only charTyped advances it, so it
     * tracks the end of the text typed since the last toggle.
     */
    private int cursorPos;

    private BiConsumer<String, Component> onExecute;
    private int backgroundColor = 0xFF1A1B2E;
    private int resultColor = 0xFF232540;
    private int selectedBg = 0x406C63FF;
    private int textColor = 0xFFE8E8F0;
    private int dimTextColor = 0xFFA0A0B8;
    /**
     * Index into filtered, not into commands; every call to filter resets it to 0.
     */
    private int selectedResult = 0;

    /**
     * Replaced rather than edited by filter. For a non-empty query it comes from Stream.toList,
     * which is unmodifiable.
     */
    private List<PaletteCommand> filtered = new ArrayList<>();

    public CommandPalette(String id) {
        super(id);
    }

    public void register(String id, String name, String description, String category, Runnable action) {
        commands.add(new PaletteCommand(id, name, description, category, action));
    }

    /**
     * Opening starts a fresh session with an empty query and every command listed. Closing leaves
     * the query and list as they were.
     */
    public void toggle() {
        open = !open;
        if (open) {
            searchText = "";
            cursorPos = 0;
            selectedResult = 0;
            filter();
        }
    }

    public boolean isOpen() { return open; }
    /**
     * Unlike toggle, opening here keeps the previous searchText and cursor, so the old query is
     * filtered again.
     */
    public void setOpen(boolean open) { this.open = open; if (open) filter(); }
    public void onExecute(BiConsumer<String, Component> callback) { this.onExecute = callback; }

    /**
     * A command matches when the lower-cased query is a substring of its lower-cased name,
     * description or category. For example, "lay" matches a command named "Reset Layout".
     */
    private void filter() {
        if (searchText.isEmpty()) {
            filtered = new ArrayList<>(commands);
        } else {
            String q = searchText.toLowerCase();
            filtered = commands.stream()
                .filter(c -> c.name.toLowerCase().contains(q) ||
                             c.description.toLowerCase().contains(q) ||
                             c.category.toLowerCase().contains(q))
                .toList();
        }
        // A selection left over from a longer list could point past the end of the new one.
        selectedResult = 0;
    }

    @Override
    public void render(DrawingContext ctx, float delta) {
        if (!open) return;

        // Custom draw callback
        if (drawCallback != null) drawCallback.draw(ctx, this);

        // The palette is at most 620 by 400 and keeps a 30 pixel margin on each side. For a 500
        // wide component it is 440 wide, centred 30 pixels in from the component's left edge.
        int paletteW = Math.min(620, width - 60);
        int paletteH = Math.min(400, height - 60);
        int px = x + (width - paletteW) / 2;
        // The panel always starts 40 px below the component's top, whatever the height.
        int py = y + 40;

        // Palette container
        ctx.fillRect(px, py, paletteW, paletteH, backgroundColor);
        ctx.drawRect(px, py, paletteW, paletteH, 0xFF3A3D5C, 2);

        // Search input
        int searchY = py + 8;
        ctx.fillRect(px + 8, searchY, paletteW - 16, 32, 0xFF27294A);
        ctx.drawRect(px + 8, searchY, paletteW - 16, 32, 0xFF6C63FF, 1);

        // The parity of the half-second count flips every 500 ms, so the caret "|" shows and hides
        // once per second.
        String display = searchText + (System.currentTimeMillis() / 500 % 2 == 0 ? "|" : " ");
        ctx.drawText(searchText.isEmpty() ? "Type a command..." : display,
            px + 16, searchY + 8, searchText.isEmpty() ? dimTextColor : textColor);

        // Results
        int resultsY = searchY + 40;
        // At most 10 rows are drawn, 36 px apart; the footer still counts every match.
        int maxVisible = Math.min(filtered.size(), 10);

        for (int i = 0; i < maxVisible; i++) {
            PaletteCommand cmd = filtered.get(i);
            int ry = resultsY + i * 36;

            if (i == selectedResult) {
                ctx.fillRect(px + 8, ry, paletteW - 16, 32, selectedBg);
            }

            ctx.drawTextWithShadow(cmd.name, px + 16, ry + 4, textColor);
            ctx.drawText(cmd.category + " - " + cmd.description, px + 16, ry + 20, dimTextColor);
        }

        // With an empty query and no registered commands, only the footer's "0 results" is shown.
        if (filtered.isEmpty() && !searchText.isEmpty()) {
            ctx.drawText("No results for '" + searchText + "'", px + 16, resultsY + 4, dimTextColor);
        }

        // Footer with result count
        ctx.drawText(filtered.size() + " results", px + paletteW - 120, py + paletteH - 18, dimTextColor);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!open) return false;

        if (keyCode == 256) { // Escape
            open = false;
            return true;
        }
        if (keyCode == 265) { // Up
            selectedResult = Math.max(0, selectedResult - 1);
            return true;
        }
        if (keyCode == 264) { // Down
            // Stops at the last filtered index instead of wrapping.
            selectedResult = Math.min(filtered.size() - 1, selectedResult + 1);
            return true;
        }
        // The palette is closed before the action runs, so an action that calls toggle opens a
        // fresh palette instead of being undone.
        if (keyCode == 257 || keyCode == 335) { // Enter
            if (selectedResult >= 0 && selectedResult < filtered.size()) {
                PaletteCommand cmd = filtered.get(selectedResult);
                open = false;
                if (cmd.action != null) cmd.action.run();
                if (onExecute != null) onExecute.accept(cmd.id, this);
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean charTyped(char ch, int modifiers) {
        if (!open) return false;
        // Control characters below 32 are ignored, and returning false leaves them to other
        // handlers.
        if (ch >= 32) {
            searchText = searchText.substring(0, cursorPos) + ch + searchText.substring(cursorPos);
            cursorPos++;
            filter();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Clicks are never consumed, even when the palette is open.
        if (!open) return false;
        return false;
    }

    public void setDrawCallback(DrawCallback cb) { this.drawCallback = cb; }
    /**
     * Invoked at the start of render, so the palette is drawn on top of whatever the callback
     * draws.
     */
    public interface DrawCallback { void draw(DrawingContext ctx, Component component); }

    /**
     * A registered command in the palette.
     */
    public static class PaletteCommand {
        public final String id;
        public final String name;
        public final String description;
        public final String category;
        public final Runnable action;

        /**
         * Package-private, so instances come from register.
         */
        PaletteCommand(String id, String name, String description, String category, Runnable action) {
            this.id = id; this.name = name; this.description = description;
            this.category = category; this.action = action;
        }
    }
}
