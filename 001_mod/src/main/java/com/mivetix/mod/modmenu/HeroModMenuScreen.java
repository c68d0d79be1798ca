/*
 * Renders and drives a full-screen menu for browsing FeatureRegistry features: a header with
 * search and bulk buttons, a row of HUD buttons, a horizontally scrolling category tab bar,
 * optional favorites and recent chip rows, and a vertically scrolling grid of feature cards. Each
 * frame and each input handler rebuilds the listed features through visibleFeatures and the same
 * geometry (computeLayout, computeRowTops, sectionsHeight), so hit-testing in handleGridClick,
 * featureAt and cardIndexAt lands where drawCards painted. Screen state such as selectedCategory,
 * searchText, expandedId, selectedCard, the scroll values and the context-menu fields is shared by
 * all these paths: handlers change it and the next renderHero shows it. Toggles, favorites and
 * drag reorders are saved through FeatureRegistry and FeatureUsageTracker as they happen, and both
 * stores are saved again on close.
 */
package com.mivetix.mod.modmenu;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.hud.HudElementManager;
import com.mivetix.mod.keybind.HeroKeybindCompat;
import com.mivetix.mod.keybind.KeybindManager;
import com.mivetix.mod.screen.HeroSettingsScreen;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.ui.AnimationUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_2561;
import net.minecraft.class_342;
import net.minecraft.class_3675;
import net.minecraft.class_4185;

/**
 * MiveTix Mod Menu.
 * Single fixed layout: header + search, HUD buttons, category tab bar, feature card grid.
 * In-menu settings live in {@link HeroSettingsScreen}.
 */
public class HeroModMenuScreen extends InputCompatScreen {

    /**
     * Maps each category to the one-glyph icon used in card icon tiles and category tab pills. The
     * switch expression has no default, so it must name every category constant to compile; a null
     * category would throw, which is why the All tab supplies its own star glyph instead of
     * calling this.
     */
    private static String iconFor(FeatureRegistry.Category cat) {
        return switch (cat) {
            case VISUAL -> "◉";
            case HUD -> "□";
            case SOCIAL -> "♥";
            case PERFORMANCE -> "↑";
            case TOOLS -> "⚙";
            case MISC -> "☆";
            case GAMEPLAY -> "⚔";
            case CHAT -> "♪";
            case SECURITY -> "✚";
            case STORAGE -> "♠";
            case NETWORK -> "☎";
            case AUDIO -> "♫";
            case INTERFACE -> "☰";
            case ACCESSIBILITY -> "☑";
            case DEVELOPER -> "⚒";
            case SYSTEM -> "♬";
        };
    }

    /**
     * Opaque ARGB accent per category, where null stands for the All tab entry that drawTabs
     * passes first. Tab pills, card borders, icon tiles, the expanded stripe and the keybind badge
     * all take their tint from this value, mostly after withAlpha lowers its alpha.
     */
    private static int accentFor(FeatureRegistry.Category cat) {
        if (cat == null) return 0xFF7C3AED; // "All" tab
        return switch (cat) {
            case VISUAL -> 0xFFA78BFA;
            case HUD -> 0xFF22D3EE;
            case SOCIAL -> 0xFFF472B6;
            case PERFORMANCE -> 0xFF22C55E;
            case TOOLS -> 0xFFF59E0B;
            case MISC -> 0xFF94A3B8;
            case GAMEPLAY -> 0xFFF87171;
            case CHAT -> 0xFFFBBF24;
            case SECURITY -> 0xFFFB7185;
            case STORAGE -> 0xFFD97706;
            case NETWORK -> 0xFF3B82F6;
            case AUDIO -> 0xFFE879F9;
            case INTERFACE -> 0xFF2DD4BF;
            case ACCESSIBILITY-> 0xFF4ADE80;
            case DEVELOPER -> 0xFF64748B;
            case SYSTEM -> 0xFF818CF8;
        };
    }

    /** Apply a 0-255 alpha to an ARGB color. */
    private static int withAlpha(int argb, int alpha) {
        // The source's own alpha is masked away and replaced, and only the low eight bits of alpha
        // survive the shift. Example: withAlpha(0xFF7C3AED, 0xC0) gives 0xC07C3AED, the focused
        // search frame color.
        return (alpha << 24) | (argb & 0x00FFFFFF);
    }

