/*
 * Shows a searchable command list built from the bootstrap's command bridge registry, with
 * favourites pinned first, and runs the chosen command, recording it in command history and the
 * session timeline. visibleCommands rebuilds the list from the registry on every call. So
 * selectedRow and scrollRows are only indices into whatever that call returns, and they are
 * clamped again in selectRow, onScroll and each render. Favourites persist as pipe-joined
 * lowercase names in FeatureRegistry. Input arrives through the onKey, onPress and onScroll
 * overrides, and renderHero draws the header, a window of list rows and a result panel fed by
 * resultMessage.
 */
package com.mivetix.mod.screen;

import com.mivetix.core.command.CommandRegistry;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.command.CommandHistory;
import com.mivetix.mod.feature.command.CoreCommandBridge;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.modmenu.FuzzyMatch;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.session.SessionTimeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import org.lwjgl.glfw.GLFW;

/**
 * Command palette screen: a keyboard-driven menu for browsing every
 * registered command with a description, running them from a clickable
 * list, and reviewing the last result.
 */
@Environment(EnvType.CLIENT)
public class HeroCommandScreen extends InputCompatScreen {

    /**
     * Settings key holding every favourite as one string of lowercase names joined by "|".
     */
    private static final String KEY_FAVORITES = "cmd.favorites";

    /**
     * Shared row geometry: visible rows are (height - 46 - 42 - 28) / 16, at least 1, so a height
     * of 240 gives 124 / 16 = 7 rows.
     */
    private static final int LIST_TOP = 46;
    private static final int ROW_H = 16;
    private static final int RESULT_H = 42;

    private final MiveTixBootstrap bootstrap;

    /**
     * Built on the first init only; later inits reuse the same widget and just move it, so its
     * state carries over.
     */
    private class_342 searchBar;

    /**
     * Trimmed, lowercased search text; empty means the registry list is shown unfiltered.
     */
    private String filter = "";
    /**
     * Index into the latest visibleCommands result, or -1 for none; it is not a name, so changing
     * the filter or favourites can point it at another command.
     */
    private int selectedRow = -1;
    /**
     * scrollRows is the list index of the top visible row; maxScrollRows is recomputed wherever
     * the visible row count is known.
     */
    private int scrollRows;
    private int maxScrollRows;

    /**
     * Text shown in the result panel, possibly with a formatting prefix; resultSuccess picks the
     * panel's green or red top border.
     */
    private String resultMessage = "";
    private boolean resultSuccess = true;

    /**
     * Lowercase names; loadFavorites drops duplicates and blanks.
     */
    private final List<String> favorites = new ArrayList<>();
    private final CommandHistory history = CommandHistory.get();

    public HeroCommandScreen(MiveTixBootstrap bootstrap) {
        super(class_2561.method_43470("Command Palette"));
        this.bootstrap = bootstrap;
        // Loaded in the constructor so favourites are already pinned on the first frame.
        loadFavorites();
    }

    /**
     * Null when there is no bootstrap; every caller checks for null and falls back to an empty
     * list or an "unavailable" message.
     */
    private CoreCommandBridge bridge() {
        return bootstrap != null ? bootstrap.commandBridge() : null;
    }

    @Override
    protected void method_25426() {
        class_310 mc = class_310.method_1551();
        int cx = field_22789 / 2;

        // This init can run again for the same screen, so the existing search bar is reused and
        // only moved to the new centre.
        if (searchBar == null) {
            searchBar = new class_342(mc.field_1772, cx - 130, 8, 260, 20,
                    class_2561.method_43470("Search commands..."));
            searchBar.method_1880(128);
        } else {
            searchBar.method_46421(cx - 130);
            searchBar.method_46419(8);
        }
        searchBar.method_1863(t -> {
            filter = t == null ? "" : t.trim().toLowerCase(Locale.ROOT);
            // Any text change jumps to the first row and the top, because an old index means
            // nothing in the newly filtered list.
            selectedRow = 0;
            scrollRows = 0;
        });
        method_37063(searchBar);
        // Focus starts in the search bar, which is what makes onKey treat Tab and Up/Down as
        // completion and history keys.
        method_25395(searchBar);
        searchBar.method_25365(true);

        // Footer buttons sit 24 px above the bottom edge, below the result panel.
        final int footerY = field_22790 - 24;
        method_37063(class_4185.method_46430(class_2561.method_43470("Run"),
                        b -> runSelected())
                .method_46433(field_22789 / 2 - 70, footerY).method_46437(64, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Clear History"),
                        b -> {
                            history.clear();
                            history.save();
                            resultMessage = "History cleared";
                            resultSuccess = true;
                        })
                .method_46433(field_22789 / 2 + 2, footerY).method_46437(90, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"),
                        b -> McCompat.setScreen(mc, null))
                .method_46433(field_22789 - 60, 5).method_46437(50, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("\u2605"),
                        b -> {
                            // The star button toggles the selected row's favourite and does
                            // nothing while no valid row is selected.
                            var commands = visibleCommands();
                            if (selectedRow >= 0 && selectedRow < commands.size()) {
                                toggleFavorite(commands.get(selectedRow).name());
                            }
                        })
                .method_46433(field_22789 - 116, 5).method_46437(22, 20).method_46431());
    }