    /** Fill a rectangle with clipped 1px corners (subtle rounding). */
    private static void fillRounded(net.minecraft.class_332 gui, int x, int y, int w, int h, int color) {
        // The corner inset is capped at half the smaller side: a 3 px tall rectangle gets r =
        // min(2, 1) = 1, and a 1 px tall one gets r = 0 and falls back to a single plain fill.
        final int r = Math.min(CORNER_R, Math.min(w, h) / 2);
        if (r <= 0) {
            gui.method_25294(x, y, x + w, y + h, color);
            return;
        }
        // Three overlapping fills build the shape: a full-height band inset r from the sides, a
        // full-width band inset r from top and bottom, and a rectangle inset 1 px all round. With
        // r = 2 each 2×2 corner square is covered only on its inner pixel, so three pixels per
        // corner stay unfilled; with r = 1 only the outermost corner pixel stays unfilled.
        gui.method_25294(x + r, y, x + w - r, y + h, color);
        gui.method_25294(x, y + r, x + w, y + h - r, color);
        gui.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, color);
    }

    /** Fill the border area as a rounded rectangle; the body is drawn over it afterwards. */
    private static void strokeRounded(net.minecraft.class_332 gui, int x, int y, int w, int h, int borderColor) {
        // Fills the whole outer box in the border color; callers such as drawCards then paint the
        // body 1 px inside it, so only a 1 px ring of this color remains visible.
        fillRounded(gui, x, y, w + 0, h + 0, borderColor);
    }

    /** Display name of the key bound to a feature, or null when unbound or unavailable. */
    private String keybindLabel(String featureId) {
        // Any failure while fetching the manager, the bindings or the key name returns null, which
        // drawCards shows as the "no keybind" badge.
        try {
            KeybindManager manager = MiveTixMod.getKeybindManager();
            if (manager == null) return null;
            Integer code = manager.getBindings().get(featureId);
            // Codes -1 and 0 are handled like an absent binding, so neither ever reaches
            // HeroKeybindCompat.key.
            if (code == null || code == -1 || code == 0) return null;
            class_3675.class_306 key = HeroKeybindCompat.key(code);
            return key.method_27445().getString();
        } catch (Throwable t) {
            return null;
        }
    }


    // --- layout ---
    private static final int PAD = 10;
    /**
     * Rows are chained from the top: SEARCH_Y = 34, HUD_ROW_Y = 56, TABS_Y = 78 and GRID_TOP =
     * 104. Changing any height shifts every row below it, and onPress, handleTabClick and onScroll
     * hit-test against these same constants, so they move together.
     */
    private static final int HEADER_H = 28;
    private static final int SEARCH_Y = HEADER_H + 6;
    private static final int SEARCH_H = 18;
    private static final int HUD_ROW_Y = SEARCH_Y + SEARCH_H + 4;
    private static final int HUD_ROW_H = 18;
    private static final int TABS_Y = HUD_ROW_Y + HUD_ROW_H + 4;
    private static final int TAB_H = 20;
    private static final int GRID_TOP = TABS_Y + TAB_H + 6;
    private static final int FOOTER_H = 26;
    private static final int GAP = 6;
    /**
     * Minimum card width used only to choose the column count; actual cards are usually wider
     * because computeLayout shares the full content width between the columns.
     */
    private static final int CARD_MIN_W = 168;
    private static final int CARD_H = 64;
    /**
     * Extra height given to the one expanded card; drawCards lays out its detail panel at offsets
     * from CARD_H up to CARD_H + 70, which fits inside these 76 px.
     */
    private static final int EXPANDED_EXTRA = 76;
    private static final int TOGGLE_W = 34;
    private static final int TOGGLE_H = 16;
    private static final int ICON_TILE = 24;
    /**
     * Upper bound on the corner inset that fillRounded applies.
     */
    private static final int CORNER_R = 2;
    private static final int SECTION_H = 16;
    private static final int CHIP_H = 14;
    /**
     * width is 0 when buildTabs first creates an entry and is filled in by its second pass, once
     * the label text can be measured.
     */
    private record TabEntry(FeatureRegistry.Category category, String label, String icon, int width) {}

    /**
     * null selects the All tab; otherwise only features of this category are listed, except while
     * a search is active, when visibleFeatures ignores the category entirely.
     */
    private FeatureRegistry.Category selectedCategory = null;
    private class_342 searchBox;
    /**
     * Stored lower-cased with Locale.ROOT by the search callback; the empty string means no search
     * and switches on the Favorites and Recent sections.
     */
    private String searchText = "";
    /**
     * scrollPos eases toward targetScroll in renderHero and is truncated to int for every hit
     * test, so clicks match the drawn positions; input handlers only move targetScroll. maxScroll
     * is recomputed each frame and clamps the target.
     */
    private float scrollPos;
    private float targetScroll;
    private float maxScroll;
    /**
     * Id of the one card showing its detail panel, or null; storing a single id means opening one
     * card collapses any other.
     */
    private String expandedId;
    /**
     * Id shown in the info panel overlay, or null; any mouse press, key 256 or a second P on the
     * same card clears it.
     */
    private String infoId;
    /**
     * Horizontal pixel offset of the tab strip, kept within 0..(total tab width − available width)
     * by buildTabs, handleTabClick and onScroll.
     */
    private int tabScrollX;
    private final List<TabEntry> tabs = new ArrayList<>();

    // favorites filter
    private boolean favoritesFilter = false;
    // keyboard selection, context menu and info panel state
    private int selectedCard = -1;
    /**
     * Source of favorites and recently toggled ids; saved after each toggle or star change and
     * again on close.
     */
    private final FeatureUsageTracker usage = FeatureUsageTracker.get();
    /**
     * A non-null ctxId means the context menu is open, and it then takes every click and key
     * before anything else. openContext rebuilds ctxActions each time, and ctxSelected indexes
     * into it.
     */
    private String ctxId;
    private int ctxX, ctxY, ctxSelected;
    private final List<ContextAction> ctxActions = new ArrayList<>();
    /**
     * run is a record component, so executing an action reads action.run().run(): the accessor
     * returns the Runnable and the second call executes it.
     */
    private record ContextAction(String label, Runnable run) {}
    // drag reorder
    private int dragFromIndex = -1;
    private double dragStartX, dragStartY;
    private boolean dragMoved;
    /**
     * Per-feature toggle position from 0 (off) to 1 (on), eased in renderHero and read by
     * drawCards; entries stay for every feature ever listed while the screen is open.
     */
    private final Map<String, Float> toggleAnim = new HashMap<>();

    /**
     * Frame delta stored by renderHero each frame.
     */
    private float lastFrameDelta = 0.05f;
    /**
     * Registry value key holding the saved card order as feature ids joined by "|".
     */
    private static final String KEY_ORDER = "menu.order";

    /**
     * Passes the title text to the parent screen.
     */
    public HeroModMenuScreen() {
        super(class_2561.method_43470("MiveTix"));
    }

    /**
     * Creates every widget from current fields; rebuild clears the children and calls this again,
     * so anything built here must be derived from state such as searchText and favoritesFilter
     * rather than kept in the old widgets.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        // Tabs are measured first because buildTabs also clamps tabScrollX against the current
        // width, which may have changed since the last build.
        buildTabs();

        // Width of the four header buttons plus three 4 px gaps: 60 + 64 + 50 + 22 + 12 = 208. The
        // search box gets what remains to their left, never less than 80 px.
        int buttonsWidth = 60 + 4 + 64 + 4 + 50 + 4 + 22;
        searchBox = new class_342(this.field_22793, PAD, SEARCH_Y,
                Math.max(80, field_22789 - PAD * 2 - buttonsWidth - 8), SEARCH_H,
                class_2561.method_43470("Search"));
        searchBox.method_1880(64);
        // searchText is fed back into the new box so a rebuild keeps the query that was typed.
        searchBox.method_1852(searchText);
        // On each change the query is stored lower-cased, both scroll values are zeroed so the
        // grid jumps to the top without easing, and the first result becomes the keyboard
        // selection.
        searchBox.method_1863(text -> {
            searchText = text == null ? "" : text.toLowerCase(Locale.ROOT);
            targetScroll = 0;
            scrollPos = 0;
            selectedCard = 0;
        });
        method_37063(searchBox);

        // Buttons are placed left to right from bx, which is chosen so the row ends exactly PAD
        // from the right edge.
        int bx = field_22789 - PAD - buttonsWidth;
        method_37063(class_4185.method_46430(class_2561.method_43470("Enable All"), b -> setAllVisible(true))
                .method_46433(bx, SEARCH_Y).method_46437(60, SEARCH_H).method_46431());
        bx += 60 + 4;
        method_37063(class_4185.method_46430(class_2561.method_43470("Disable All"), b -> setAllVisible(false))
                .method_46433(bx, SEARCH_Y).method_46437(64, SEARCH_H).method_46431());
        bx += 64 + 4;
        method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), b -> resetVisible())
                .method_46433(bx, SEARCH_Y).method_46437(50, SEARCH_H).method_46431());
        bx += 50 + 4;
        // The star label is read from favoritesFilter when the button is built, so the handler
        // calls rebuild to recreate the button with the other glyph.
        method_37063(class_4185.method_46430(class_2561.method_43470(favoritesFilter ? "★" : "☆"), b -> {
                favoritesFilter = !favoritesFilter;
                selectedCard = 0;
                targetScroll = 0;
                scrollPos = 0;
                rebuild();
            })
            .method_46433(bx, SEARCH_Y).method_46437(22, SEARCH_H).method_46431());

        // These three act on every HUD-category feature and on the HUD layout, regardless of the
        // current tab, search or favorites filter.
        int hx = PAD;
        method_37063(class_4185.method_46430(class_2561.method_43470("Enable All HUD"), b -> setAllHudFeatures(true))
                .method_46433(hx, HUD_ROW_Y).method_46437(88, HUD_ROW_H).method_46431());
        hx += 88 + 4;
        method_37063(class_4185.method_46430(class_2561.method_43470("Disable All HUD"), b -> setAllHudFeatures(false))
                .method_46433(hx, HUD_ROW_Y).method_46437(94, HUD_ROW_H).method_46431());
        hx += 94 + 4;
        method_37063(class_4185.method_46430(class_2561.method_43470("Reset HUD Layout"), b -> resetHudLayout())
                .method_46433(hx, HUD_ROW_Y).method_46437(98, HUD_ROW_H).method_46431());

        // Footer buttons sit 3 px below the footer's top edge; Settings ends 54 px from the right
        // padding, leaving a 4 px gap before the 50 px Close button.
        int footerY = field_22790 - FOOTER_H + 3;
        // This screen is handed to HeroSettingsScreen as its parent.
        method_37063(class_4185.method_46430(class_2561.method_43470("Settings"),
                    b -> McCompat.setScreen(field_22787, new HeroSettingsScreen(this)))
                .method_46433(field_22789 - PAD - 60 - 68, footerY).method_46437(74, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"),
                    b -> McCompat.setScreen(field_22787, null))
                .method_46433(field_22789 - PAD - 50, footerY).method_46437(50, 20).method_46431());
    }

    /**
     * Without the clear step, method_25426 would add a second copy of every widget; callers use
     * this when a widget label depends on state, as with the favorites star.
     */
    private void rebuild() {
        method_37067(); // clear all children
        method_25426();
    }

    /**
     * The All entry always comes first and carries the registry total; category tabs follow in
     * enum declaration order and appear only for categories with at least one feature. Example: a
     * HUD category holding 5 features gets the label "HUD 5".
     */
    private void buildTabs() {
        tabs.clear();
        tabs.add(new TabEntry(null, "All " + FeatureRegistry.getAllFeatures().size(), "★", 0));
        for (FeatureRegistry.Category cat : FeatureRegistry.Category.values()) {
            List<FeatureRegistry.Feature> features = FeatureRegistry.getByCategory(cat);
            if (!features.isEmpty()) {
                tabs.add(new TabEntry(cat, shortLabel(cat) + " " + features.size(), iconFor(cat), 0));
            }
        }
        // Compute the tab widths + total content width.
        List<TabEntry> sized = new ArrayList<>(tabs.size());
        for (TabEntry tab : tabs) {
            // Width is the measured "icon label" text plus 14 px; drawTabs insets the pill by 2 px
            // on each side and draws the label 16 px after the pill start.
            int width = field_22793.method_1727(tab.icon + " " + tab.label) + 14;
            sized.add(new TabEntry(tab.category(), tab.label(), tab.icon(), width));
        }
        tabs.clear(); tabs.addAll(sized);
        // Available strip width is the content width less 8 px, for example 400 − 20 − 8 = 372. If
        // the tabs total 500 px, tabScrollX is clamped to 0..128, so a narrower or wider window
        // never leaves the strip scrolled past its end.
        int tabAvail = field_22789 - PAD * 2 - 8;
        tabScrollX = Math.max(0, Math.min(tabScrollX, Math.max(0, tabsTotalWidth() - tabAvail)));
    }

    /**
     * Sum of every tab's measured width, compared with the available width to decide whether the
     * strip overflows and how far it may scroll.
     */
    private int tabsTotalWidth() {
        int total = 0;
        for (TabEntry tab : tabs) total += tab.width();
        return total;
    }

    /**
     * Short category names shared by the tab labels, the card metadata line and the info panel.
     */
    private static String shortLabel(FeatureRegistry.Category cat) {
        return switch (cat) {
            case VISUAL -> "Visual";
            case HUD -> "HUD";
            case SOCIAL -> "Social";
            case PERFORMANCE -> "Perf";
            case TOOLS -> "Tools";
            case MISC -> "Misc";
            case GAMEPLAY -> "Gameplay";
            case CHAT -> "Chat";
            case SECURITY -> "Security";
            case STORAGE -> "Storage";
            case NETWORK -> "Network";
            case AUDIO -> "Audio";
            case INTERFACE -> "UI";
            case ACCESSIBILITY -> "A11y";
            case DEVELOPER -> "Dev";
            case SYSTEM -> "System";
        };
    }

    /**
     * Builds the list that every grid path indexes into: drawing, hit-testing, keyboard selection,
     * bulk buttons and drag reorder all call it, so for one state they must all see the same
     * order. Without a query it filters by category and favorites and sorts by the saved order;
     * with a query it ranks the whole registry instead.
     */
    private List<FeatureRegistry.Feature> visibleFeatures() {
        List<FeatureRegistry.Feature> all = FeatureRegistry.getAllFeatures();
        List<FeatureRegistry.Feature> base = new ArrayList<>(all.size());
        for (FeatureRegistry.Feature feature : all) {
            // While a query is set this skips every feature, leaving base empty; the search branch
            // below then replaces it entirely.
            if (!searchText.isEmpty()) continue;
            if (selectedCategory != null && feature.category() != selectedCategory) continue;
            if (favoritesFilter && !usage.isFavorite(feature.id())) continue;
            base.add(feature);
        }
        // Fuzzy-rank the whole registry when searching; otherwise apply saved order.
        if (!searchText.isEmpty()) {
            List<FeatureRegistry.Feature> ranked = FuzzyMatch.filter(searchText, all,
                    List.of((Function<FeatureRegistry.Feature, String>) FeatureRegistry.Feature::name,
                            (Function<FeatureRegistry.Feature, String>) FeatureRegistry.Feature::id,
                            (Function<FeatureRegistry.Feature, String>) FeatureRegistry.Feature::description));
            base = new ArrayList<>(ranked);
            // Only the favorites filter is applied to search results; the selected category is
            // not.
            if (favoritesFilter) base.removeIf(f -> !usage.isFavorite(f.id()));
        } else {
            // Features missing from the saved order get Integer.MAX_VALUE and sort after all saved
            // ones; List.sort is stable, so they keep registry order among themselves. Example:
            // saved "b|a" gives b position 0 and a position 1, and an unsaved c comes last.
            Map<String, Integer> order = loadOrder();
            if (!order.isEmpty()) {
                base.sort(Comparator.comparingInt(f ->
                        order.getOrDefault(f.id(), Integer.MAX_VALUE)));
            }
        }
        return base;
    }

    /** Favorited features in tracker order (max 8). */
    private List<FeatureRegistry.Feature> favoriteFeatures() {
        List<FeatureRegistry.Feature> out = new ArrayList<>();
        for (String id : usage.favorites()) {
            FeatureRegistry.Feature feature = findFeature(id);
            if (feature != null) out.add(feature);
            if (out.size() >= 8) break;
        }
        return out;
    }

    /** Recently toggled features (max 8), excluding favorites. */
    private List<FeatureRegistry.Feature> recentFeatures() {
        // Favorites are excluded so a feature never appears in both chip rows; unresolved or
        // excluded ids do not count toward eight.
        List<FeatureRegistry.Feature> out = new ArrayList<>();
        for (String id : usage.recent()) {
            FeatureRegistry.Feature feature = findFeature(id);
            if (feature == null || usage.isFavorite(feature.id())) continue;
            out.add(feature);
            if (out.size() >= 8) break;
        }
        return out;
    }

    /**
     * Linear scan of the registry by id; returns null when no feature has that id, which the
     * context menu and info panel treat as nothing to draw.
     */
    private FeatureRegistry.Feature findFeature(String id) {
        for (FeatureRegistry.Feature f : FeatureRegistry.getAllFeatures()) {
            if (f.id().equals(id)) return f;
        }
        return null;
    }

    /** Show Favorites/Recent sections only on the unfiltered "All" view. */
    private boolean sectionsVisible() {
        // Also gates sectionsHeight, drawSections and both chip hit-tests, so the chip rows and
        // the space reserved for them appear and vanish together.
        return searchText.isEmpty() && selectedCategory == null && !favoritesFilter;
    }

    /** Responsive grid layout: column count + card width for the current screen width. */
    private record Layout(int columns, int cardW) {}

    /**
     * Columns are how many CARD_MIN_W cards with GAP between them fit, clamped to 1..4, and the
     * leftover width is spread into wider cards. Example: width 800 gives contentW 780, (780 + 6)
     * / 174 = 4 columns and cardW (780 − 18) / 4 = 190.
     */
    private Layout computeLayout() {
        int contentW = field_22789 - PAD * 2;
        int columns = Math.max(1, Math.min(4, (contentW + GAP) / (CARD_MIN_W + GAP)));
        int cardW = (contentW - GAP * (columns - 1)) / columns;
        return new Layout(columns, cardW);
    }

    private int cardHeight(FeatureRegistry.Feature feature) {
        // Only the card whose id equals expandedId is taller: 64 + 76 = 140 px.
        return CARD_H + (feature.id().equals(expandedId) ? EXPANDED_EXTRA : 0);
    }

    /** Total pixel height of the favorites/recent sections above the card grid. */
    private int sectionsHeight(List<FeatureRegistry.Feature> favs, List<FeatureRegistry.Feature> recents) {
        // Each non-empty row costs a title, a chip line and a 4 px gap, 16 + 14 + 4 = 34 px, so
        // showing both rows reserves 68 px above the grid.
        if (!sectionsVisible()) return 0;
        int h = 0;
        if (!favs.isEmpty()) h += SECTION_H + CHIP_H + 4;
        if (!recents.isEmpty()) h += SECTION_H + CHIP_H + 4;
        return h;
    }

    /**
     * Row tops: {@code tops[i]} is the y of the i-th row (the previous row's
     * tallest card height plus GAP below the previous top). Length is rows+1,
     * so the last entry is the end of the grid. Expanded cards push rows
     * below them down instead of overlapping.
     */
    private int[] computeRowTops(List<FeatureRegistry.Feature> features, Layout layout) {
        // Ceiling division: 9 features in 4 columns give (9 + 3) / 4 = 3 rows.
        int rows = (features.size() + layout.columns() - 1) / layout.columns();
        // One extra slot holds the grid's end; with no features rows is 0 and the single slot is
        // set to 0 below.
        int[] tops = new int[Math.max(1, rows + 1)];
        int y = 0;
        for (int r = 0; r < rows; r++) {
            tops[r] = y;
            // A row is as tall as its tallest card, so an expanded card makes its whole row 140
            // px. Example with 4 columns and card 5 expanded: tops are 0, 70, 216, so rows below
            // move down 76 px.
            int rowH = CARD_H;
            for (int c = 0; c < layout.columns(); c++) {
                int idx = r * layout.columns() + c;
                if (idx < features.size()) rowH = Math.max(rowH, cardHeight(features.get(idx)));
            }
            y += rowH + GAP;
        }
        tops[rows] = y;
        return tops;
    }

    private int contentHeight(int[] rowTops, int sectionSpace) {
        // The final GAP added after the last row is removed; with no rows the grid value is −6,
        // which the max(0, …) in renderHero absorbs.
        int grid = rowTops.length > 0 ? rowTops[rowTops.length - 1] - GAP : 0; // end of last row = total grid height
        return sectionSpace + grid;
    }

    private int gridBottom() {
        // The viewport ends 2 px above the footer; onPress, the clip in renderHero and
        // ensureSelectionVisible all use this same bound.
        return field_22790 - FOOTER_H - 2;
    }

    /**
     * Acts on exactly the listed cards, so the tab, query and favorites filter narrow its reach;
     * unlike toggleFeature it records nothing in usage history.
     */
    private void setAllVisible(boolean enabled) {
        for (FeatureRegistry.Feature feature : visibleFeatures()) {
            FeatureRegistry.setEnabled(feature.id(), enabled);
        }
        FeatureRegistry.save();
    }

    /**
     * Restores each listed feature to its defaultEnabled; saved order and favorites stay
     * unchanged.
     */
    private void resetVisible() {
        for (FeatureRegistry.Feature feature : visibleFeatures()) {
            FeatureRegistry.setEnabled(feature.id(), feature.defaultEnabled());
        }
        FeatureRegistry.save();
    }

    private void setAllHudFeatures(boolean enabled) {
        for (FeatureRegistry.Feature feature : FeatureRegistry.getByCategory(FeatureRegistry.Category.HUD)) {
            FeatureRegistry.setEnabled(feature.id(), enabled);
        }
        FeatureRegistry.save();
    }

    /**
     * Returns quietly when no HUD manager is available.
     */
    private void resetHudLayout() {
        HudElementManager hud = HudElementManager.get();
        if (hud == null) return;
        hud.reset();
        hud.save();
    }

    /**
     * Only switching a feature on is recorded, so the Recently Used row lists features that were
     * enabled, not ones that were disabled. Both stores are saved on every toggle.
     */
    private void toggleFeature(FeatureRegistry.Feature feature) {
        boolean next = !FeatureRegistry.isEnabled(feature.id());
        FeatureRegistry.setEnabled(feature.id(), next);
        if (next) usage.recordToggle(feature.id());
        usage.save();
        FeatureRegistry.save();
    }

    /** Star toggle that persists immediately. */
    private void toggleFavorite(FeatureRegistry.Feature feature) {
        usage.toggleFavorite(feature.id());
        usage.save();
    }

    /** Restore one feature to its registry default. */
    private void resetFeature(FeatureRegistry.Feature feature) {
        FeatureRegistry.setEnabled(feature.id(), feature.defaultEnabled());
        FeatureRegistry.save();
    }

    /** Move keyboard selection and scroll it into view. */
    private void selectCard(int index) {
        // Clamps rather than wraps: ArrowUp from index 1 in a 4-column grid asks for −3 and lands
        // on 0, and an empty list sets the selection to -1.
        List<FeatureRegistry.Feature> features = visibleFeatures();
        if (features.isEmpty()) { selectedCard = -1; return; }
        selectedCard = Math.max(0, Math.min(index, features.size() - 1));
        ensureSelectionVisible(features);
    }

    /**
     * Converts the selected row to content coordinates (section space plus its row top), then
     * moves targetScroll the smallest distance that shows the whole row. Example: view 200 px, row
     * spanning 250..314, scroll 0 gives targetScroll 314 − 200 = 114. The clamp uses maxScroll
     * from the last rendered frame.
     */
    private void ensureSelectionVisible(List<FeatureRegistry.Feature> features) {
        if (selectedCard < 0 || features.isEmpty()) return;
        Layout layout = computeLayout();
        int[] rowTops = computeRowTops(features, layout);
        int row = selectedCard / layout.columns();
        // A selection past the last row has no rowTops entry to read, so it is left alone.
        if (row >= rowTops.length - 1) return;
        int sectionSpace = sectionsHeight(favoriteFeatures(), recentFeatures());
        int rowTop = sectionSpace + rowTops[row];
        int rowBottom = rowTop + (rowTops[row + 1] - rowTops[row]) - GAP;
        int visible = gridBottom() - GRID_TOP;
        if (rowTop < targetScroll) targetScroll = rowTop;
        else if (rowBottom > targetScroll + visible) targetScroll = rowBottom - visible;
        targetScroll = Math.max(0, Math.min(targetScroll, maxScroll));
    }

    /**
     * Presses are handled by priority: an open context menu swallows the click, then an open info
     * panel is dismissed, then the tab row, grid or right-click menu respond. Presses outside the
     * tab row and grid band do nothing here.
     */
    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        // Handle an open context menu first.
        if (ctxId != null) { handleContextClick(mouseX, mouseY); return; }
        // Any click dismisses the info panel.
        if (infoId != null) { infoId = null; return; }
        if (button == 0) {
            if (mouseY >= TABS_Y && mouseY < TABS_Y + TAB_H) {
                handleTabClick(mouseX, mouseY);
            } else if (mouseY >= GRID_TOP && mouseY < gridBottom()) {
                // Remember drag origin, then handle the click.
                dragFromIndex = cardIndexAt(mouseX, mouseY);
                // Drag state is set before handleGridClick runs, so a press that later becomes a
                // drag has already toggled, starred or expanded whatever it landed on.
                dragStartX = mouseX; dragStartY = mouseY; dragMoved = false;
                handleGridClick(mouseX, mouseY);
            }
        } else if (button == 1 && mouseY >= GRID_TOP && mouseY < gridBottom()) {
            // Right-click a card for the quick-actions menu.
            FeatureRegistry.Feature feature = featureAt(mouseX, mouseY);
            if (feature != null) openContext(feature, mouseX, mouseY);
        }
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only records that movement passed the 4 px threshold; the card is moved on release, not
        // here.
        if (button == 0 && dragFromIndex >= 0) {
            if (Math.abs(mouseX - dragStartX) > 4 || Math.abs(mouseY - dragStartY) > 4) dragMoved = true;
        }
    }

    @Override
    protected void onRelease(double mouseX, double mouseY, int button) {
        if (button != 0) return;
        // The finally resets drag state on every left release, including plain clicks and releases
        // outside the grid, so the next press starts clean.
        try {
            if (dragMoved && dragFromIndex >= 0 && mouseY >= GRID_TOP && mouseY < gridBottom()) {
                int to = cardIndexAt(mouseX, mouseY);
                // to is an index into the same visibleFeatures list as dragFromIndex; dropping on
                // a gap or on the same card changes nothing.
                if (to >= 0 && to != dragFromIndex) moveFeature(dragFromIndex, to);
                return;
            }
        } finally {
            dragFromIndex = -1; dragMoved = false;
        }
    }

    /** Open the per-card context menu anchored at the cursor. */
    private void openContext(FeatureRegistry.Feature feature, double mouseX, double mouseY) {
        // Labels are fixed when the menu opens, so Enable/Disable and Favorite/Unfavorite reflect
        // the state at that moment. Each action captures the feature itself, not its index.
        ctxId = feature.id();
        ctxSelected = 0;
        ctxActions.clear();
        boolean enabled = FeatureRegistry.isEnabled(feature.id());
        boolean favorite = usage.isFavorite(feature.id());
        ctxActions.add(new ContextAction((enabled ? "Disable" : "Enable") + " feature", () -> toggleFeature(feature)));
        ctxActions.add(new ContextAction(favorite ? "Unfavorite" : "Favorite", () -> toggleFavorite(feature)));
        ctxActions.add(new ContextAction("Reset to default", () -> resetFeature(feature)));
        ctxActions.add(new ContextAction("Open settings", () -> McCompat.setScreen(field_22787, new HeroSettingsScreen(this))));
        // This sets infoId; handleContextClick then clears ctxId, so the info panel shows on its
        // own.
        ctxActions.add(new ContextAction("Show info", () -> infoId = feature.id()));
        ctxActions.add(new ContextAction("Close", () -> {}));
        int panelW = 120;
        int panelH = 6 + ctxActions.size() * 13;
        // The 120 px panel opens 6 px right of and below the cursor, clamped 4 px inside the side
        // edges and kept 30 px above the bottom. With six actions it is 6 + 6·13 = 84 px tall.
        ctxX = (int) Math.max(4, Math.min(mouseX + 6, field_22789 - panelW - 4));
        ctxY = (int) Math.max(4, Math.min(mouseY + 6, field_22790 - panelH - 30));
    }

    /** A click while the context menu is open selects/dismisses. */
    private void handleContextClick(double mouseX, double mouseY) {
        int panelW = 120;
        // Rows start 13 px below the panel top, under the title, and are 13 px tall, so the
        // clicked row is derived from mouseY.
        int row = (int) Math.floor((mouseY - (ctxY + 13)) / 13);
        // A click outside the panel or on its title only closes the menu; a click on a row runs
        // that action first.
        if (mouseX >= ctxX && mouseX < ctxX + panelW && row >= 0 && row < ctxActions.size()) {
            ctxSelected = row;
            // ctxId is cleared after the action runs, so an action that opens the info panel or
            // another screen still leaves the menu closed.
            ctxActions.get(row).run().run();
        }
        ctxId = null;
    }

    private void drawContextMenu(net.minecraft.class_332 gui) {
        // An unknown id or empty action list draws nothing. Row i is drawn at ctxY + 14 + 13·i,
        // matching the 13 px bands that handleContextClick measures from ctxY + 13.
        FeatureRegistry.Feature feature = findFeature(ctxId);
        if (feature == null || ctxActions.isEmpty()) return;
        int panelW = 120;
        int panelH = 6 + ctxActions.size() * 13;
        gui.method_25294(ctxX, ctxY, ctxX + panelW, ctxY + panelH, 0xF0141426);
        gui.method_25294(ctxX, ctxY, ctxX + panelW, ctxY + panelH - 1, 0xFF7C3AED);
        gui.method_25294(ctxX, ctxY + panelH - 1, ctxX + panelW, ctxY + panelH, 0xFF3A3A5A);
        DrawStringCompat.draw(gui, field_22793, "§d" + feature.icon() + " §f" + feature.name(), ctxX + 6, ctxY + 4, 0xFFFFFFFF);
        int y = ctxY + 14;
        for (int i = 0; i < ctxActions.size(); i++) {
            boolean hovered = i == ctxSelected;
            // The highlight follows ctxSelected, which arrow keys move; mouse hovering does not
            // change it.
            if (hovered) gui.method_25294(ctxX + 2, y - 1, ctxX + panelW - 2, y + 11, 0xFF252545);
            DrawStringCompat.draw(gui, field_22793, (hovered ? "§b" : "§7") + ctxActions.get(i).label(), ctxX + 6, y, 0xFFFFFFFF);
            y += 13;
        }
    }

    /**
     * Overflow arrows take priority over the tabs beneath them and each click scrolls 60 px,
     * clamped. Otherwise the tab under the cursor, after subtracting tabScrollX, becomes the
     * category and scroll, expansion and selection reset. Unlike cycleCategory it does not call
     * rebuild.
     */
    private void handleTabClick(double mouseX, double mouseY) {
        int tabAvail = field_22789 - PAD * 2 - 8;
        int total = tabsTotalWidth();
        boolean overflow = total > tabAvail;
        int x = PAD - tabScrollX;
        // scroll-left arrow hotspot
        if (overflow && mouseX < PAD + 14 && tabScrollX > 0) {
            tabScrollX = Math.max(0, tabScrollX - 60);
            return;
        }
        if (overflow && mouseX > field_22789 - PAD - 14 && tabScrollX < total - tabAvail) {
            tabScrollX = Math.min(total - tabAvail, tabScrollX + 60);
            return;
        }
        for (TabEntry tab : tabs) {
            if (mouseX >= x && mouseX < x + tab.width()) {
                selectedCategory = tab.category;
                targetScroll = 0;
                scrollPos = 0;
                expandedId = null;
                selectedCard = 0;
                return;
            }
            x += tab.width();
        }
    }

    /** Feature card in the visible grid (incl. fav/recent rows), or null. */
    private FeatureRegistry.Feature featureAt(double mouseX, double mouseY) {
        // Mirrors the geometry of drawSections and drawCards so a right-click resolves to the
        // feature the user sees: chip rows first, then grid cards, both offset by the truncated
        // scrollPos.
        List<FeatureRegistry.Feature> features = visibleFeatures();
        Layout layout = computeLayout();
        int[] rowTops = computeRowTops(features, layout);
        int sectionSpace = sectionsHeight(favoriteFeatures(), recentFeatures());
        int scroll = (int) scrollPos;
        if (sectionsVisible()) {
            int y = GRID_TOP - scroll;
            // Favorites come before recents, matching drawSections, and y advances only for
            // non-empty lists, matching sectionsHeight.
            for (List<FeatureRegistry.Feature> list : List.of(favoriteFeatures(), recentFeatures())) {
                if (list.isEmpty()) continue;
                y += SECTION_H;
                int cx = PAD;
                for (FeatureRegistry.Feature feature : list) {
                    int chipW = chipWidth(feature);
                    if (mouseX >= cx && mouseX < cx + chipW && mouseY >= y && mouseY < y + CHIP_H) return feature;
                    cx += chipW + 4;
                }
                y += CHIP_H + 4;
            }
        }
        for (int i = 0; i < features.size(); i++) {
            FeatureRegistry.Feature feature = features.get(i);
            int col = i % layout.columns(), row = i / layout.columns();
            if (row >= rowTops.length - 1) break;
            int x = PAD + col * (layout.cardW() + GAP);
            // Card top on screen: grid start, plus reserved chip space, plus its row top, minus
            // scroll.
            int y = GRID_TOP + sectionSpace + rowTops[row] - scroll;
            int h = cardHeight(feature);
            if (mouseX < x || mouseX >= x + layout.cardW() || mouseY < y || mouseY >= y + h) continue;
            return feature;
        }
        return null;
    }

    /** Index of the features-grid card under the cursor, or -1. */
    private int cardIndexAt(double mouseX, double mouseY) {
        // Same card geometry as featureAt, but ignores chips and returns the list index, which
        // drag reorder needs.
        List<FeatureRegistry.Feature> features = visibleFeatures();
        Layout layout = computeLayout();
        int[] rowTops = computeRowTops(features, layout);
        int sectionSpace = sectionsHeight(favoriteFeatures(), recentFeatures());
        int scroll = (int) scrollPos;
        for (int i = 0; i < features.size(); i++) {
            int col = i % layout.columns(), row = i / layout.columns();
            if (row >= rowTops.length - 1) break;
            int x = PAD + col * (layout.cardW() + GAP);
            int y = GRID_TOP + sectionSpace + rowTops[row] - scroll;
            int h = cardHeight(features.get(i));
            if (mouseX >= x && mouseX < x + layout.cardW() && mouseY >= y && mouseY < y + h) return i;
        }
        return -1;
    }

    /**
     * Parses the saved order into id → position. Blank segments are skipped yet still use an
     * index, so "a||b" gives a:0 and b:2; a repeated id keeps its last position. Any exception
     * returns what was parsed so far.
     */
    private Map<String, Integer> loadOrder() {
        HashMap<String, Integer> order = new HashMap<>();
        try {
            String raw = FeatureRegistry.getValue(KEY_ORDER, null);
            if (raw == null || raw.isEmpty()) return order;
            String[] ids = raw.split("\\|");
            for (int i = 0; i < ids.length; i++) if (!ids[i].isBlank()) order.put(ids[i].trim(), i);
        } catch (Throwable ignored) {}
        return order;
    }

    /**
     * Writes the reordered visible list first, then every registry feature not in it, in registry
     * order. With a category or favorites filter active, a move therefore places the whole visible
     * subset ahead of all other features.
     */
    private void persistOrder(List<FeatureRegistry.Feature> reordered) {
        try {
            List<String> ids = new ArrayList<>(reordered.size());
            for (FeatureRegistry.Feature feature : reordered) ids.add(feature.id());
            for (FeatureRegistry.Feature feature : FeatureRegistry.getAllFeatures()) {
                if (!ids.contains(feature.id())) ids.add(feature.id());
            }
            FeatureRegistry.setValue(KEY_ORDER, String.join("|", ids));
            FeatureRegistry.save();
        } catch (Throwable ignored) {}
    }

    /**
     * Remove then insert: dragging index 1 onto index 3 in [a,b,c,d] gives [a,c,d,b], so the moved
     * card takes the target's index and the cards between shift back one.
     */
    private void moveFeature(int from, int to) {
        List<FeatureRegistry.Feature> features = visibleFeatures();
        if (from < 0 || from >= features.size() || to < 0 || to >= features.size() || from == to) return;
        List<FeatureRegistry.Feature> reordered = new ArrayList<>(features);
        FeatureRegistry.Feature moved = reordered.remove(from);
        reordered.add(to, moved);
        persistOrder(reordered);
        selectedCard = to;
    }

    /**
     * Resolves a left click in the grid band; zones are tested in a fixed order and the first
     * match wins: chips, then on the card under the cursor the star, switch, Reset, Enable/Disable
     * and quick actions, and finally the rest of the card toggles expansion. The offsets mirror
     * drawCards, so moving a drawn element means moving its zone here too.
     */
    private void handleGridClick(double mouseX, double mouseY) {
        List<FeatureRegistry.Feature> features = visibleFeatures();
        Layout layout = computeLayout();
        int[] rowTops = computeRowTops(features, layout);
        int sectionSpace = sectionsHeight(favoriteFeatures(), recentFeatures());
        int scroll = (int) scrollPos;
        // fav/recent chips
        if (sectionsVisible()) {
            int y = GRID_TOP - scroll;
            for (List<FeatureRegistry.Feature> list : List.of(favoriteFeatures(), recentFeatures())) {
                if (list.isEmpty()) continue;
                y += SECTION_H;
                int cx = PAD;
                for (FeatureRegistry.Feature feature : list) {
                    int chipW = chipWidth(feature);
                    if (mouseX >= cx && mouseX < cx + chipW && mouseY >= y && mouseY < y + CHIP_H) {
                        toggleFeature(feature);
                        return;
                    }
                    cx += chipW + 4;
                }
                y += CHIP_H + 4;
            }
        }
        for (int i = 0; i < features.size(); i++) {
            FeatureRegistry.Feature feature = features.get(i);
            int col = i % layout.columns(), row = i / layout.columns();
            if (row >= rowTops.length - 1) break;
            int x = PAD + col * (layout.cardW() + GAP);
            int y = GRID_TOP + sectionSpace + rowTops[row] - scroll;
            int h = cardHeight(feature);
            if (mouseX < x || mouseX >= x + layout.cardW() || mouseY < y || mouseY >= y + h) continue;

            // A click selects the card.
            selectedCard = i;
            boolean expanded = feature.id().equals(expandedId);

            // Star button toggles the favorite flag.
            if (mouseX >= x + layout.cardW() - TOGGLE_W - TOGGLE_W
                    && mouseX < x + layout.cardW() - TOGGLE_W - 4
                    && mouseY >= y + 8 && mouseY < y + 32) {
                toggleFavorite(feature);
                return;
            }
            // Toggle switch hotspot → toggles the feature.
            if (mouseX >= x + layout.cardW() - TOGGLE_W - 6 && mouseX < x + layout.cardW() - 4
                    && mouseY >= y + 8 && mouseY < y + 32) {
                toggleFeature(feature);
                return;
            }
            // Per-card Reset button (expanded card only).
            if (expanded && mouseX >= x + layout.cardW() - 52 && mouseX < x + layout.cardW() - 8
                    && mouseY >= y + CARD_H + 56 && mouseY < y + CARD_H + 70) {
                resetFeature(feature);
                return;
            }

            // Quick actions on the expanded card — Enable/Disable + wired actions.
            if (expanded) {
                boolean cardEnabled = FeatureRegistry.isEnabled(feature.id());
                int actionX = x + 8;
                int actionY = y + CARD_H + 38;
                int edW = field_22793.method_1727(cardEnabled ? "Disable" : "Enable") + 12;
                if (mouseX >= actionX && mouseX < actionX + edW && mouseY >= actionY && mouseY < actionY + 14) {
                    toggleFeature(feature);
                    return;
                }
                actionX += edW + 4;

                List<FeatureQuickActions.Action> actions = FeatureQuickActions.actionsFor(feature.id());
                for (FeatureQuickActions.Action action : actions) {
                    int aw = field_22793.method_1727(action.label()) + 12;
                    if (mouseX >= actionX && mouseX < actionX + aw && mouseY >= actionY && mouseY < actionY + 14) {
                        // The action record exposes its Runnable through run(), hence the double
                        // call.
                        action.run().run();
                        return;
                    }
                    actionX += aw + 4;
                }
            }

            // Anywhere else on the card: toggle expanded details.
            expandedId = expanded ? null : feature.id();
            return;
        }
    }

    @Override
    protected void onScroll(double mouseX, double mouseY, double amount) {
        // A positive amount scrolls up or left. Over an overflowing tab row one notch moves the
        // strip 24 px; elsewhere it moves targetScroll 14 px, clamped to 0..maxScroll, and
        // renderHero eases scrollPos toward it.
        if (amount == 0) return;
        int tabAvail = field_22789 - PAD * 2 - 8;
        int total = tabsTotalWidth();
        // Over the tab row (and tabs overflow) => scroll tabs horizontally.
        if (mouseY >= TABS_Y && mouseY < TABS_Y + TAB_H && total > tabAvail) {
            tabScrollX = Math.max(0, Math.min(total - tabAvail, tabScrollX - (int) (amount * 24)));
            return;
        }
        targetScroll = Math.max(0, Math.min(maxScroll, targetScroll - (float) (amount * 14)));
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        // Context-menu keyboard navigation consumes input first.
        if (ctxId != null) {
            // While the context menu is open every key is consumed: 265 and 264 move the highlight
            // within 0..last, 257 or 335 runs the highlighted action and closes, 256 closes.
            switch (keyCode) {
                case 265 -> ctxSelected = Math.max(0, ctxSelected - 1);
                case 264 -> ctxSelected = Math.min(ctxActions.size() - 1, ctxSelected + 1);
                case 257, 335 -> {
                    if (ctxSelected >= 0 && ctxSelected < ctxActions.size()) ctxActions.get(ctxSelected).run().run();
                    ctxId = null;
                }
                case 256 -> ctxId = null;
            }
            return true;
        }
        // Key 256 unwinds one layer per press: info panel first, then search focus, then the
        // screen itself.
        if (keyCode == 256) {
            if (infoId != null) { infoId = null; return true; }
            if (searchBox != null && searchBox.method_25370()) {
                searchBox.method_25365(false);
                return true;
            }
            McCompat.setScreen(field_22787, null);
            return true;
        }
        // Let the search box have keys while focused (but still allow Tab to cycle categories).
        if (searchBox != null && searchBox.method_25370()) {
            if (keyCode == 258) { cycleCategory(1); return true; } // Tab
            return false;
        }
        // Read once so the range checks below use the same list that selectedCard indexes.
        List<FeatureRegistry.Feature> features = visibleFeatures();
        switch (keyCode) {
            case 265 -> { var l = computeLayout(); selectCard(selectedCard - l.columns()); } // ArrowUp
            case 264 -> { var l = computeLayout(); selectCard(selectedCard + l.columns()); } // ArrowDown
            case 263 -> {                                             // ArrowLeft
                // Bit 1 of modifiers switches Left and Right from changing the category to moving
                // the selection by one card.
                if ((modifiers & 1) != 0) { selectCard(selectedCard - 1); } else { cycleCategory(-1); }
            }
            case 262 -> {                                             // ArrowRight
                if ((modifiers & 1) != 0) { selectCard(selectedCard + 1); } else { cycleCategory(1); }
            }
            case 36 -> selectCard(0);                                 // first card
            // With an empty list this asks for −1, and selectCard then sets the selection to -1.
            case 37 -> selectCard(features.size() - 1);               // last card
            case 261 -> {                                             // Delete — reset selected to default
                if (selectedCard >= 0 && selectedCard < features.size()) {
                    FeatureRegistry.Feature feature = features.get(selectedCard);
                    // Same effect as resetFeature, applied to the keyboard selection.
                    FeatureRegistry.setEnabled(feature.id(), feature.defaultEnabled());
                    FeatureRegistry.save();
                }
            }
            case 70 -> {                                              // F — toggle favorite
                if (selectedCard >= 0 && selectedCard < features.size()) toggleFavorite(features.get(selectedCard));
            }
            case 80 -> {                                              // P — feature info
                if (selectedCard >= 0 && selectedCard < features.size()) {
                    FeatureRegistry.Feature feature = features.get(selectedCard);
                    // Pressing again on the same card hides the panel.
                    infoId = feature.id().equals(infoId) ? null : feature.id();
                }
            }
            case 257 -> {                                             // Enter — toggle selected
                if (selectedCard >= 0 && selectedCard < features.size()) toggleFeature(features.get(selectedCard));
            }
            case 258 -> cycleCategory(1);                             // Tab
            // Keys handled nowhere above return false so the caller may still process them.
            default -> { return false; }
        }
        return true;
    }

    /**
     * Finds the current tab by category (null matches All) and steps with wrap-around: with 5
     * tabs, −1 from index 0 gives (0 − 1 + 5) % 5 = 4. If no tab matches, idx stays 0. rebuild
     * then recreates the widgets.
     */
    private void cycleCategory(int direction) {
        int idx = 0;
        for (int i = 0; i < tabs.size(); i++) if (tabs.get(i).category == selectedCategory) { idx = i; break; }
        int next = (idx + direction + tabs.size()) % tabs.size();
        selectedCategory = tabs.get(next).category;
        targetScroll = 0;
        scrollPos = 0;
        expandedId = null;
        selectedCard = 0;
        rebuild();
    }

    /**
     * Both stores are saved before the parent's close handling runs.
     */
    @Override
    public void method_25419() {
        // Persist usage and registry state on close.
        usage.save();
        FeatureRegistry.save();
        super.method_25419();
    }

    /**
     * Each frame: eases scroll, paints the header, recomputes list and geometry, updates maxScroll
     * and switch animations, then draws tabs, chip rows and cards inside a clip, the empty
     * message, footer and overlays. The maxScroll set here is what onScroll and
     * ensureSelectionVisible clamp against until the next frame.
     */
    @Override
    public void renderHero(net.minecraft.class_332 gui, int mouseX, int mouseY, float delta) {
        float dt = AnimationUtil.getDelta();
        lastFrameDelta = dt;
        // The easing factor dt × 14 grows with frame time, so slow frames cover more of the
        // remaining distance per frame.
        scrollPos = AnimationUtil.lerp(scrollPos, targetScroll, dt * 14f);

        renderBackgroundHero(gui, mouseX, mouseY, delta);

        // Header strip
        gui.method_25294(0, 0, field_22789, HEADER_H, 0xFF0A0A0F);
        gui.method_25294(0, HEADER_H, field_22789, field_22790, 0xFF1A1A2E);

        DrawStringCompat.draw(gui, field_22793, "§l§dMiveTix", PAD, 9, 0xFF7C3AED);
        DrawStringCompat.draw(gui, field_22793, "§7Mod Menu",
                PAD + field_22793.method_1727("§l§dMiveTix") + 4, 9, 0xFF9CA3AF);

        // visible features (favorites filter included) + counter
        List<FeatureRegistry.Feature> features = visibleFeatures();
        Layout layout = computeLayout();
        List<FeatureRegistry.Feature> favs = favoriteFeatures();
        List<FeatureRegistry.Feature> recents = recentFeatures();
        int sectionSpace = sectionsHeight(favs, recents);
        int[] rowTops = computeRowTops(features, layout);
        int viewH = gridBottom() - GRID_TOP;
        // Content taller than the viewport sets the scroll range; when content shrinks, for
        // example by collapsing a card or filtering, targetScroll is pulled back at once.
        maxScroll = Math.max(0, contentHeight(rowTops, sectionSpace) - viewH);
        targetScroll = Math.min(targetScroll, maxScroll);

        // Update per-card toggle animations.
        for (FeatureRegistry.Feature feature : features) {
            float target = FeatureRegistry.isEnabled(feature.id()) ? 1f : 0f;
            // A feature seen for the first time starts at its target, so its switch does not
            // animate from the wrong side.
            float current = toggleAnim.getOrDefault(feature.id(), target);
            current = AnimationUtil.lerp(current, target, Math.min(1f, dt * 14f));
            // Snapping within 0.01 lets the value settle at exactly 0 or 1.
            if (Math.abs(current - target) < 0.01f) current = target;
            toggleAnim.put(feature.id(), current);
        }

        // The counter shows listed/total, how many listed features are on, and the tracker's
        // favorite count.
        long enabledCount = features.stream().filter(f -> FeatureRegistry.isEnabled(f.id())).count();
        String counter = features.size() + "/" + FeatureRegistry.getAllFeatures().size()
                + " features · " + enabledCount + " on · §6" + usage.favorites().size() + "★";
        DrawStringCompat.draw(gui, field_22793, "§7" + counter,
                field_22789 - field_22793.method_1727(counter) - PAD, 9, 0xFF9CA3AF);

        drawTabs(gui, mouseX, mouseY);

        // search box frame tint
        if (searchBox != null) {
            int sbW = searchBox.method_25368();
            // The frame is drawn 1 px outside the search box, purple at alpha 0xC0 while focused
            // and dark otherwise.
            strokeRounded(gui, PAD - 1, SEARCH_Y - 1, sbW + 2, SEARCH_H + 2,
                    searchBox.method_25370() ? withAlpha(0xFF7C3AED, 0xC0) : 0xFF2A2A4A);
        }

        // clip the scrollable grid viewport
        gui.method_44379(PAD - 2, GRID_TOP, field_22789 - PAD + 2, gridBottom());

        // favorites + recent chip rows, then the card grid
        drawSections(gui, favs, recents, mouseX, mouseY);
        drawCards(gui, features, layout, rowTops, sectionSpace, mouseX, mouseY);

        gui.method_44380();

        if (features.isEmpty()) {
            // Message choice: favorites filter with no query, then no query, otherwise the query,
            // which is shown lower-cased.
            String msg = favoritesFilter && searchText.isEmpty()
                    ? "No favorite features yet · press F on a card"
                    : searchText.isEmpty() ? "No features in this category" : "No features match \"" + searchText + "\"";
            DrawStringCompat.draw(gui, field_22793, "§7" + msg, PAD + 4, GRID_TOP + 8, 0xFF6B7280);
        }

        drawFooter(gui);

        // overlays above the cards: context menu, info card
        if (ctxId != null) drawContextMenu(gui);
        if (infoId != null) drawInfoPanel(gui, mouseX, mouseY);

        renderSuperHero(gui, mouseX, mouseY, delta);
        // search placeholder (only when the query is empty)
        if (searchText.isEmpty()) DrawStringCompat.draw(gui, field_22793, "Search features...", PAD + 8, SEARCH_Y + 5, 0xFF6B7280);
    }

    /** Category pill tabs with overflow arrows + hover feedback. */
    private void drawTabs(net.minecraft.class_332 gui, int mouseX, int mouseY) {
        // Tabs wholly outside the strip are skipped but still advance x. A selected pill is filled
        // with its accent; an unselected hovered pill gets a lighter fill and a 1 px underline.
        int tabAvail = field_22789 - PAD * 2 - 8;
        int total = tabsTotalWidth();
        boolean overflow = total > tabAvail;
        int x = PAD - tabScrollX;
        for (TabEntry tab : tabs) {
            if (x + tab.width() < PAD - 2 || x > field_22789 - PAD + 2) { x += tab.width(); continue; }
            boolean selected = tab.category() == selectedCategory;
            boolean hover = mouseX >= x && mouseX < x + tab.width() && mouseY >= TABS_Y && mouseY < TABS_Y + TAB_H;
            int accent = accentFor(tab.category());
            int pillX = x + 2, pillW = tab.width() - 4, pillY = TABS_Y + 2, pillH = TAB_H - 4;
            if (selected) {
                fillRounded(gui, pillX, pillY, pillW, pillH, accent);
            } else {
                fillRounded(gui, pillX, pillY, pillW, pillH, hover ? 0xFF252545 : 0xFF16162A);
                if (hover) gui.method_25294(pillX + 2, pillY + pillH - 1, pillX + pillW - 2, pillY + pillH, 0xFF3A3A5A);
            }
            DrawStringCompat.draw(gui, field_22793, tab.icon, pillX + 5, TABS_Y + 6, selected ? 0xFFFFFFFF : 0xFF6B7280);
            DrawStringCompat.draw(gui, field_22793, tab.label, pillX + 16, TABS_Y + 6,
                    selected ? 0xFFFFFFFF : (hover ? 0xFFB0B0C0 : 0xFF9CA3AF));
            x += tab.width();
        }
        // overflow arrows
        if (overflow) {
            gui.method_25294(PAD - 2, TABS_Y, PAD + 12, TABS_Y + TAB_H, 0xFF1E1E35);
            gui.method_25294(field_22789 - PAD - 12, TABS_Y, field_22789 - PAD + 2, TABS_Y + TAB_H, 0xFF1E1E35);
            DrawStringCompat.draw(gui, field_22793, tabScrollX > 0 ? "§e\u25C0" : "§8\u25C0", PAD, TABS_Y + 6, 0xFFFFFFFF);
            DrawStringCompat.draw(gui, field_22793, tabScrollX < total - tabAvail ? "§e\u25B6" : "§8\u25B6", field_22789 - PAD - 8, TABS_Y + 6, 0xFFFFFFFF);
        }
    }

    /** Favorites + recently-used chip rows above the grid (unfiltered view only). */
    private void drawSections(net.minecraft.class_332 gui, List<FeatureRegistry.Feature> favs,
                              List<FeatureRegistry.Feature> recents, int mouseX, int mouseY) {
        // Y positions match sectionsHeight, 16 title + 14 chips + 4 gap per row, and start at
        // GRID_TOP minus scroll, so chips scroll with the cards.
        if (!sectionsVisible()) return;
        int scroll = (int) scrollPos;
        int y = GRID_TOP - scroll;
        if (!favs.isEmpty()) {
            DrawStringCompat.draw(gui, field_22793, "§6★ Favorites", PAD, y, 0xFF9CA3AF);
            y += SECTION_H;
            drawChips(gui, favs, y, mouseX, mouseY);
            y += CHIP_H + 4;
        }
        if (!recents.isEmpty()) {
            DrawStringCompat.draw(gui, field_22793, "§6⌛ Recently Used", PAD, y, 0xFF9CA3AF);
            y += SECTION_H;
            drawChips(gui, recents, y, mouseX, mouseY);
        }
    }

    private void drawChips(net.minecraft.class_332 gui, List<FeatureRegistry.Feature> features, int y, int mouseX, int mouseY) {
        // Chips flow left to right with 4 px gaps and never wrap; a 1 px bottom bar shows green
        // when the feature is enabled.
        int cx = PAD;
        for (FeatureRegistry.Feature feature : features) {
            int chipW = chipWidth(feature);
            boolean enabled = FeatureRegistry.isEnabled(feature.id());
            boolean hover = mouseX >= cx && mouseX < cx + chipW && mouseY >= y && mouseY < y + CHIP_H;
            gui.method_25294(cx, y, cx + chipW, y + CHIP_H, hover ? 0xFF252545 : 0xFF1E1E35);
            gui.method_25294(cx, y + CHIP_H - 1, cx + chipW, y + CHIP_H, enabled ? 0xFF15803D : 0xFF2A2A4A);
            DrawStringCompat.draw(gui, field_22793, "§8" + feature.icon() + " §7" + feature.name(), cx + 4, y + 3, 0xFF9CA3AF);
            cx += chipW + 4;
        }
    }

    private int chipWidth(FeatureRegistry.Feature feature) {
        // Capped at 140 px; featureAt and handleGridClick use the same width for their chip zones.
        return Math.min(140, field_22793.method_1727(feature.icon() + " " + feature.name()) + 12);
    }

    private void drawCards(net.minecraft.class_332 gui, List<FeatureRegistry.Feature> features,
                           Layout layout, int[] rowTops, int sectionSpace, int mouseX, int mouseY) {
        // For each listed card: skip it if off screen, then draw border, body, icon tile, texts,
        // star and switch, plus the detail panel when expanded.
        int scroll = (int) scrollPos;
        int bottom = gridBottom();
        for (int i = 0; i < features.size(); i++) {
            FeatureRegistry.Feature feature = features.get(i);
            int col = i % layout.columns(), row = i / layout.columns();
            if (row >= rowTops.length - 1) break;
            int x = PAD + col * (layout.cardW() + GAP);
            int y = GRID_TOP + sectionSpace + rowTops[row] - scroll;
            int h = cardHeight(feature);
            // Cards more than 4 px outside the viewport are skipped; partly visible ones are cut
            // by the clip set in renderHero.
            if (y + h < GRID_TOP - 4 || y > bottom + 4) continue; // culled

            boolean enabled = FeatureRegistry.isEnabled(feature.id());
            boolean expanded = feature.id().equals(expandedId);
            boolean hovered = mouseX >= x && mouseX < x + layout.cardW() && mouseY >= y && mouseY < y + h;
            boolean keyboardSelected = i == selectedCard;
            int accent = accentFor(feature.category());

            // Rounded outline (keyboard selection / expanded / enabled tint).
            int borderColor = keyboardSelected ? 0xFFA78BFA
                    : expanded ? accent
                    : enabled ? withAlpha(accent, 0xB0) : 0xFF2A2A4A;
            strokeRounded(gui, x, y, layout.cardW(), h, borderColor);
            // The body is inset 1 px so the stroke shows as a ring; hovering lightens it.
            fillRounded(gui, x + 1, y + 1, layout.cardW() - 2, h - 2, hovered ? 0xFF252545 : 0xFF1E1E35);

            // accent stripe when expanded
            if (expanded) {
                gui.method_25294(x + 2, y + 4, x + 4, y + h - 4, accent);
            }

            // Icon badge tile with tinted border + glyph.
            int tileX = x + 8, tileY = y + (CARD_H - ICON_TILE) / 2;
            gui.method_25294(tileX, tileY, tileX + ICON_TILE, tileY + ICON_TILE, withAlpha(accent, 0x2E));
            gui.method_25294(tileX, tileY, tileX + ICON_TILE, tileY + 1, withAlpha(accent, 0x8C));
            gui.method_25294(tileX, tileY + ICON_TILE - 1, tileX + ICON_TILE, tileY + ICON_TILE, withAlpha(accent, 0x8C));
            gui.method_25294(tileX, tileY, tileX + 1, tileY + ICON_TILE, withAlpha(accent, 0x8C));
            gui.method_25294(tileX + ICON_TILE - 1, tileY, tileX + ICON_TILE, tileY + ICON_TILE, withAlpha(accent, 0x8C));
            String glyph = iconFor(feature.category());
            // The glyph is centered horizontally by its measured width inside the 24 px tile.
            DrawStringCompat.draw(gui, field_22793, glyph, tileX + (ICON_TILE - field_22793.method_1727(glyph)) / 2, tileY + (ICON_TILE - 9) / 2, accent);

            // text block
            int textX = x + 8 + ICON_TILE + 8;
            // Leaves room for the icon tile, the switch and margins: at card width 190 this is 190
            // − 40 − 34 − 14 = 102 px for the description.
            int textW = layout.cardW() - (ICON_TILE + 16) - TOGGLE_W - 14;
            DrawStringCompat.draw(gui, field_22793, feature.name(), textX, y + 11, enabled ? 0xFFFFFFFF : 0xFFB0B0C0);
            DrawStringCompat.draw(gui, field_22793, truncate(feature.description(), textW), textX, y + 25, 0xFF9CA3AF);
            // status label + compact metadata
            DrawStringCompat.draw(gui, field_22793, enabled ? "ON" : "OFF", textX, y + 41, enabled ? 0xFF22C55E : 0xFFEF4444);
            DrawStringCompat.draw(gui, field_22793, " · " + shortLabel(feature.category()),
                    textX + field_22793.method_1727(enabled ? "ON" : "OFF") + 4, y + 41, 0xFF6B7280);

            // favorite star
            boolean favorite = usage.isFavorite(feature.id());
            // Star sits 64 px left of the card's right edge, inside the 68..38 px click zone in
            // handleGridClick.
            DrawStringCompat.draw(gui, field_22793, favorite ? "§6★" : "§8☆",
                    x + layout.cardW() - TOGGLE_W - 30, y + 12, 0xFFFFFFFF);

            // toggle switch
            float toggleProgress = toggleAnim.getOrDefault(feature.id(), enabled ? 1f : 0f);
            // The switch is drawn from the eased value in toggleAnim, so it slides after a toggle
            // rather than jumping.
            drawToggle(gui, x + layout.cardW() - TOGGLE_W - 8, y + 11, enabled, toggleProgress);

            // expanded detail panel
            if (expanded) {
                int ey = y + CARD_H;
                gui.method_25294(x + 6, ey, x + layout.cardW() - 6, ey + 1, 0xFF2A2A4A);
                int dy = ey + 5;
                // wrapText returns at most two lines, at ey + 5 and ey + 15, which keeps them
                // clear of the metadata line at ey + 26.
                for (String line : wrapText(feature.description(), layout.cardW() - 16)) {
                    DrawStringCompat.draw(gui, field_22793, line, x + 8, dy, 0xFFB0B0C0);
                    dy += 10;
                }
                FeatureRegistry.FeatureInfo meta = FeatureRegistry.getInfo(feature.id());
                String value = FeatureRegistry.getValue(feature.id(), null);
                String keybind = keybindLabel(feature.id());
                String metaLine = "Default: " + (feature.defaultEnabled() ? "ON" : "OFF")
                        + "  ·  Value: " + (value == null ? "none" : value)
                        + (meta != null ? "  ·  " + meta.lifecycle() : "");
                DrawStringCompat.draw(gui, field_22793, metaLine, x + 8, ey + 26, 0xFF6B7280);
                // keybind badge
                String keyLabel = keybind != null ? keybind : "no keybind";
                int kw = field_22793.method_1727(keyLabel) + 10;
                // The keybind badge is right-aligned 8 px from the card edge and sized to its
                // label plus 10 px.
                int kx = x + layout.cardW() - kw - 8;
                gui.method_25294(kx, ey + 24, kx + kw, ey + 36, withAlpha(accent, 0x33));
                gui.method_25294(kx, ey + 24, kx + kw, ey + 25, withAlpha(accent, 0x8C));
                DrawStringCompat.draw(gui, field_22793, keyLabel, kx + 5, ey + 27, keybind != null ? 0xFFFFFFFF : 0xFF6B7280);
                // quick actions: Enable/Disable + wired action buttons
                List<FeatureQuickActions.Action> actions = FeatureQuickActions.actionsFor(feature.id());
                int actionX = x + 8;
                // ey + 38 equals y + CARD_H + 38, the offset handleGridClick tests for these
                // buttons.
                int actionY = ey + 38;
                String edLabel = enabled ? "Disable" : "Enable";
                int edW = field_22793.method_1727(edLabel) + 12;
                int edColor = enabled ? 0xFFEF4444 : 0xFF22C55E;
                fillRounded(gui, actionX, actionY, edW, 14, withAlpha(edColor, 0x33));
                gui.method_25294(actionX, actionY, actionX + edW, actionY + 1, withAlpha(edColor, 0xA0));
                DrawStringCompat.draw(gui, field_22793, edLabel, actionX + 6, actionY + 3, 0xFFFFFFFF);
                actionX += edW + 4;
                for (FeatureQuickActions.Action action : actions) {
                    int aw = field_22793.method_1727(action.label()) + 12;
                    fillRounded(gui, actionX, actionY, aw, 14, 0xFF252545);
                    gui.method_25294(actionX, actionY, actionX + aw, actionY + 1, 0xFF3A3A5A);
                    DrawStringCompat.draw(gui, field_22793, action.label(), actionX + 6, actionY + 3, 0xFFFFFFFF);
                    actionX += aw + 4;
                }
                // A status string, when the feature has one, is drawn under the action buttons.
                String status = FeatureQuickActions.statusFor(feature.id());
                if (status != null) {
                    DrawStringCompat.draw(gui, field_22793, status, x + 8, ey + 57, 0xFF6B7280);
                }
                // per-card reset (registry default)
                int btnX = x + layout.cardW() - 52;
                int btnY = ey + 56;
                fillRounded(gui, btnX, btnY, 44, 14, 0xFF252545);
                gui.method_25294(btnX, btnY, btnX + 44, btnY + 1, 0xFF3A3A5A);
                DrawStringCompat.draw(gui, field_22793, "Reset", btnX + 10, btnY + 3, 0xFFFBBF24);
            }
        }
    }

    /** Info card anchored near the cursor. */
    private void drawInfoPanel(net.minecraft.class_332 gui, int mouseX, int mouseY) {
        // An unknown id draws nothing. The panel is min(360, width − 40) wide and 96 px tall,
        // placed 8 px from the cursor and clamped 10 px from the sides and 30 px above the bottom.
        // Example on a 520×340 screen with cursor (500, 300): px = max(10, min(508, 150)) = 150,
        // py = max(10, min(308, 214)) = 214.
        FeatureRegistry.Feature feature = findFeature(infoId);
        if (feature == null) return;
        FeatureRegistry.FeatureInfo meta = FeatureRegistry.getInfo(feature.id());
        int panelW = Math.min(360, field_22789 - 40);
        int panelH = 96;
        int px = Math.max(10, Math.min(mouseX + 8, field_22789 - panelW - 10));
        int py = Math.max(10, Math.min(mouseY + 8, field_22790 - panelH - 30));
        gui.method_25294(px, py, px + panelW, py + panelH, 0xF0141426);
        gui.method_25294(px, py, px + panelW, py + panelH - 1, 0xFF7C3AED);
        gui.method_25294(px, py + panelH - 1, px + panelW, py + panelH, 0xFF3A3A5A);
        DrawStringCompat.draw(gui, field_22793, "§d" + feature.icon() + " §f" + feature.name(), px + 8, py + 6, 0xFFFFFFFF);
        DrawStringCompat.draw(gui, field_22793, "§8" + shortLabel(feature.category()) + " · id: " + feature.id(), px + 8, py + 18, 0xFF6B7280);
        int dy = py + 32;
        // The description is wrapped to two lines at py + 32 and py + 42, above the metadata line
        // at py + 74.
        for (String line : wrapText(feature.description(), panelW - 16)) {
            DrawStringCompat.draw(gui, field_22793, "§7" + line, px + 8, dy, 0xFF9CA3AF);
            dy += 10;
        }
        String metaLine = (feature.defaultEnabled() ? "§aDefault: ON" : "§cDefault: OFF")
                + " · §7" + (FeatureRegistry.isEnabled(feature.id()) ? "currently ON" : "currently OFF")
                + (meta != null ? " · §7" + meta.lifecycle() + " · spec " + meta.spec() : "");
        DrawStringCompat.draw(gui, field_22793, metaLine, px + 8, py + panelH - 22, 0xFF6B7280);
        DrawStringCompat.draw(gui, field_22793, "§8click to close", px + panelW - 76, py + panelH - 22, 0xFF6B7280);
    }

    /** On/off toggle with smooth knob + track animation (0..1 progress). */
    private void drawToggle(net.minecraft.class_332 gui, int x, int y, boolean enabled, float progress) {
        // The 12 px knob slides 18 px, so knobX = x + 2 + 18·p; track and border colors blend
        // toward green, and a translucent green fill grows with p.
        float p = Math.max(0f, Math.min(1f, progress));
        // track and border: dark OFF -> green ON
        int border = lerpColor(0xFF3A3A5A, 0xFF22C55E, p);
        gui.method_25294(x, y, x + TOGGLE_W, y + TOGGLE_H, border);
        int track = lerpColor(0xFF4B5563, 0xFF22C55E, p);
        gui.method_25294(x + 1, y + 1, x + TOGGLE_W - 1, y + TOGGLE_H - 1, track);
        int fillW = (int) ((TOGGLE_W - 2) * p);
        if (fillW > 0) gui.method_25294(x + 1, y + 1, x + 1 + fillW, y + TOGGLE_H - 1, withAlpha(0xFF22C55E, 0x50));
        // white knob slides with the progress
        int knob = TOGGLE_H - 4;
        int travel = TOGGLE_W - knob - 4;
        int knobX = x + 2 + (int) (travel * p);
        int knobY = y + 2;
        gui.method_25294(knobX, knobY, knobX + knob, knobY + knob, 0xFFFFFFFF);
    }

    /**
     * Each of the four 8-bit channels is blended separately, with >>> so alpha is read unsigned;
     * results truncate toward zero. Example at t = 0.5 from 0xFF3A3A5A to 0xFF22C55E: red 46,
     * green 127.5 → 127, blue 92, giving 0xFF2E7F5C.
     */
    private static int lerpColor(int from, int to, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int a = (int) ((from >>> 24) + (((to >>> 24) - (from >>> 24)) * t));
        int r = (int) (((from >>> 16) & 0xFF) + ((((to >>> 16) & 0xFF) - ((from >>> 16) & 0xFF)) * t));
        int g = (int) (((from >>> 8) & 0xFF) + ((((to >>> 8) & 0xFF) - ((from >>> 8) & 0xFF)) * t));
        int b = (int) ((from & 0xFF) + (((to & 0xFF) - (from & 0xFF)) * t));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Footer with version, hints and an enabled-feature badge. */
    private void drawFooter(net.minecraft.class_332 gui) {
        // The centered badge counts enabled features across the whole registry, unlike the header
        // counter, which counts only the listed ones; the hint text is drawn only at widths of 520
        // or more.
        int y = field_22790 - FOOTER_H + 8;
        gui.method_25294(0, field_22790 - FOOTER_H, field_22789, field_22790, 0xFF0A0A0F);
        gui.method_25294(0, field_22790 - FOOTER_H, field_22789, field_22790 - FOOTER_H + 1, 0xFF2A2A4A);

        String version = "v" + MiveTixMod.MOD_VERSION;
        DrawStringCompat.draw(gui, field_22793, version, PAD, y, 0xFF9CA3AF);
        if (field_22789 >= 520) {
            String hint = "Enter toggles · F favorite · R-click menu · drag to reorder";
            DrawStringCompat.draw(gui, field_22793, hint, PAD + field_22793.method_1727(version) + 8, y, 0xFF6B7280);
        }

        long enabledCount = 0;
        for (FeatureRegistry.Feature feature : FeatureRegistry.getAllFeatures()) {
            if (FeatureRegistry.isEnabled(feature.id())) enabledCount++;
        }
        int total = FeatureRegistry.getAllFeatures().size();
        String countText = String.valueOf(enabledCount);
        String restText = "/" + total + " features enabled";
        int cw = field_22793.method_1727(countText) + field_22793.method_1727(restText);
        // Number and rest are measured separately so the number can be drawn green and the rest
        // gray while the pair stays centered as one string.
        int cx = field_22789 / 2 - cw / 2;
        fillRounded(gui, cx - 10, y - 4, cw + 20, 16, withAlpha(0xFF7C3AED, 0x33));
        gui.method_25294(cx - 6, y - 4, cx + cw + 6, y - 3, withAlpha(0xFF7C3AED, 0x80));
        DrawStringCompat.draw(gui, field_22793, countText, cx, y, 0xFF22C55E);
        DrawStringCompat.draw(gui, field_22793, restText, cx + field_22793.method_1727(countText), y, 0xFFB0B0C0);
    }

    /** Truncate with "..." so text never overflows the given width. */
    private String truncate(String text, int maxWidth) {
        // Removes one character at a time until the text plus "..." fits; if even "..." alone is
        // too wide, the loop empties the string and "..." is returned anyway.
        if (field_22793.method_1727(text) <= maxWidth) return text;
        String s = text;
        while (!s.isEmpty() && field_22793.method_1727(s + "...") > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        return s + "...";
    }

    /** Word-wrap text to 2 lines max. */
    private List<String> wrapText(String text, int maxWidth) {
        // Greedy wrap on single spaces; empty segments from repeated spaces are skipped. It stops
        // after two lines and drops the remaining words, and each line is truncated, so one word
        // wider than maxWidth ends in "...". Example with two words per line: "alpha beta gamma
        // delta epsilon" gives "alpha beta" and "gamma delta".
        List<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : text.split(" ")) {
            if (word.isEmpty()) continue;
            if (current.length() == 0) {
                current.append(word);
            } else if (field_22793.method_1727(current + " " + word) <= maxWidth) {
                current.append(' ').append(word);
            } else {
                lines.add(truncate(current.toString(), maxWidth));
                current = new StringBuilder(word);
            }
            if (lines.size() >= 2) break;
        }
        if (lines.size() < 2 && current.length() > 0) lines.add(truncate(current.toString(), maxWidth));
        return lines;
    }
}