    /**
     * Description is never null here; a missing one becomes an empty string.
     */
    private record CommandEntry(String name, String description) {
    }

    /**
     * Copies every registry definition, fuzzy-filters by name and description when a filter is
     * set, then moves favourites to the front while keeping order; registry order a, b, c with c
     * favourited yields c, a, b.
     */
    private List<CommandEntry> visibleCommands() {
        CoreCommandBridge bridge = bridge();
        List<CommandEntry> entries = new ArrayList<>();
        if (bridge == null) {
            return entries;
        }
        for (CommandRegistry.CommandDefinition def : bridge.registry().getAll()) {
            entries.add(new CommandEntry(def.name(),
                    def.description() != null ? def.description() : ""));
        }
        if (!filter.isEmpty()) {
            entries = new ArrayList<>(FuzzyMatch.filter(filter, entries,
                    List.of((Function<CommandEntry, String>) CommandEntry::name,
                            (Function<CommandEntry, String>) CommandEntry::description)));
        }
        List<CommandEntry> pinned = new ArrayList<>();
        List<CommandEntry> rest = new ArrayList<>();
        for (CommandEntry entry : entries) {
            if (isFavorite(entry.name())) {
                pinned.add(entry);
            } else {
                rest.add(entry);
            }
        }
        pinned.addAll(rest);
        return pinned;
    }

    /**
     * Compares lowercased, so "Fly" matches a stored "fly".
     */
    private boolean isFavorite(String name) {
        return favorites.contains(name.toLowerCase(Locale.ROOT));
    }

    /**
     * After saving, the command is looked up again by exact name because pinning or unpinning
     * moves it, and the selection follows it to its new row.
     */
    private void toggleFavorite(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        if (favorites.remove(key)) {
            resultMessage = "Removed " + name + " from favorites";
        } else {
            favorites.add(key);
            resultMessage = "Added " + name + " to favorites";
        }
        resultSuccess = true;
        saveFavorites();
        var commands = visibleCommands();
        for (int i = 0; i < commands.size(); i++) {
            if (commands.get(i).name().equals(name)) {
                selectRow(i);
                break;
            }
        }
    }

    /**
     * An absent or empty value leaves no favourites, and any failure is swallowed after the list
     * is cleared; a raw value of "Fly| fly |" yields just "fly".
     */
    private void loadFavorites() {
        try {
            String raw = FeatureRegistry.getValue(KEY_FAVORITES, null);
            favorites.clear();
            if (raw != null && !raw.isEmpty()) {
                for (String f : raw.split("\\|")) {
                    String trimmed = f.trim().toLowerCase(Locale.ROOT);
                    if (!trimmed.isEmpty() && !favorites.contains(trimmed)) {
                        favorites.add(trimmed);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private void saveFavorites() {
        try {
            // Failures are ignored, so a toggle still takes effect in memory for this screen even
            // if it is not stored.
            FeatureRegistry.setValue(KEY_FAVORITES, String.join("|", favorites));
            FeatureRegistry.save();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Prefers the selected row; with no valid row it passes the trimmed search text as a command
     * name, so typed input reaches the bridge even when nothing in the list matches.
     */
    private void runSelected() {
        var commands = visibleCommands();
        if (selectedRow >= 0 && selectedRow < commands.size()) {
            execute(commands.get(selectedRow).name());
            return;
        }
        String typed = searchBar != null && searchBar.method_1882() != null
                ? searchBar.method_1882().trim() : "";
        if (!typed.isEmpty()) {
            execute(typed);
        }
    }

    /**
     * Blank names are ignored, and a missing bridge only reports failure; otherwise the command
     * goes into history and the timeline whether or not it succeeded, with a ✗ appended on
     * failure.
     */
    private void execute(String commandName) {
        if (commandName == null || commandName.isBlank()) {
            return;
        }
        CoreCommandBridge bridge = bridge();
        if (bridge == null) {
            resultMessage = "Command framework unavailable";
            resultSuccess = false;
            return;
        }
        CoreCommandBridge.CommandOutcome outcome = bridge.execute(commandName);
        resultSuccess = outcome.success();
        resultMessage = (outcome.success() ? "\u00a7a" : "\u00a7c") + outcome.message();
        history.record(commandName);
        history.save();
        SessionTimeline.get().record("command",
                "/hc " + commandName + (outcome.success() ? "" : " \u2717"));
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        // The first Escape only takes focus from the search bar; Escape with the bar unfocused
        // closes the screen.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (searchBar != null && searchBar.method_25370()) {
                searchBar.method_25365(false);
                return true;
            }
            McCompat.setScreen(field_22787, null);
            return true;
        }
        boolean searchFocused = searchBar != null && searchBar.method_25370();
        if (keyCode == GLFW.GLFW_KEY_TAB && searchFocused) {
            completeCommand();
            return true;
        }
        // With the search bar focused, Up and Down step through history into the bar and keep its
        // focus; otherwise they move the selection, and selectRow clamps -2 up to 0 at the top.
        if (keyCode == GLFW.GLFW_KEY_UP) {
            if (searchFocused) {
                String entry = history.previous();
                if (entry != null && searchBar != null) {
                    searchBar.method_1852(entry);
                    searchBar.method_25365(true);
                }
                return true;
            }
            selectRow(selectedRow - 1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_DOWN) {
            if (searchFocused) {
                String entry = history.next();
                if (entry != null && searchBar != null) {
                    searchBar.method_1852(entry);
                    searchBar.method_25365(true);
                }
                return true;
            }
            selectRow(selectedRow + 1);
            return true;
        }
        // Enter runs regardless of which element has focus.
        if (keyCode == GLFW.GLFW_KEY_ENTER) {
            runSelected();
            return true;
        }
        // Unhandled keys return false.
        return false;
    }

    /**
     * Clamps the index, then scrolls just enough to show it: 20 commands, 7 visible rows, scroll 0
     * and index 9 give scroll 9 - 7 + 1 = 3, within the maximum of 13.
     */
    private void selectRow(int index) {
        var commands = visibleCommands();
        if (commands.isEmpty()) {
            selectedRow = -1;
            return;
        }
        selectedRow = Math.max(0, Math.min(index, commands.size() - 1));
        int listHeight = Math.max(1, (field_22790 - LIST_TOP - RESULT_H - 28) / ROW_H);
        if (selectedRow < scrollRows) {
            scrollRows = selectedRow;
        }
        if (selectedRow >= scrollRows + listHeight) {
            scrollRows = selectedRow - listHeight + 1;
        }
        maxScrollRows = Math.max(0, commands.size() - listHeight);
        scrollRows = Math.max(0, Math.min(scrollRows, maxScrollRows));
    }

    /**
     * Tab completion matches name prefixes case-insensitively against the whole registry, not the
     * filtered list, and replaces the search text with the longest prefix shared by all matches.
     */
    private void completeCommand() {
        if (searchBar == null) {
            return;
        }
        String typed = searchBar.method_1882() == null ? "" : searchBar.method_1882().trim();
        if (typed.isEmpty()) {
            return;
        }
        CoreCommandBridge bridge = bridge();
        if (bridge == null) {
            return;
        }
        List<String> candidates = new ArrayList<>();
        for (CommandRegistry.CommandDefinition def : bridge.registry().getAll()) {
            if (def.name().toLowerCase(Locale.ROOT).startsWith(typed.toLowerCase(Locale.ROOT))) {
                candidates.add(def.name());
            }
        }
        if (candidates.isEmpty()) {
            resultMessage = "\u00a7cNo command matches \"" + typed + "\"";
            resultSuccess = false;
            return;
        }
        // Folds the prefix over all candidates; "hea" matching "heal" and "health" completes to
        // "heal", and because the fold is case-sensitive, names that differ only in case shorten
        // the result.
        String common = candidates.get(0);
        for (String candidate : candidates) {
            common = commonPrefix(common, candidate);
        }
        searchBar.method_1852(common);
        // The filter is set directly as well, so the list matches the completed text.
        filter = common.toLowerCase(Locale.ROOT);
        if (candidates.size() == 1) {
            resultMessage = "\u00a7aCompleted \u00a7f" + common;
            resultSuccess = true;
        } else {
            resultMessage = "\u00a77" + candidates.size() + " matches \u00b7 common prefix \u00a7f" + common;
            resultSuccess = true;
        }
    }

    /**
     * Character-by-character shared start; "help" and "heal" give "he", and a disjoint pair gives
     * "".
     */
    private static String commonPrefix(String a, String b) {
        int max = Math.min(a.length(), b.length());
        int i = 0;
        while (i < max && a.charAt(i) == b.charAt(i)) {
            i++;
        }
        return a.substring(0, i);
    }

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        // Only clicks in the list band count; at height 240 that is y from 46 up to but not
        // including 174.
        if (mouseY < LIST_TOP || mouseY >= field_22790 - RESULT_H - 24) {
            return;
        }
        var commands = visibleCommands();
        // Row is the offset within the band plus the scroll; y 80 with scroll 3 gives (80 - 46) /
        // 16 = 2, so row 5.
        int row = (int) ((mouseY - LIST_TOP) / ROW_H) + scrollRows;
        int listHeight = Math.max(1, (field_22790 - LIST_TOP - RESULT_H - 28) / ROW_H);
        if (row < 0 || row >= commands.size() || row - scrollRows >= listHeight) {
            return;
        }
        // The click selects the row before acting on it.
        selectedRow = row;
        var entry = commands.get(row);
        int starX = field_22789 - 30;
        // A left click in the rightmost 30 px (the star column) toggles the favourite, a left
        // click elsewhere runs the command, and a right click also toggles.
        if (button == 0 && mouseX >= starX) {
            toggleFavorite(entry.name());
            return;
        }
        if (button == 0) {
            execute(entry.name());
        } else if (button == 1) {
            toggleFavorite(entry.name());
        }
    }

    @Override
    protected void onScroll(double mouseX, double mouseY, double amount) {
        if (amount == 0) {
            return;
        }
        // A positive amount moves toward the top, and the int cast drops fractions, so any amount
        // between -1 and 1 does not move the list.
        scrollRows = Math.max(0, scrollRows - (int) amount);
        var commands = visibleCommands();
        int listHeight = Math.max(1, (field_22790 - LIST_TOP - RESULT_H - 28) / ROW_H);
        maxScrollRows = Math.max(0, commands.size() - listHeight);
        scrollRows = Math.min(scrollRows, maxScrollRows);
    }

    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        // Scroll limits are reclamped each frame because the list can shrink between input events.
        renderSuperHero(gui, mouseX, mouseY, delta);

        gui.method_25294(0, 0, field_22789, 34, 0xFF0A0A0F);
        gui.method_25294(0, 34, field_22789, field_22790, 0xFF1A1A2E);
        DrawStringCompat.draw(gui, field_22793, "\u00a7l\u00a7dCommand Palette", 10, 6, 0xFF7C3AED);
        var commandBridge = bridge();
        int commandCount = commandBridge != null
                ? commandBridge.registry().getCommandCount() : 0;
        DrawStringCompat.draw(gui, field_22793,
                "\u00a77" + commandCount + " commands \u00b7 /hc <name> \u00b7 \u00a78Tab completes \u00b7 Up/Down history \u00b7 Enter runs",
                10, 18, 0xFF6B7280);

        var commands = visibleCommands();
        int listHeight = Math.max(1, (field_22790 - LIST_TOP - RESULT_H - 28) / ROW_H);
        maxScrollRows = Math.max(0, commands.size() - listHeight);
        scrollRows = Math.max(0, Math.min(scrollRows, maxScrollRows));

        // Virtualized: only the visible window of command rows is drawn, so
        // the full command registry never renders as one giant list.
        gui.method_44379(6, LIST_TOP - 2, field_22789 - 6, field_22790 - RESULT_H - 24);
        // Draws at most listHeight rows, starting at list index scrollRows.
        for (int i = 0; i < listHeight && i + scrollRows < commands.size(); i++) {
            var entry = commands.get(i + scrollRows);
            int y = LIST_TOP + i * ROW_H;
            // Selection is compared by absolute list index, not screen row.
            boolean selected = i + scrollRows == selectedRow;
            boolean hover = mouseX >= 6 && mouseX < field_22789 - 6
                    && mouseY >= y && mouseY < y + ROW_H;
            gui.method_25294(6, y, field_22789 - 6, y + ROW_H - 1,
                    selected ? 0xFF252545 : hover ? 0xFF1E1E35 : 0xFF16162A);
            if (selected) {
                gui.method_25294(6, y, 8, y + ROW_H - 1, 0xFF7C3AED);
            }
            DrawStringCompat.draw(gui, field_22793, "\u00a7f/hc " + entry.name(), 12, y + 3, 0xFFFFFFFF);
            // The description starts 8 px after the drawn command label and is truncated to leave
            // 40 px for the star column.
            int descX = 12 + field_22793.method_1727("/hc " + entry.name()) + 8;
            DrawStringCompat.draw(gui, field_22793,
                    "\u00a78" + truncate(entry.description(), field_22789 - descX - 40),
                    descX, y + 3, 0xFF6B7280);
            DrawStringCompat.draw(gui, field_22793, isFavorite(entry.name()) ? "\u00a76\u2605" : "\u00a78\u2606",
                    field_22789 - 26, y + 3, 0xFFFFFFFF);
        }
        gui.method_44380();

        // The empty-list message tells a missing bridge, an empty registry and a filter with no
        // matches apart.
        if (commands.isEmpty()) {
            String msg = filter.isEmpty()
                    ? (commandBridge == null ? "Command framework unavailable" : "No commands registered")
                    : "No commands match \"" + filter + "\"";
            DrawStringCompat.draw(gui, field_22793, "\u00a77" + msg, 12, LIST_TOP + 6, 0xFF6B7280);
        }

        // Last result panel.
        int resultY = field_22790 - RESULT_H - 20;
        gui.method_25294(6, resultY, field_22789 - 6, field_22790 - 26, 0xFF0A0A0F);
        gui.method_25294(6, resultY, field_22789 - 6, resultY + 1, resultSuccess ? 0xFF15803D : 0xFFEF4444);
        DrawStringCompat.draw(gui, field_22793, "\u00a77Result:", 12, resultY + 4, 0xFF6B7280);
        int lineY = resultY + 14;
        if (!resultMessage.isEmpty()) {
            for (String line : wrap(resultMessage, field_22789 - 30)) {
                if (lineY > field_22790 - 32) {
                    break;
                }
                DrawStringCompat.draw(gui, field_22793, line, 12, lineY, 0xFF9CA3AF);
                lineY += 10;
            }
        } else {
            DrawStringCompat.draw(gui, field_22793, "\u00a78Execute a command to see its output here",
                    12, lineY, 0xFF6B7280);
        }
        // The range is shown only when the list overflows; scroll 3 with 7 rows of 20 reads "4-10
        // of 20".
        if (commands.size() > listHeight) {
            String scrollInfo = (scrollRows + 1) + "-" + Math.min(commands.size(), scrollRows + listHeight)
                    + " of " + commands.size();
            DrawStringCompat.draw(gui, field_22793, "\u00a78" + scrollInfo,
                    field_22789 - field_22793.method_1727(scrollInfo) - 10, resultY + 4, 0xFF6B7280);
        }
    }

    /**
     * Drops one trailing character at a time until the text plus "..." fits; if nothing fits, only
     * "..." is returned.
     */
    private String truncate(String text, int maxWidth) {
        if (text == null) {
            return "";
        }
        if (field_22793.method_1727(text) <= maxWidth) {
            return text;
        }
        String result = text;
        while (!result.isEmpty() && field_22793.method_1727(result + "...") > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result + "...";
    }

    /**
     * Splits on single spaces, skips empty pieces from repeated spaces, and packs words greedily
     * by pixel width, truncating each line to fit.
     */
    private List<String> wrap(String text, int maxWidth) {
        ArrayList<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : text.split(" ")) {
            if (word.isEmpty()) {
                continue;
            }
            if (current.length() == 0) {
                current.append(word);
            } else if (field_22793.method_1727(current + " " + word) <= maxWidth) {
                current.append(' ').append(word);
            } else {
                lines.add(truncate(current.toString(), maxWidth));
                current = new StringBuilder(word);
            }
            // Produces at most two lines; words after the second line is full are not shown.
            if (lines.size() >= 2) {
                break;
            }
        }
        if (lines.size() < 2 && current.length() > 0) {
            lines.add(truncate(current.toString(), maxWidth));
        }
        return lines;
    }
}
