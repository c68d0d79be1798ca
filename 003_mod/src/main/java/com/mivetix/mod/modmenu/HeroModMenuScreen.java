/*
 * Draws and drives a full-screen feature menu with a search field and bulk buttons, a scrollable
 * strip of category tabs, optional favourite and recent chip rows, and a grid of feature cards.
 * Cards can be toggled, favourited, expanded, dragged to reorder, or acted on through a
 * right-click menu and an info panel. The list shown is rebuilt from FeatureRegistry by
 * visibleFeatures wherever it is needed. The hit-tests (featureAt, cardIndexAt, handleGridClick,
 * handleTabClick) repeat the layout math of the drawing code (computeLayout, computeRowTops,
 * sectionsHeight, drawTabs), so positions must change in both places together. Tab, search text,
 * scroll offsets, selected card index and open overlays live in fields shared by the input
 * handlers and renderHero, and maxScroll is refreshed only in renderHero. Edits go through
 * FeatureRegistry and the usage tracker, which are saved after each edit and again in the close
 * handler.
 */
package com.mivetix.mod.modmenu;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.hud.HudElementManager;
import com.mivetix.mod.keybind.HeroKeybindCompat;
import com.mivetix.mod.keybind.KeybindManager;
import com.mivetix.mod.screen.HeroCompatScreen;
import com.mivetix.mod.screen.HeroSettingsScreen;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.ui.AnimationUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3675;
import net.minecraft.class_4185;

/**
 * Input arrives through the onPress, onDrag, onRelease, onScroll and onKey overrides, and each
 * frame is drawn by renderHero.
 */
public class HeroModMenuScreen extends InputCompatScreen {
    
    /**
     * Pixel layout of the fixed top bands, stacked downward: header 0–28, search row 34–52, HUD
     * button row 56–74, tab strip 78–98, then the scrolling grid from 104 down to gridBottom().
     * PAD is the left and right margin and GAP the spacing between cards and between rows.
     */
    private static final int PAD = 10, HEADER_H = 28, SEARCH_Y = 34, SEARCH_H = 18;
    private static final int HUD_ROW_Y = 56, HUD_ROW_H = 18;
    private static final int TABS_Y = 78, TAB_H = 20;
    private static final int GRID_TOP = 104, FOOTER_H = 26, GAP = 6;
    /**
     * Cards are at least CARD_MIN_W wide when space allows and CARD_H tall, and an expanded card
     * grows by EXPANDED_EXTRA to 140. The expanded rows at +38, +56 and +70 in drawCards and
     * handleGridClick must fit inside those 76 pixels.
     */
    private static final int CARD_MIN_W = 168, CARD_H = 64, EXPANDED_EXTRA = 76;
    private static final int TOGGLE_W = 34, TOGGLE_H = 16, ICON_TILE = 24, CORNER_R = 2;
    /**
     * SECTION_H is the gap from a chip-row heading to its chips, so each visible chip row adds
     * SECTION_H + CHIP_H + 4 = 34 pixels above the grid.
     */
    private static final int SECTION_H = 16, CHIP_H = 14;

    /**
     * Maps each category to the glyph drawn on tabs and card tiles. The switch expression has no
     * default, so every enum constant needs a case here, in accentFor and in shortLabel, and a
     * null category throws instead of returning a glyph.
     */
    private static String iconFor(FeatureRegistry.Category cat) {
        return switch (cat) {
            case VISUAL        -> "◉";
            case HUD           -> "□";
            case SOCIAL        -> "♥";
            case PERFORMANCE   -> "↑";
            case TOOLS         -> "⚙";
            case MISC          -> "☆";
            case GAMEPLAY      -> "⚔";
            case CHAT          -> "♪";
            case SECURITY      -> "✚";
            case STORAGE       -> "♠";
            case NETWORK       -> "☎";
            case AUDIO         -> "♫";
            case INTERFACE     -> "☰";
            case ACCESSIBILITY -> "☑";
            case DEVELOPER     -> "⚒";
            case SYSTEM        -> "♬";
        };
    }

    
    /**
     * Colour for tabs, card borders and icon tiles. Null is the category of the All tab and gets
     * the base purple.
     */
    private static int accentFor(FeatureRegistry.Category cat) {
        if (cat == null) return 0xFF7C3AED;
        return switch (cat) {
            case VISUAL        -> 0xFFA78BFA;
            case HUD           -> 0xFF22D3EE;
            case SOCIAL        -> 0xFFF472B6;
            case PERFORMANCE   -> 0xFF22C55E;
            case TOOLS         -> 0xFFF59E0B;
            case MISC          -> 0xFF94A3B8;
            case GAMEPLAY      -> 0xFFF87171;
            case CHAT          -> 0xFFFBBF24;
            case SECURITY      -> 0xFFFB7185;
            case STORAGE       -> 0xFFD97706;
            case NETWORK       -> 0xFF3B82F6;
            case AUDIO         -> 0xFFE879F9;
            case INTERFACE     -> 0xFF2DD4BF;
            case ACCESSIBILITY -> 0xFF4ADE80;
            case DEVELOPER     -> 0xFF64748B;
            case SYSTEM        -> 0xFF818CF8;
        };
    }

    /**
     * Keeps the RGB of argb and replaces its top byte, so alpha should be 0–255. Example:
     * withAlpha(0xFF7C3AED, 0xC0) gives 0xC07C3AED.
     */
    private static int withAlpha(int argb, int alpha) {
        return (alpha << 24) | (argb & 0x00FFFFFF);
    }

    /**
     * Builds a box with small cut corners from three overlapping rectangles: one inset r on the
     * left and right, one inset r at top and bottom, and one inset 1 pixel all round. With r = 2,
     * each corner loses the outer 2×2 block except its inner diagonal pixel. Sides of 2 or 3
     * pixels give r = 1, and a side below 2 gives a plain rectangle.
     */
    private static void fillRounded(class_332 gui, int x, int y, int w, int h, int color) {
        int r = Math.min(CORNER_R, Math.min(w, h) / 2);
        if (r <= 0) {
            gui.method_25294(x, y, x + w, y + h, color);
            return;
        }
        gui.method_25294(x + r, y, x + w - r, y + h, color);
        gui.method_25294(x, y + r, x + w, y + h - r, color);
        gui.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, color);
    }

    /**
     * Fills the whole shape in the border colour. Callers then draw a fill one pixel smaller on
     * top, so only a 1-pixel ring of this colour stays visible, and the two calls must come in
     * that order.
     */
    private static void strokeRounded(class_332 gui, int x, int y, int w, int h, int borderColor) {
        fillRounded(gui, x, y, w, h, borderColor);
    }

    /**
     * Features bound under another action name ("panic_mode" as "panic", "voice_chat" as "voice"
     * ...) are looked up by that name. Codes -1 and 0 are treated as unbound. Any failure while
     * resolving the key yields null, which the card shows as "no keybind".
     */
    private String keybindLabel(String featureId) {
        try {
            KeybindManager manager = MiveTixMod.getKeybindManager();
            if (manager == null) return null;
            String action = switch (featureId) {
                case "panic_mode" -> "panic";
                case "voice_chat" -> "voice";
                case "macros" -> "macro";
                case "creator_tools" -> "creator";
                case "social_hub" -> "social_menu";
                case "keybind_editor" -> "keybinds";
                default -> featureId;
            };
            Integer code = manager.getBindings().get(action);
            if (code == null || code == -1 || code == 0) return null;
            class_3675.class_306 key = HeroKeybindCompat.key(code);
            return key.method_27445().getString();
        } catch (Throwable ignored) {
            return null;
        }
    }
    /**
     * The tab being shown. Null means the All tab, which visibleFeatures treats as having no
     * category filter.
     */
    private FeatureRegistry.Category selectedCategory = null;
    private class_342 searchBox;
    /**
     * Lower-cased with Locale.ROOT by the search listener. While it is non-empty, visibleFeatures
     * switches to fuzzy ranking and the chip sections are hidden.
     */
    private String searchText = "";
    /**
     * scrollPos eases toward targetScroll each frame in renderHero. maxScroll is the content
     * height minus the grid height, is recomputed each frame, and clamps targetScroll.
     */
    private float scrollPos = 0, targetScroll = 0, maxScroll = 0;
    /**
     * Both hold feature ids rather than indexes. Only one card can be expanded at a time, and
     * infoId names the feature whose info panel is open.
     */
    private String expandedId = null, infoId = null;
    /**
     * Horizontal offset of the tab strip, kept between 0 and tabsTotalWidth() minus the available
     * width.
     */
    private int tabScrollX = 0;
    private final List<TabEntry> tabs = new ArrayList<>();
    private boolean favoritesFilter = false;
    /**
     * Index into the current visibleFeatures() list, or -1 for none. Changing the tab, search or
     * favourites filter resets it, because the same index would then name a different feature.
     */
    private int selectedCard = -1;
    private final FeatureUsageTracker usage = FeatureUsageTracker.get();
    /**
     * Parallel lists refilled on each draw of the empty state: chip i in emptyChips has its {x, y,
     * w, h} rectangle at entry i of emptyChipRects.
     */
    private final List<ModMenuEmptyState.Chip> emptyChips = new ArrayList<>();
    private final List<int[]> emptyChipRects = new ArrayList<>();
    /**
     * Non-null while the right-click menu is open for that feature id. ctxX and ctxY are the
     * panel's clamped top-left corner, and ctxSelected is the highlighted row.
     */
    private String ctxId = null;
    private int ctxX = 0, ctxY = 0, ctxSelected = 0;
    /**
     * Built once when the menu opens, so labels such as Enable/Disable reflect the feature's state
     * at that moment.
     */
    private final List<ContextAction> ctxActions = new ArrayList<>();

    private record ContextAction(String label, Runnable run) {}
    /**
     * Drag state set by a left press in the grid: the card index under the press, the press
     * position, and whether the pointer has since moved more than 4 pixels.
     */
    private int dragFromIndex = -1;
    private double dragStartX, dragStartY;
    private boolean dragMoved = false;
    /**
     * Toggle knob position for each feature, from 0 (off) to 1 (on), eased toward the real state
     * in renderHero.
     */
    private final Map<String, Float> toggleAnim = new HashMap<>();
    private float lastFrameDelta = 0.05f;
    /**
     * Short coloured outline shown after a toggle. on picks green or red, and timeLeft counts down
     * from FLASH_SECONDS until renderHero removes the entry.
     */
    private record Flash(boolean on, float timeLeft) {}
    private final Map<String, Flash> toggleFlash = new HashMap<>();
    private static final float FLASH_SECONDS = 0.45f;
    /**
     * Registry value key under which the manual card order is saved as feature ids joined by '|'.
     */
    private static final String KEY_ORDER = "menu.order";

    /**
     * width is 0 after the first pass of buildTabs and is filled in by a second pass, because
     * records are immutable.
     */
    private record TabEntry(FeatureRegistry.Category category, String label, String icon, int width) {}
    public HeroModMenuScreen() { super(class_2561.method_43470("MiveTix")); }

    /**
     * Recreates every widget from the current fields, both on first open and from rebuild().
     * Example at width 854: the search field is max(80, 854 - 20 - 208 - 8) = 618 wide. The four
     * buttons start at bx = 636 with widths 60, 64, 50 and 22 and 4-pixel gaps, ending at 844, the
     * right margin.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        buildTabs();
        int buttonsWidth = 208;
        searchBox = new class_342(field_22793, PAD, SEARCH_Y,
                Math.max(80, field_22789 - PAD * 2 - buttonsWidth - 8), SEARCH_H, class_2561.method_43470("Search"));
        searchBox.method_1880(64);
        // The text is restored before the listener is attached, so re-seeding the field during a
        // rebuild does not reset scroll and selection.
        searchBox.method_1852(searchText);
        // Each edit changes the filtered list, so scroll and card selection restart at the top.
        searchBox.method_1863(t -> {
            searchText = t == null ? "" : t.toLowerCase(Locale.ROOT);
            targetScroll = 0;
            scrollPos = 0;
            selectedCard = 0;
        });
        method_37063(searchBox);
        int bx = field_22789 - PAD - buttonsWidth;
        method_37063(class_4185.method_46430(class_2561.method_43470("Enable All"), b -> setAllVisible(true))
                .method_46433(bx, SEARCH_Y).method_46437(60, SEARCH_H).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Disable All"), b -> setAllVisible(false))
                .method_46433(bx + 64, SEARCH_Y).method_46437(64, SEARCH_H).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), b -> resetVisible())
                .method_46433(bx + 132, SEARCH_Y).method_46437(50, SEARCH_H).method_46431());
        // The star label is fixed when the button is built, which is why the handler calls
        // rebuild() after flipping favoritesFilter.
        method_37063(class_4185.method_46430(class_2561.method_43470(favoritesFilter ? "★" : "☆"), b -> {
            favoritesFilter = !favoritesFilter; selectedCard = 0; targetScroll = 0; scrollPos = 0; rebuild();
        }).method_46433(bx + 186, SEARCH_Y).method_46437(22, SEARCH_H).method_46431());
        // The HUD buttons act on the whole HUD category whatever the tab or search. Enable All,
        // Disable All and Reset act only on the visible cards.
        method_37063(class_4185.method_46430(class_2561.method_43470("Enable All HUD"), b -> setAllHudFeatures(true))
                .method_46433(PAD, HUD_ROW_Y).method_46437(88, HUD_ROW_H).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Disable All HUD"), b -> setAllHudFeatures(false))
                .method_46433(PAD + 92, HUD_ROW_Y).method_46437(94, HUD_ROW_H).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Reset HUD Layout"), b -> resetHudLayout())
                .method_46433(PAD + 190, HUD_ROW_Y).method_46437(98, HUD_ROW_H).method_46431());

        // Footer buttons sit 3 pixels into the 26-pixel footer with 4-pixel gaps: Compat at width
        // - 224 (82 wide), Settings at width - 138 (74 wide) and Close at width - 60 (50 wide).
        int footerY = field_22790 - FOOTER_H + 3;
        method_37063(class_4185.method_46430(class_2561.method_43470("Compat"), b ->
                        McCompat.setScreen(field_22787, new HeroCompatScreen(this)))
                .method_46433(field_22789 - PAD - 214, footerY).method_46437(82, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Settings"), b ->
                        McCompat.setScreen(field_22787, new HeroSettingsScreen(this)))
                .method_46433(field_22789 - PAD - 128, footerY).method_46437(74, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), b -> McCompat.setScreen(field_22787, null))
                .method_46433(field_22789 - PAD - 50, footerY).method_46437(50, 20).method_46431());
    }
    /**
     * Clears all child widgets and runs init again, which also rebuilds the tabs. Use it when a
     * button label or the tab set must show new state.
     */
    private void rebuild() { method_37067(); method_25426(); }
    /**
     * Builds the All tab, labelled with the total feature count, plus one tab for each category
     * that has features, in enum order, so tab positions do not match enum ordinals. Widths are
     * text width + 14, then tabScrollX is clamped to the new total. Example: tabs totalling 900
     * pixels on an 854-wide screen leave 826 pixels of room, so the offset is held within 0–74.
     */
    private void buildTabs() {
        tabs.clear();
        tabs.add(new TabEntry(null, "All " + FeatureRegistry.getAllFeatures().size(), "★", 0));

        for (FeatureRegistry.Category cat : FeatureRegistry.Category.values()) {
            List<FeatureRegistry.Feature> list = FeatureRegistry.getByCategory(cat);
            if (!list.isEmpty()) tabs.add(new TabEntry(cat, shortLabel(cat) + " " + list.size(), iconFor(cat), 0));
        }
        List<TabEntry> sized = new ArrayList<>(tabs.size());
        for (TabEntry tab : tabs) {
            int w = field_22793.method_1727(tab.icon + " " + tab.label) + 14;
            sized.add(new TabEntry(tab.category(), tab.label(), tab.icon(), w));
        }
        tabs.clear(); tabs.addAll(sized);
        int tabAvail = field_22789 - PAD * 2 - 8;
        tabScrollX = Math.max(0, Math.min(tabScrollX, Math.max(0, tabsTotalWidth() - tabAvail)));
    }

    private int tabsTotalWidth() {
        int total = 0;
        for (TabEntry tab : tabs) total += tab.width();
        return total;
    }

    private static String shortLabel(FeatureRegistry.Category cat) {
        return switch (cat) {
            case GAMEPLAY -> "Gameplay";
            case VISUAL -> "Visual";
            case HUD -> "HUD";
            case CHAT -> "Chat";
            case SOCIAL -> "Social";
            case SECURITY -> "Security";
            case PERFORMANCE -> "Perf";
            case TOOLS -> "Tools";
            case STORAGE -> "Storage";
            case NETWORK -> "Network";
            case AUDIO -> "Audio";
            case INTERFACE -> "UI";
            case ACCESSIBILITY -> "A11y";
            case DEVELOPER -> "Dev";
            case SYSTEM -> "System";
            case MISC -> "Misc";
        };
    }
    /**
     * With an empty search, filters by tab and favourites, then sorts by the saved manual order.
     * Ids missing from that order get Integer.MAX_VALUE, and since List.sort is stable they stay
     * at the end in registry order. With a search, the fuzzy ranking over all features replaces
     * the list: the tab is ignored, the favourites filter still applies, and the saved order is
     * not used.
     */
    private List<FeatureRegistry.Feature> visibleFeatures() {
        List<FeatureRegistry.Feature> all = FeatureRegistry.getAllFeatures();
        List<FeatureRegistry.Feature> base = new ArrayList<>(all.size());
        for (FeatureRegistry.Feature feature : all) {
            // match is false for every feature while a search is active, so base stays empty until
            // it is replaced below.
            boolean match = searchText.isEmpty()
                    && (selectedCategory == null || feature.category() == selectedCategory);
            if (!match) continue;
            if (favoritesFilter && !usage.isFavorite(feature.id())) continue;
            base.add(feature);
        }
        if (!searchText.isEmpty()) {
            List<FeatureRegistry.Feature> ranked = FuzzyMatch.filter(searchText, all, List.of(
                    FeatureRegistry.Feature::name,
                    FeatureRegistry.Feature::id,
                    FeatureRegistry.Feature::description));
            base = new ArrayList<>(ranked);
            if (favoritesFilter) base.removeIf(f -> !usage.isFavorite(f.id()));
        } else {
            // The order string is parsed again on each call, including every render and every
            // hit-test.
            Map<String, Integer> order = loadOrder();
            if (!order.isEmpty()) {
                base.sort(Comparator.comparingInt(f ->
                        order.getOrDefault(f.id(), Integer.MAX_VALUE)));
            }
        }
        return base;
    }
    /**
     * Up to 8 favourites in the tracker's order. Ids with no registered feature are skipped and do
     * not count toward the 8.
     */
    private List<FeatureRegistry.Feature> favoriteFeatures() {
        List<FeatureRegistry.Feature> out = new ArrayList<>();
        for (String id : usage.favorites()) {
            FeatureRegistry.Feature f = findFeature(id);
            if (f != null) out.add(f);
            if (out.size() >= 8) break;
        }
        return out;
    }

    /**
     * Same limit of 8, but favourites are left out, so a feature appears in at most one chip row.
     */
    private List<FeatureRegistry.Feature> recentFeatures() {
        List<FeatureRegistry.Feature> out = new ArrayList<>();
        for (String id : usage.recent()) {
            FeatureRegistry.Feature f = findFeature(id);
            if (f != null && !usage.isFavorite(f.id())) out.add(f);
            if (out.size() >= 8) break;
        }
        return out;
    }

    /**
     * Linear scan by id. An unknown or null id returns null, which drawContextMenu and
     * drawInfoPanel treat as nothing to draw.
     */
    private FeatureRegistry.Feature findFeature(String id) {
        for (FeatureRegistry.Feature f : FeatureRegistry.getAllFeatures()) {
            if (f.id().equals(id)) return f;
        }
        return null;
    }
    /**
     * Chip rows appear only on the All tab with no search and no favourites filter.
     * sectionsHeight, drawSections and the chip hit-tests all check this.
     */
    private boolean sectionsVisible() {
        return searchText.isEmpty() && selectedCategory == null && !favoritesFilter;
    }
    private record Layout(int columns, int cardW) {}

    /**
     * Fits as many CARD_MIN_W columns as contentW allows, between 1 and 4, then splits the width
     * evenly. At width 854: contentW 834, (834 + 6) / 174 = 4 columns, cards (834 - 18) / 4 = 204
     * wide. At width 400 the result is 2 columns of 187. Below 168 pixels of content, a single
     * column narrower than CARD_MIN_W is used.
     */
    private Layout computeLayout() {
        int contentW = field_22789 - PAD * 2;
        int columns = Math.max(1, Math.min(4, (contentW + GAP) / (CARD_MIN_W + GAP)));
        int cardW = (contentW - GAP * (columns - 1)) / columns;
        return new Layout(columns, cardW);
    }

    /**
     * 64 pixels, or 140 for the one expanded card.
     */
    private int cardHeight(FeatureRegistry.Feature feature) {
        return CARD_H + (feature.id().equals(expandedId) ? EXPANDED_EXTRA : 0);
    }
    /**
     * Height reserved above the grid: 34 pixels for each non-empty chip row, so 68 when both rows
     * exist, and 0 whenever sectionsVisible() is false.
     */
    private int sectionsHeight(List<FeatureRegistry.Feature> favs, List<FeatureRegistry.Feature> recents) {
        if (!sectionsVisible()) return 0;
        int h = 0;
        if (!favs.isEmpty()) h += SECTION_H + CHIP_H + 4;
        if (!recents.isEmpty()) h += SECTION_H + CHIP_H + 4;
        return h;
    }
    /**
     * Returns the top offset of each row plus one final entry holding the total height, trailing
     * GAP included. Each row is as tall as its tallest card. Example: 5 features in 4 columns with
     * the third expanded gives rows = 2 and tops = {0, 146, 216}, since row 0 is 140 + 6 and row 1
     * is 64 + 6. An empty list gives {0}.
     */
    private int[] computeRowTops(List<FeatureRegistry.Feature> features, Layout layout) {
        int rows = (features.size() + layout.columns() - 1) / layout.columns();
        int[] tops = new int[Math.max(1, rows + 1)];
        int y = 0;
        for (int r = 0; r < rows; r++) {
            tops[r] = y;
            int rowH = CARD_H;
            for (int c = 0; c < layout.columns(); c++) {
                int idx = r * layout.columns() + c;
                if (idx < features.size()) {
                    rowH = Math.max(rowH, cardHeight(features.get(idx)));
                }
            }
            y += rowH + GAP;
        }
        tops[rows] = y;
        return tops;
    }

    /**
     * Drops the trailing GAP from the last entry. With tops {0, 146, 216} and 68 pixels of
     * sections, the content is 68 + 210 = 278 pixels; maxScroll later clamps at 0.
     */
    private int contentHeight(int[] rowTops, int sectionSpace) {
        int grid = rowTops.length > 0 ? rowTops[rowTops.length - 1] - GAP : 0;
        return sectionSpace + grid;
    }

    /**
     * The grid ends 2 pixels above the footer, at height - 28.
     */
    private int gridBottom() { return field_22790 - FOOTER_H - 2; }
    /**
     * Applies to exactly the cards visible now (tab, search and favourites filter), then saves
     * once.
     */
    private void setAllVisible(boolean enabled) {
        releasePanicForBulkEdit();
        for (FeatureRegistry.Feature feature : visibleFeatures()) {
            FeatureRegistry.setEnabled(feature.id(), enabled);
        }
        FeatureRegistry.save();
    }

    /**
     * Same scope as setAllVisible, restoring each visible feature to its default state.
     */
    private void resetVisible() {
        releasePanicForBulkEdit();
        for (FeatureRegistry.Feature feature : visibleFeatures()) {
            FeatureRegistry.setEnabled(feature.id(), feature.defaultEnabled());
        }
        FeatureRegistry.save();
    }

    private void setAllHudFeatures(boolean enabled) {
        releasePanicForBulkEdit();
        for (FeatureRegistry.Feature feature : FeatureRegistry.getByCategory(FeatureRegistry.Category.HUD)) {
            FeatureRegistry.setEnabled(feature.id(), enabled);
        }
        FeatureRegistry.save();
    }

    /**
     * Bulk edits first switch the panic_mode feature off whenever the registry reports panic
     * engaged. Single toggles through toggleFeature skip this step.
     */
    private void releasePanicForBulkEdit() {
        if (FeatureRegistry.isPanicEngaged()) FeatureRegistry.setEnabled("panic_mode", false);
    }

    /**
     * Does nothing when there is no HUD manager; otherwise resets the manager and saves it.
     */
    private void resetHudLayout() {
        HudElementManager hud = HudElementManager.get();
        if (hud == null) return;
        hud.reset();
        hud.save();
    }
    /**
     * Flips the feature and records the toggle in usage only when it turns on. Both stores are
     * saved on every call, and a green (on) or red (off) outline flash starts for renderHero to
     * count down.
     */
    private void toggleFeature(FeatureRegistry.Feature feature) {
        boolean next = !FeatureRegistry.isEnabled(feature.id());
        FeatureRegistry.setEnabled(feature.id(), next);
        if (next) usage.recordToggle(feature.id());
        usage.save();
        FeatureRegistry.save();
        toggleFlash.put(feature.id(), new Flash(next, FLASH_SECONDS));
    }

    private void toggleFavorite(FeatureRegistry.Feature feature) {
        usage.toggleFavorite(feature.id());
        usage.save();
    }

    /**
     * Unlike toggleFeature, records no usage and starts no flash.
     */
    private void resetFeature(FeatureRegistry.Feature feature) {
        FeatureRegistry.setEnabled(feature.id(), feature.defaultEnabled());
        FeatureRegistry.save();
    }
    /**
     * Clamps the index into the current list, then scrolls it into view. Example with 10 cards:
     * selectCard(-1) selects 0 and selectCard(15) selects 9. An empty list sets -1.
     */
    private void selectCard(int index) {
        List<FeatureRegistry.Feature> features = visibleFeatures();
        if (features.isEmpty()) { selectedCard = -1; return; }
        selectedCard = Math.max(0, Math.min(index, features.size() - 1));
        ensureSelectionVisible(features);
    }

    /**
     * Moves targetScroll only as far as needed to fit the selected card's whole row inside the
     * grid. Example with a 348-pixel grid (height 480): a row spanning 400–464 in content
     * coordinates while targetScroll is 0 sets targetScroll to 464 - 348 = 116. The final clamp
     * uses maxScroll from the last rendered frame.
     */
    private void ensureSelectionVisible(List<FeatureRegistry.Feature> features) {
        if (selectedCard < 0 || features.isEmpty()) return;
        Layout layout = computeLayout();
        int[] rowTops = computeRowTops(features, layout);
        int row = selectedCard / layout.columns();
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
     * Handles presses in priority order. An open context menu takes any button's press, and an
     * open info panel is closed by it. Only then do left clicks reach the empty-state chips, the
     * tab strip or the grid, and right clicks in the grid open the context menu.
     */
    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        if (ctxId != null) { handleContextClick(mouseX, mouseY); return; }
        if (infoId != null) { infoId = null; return; }
        if (button == 0) {
            if (handleEmptyStateClick(mouseX, mouseY)) return;
            if (mouseY >= TABS_Y && mouseY < TABS_Y + TAB_H) handleTabClick(mouseX, mouseY);
            else if (mouseY >= GRID_TOP && mouseY < gridBottom()) {
                // The press records a possible drag start and also acts on the card at once, so
                // starting a drag on a card also applies the click action for that spot.
                dragFromIndex = cardIndexAt(mouseX, mouseY);
                dragStartX = mouseX; dragStartY = mouseY; dragMoved = false;
                handleGridClick(mouseX, mouseY);
            }
        } else if (button == 1 && mouseY >= GRID_TOP && mouseY < gridBottom()) {
            FeatureRegistry.Feature feature = featureAt(mouseX, mouseY);
            if (feature != null) openContext(feature, mouseX, mouseY);
        }
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Marks the gesture as a drag only once the pointer leaves a 4-pixel box around the press
        // point, so small jitters leave dragMoved false.
        if (button == 0 && dragFromIndex >= 0) {
            if (Math.abs(mouseX - dragStartX) > 4 || Math.abs(mouseY - dragStartY) > 4) dragMoved = true;
        }
    }

    /**
     * Drops the dragged card onto the card under the release point, using indexes into
     * visibleFeatures() as it stands at release. Releasing outside the grid band, on empty space
     * or on the starting card moves nothing. The finally block clears drag state even if the move
     * throws.
     */
    @Override
    protected void onRelease(double mouseX, double mouseY, int button) {
        if (button != 0) return;
        try {
            if (dragMoved && dragFromIndex >= 0 && mouseY >= GRID_TOP && mouseY < gridBottom()) {
                int to = cardIndexAt(mouseX, mouseY);
                if (to >= 0 && to != dragFromIndex) moveFeature(dragFromIndex, to);
            }
        } finally {
            dragFromIndex = -1; dragMoved = false;
        }
    }

    /**
     * Builds six actions that call into this screen and places the panel beside the pointer. The
     * menu is closed by handleContextClick, or by Enter or Escape clearing ctxId, which is why
     * Close is an empty action.
     */
    private void openContext(FeatureRegistry.Feature feature, double mouseX, double mouseY) {
        ctxId = feature.id();
        ctxSelected = 0;
        ctxActions.clear();
        boolean enabled = FeatureRegistry.isEnabled(feature.id());
        boolean favorite = usage.isFavorite(feature.id());
        ctxActions.add(new ContextAction((enabled ? "Disable" : "Enable") + " feature",
                () -> toggleFeature(feature)));
        ctxActions.add(new ContextAction(favorite ? "Unfavorite" : "Favorite",
                () -> toggleFavorite(feature)));
        ctxActions.add(new ContextAction("Reset to default", () -> resetFeature(feature)));
        ctxActions.add(new ContextAction("Open settings",
                () -> McCompat.setScreen(field_22787, new HeroSettingsScreen(this))));
        // Setting infoId makes the info panel appear once the menu closes, and the next click
        // closes it again in onPress.
        ctxActions.add(new ContextAction("Show info", () -> infoId = feature.id()));
        ctxActions.add(new ContextAction("Close", () -> {}));

        // The panel is 16 px of padding and title plus 13 px per action. It is clamped so it stays
        // on screen and clear of the footer.
        int panelW = 120, panelH = 16 + ctxActions.size() * 13;
        ctxX = (int) Math.max(4, Math.min(mouseX + 6, field_22789 - panelW - 4));
        // With six actions the panel is 94 pixels high, so on a 480-high screen ctxY is at most
        // 480 - 94 - 26 - 4 = 356.
        ctxY = (int) Math.max(4, Math.min(mouseY + 6, field_22790 - panelH - FOOTER_H - 4));
    }

    /**
     * Rows are 13 px tall, measured from 13 px below the panel top (under the title line). A click
     * on the title, outside the panel or past the last row runs nothing but still closes the menu.
     */
    private void handleContextClick(double mouseX, double mouseY) {
        int panelW = 120;
        // Example: with ctxY = 100, a click at y 120 gives floor(7 / 13) = 0, the first action,
        // and a click at y 110 gives -1, which lands on the title.
        int row = (int) Math.floor((mouseY - (ctxY + 13)) / 13);
        if (mouseX >= ctxX && mouseX < ctxX + panelW && row >= 0 && row < ctxActions.size()) {
            ctxSelected = row;
            // run() is the record accessor returning the Runnable, and the second run() executes
            // it before ctxId is cleared below.
            ctxActions.get(row).run().run();
        }
        ctxId = null;
    }

    /**
     * Draws only while ctxId still resolves to a feature. If it does not, nothing is drawn, but
     * ctxId stays set, so the next click or key still goes to the menu handlers.
     */
    private void drawContextMenu(class_332 gui) {
        FeatureRegistry.Feature feature = findFeature(ctxId);
        if (feature == null || ctxActions.isEmpty()) { return; }
        int panelW = 120, panelH = 16 + ctxActions.size() * 13;
        gui.method_25294(ctxX, ctxY, ctxX + panelW, ctxY + panelH, 0xF0141426);
        gui.method_25294(ctxX, ctxY, ctxX + panelW, ctxY + panelH - 1, 0xFF7C3AED);
        gui.method_25294(ctxX, ctxY + panelH - 1, ctxX + panelW, ctxY + panelH, 0xFF3A3A5A);
        DrawStringCompat.draw(gui, field_22793,
                "§d" + feature.icon() + " §f" + feature.name(), ctxX + 6, ctxY + 4, 0xFFFFFFFF);
        // Rows start at ctxY + 14 and step 13, matching the row arithmetic in handleContextClick.
        // The highlight follows ctxSelected, which Up/Down or the last clicked row set, not the
        // pointer.
        int y = ctxY + 14;
        for (int i = 0; i < ctxActions.size(); i++) {
            boolean hovered = i == ctxSelected;
            if (hovered) gui.method_25294(ctxX + 2, y - 1, ctxX + panelW - 2, y + 11, 0xFF252545);
            DrawStringCompat.draw(gui, field_22793, (hovered ? "§b" : "§7") + ctxActions.get(i).label(),
                    ctxX + 6, y, 0xFFFFFFFF);
            y += 13;
        }
    }
    /**
     * When tabs overflow, a 14-pixel zone at each edge acts as an arrow that scrolls by 60 pixels,
     * clamped to 0 and total - tabAvail. Otherwise the click selects the tab under it, walking the
     * same widths as drawTabs. Selecting a tab resets scroll, expansion and selection but, unlike
     * cycleCategory, does not rebuild the widgets.
     */
    private void handleTabClick(double mouseX, double mouseY) {
        int tabAvail = field_22789 - PAD * 2 - 8;
        int total = tabsTotalWidth();
        boolean overflow = total > tabAvail;
        int x = PAD - tabScrollX;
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
                selectedCategory = tab.category();
                targetScroll = 0; scrollPos = 0; expandedId = null; selectedCard = 0;
                return;
            }
            x += tab.width();
        }
    }
    /**
     * Returns the feature under the pointer, testing chip rows before cards. The chip loop walks
     * rows exactly as drawSections and drawChips lay them out (heading, SECTION_H down, chips 4
     * pixels apart, CHIP_H + 4 to the next row) and must change with them.
     */
    private FeatureRegistry.Feature featureAt(double mouseX, double mouseY) {
        List<FeatureRegistry.Feature> features = visibleFeatures();
        Layout layout = computeLayout();
        int[] rowTops = computeRowTops(features, layout);
        int sectionSpace = sectionsHeight(favoriteFeatures(), recentFeatures());
        // Truncates the eased offset the same way the drawing code does, so hit areas match the
        // pixels on screen this frame.
        int scroll = (int) scrollPos;
        if (sectionsVisible()) {
            int y = GRID_TOP - scroll;
            for (List<FeatureRegistry.Feature> list : List.of(favoriteFeatures(), recentFeatures())) {
                if (list.isEmpty()) continue;
                y += SECTION_H;
                int cx = PAD;
                for (FeatureRegistry.Feature f : list) {
                    int chipW = chipWidth(f);
                    if (mouseX >= cx && mouseX < cx + chipW && mouseY >= y && mouseY < y + CHIP_H) return f;
                    cx += chipW + 4;
                }
                y += CHIP_H + 4;
            }
        }
        for (int i = 0; i < features.size(); i++) {
            FeatureRegistry.Feature feature = features.get(i);
            int col = i % layout.columns();
            int row = i / layout.columns();
            if (row >= rowTops.length - 1) break;
            int x = PAD + col * (layout.cardW() + GAP);
            int y = GRID_TOP + sectionSpace + rowTops[row] - scroll;
            int h = cardHeight(feature);
            if (mouseX < x || mouseX >= x + layout.cardW()) continue;
            if (mouseY < y || mouseY >= y + h) continue;
            return feature;
        }
        return null;
    }
    /**
     * Same card geometry as featureAt, but returns the index into visibleFeatures() and ignores
     * chips. Chips, gaps and empty space give -1, and drag-and-drop depends on these indexes.
     */
    private int cardIndexAt(double mouseX, double mouseY) {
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
     * Maps each saved id to its slot in the '|'-separated string. Blank slots are skipped but
     * still use up a position, ids are trimmed, and a repeated id keeps its last position.
     * Example: "a||b" gives a→0 and b→2. An absent or empty value gives an empty map, so
     * visibleFeatures skips sorting; an exception returns whatever was read so far.
     */
    private Map<String, Integer> loadOrder() {
        Map<String, Integer> order = new HashMap<>();
        try {
            String raw = FeatureRegistry.getValue(KEY_ORDER, null);
            if (raw == null || raw.isEmpty()) return order;
            String[] ids = raw.split("\\|");
            for (int i = 0; i < ids.length; i++) {
                if (!ids[i].isBlank()) order.put(ids[i].trim(), i);
            }
        } catch (Throwable ignored) {}
        return order;
    }
    /**
     * Writes the given list first, then every other registered feature in registry order.
     * Reordering in a filtered view therefore moves that view's features to the front of the saved
     * order and rewrites all the others in registry order, not in their previous saved order. Any
     * exception is swallowed, so a failed save is silent.
     */
    private void persistOrder(List<FeatureRegistry.Feature> reordered) {
        try {
            List<String> ids = new ArrayList<>(reordered.size());
            for (FeatureRegistry.Feature f : reordered) ids.add(f.id());
            // include any features missing from the explicit order so none are lost
            for (FeatureRegistry.Feature f : FeatureRegistry.getAllFeatures()) {
                if (!ids.contains(f.id())) ids.add(f.id());
            }
            FeatureRegistry.setValue(KEY_ORDER, String.join("|", ids));
            FeatureRegistry.save();
        } catch (Throwable ignored) {}
    }

    /**
     * Removes the card and reinserts it at to, so it ends exactly at index to and the cards
     * between shift by one. Example: [A, B, C, D] with from 0, to 2 gives [B, C, A, D], and from
     * 3, to 1 gives [A, D, B, C]. During a search the order is saved but results stay
     * fuzzy-ranked, so the move shows only after the search is cleared.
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
     * A chip click toggles its feature. On a card, the first matching zone wins: favourite star,
     * toggle switch, Reset (expanded only), then Enable/Disable and quick actions (expanded only).
     * A click elsewhere on the card expands it, or collapses it if it is already expanded, and
     * expanding a card collapses any other, since expandedId holds one id.
     */
    private void handleGridClick(double mouseX, double mouseY) {
        List<FeatureRegistry.Feature> features = visibleFeatures();
        Layout layout = computeLayout();
        int[] rowTops = computeRowTops(features, layout);
        int sectionSpace = sectionsHeight(favoriteFeatures(), recentFeatures());
        int scroll = (int) scrollPos;
        if (sectionsVisible()) {
            int y = GRID_TOP - scroll;
            for (List<FeatureRegistry.Feature> list : List.of(favoriteFeatures(), recentFeatures())) {
                if (list.isEmpty()) continue;
                y += SECTION_H;
                int cx = PAD;
                for (FeatureRegistry.Feature f : list) {
                    int chipW = chipWidth(f);
                    if (mouseX >= cx && mouseX < cx + chipW && mouseY >= y && mouseY < y + CHIP_H) {
                        toggleFeature(f); return;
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
            selectedCard = i;
            boolean expanded = feature.id().equals(expandedId);

            // The star zone spans cardW - 68 to cardW - 38 and the toggle zone cardW - 40 to cardW
            // - 4, both from y + 8 to y + 32. In their 2-pixel overlap the star wins because it is
            // tested first.
            if (mouseX >= x + layout.cardW() - TOGGLE_W - 34 && mouseX < x + layout.cardW() - TOGGLE_W - 4
                    && mouseY >= y + 8 && mouseY < y + 32) {
                toggleFavorite(feature); return;
            }

            if (mouseX >= x + layout.cardW() - TOGGLE_W - 6 && mouseX < x + layout.cardW() - 4
                    && mouseY >= y + 8 && mouseY < y + 32) {
                toggleFeature(feature); return;
            }

            // Matches the 44×14 Reset button drawn at cardW - 52 and CARD_H + 56 in drawCards.
            if (expanded && mouseX >= x + layout.cardW() - 52 && mouseX < x + layout.cardW() - 8
                    && mouseY >= y + CARD_H + 56 && mouseY < y + CARD_H + 70) {
                resetFeature(feature); return;
            }
            // Button widths are text width + 12 with 4-pixel gaps, the same walk drawCards uses
            // for the action row at CARD_H + 38.
            if (expanded) {
                boolean cardEnabled = FeatureRegistry.isEnabled(feature.id());
                int actionX = x + 8;
                int actionY = y + CARD_H + 38;
                int edW = field_22793.method_1727(cardEnabled ? "Disable" : "Enable") + 12;
                if (mouseX >= actionX && mouseX < actionX + edW
                        && mouseY >= actionY && mouseY < actionY + 14) {
                    toggleFeature(feature); return;
                }
                actionX += edW + 4;
                List<FeatureQuickActions.Action> actions = FeatureQuickActions.actionsFor(feature.id());
                for (FeatureQuickActions.Action action : actions) {
                    int aw = field_22793.method_1727(action.label()) + 12;
                    if (mouseX >= actionX && mouseX < actionX + aw
                            && mouseY >= actionY && mouseY < actionY + 14) {
                        action.run().run();
                        return;
                    }
                    actionX += aw + 4;
                }
            }
            expandedId = expanded ? null : feature.id();
            return;
        }
    }
    /**
     * A positive amount (wheel up) lowers the offset. Over the tab strip, and only when tabs
     * overflow, each notch moves the tabs 24 pixels. Anywhere else it moves the grid target 14
     * pixels, clamped to 0–maxScroll. Example: targetScroll 50 with amount 1 becomes 36.
     */
    @Override
    protected void onScroll(double mouseX, double mouseY, double amount) {
        if (amount == 0) return;
        int tabAvail = field_22789 - PAD * 2 - 8;
        int total = tabsTotalWidth();
        if (mouseY >= TABS_Y && mouseY < TABS_Y + TAB_H && total > tabAvail) {
            tabScrollX = Math.max(0, Math.min(total - tabAvail, tabScrollX - (int) (amount * 24)));
        } else {
            targetScroll = Math.max(0, Math.min(maxScroll, targetScroll - (float) (amount * 14)));
        }
    }

    /**
     * While the context menu is open, every key is consumed. Otherwise Escape first closes the
     * info panel, then unfocuses the search field, then closes the screen. While the search field
     * is focused, only Tab is handled and other keys return false. The remaining keys drive the
     * grid and tabs and return true when handled.
     */
    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        if (ctxId != null) {
        switch (keyCode) {
            case 256 -> { ctxId = null; return true; } // Escape
            case 257, 335 -> // Enter, keypad Enter
                { if (ctxSelected >= 0 && ctxSelected < ctxActions.size()) ctxActions.get(ctxSelected).run().run(); ctxId = null; return true; }
            case 264 -> { ctxSelected = Math.min(ctxActions.size() - 1, ctxSelected + 1); return true; } // Down
            case 265 -> { ctxSelected = Math.max(0, ctxSelected - 1); return true; } // Up
            default -> { return true; }
        }
    }
    if (keyCode == 256) { // Escape
        if (infoId != null) { infoId = null; return true; }
        if (searchBox != null && searchBox.method_25370()) {
            searchBox.method_25365(false);
            return true;
        }
        McCompat.setScreen(field_22787, null);
        return true;
    }
    if (searchBox != null && searchBox.method_25370()) {
        // Tab while typing switches to the next tab and rebuilds, which recreates the search field
        // from searchText.
        if (keyCode == 258) { cycleCategory(1); return true; } // Tab
        return false;
    }
    // Fetched once for the bounds checks below; selectCard reads the list again itself.
    List<FeatureRegistry.Feature> features = visibleFeatures();
    switch (keyCode) {
        case 263 -> { // Left; with Shift moves the card selection
            if ((modifiers & 1) != 0) selectCard(selectedCard - 1);
            else cycleCategory(-1);
            return true;
        }
        case 262 -> { // Right; with Shift moves the card selection
            if ((modifiers & 1) != 0) selectCard(selectedCard + 1);
            else cycleCategory(1);
            return true;
        }
        // Up and Down move by one grid row, i.e. by the column count. Example with 4 columns from
        // card 6: Up selects 2, and Down selects 10, or the last card if there are fewer.
        case 265 -> { Layout l = computeLayout(); selectCard(selectedCard - l.columns()); return true; } // Up
        case 264 -> { Layout l = computeLayout(); selectCard(selectedCard + l.columns()); return true; } // Down
        case 268 -> { selectCard(0); return true; } // Home: first card
        // On an empty list this calls selectCard(-1), which leaves the selection at -1.
        case 269 -> { selectCard(features.size() - 1); return true; } // End: last card
        case 257 -> { // Enter
            if (selectedCard >= 0 && selectedCard < features.size()) toggleFeature(features.get(selectedCard));
            return true;
        }
        case 261 -> { // Delete resets to default
            if (selectedCard >= 0 && selectedCard < features.size()) {
                FeatureRegistry.Feature f = features.get(selectedCard);
                FeatureRegistry.setEnabled(f.id(), f.defaultEnabled());
                FeatureRegistry.save();
            }
            return true;
        }
        case 70 -> { // F
            if (selectedCard >= 0 && selectedCard < features.size()) toggleFavorite(features.get(selectedCard));
            return true;
        }
        // Pressing P again on the same card hides its info panel.
        case 80 -> { // P
            if (selectedCard >= 0 && selectedCard < features.size()) {
                FeatureRegistry.Feature f = features.get(selectedCard);
                infoId = f.id().equals(infoId) ? null : f.id();
            }
            return true;
        }
        case 258 -> { cycleCategory(1); return true; } // Tab
        default -> { return false; }
    }
}
    /**
     * Finds the tab of the current category, falling back to index 0 (All) if no tab matches,
     * steps with wrap-around, and rebuilds. Example with 5 tabs: from index 0, direction -1 gives
     * (0 - 1 + 5) % 5 = 4, the last tab.
     */
    private void cycleCategory(int direction) {
        int idx = 0;
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).category() == selectedCategory) { idx = i; break; }
        }
        int next = (idx + direction + tabs.size()) % tabs.size();
        selectedCategory = tabs.get(next).category();
        targetScroll = 0; scrollPos = 0; expandedId = null; selectedCard = 0;
        rebuild();
    }
    /**
     * Saves usage data and registry state before the superclass handles closing.
     */
    @Override
    public void method_25419() {
        usage.save();
        FeatureRegistry.save();
        super.method_25419();
    }
    /**
     * Each frame eases scroll, recomputes maxScroll from the current list and clamps targetScroll,
     * and advances toggle animations and flash timers by the frame delta. It then draws back to
     * front: header, counter, tabs, search outline, clipped chip rows and cards, empty state,
     * footer, context menu, info panel, the superclass's widgets, and last the search placeholder.
     */
    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        float dt = AnimationUtil.getDelta();
        lastFrameDelta = dt;
        scrollPos = AnimationUtil.lerp(scrollPos, targetScroll, dt * 14f);
        renderBackgroundHero(gui, mouseX, mouseY, delta);
        gui.method_25294(0, 0, field_22789, HEADER_H, 0xFF0A0A0F);
        gui.method_25294(0, HEADER_H, field_22789, field_22790, 0xFF1A1A2E);
        DrawStringCompat.draw(gui, field_22793, "§l§dMiveTix", PAD, 9, 0xFF7C3AED);
        DrawStringCompat.draw(gui, field_22793, "§7Mod Menu",
                PAD + field_22793.method_1727("§l§dMiveTix") + 4, 9, 0xFF9CA3AF);
        List<FeatureRegistry.Feature> features = visibleFeatures();
            Layout layout = computeLayout();
            List<FeatureRegistry.Feature> favs = favoriteFeatures();
            List<FeatureRegistry.Feature> recents = recentFeatures();
            int sectionSpace = sectionsHeight(favs, recents);
            int[] rowTops = computeRowTops(features, layout);
            maxScroll = Math.max(0, contentHeight(rowTops, sectionSpace)
                    - (gridBottom() - GRID_TOP));
            // Keeps the target within range when content shrinks, for example after a card
            // collapses; scrollPos then eases down to it.
            targetScroll = Math.min(targetScroll, maxScroll);
            for (FeatureRegistry.Feature f : features) {
                float target = FeatureRegistry.isEnabled(f.id()) ? 1f : 0f;
                // A feature seen for the first time starts at its target, so cards do not animate
                // on opening. Values within 0.01 of the target snap to it.
                float a = toggleAnim.getOrDefault(f.id(), target);
                a = AnimationUtil.lerp(a, target, Math.min(1f, dt * 14f));
                if (Math.abs(a - target) < 0.01f) a = target;
                toggleAnim.put(f.id(), a);
            }
            if (!toggleFlash.isEmpty()) {
                // Removes expired flashes through the iterator, so the map is not changed behind
                // the loop.
                Iterator<Map.Entry<String, Flash>> flashIt = toggleFlash.entrySet().iterator();
                while (flashIt.hasNext()) {
                    Map.Entry<String, Flash> e = flashIt.next();
                    float left = e.getValue().timeLeft() - dt;
                    if (left <= 0f) flashIt.remove();
                    else e.setValue(new Flash(e.getValue().on(), left));
                }
            }
            long enabledCount = features.stream().filter(f ->
                    FeatureRegistry.isEnabled(f.id())).count();
            // Visible and total feature counts, how many visible features are on, and the number
            // of favourites.
            String counter = features.size() + "/" + FeatureRegistry.getAllFeatures().size()
                    + " features · " + enabledCount + " on · §6" + usage.favorites().size() + "★";
            DrawStringCompat.draw(gui, field_22793, "§7" + counter,
                    field_22789 - field_22793.method_1727(counter) - PAD, 9, 0xFF9CA3AF);
            drawTabs(gui, mouseX, mouseY);
            if (searchBox != null) {
                int sbW = searchBox.method_25368();
                int focusC = searchBox.method_25370() ? withAlpha(0xFF7C3AED, 0xC0) : 0xFF2A2A4A;
                strokeRounded(gui, PAD - 1, SEARCH_Y - 1, sbW + 2, SEARCH_H + 2, focusC);
            }
            // Drawing between this call and the matching one after drawCards is clipped to the
            // grid rectangle, so chips and cards scrolled past either edge are cut off.
            gui.method_44379(PAD - 2, GRID_TOP, field_22789 - PAD + 2, gridBottom());
            drawSections(gui, favs, recents, mouseX, mouseY);
            drawCards(gui, features, layout, rowTops, sectionSpace, mouseX, mouseY);
            gui.method_44380();
            if (features.isEmpty()) drawEmptyState(gui, mouseX, mouseY);
            drawFooter(gui);
            if (ctxId != null) drawContextMenu(gui);
            if (infoId != null) drawInfoPanel(gui, mouseX, mouseY);
            renderSuperHero(gui, mouseX, mouseY, delta);

            // Drawn last so it lies over the search field. It shows whenever searchText is empty,
            // whether or not the field is focused.
            if (searchText.isEmpty()) {
                DrawStringCompat.draw(gui, field_22793, "Search features...", PAD + 8, SEARCH_Y + 5, 0xFF6B7280);
            }
    }
    /**
     * Refills emptyChips and emptyChipRects on each draw, so handleEmptyStateClick tests what was
     * last shown. The card is at most 320 wide and centred in the grid; at width 854 it starts at
     * x = (854 - 320) / 2 = 267. Heading, subline and chips come from ModMenuEmptyState, chosen
     * from the search text, the favourites filter and whether a tab is selected.
     */
    private void drawEmptyState(class_332 gui, int mouseX, int mouseY) {
            emptyChips.clear();
            emptyChipRects.clear();

            int cardW = Math.min(320, field_22789 - PAD * 4);
            int cardH = 92;
            int cx = Math.max(PAD, (field_22789 - cardW) / 2);
            int areaTop = GRID_TOP + 4;
            int areaBottom = gridBottom() - 4;
            int cy = areaTop + Math.max(0, (areaBottom - areaTop - cardH) / 2);

            strokeRounded(gui, cx, cy, cardW, cardH, 0xFF3A3A5A);
            fillRounded(gui, cx + 1, cy + 1, cardW - 2, cardH - 2, 0xFF1E1E35);

            int tileW = 46, tileH = 20;
            // Three 46-pixel tiles with 5-pixel gaps take 138 + 10 = 148 pixels, centred in the
            // card. Each tile passes a different second argument to pulsePhase.
            int tilesW = tileW * 3 + 10;
            int tx = cx + (cardW - tilesW) / 2;
            int ty = cy + 9;
            long now = System.currentTimeMillis();
            for (int i = 0; i < 3; i++) {
                float phase = LifecycleBadge.pulsePhase(now, 81 + i * 37);
                int alpha = LifecycleBadge.pulseAlpha(phase, 96, 80);
                int gx = tx + i * (tileW + 5);
                strokeRounded(gui, gx, ty, tileW, tileH, withAlpha(0xFFA78BFA, alpha));
                // Fill alpha is the pulse alpha plus 48, capped at 255 to stay within the byte
                // withAlpha expects.
                fillRounded(gui, gx + 1, ty + 1, tileW - 2, tileH - 2, withAlpha(0xFF16162A, Math.min(alpha + 48, 255)));
                gui.method_25294(gx + 4, ty + 5, gx + tileW - 8, ty + 8, withAlpha(0xFF707090, alpha));
                gui.method_25294(gx + 4, ty + 11, gx + tileW - 16, ty + 14, withAlpha(0xFF707090, (int) (alpha * 0.7f)));
            }
            boolean favoritesOnly = favoritesFilter;
            boolean categorySelected = selectedCategory != null;
            String heading = ModMenuEmptyState.heading(searchText, favoritesOnly, categorySelected);
            String subline = ModMenuEmptyState.subline(searchText, favoritesOnly, categorySelected);
            drawCenteredIn(gui, heading, cx, cardW, ty + tileH + 8, "§f", 0xFFFFFFFF);
            drawCenteredIn(gui, subline, cx, cardW, ty + tileH + 20, "§7", 0xFF9CA3AF);
            List<ModMenuEmptyState.Chip> chips = ModMenuEmptyState.chips(searchText, favoritesOnly, categorySelected);
            int chipH = 14, gap = 6;
            int totalW = 0;
            for (ModMenuEmptyState.Chip chip : chips) totalW += field_22793.method_1727(chip.label()) + 16;
            totalW += gap * Math.max(0, chips.size() - 1);
            // Chips are centred as one row, each text width + 16 with 6-pixel gaps, starting at
            // least 4 pixels inside the card.
            int chipX = cx + Math.max(4, (cardW - totalW) / 2);
            int chipY = cy + cardH - chipH - 8;
            for (ModMenuEmptyState.Chip chip : chips) {
                int w = field_22793.method_1727(chip.label()) + 16;
                boolean hover = mouseX >= chipX && mouseX < chipX + w && mouseY >= chipY && mouseY < chipY + chipH;
                strokeRounded(gui, chipX, chipY, w, chipH, hover ? withAlpha(0xFFA78BFA, 0xC0) : 0xFF2A2A4A);
                fillRounded(gui, chipX + 1, chipY + 1, w - 2, chipH - 2, hover ? 0xFF252545 : 0xFF16162A);
                drawCenteredIn(gui, chip.label(), chipX, w, chipY + 3, "§d", 0xFFA78BFA);
                emptyChips.add(chip);
                emptyChipRects.add(new int[]{chipX, chipY, w, chipH});
                chipX += w + gap;
            }
        }
    /**
     * Centres by the width of prefix + text, so the prefix is measured the same way it is drawn.
     */
    private void drawCenteredIn(class_332 gui, String text, int areaX, int areaW, int y, String prefix, int color) {
        DrawStringCompat.draw(gui, field_22793, prefix + text,
                areaX + (areaW - field_22793.method_1727(prefix + text)) / 2, y, color);
    }
    /**
     * Acts only while the empty state is still showing: rectangles were recorded and the list is
     * still empty. Otherwise rectangles from an earlier frame are ignored. Returns true when a
     * chip took the click.
     */
    private boolean handleEmptyStateClick(double mouseX, double mouseY) {
        if (emptyChipRects.isEmpty() || !visibleFeatures().isEmpty()) return false;
        for (int i = 0; i < emptyChipRects.size(); i++) {
            int[] r = emptyChipRects.get(i);
            if (mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3]) {
                applyEmptyAction(emptyChips.get(i).action());
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the search, the favourites filter, or everything including the tab choice. It then
     * resets selection, expansion and scroll and rebuilds, so the search field and star button
     * show the new values.
     */
    private void applyEmptyAction(ModMenuEmptyState.Action action) {
        switch (action) {
            case CLEAR_SEARCH -> {
                searchText = "";
                if (searchBox != null) searchBox.method_1852("");
            }
            case CLEAR_FAVORITES -> favoritesFilter = false;
            case SHOW_ALL -> {
                searchText = "";
                if (searchBox != null) searchBox.method_1852("");
                favoritesFilter = false;
                selectedCategory = null;
            }
        }
        selectedCard = 0;
        expandedId = null;
        targetScroll = 0;
        scrollPos = 0;
        rebuild();
    }
    /**
     * Walks tabs left to right from PAD - tabScrollX, skipping any that lie wholly outside the
     * strip. The selected tab is filled with its accent and the others darken on hover. When tabs
     * overflow, arrow boxes are drawn over the ends, yellow while that direction can still scroll
     * and grey at the limit.
     */
    private void drawTabs(class_332 gui, int mouseX, int mouseY) {
            int tabAvail = field_22789 - PAD * 2 - 8;
            int total = tabsTotalWidth();
            boolean overflow = total > tabAvail;
            int x = PAD - tabScrollX;
            for (TabEntry tab : tabs) {
                if (x + tab.width() < PAD - 2 || x > field_22789 - PAD + 2) { x += tab.width(); continue; }
                boolean selected = tab.category() == selectedCategory;
                boolean hover = mouseX >= x && mouseX < x + tab.width() && mouseY >= TABS_Y && mouseY < TABS_Y + TAB_H;
                int accent = accentFor(tab.category());
                int pillX = x + 2, pillW = tab.width() - 4;
                int pillY = TABS_Y + 2, pillH = TAB_H - 4;
                if (selected) {
                    fillRounded(gui, pillX, pillY, pillW, pillH, accent);
                } else {
                    fillRounded(gui, pillX, pillY, pillW, pillH, hover ? 0xFF252545 : 0xFF16162A);
                    if (hover) gui.method_25294(pillX + 2, pillY + pillH - 1, pillX + pillW - 2, pillY + pillH, 0xFF3A3A5A);
                }
                DrawStringCompat.draw(gui, field_22793, tab.icon,
                        pillX + 5, TABS_Y + (TAB_H - 8) / 2, selected ? 0xFFFFFFFF : 0xFF6B7280);
                DrawStringCompat.draw(gui, field_22793, tab.label,
                        pillX + 16, TABS_Y + (TAB_H - 8) / 2,
                        selected ? 0xFFFFFFFF : (hover ? 0xFFB0B0C0 : 0xFF9CA3AF));
                x += tab.width();
            }
            if (overflow) {
                gui.method_25294(PAD - 2, TABS_Y, PAD + 12, TABS_Y + TAB_H, 0xFF1E1E35);
                gui.method_25294(field_22789 - PAD - 12, TABS_Y, field_22789 - PAD + 2, TABS_Y + TAB_H, 0xFF1E1E35);
                DrawStringCompat.draw(gui, field_22793, tabScrollX > 0 ? "§e◀" : "§8◀",
                        PAD, TABS_Y + (TAB_H - 8) / 2, 0xFFFFFFFF);
                DrawStringCompat.draw(gui, field_22793, tabScrollX < total - tabAvail ? "§e▶" : "§8▶",
                        field_22789 - PAD - 8, TABS_Y + (TAB_H - 8) / 2, 0xFFFFFFFF);
            }
        }
    /**
     * Must match sectionsHeight and the chip hit-tests: heading at the top, chips SECTION_H below,
     * and the recents row CHIP_H + 4 below the favourite chips.
     */
    private void drawSections(class_332 gui, List<FeatureRegistry.Feature> favs,
                              List<FeatureRegistry.Feature> recents, int mouseX, int mouseY) {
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

    /**
     * Chips run in a single row with 4-pixel gaps and no wrapping, and a green bottom line marks
     * an enabled feature.
     */
    private void drawChips(class_332 gui, List<FeatureRegistry.Feature> features,
                           int y, int mouseX, int mouseY) {
        int cx = PAD;
        for (FeatureRegistry.Feature feature : features) {
            int chipW = chipWidth(feature);
            boolean enabled = FeatureRegistry.isEnabled(feature.id());
            boolean hover = mouseX >= cx && mouseX < cx + chipW && mouseY >= y && mouseY < y + CHIP_H;
            gui.method_25294(cx, y, cx + chipW, y + CHIP_H, hover ? 0xFF252545 : 0xFF1E1E35);
            gui.method_25294(cx, y + CHIP_H - 1, cx + chipW, y + CHIP_H,
                    enabled ? 0xFF15803D : 0xFF2A2A4A);
            DrawStringCompat.draw(gui, field_22793, "§8" + feature.icon() + " §7" + feature.name(),
                    cx + 4, y + 3, 0xFF9CA3AF);
            cx += chipW + 4;
        }
    }

    /**
     * Text width + 12, capped at 140 pixels.
     */
    private int chipWidth(FeatureRegistry.Feature feature) {
        return Math.min(140, field_22793.method_1727(feature.icon() + " " + feature.name()) + 12);
    }
    /**
     * Draws each card at the positions the hit-tests compute, skipping cards more than 4 pixels
     * outside the grid. Border colour priority is keyboard selection, then expanded (full accent),
     * then enabled (accent at alpha 176), then grey for disabled.
     */
    private void drawCards(class_332 gui, List<FeatureRegistry.Feature> features, Layout layout,
                  int[] rowTops, int sectionSpace, int mouseX, int mouseY) {
        int scroll = (int) scrollPos;
        int bottom = gridBottom();
        for (int i = 0; i < features.size(); i++) {
            FeatureRegistry.Feature feature = features.get(i);
            int col = i % layout.columns();
            int row = i / layout.columns();
            if (row >= rowTops.length - 1) break;
            int x = PAD + col * (layout.cardW() + GAP);
            int y = GRID_TOP + sectionSpace + rowTops[row] - scroll;
            int h = cardHeight(feature);
            if (y + h < GRID_TOP - 4 || y > bottom + 4) continue;

            boolean enabled = FeatureRegistry.isEnabled(feature.id());
            boolean expanded = feature.id().equals(expandedId);
            boolean hovered = mouseX >= x && mouseX < x + layout.cardW()
                    && mouseY >= y && mouseY < y + h;
            boolean keyboardSelected = i == selectedCard;
            int accent = accentFor(feature.category());
            int borderColor;
            if (keyboardSelected) borderColor = 0xFFA78BFA;
            else if (expanded) borderColor = accent;
            else borderColor = enabled ? withAlpha(accent, 176) : 0xFF2A2A4A;
            strokeRounded(gui, x, y, layout.cardW(), h, borderColor);
            fillRounded(gui, x + 1, y + 1, layout.cardW() - 2, h - 2,
                    hovered ? 0xFF252545 : 0xFF1E1E35);
            if (expanded) gui.method_25294(x + 2, y + 4, x + 4, y + h - 4, accent);

            Flash flash = toggleFlash.get(feature.id());
            if (flash != null) {
                // Outline alpha falls linearly with time left. Example: 0.225 s left of 0.45 s
                // gives fade 0.5 and alpha 112.
                float fade = Math.max(0f, Math.min(1f, flash.timeLeft() / FLASH_SECONDS));
                int flashColor = withAlpha(flash.on() ? 0xFF22C55E : 0xFFEF4444, (int) (224 * fade));
                gui.method_25294(x + 2, y, x + layout.cardW() - 2, y + 1, flashColor);
                gui.method_25294(x + 2, y + h - 1, x + layout.cardW() - 2, y + h, flashColor);
                gui.method_25294(x, y + 2, x + 1, y + h - 2, flashColor);
                gui.method_25294(x + layout.cardW() - 1, y + 2, x + layout.cardW(), y + h - 2, flashColor);
            }

            int tileX = x + 8, tileY = y + 20;
            // Icon tile: accent at alpha 46 inside, with 1-pixel edges at alpha 140.
            gui.method_25294(tileX, tileY, tileX + ICON_TILE, tileY + ICON_TILE, withAlpha(accent, 46));
            gui.method_25294(tileX, tileY, tileX + ICON_TILE, tileY + 1, withAlpha(accent, 140));
            gui.method_25294(tileX, tileY + ICON_TILE - 1, tileX + ICON_TILE, tileY + ICON_TILE, withAlpha(accent, 140));
            gui.method_25294(tileX, tileY, tileX + 1, tileY + ICON_TILE, withAlpha(accent, 140));
            gui.method_25294(tileX + ICON_TILE - 1, tileY, tileX + ICON_TILE, tileY + ICON_TILE, withAlpha(accent, 140));
            String glyph = iconFor(feature.category());
            DrawStringCompat.draw(gui, field_22793, glyph,
                    tileX + (ICON_TILE - field_22793.method_1727(glyph)) / 2,
                    tileY + (ICON_TILE - 9) / 2, accent);
            int textX = x + 40;
            // Room for the description between the 40-pixel icon column and the toggle. Example: a
            // 204-wide card leaves 204 - 40 - 34 - 14 = 116 pixels.
            int textW = layout.cardW() - 40 - TOGGLE_W - 14;
            DrawStringCompat.draw(gui, field_22793, feature.name(), textX, y + 11,
                    enabled ? 0xFFFFFFFF : 0xFFB0B0C0);
            DrawStringCompat.draw(gui, field_22793, truncate(feature.description(), textW),
                    textX, y + 25, 0xFF9CA3AF);
            DrawStringCompat.draw(gui, field_22793, enabled ? "ON" : "OFF", textX, y + 41,
                    enabled ? 0xFF22C55E : 0xFFEF4444);
            String categoryText = " · " + shortLabel(feature.category());
            DrawStringCompat.draw(gui, field_22793, categoryText,
                    textX + field_22793.method_1727(enabled ? "ON" : "OFF") + 4, y + 41, 0xFF6B7280);

            FeatureRegistry.FeatureInfo cardInfo = FeatureRegistry.getInfo(feature.id());
            String lifecycle = cardInfo != null ? cardInfo.lifecycle() : null;
            int lcColor = LifecycleBadge.color(lifecycle);
            String lcLabel = LifecycleBadge.label(lifecycle);
            // The lifecycle pill follows the ON/OFF and category text. It is drawn only if it ends
            // at least 4 pixels inside the card's right edge, so narrow cards omit it.
            int pillX = textX + field_22793.method_1727(enabled ? "ON" : "OFF") + 4
                    + field_22793.method_1727(categoryText) + 8;
            int pillW = field_22793.method_1727(lcLabel) + 16;
            if (pillX + pillW <= x + layout.cardW() - 4) {
                int pillY = y + 39;
                fillRounded(gui, pillX, pillY, pillW, 11, withAlpha(lcColor, 0x2B));
                gui.method_25294(pillX, pillY + 10, pillX + pillW, pillY + 11, withAlpha(lcColor, 0x70));
                int dotAlpha = 0x70;
                // Only shipped features pulse their dot, with pulsePhase seeded by the id's hash.
                if (LifecycleBadge.isShipped(lifecycle)) {
                    float phase = LifecycleBadge.pulsePhase(System.currentTimeMillis(), feature.id().hashCode());
                    dotAlpha = LifecycleBadge.pulseAlpha(phase, 224, 112);
                }
                gui.method_25294(pillX + 4, pillY + 4, pillX + 7, pillY + 7, withAlpha(lcColor, dotAlpha));
                DrawStringCompat.draw(gui, field_22793, lcLabel, pillX + 10, pillY + 2, lcColor);
            }
            boolean favorite = usage.isFavorite(feature.id());
            DrawStringCompat.draw(gui, field_22793, favorite ? "§6★" : "§8☆",
                    x + layout.cardW() - TOGGLE_W - 30, y + 12, 0xFFFFFFFF);
            float toggleProgress = toggleAnim.getOrDefault(feature.id(), enabled ? 1f : 0f);
            // The toggle spans cardW - 42 to cardW - 8, inside its click zone. Progress falls back
            // to the real state when no animation value exists yet.
            drawToggle(gui, x + layout.cardW() - TOGGLE_W - 8, y + 11, enabled, toggleProgress);
            // Expanded area below CARD_H: divider at 0, at most two description lines from 5 at
            // 10-pixel steps, meta text and keybind badge at 24–36, action row at 38–52, status at
            // 57 and Reset at 56–70, all within EXPANDED_EXTRA = 76.
            if (expanded) {
                int ex = y + CARD_H;
                gui.method_25294(x + 6, ex, x + layout.cardW() - 6, ex + 1, 0xFF2A2A4A);

                int lineY = ex + 5;
                for (String line : wrapText(feature.description(), layout.cardW() - 16)) {
                    DrawStringCompat.draw(gui, field_22793, line, x + 8, lineY, 0xFFB0B0C0);
                    lineY += 10;
                }
                FeatureRegistry.FeatureInfo info = FeatureRegistry.getInfo(feature.id());
                String value = FeatureRegistry.getValue(feature.id(), null);
                String keybind = keybindLabel(feature.id());
                String meta = "Default: " + (feature.defaultEnabled() ? "ON" : "OFF")
                        + "  ·  Value: " + (value == null ? "none" : value)
                        + (info != null ? "  ·  " + info.lifecycle() : "");
                DrawStringCompat.draw(gui, field_22793, meta, x + 8, ex + 26, 0xFF6B7280);
                String keyLabel = keybind != null ? keybind : "no keybind";
                int kw = field_22793.method_1727(keyLabel) + 10;
                int kx = x + layout.cardW() - kw - 8;
                gui.method_25294(kx, ex + 24, kx + kw, ex + 36, withAlpha(accent, 0x33));
                gui.method_25294(kx, ex + 24, kx + kw, ex + 25, withAlpha(accent, 0x8C));
                DrawStringCompat.draw(gui, field_22793, keyLabel, kx + 5, ex + 27,
                        keybind != null ? 0xFFFFFFFF : 0xFF6B7280);
                List<FeatureQuickActions.Action> actions = FeatureQuickActions.actionsFor(feature.id());
                int actionX = x + 8, actionY = ex + 38;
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
                    DrawStringCompat.draw(gui, field_22793, action.label(),
                            actionX + 6, actionY + 3, 0xFFFFFFFF);
                    actionX += aw + 4;
                }
                String status = FeatureQuickActions.statusFor(feature.id());
                if (status != null) {
                    DrawStringCompat.draw(gui, field_22793, status, x + 8, ex + 57, 0xFF6B7280);
                }
                int btnX = x + layout.cardW() - 52, btnY = ex + 56;
                fillRounded(gui, btnX, btnY, 44, 14, 0xFF252545);
                gui.method_25294(btnX, btnY, btnX + 44, btnY + 1, 0xFF3A3A5A);
                DrawStringCompat.draw(gui, field_22793, "Reset", btnX + 10, btnY + 3, 0xFFFBBF24);
            }
        }
    }
    /**
     * The panel follows the current pointer position every frame, clamped to stay PAD from the
     * edges and above the footer. It is 96 pixels high, with the description wrapped to at most
     * two lines from py + 32 and the meta line at py + 74.
     */
    private void drawInfoPanel(class_332 gui, int mouseX, int mouseY) {
        FeatureRegistry.Feature feature = findFeature(infoId);
        if (feature == null) { return; }
        FeatureRegistry.FeatureInfo info = FeatureRegistry.getInfo(feature.id());
        int panelW = Math.min(360, field_22789 - PAD * 4), panelH = 96;
        int px = Math.max(PAD, Math.min(mouseX + 8, field_22789 - panelW - PAD));
        int py = Math.max(PAD, Math.min(mouseY + 8, field_22790 - panelH - FOOTER_H - 4));
        gui.method_25294(px, py, px + panelW, py + panelH, 0xF0141426);
        gui.method_25294(px, py, px + panelW, py + panelH - 1, 0xFF7C3AED);
        gui.method_25294(px, py + panelH - 1, px + panelW, py + panelH, 0xFF3A3A5A);
        DrawStringCompat.draw(gui, field_22793, "§d" + feature.icon() + " §f" + feature.name(),
                px + 8, py + 6, 0xFFFFFFFF);
        DrawStringCompat.draw(gui, field_22793, "§8" + shortLabel(feature.category())
                        + " · id: " + feature.id(), px + 8, py + 18, 0xFF6B7280);
        int lineY = py + 32;
        for (String line : wrapText(feature.description(), panelW - 16)) {
            DrawStringCompat.draw(gui, field_22793, "§7" + line, px + 8, lineY, 0xFF9CA3AF);
            lineY += 10;
        }
        String meta = (feature.defaultEnabled() ? "§aDefault: ON" : "§cDefault: OFF")
                + " · §7" + (FeatureRegistry.isEnabled(feature.id()) ? "currently ON" : "currently OFF");
        if (info != null) meta += " · §7" + info.lifecycle() + " · spec " + info.spec();
        DrawStringCompat.draw(gui, field_22793, meta, px + 8, py + panelH - 22, 0xFF6B7280);
        DrawStringCompat.draw(gui, field_22793, "§8click to close", px + panelW - 76, py + panelH - 22, 0xFF6B7280);
    }
    /**
     * Border and track blend from grey to green by progress. The knob is 12 pixels square and
     * travels 34 - 12 - 4 = 18 pixels, so at p = 0.5 it sits at x + 11.
     */
    private void drawToggle(class_332 gui, int x, int y, boolean enabled, float progress) {
        float p = Math.max(0f, Math.min(1f, progress));
        int border = lerpColor(0xFF3A3A5A, 0xFF22C55E, p);
        gui.method_25294(x, y, x + TOGGLE_W, y + TOGGLE_H, border);
        int track = lerpColor(0xFF4B5563, 0xFF22C55E, p);
        gui.method_25294(x + 1, y + 1, x + TOGGLE_W - 1, y + TOGGLE_H - 1, track);
        int fillW = (int) ((TOGGLE_W - 2) * p);
        if (fillW > 0) gui.method_25294(x + 1, y + 1, x + 1 + fillW, y + TOGGLE_H - 1, withAlpha(0xFF22C55E, 0x50));
        int knob = TOGGLE_H - 4;
        int travel = TOGGLE_W - knob - 4;
        int knobX = x + 2 + (int) (travel * p);
        int knobY = y + 2;
        gui.method_25294(knobX, knobY, knobX + knob, knobY + knob, 0xFFFFFFFF);
    }
    /**
     * Blends each channel linearly and truncates to int. Example: from 0xFF3A3A5A to 0xFF22C55E at
     * t = 0.5, red is 58 - 12 = 46, green is 58 + 69.5 → 127 and blue is 92, giving 0xFF2E7F5C.
     */
    private static int lerpColor(int from, int to, float t) {
        t = Math.max(0f, Math.min(1f, t));
        int a = (int) ((from >>> 24 & 0xFF) + ((to >>> 24 & 0xFF) - (from >>> 24 & 0xFF)) * t);
        int r = (int) ((from >>> 16 & 0xFF) + ((to >>> 16 & 0xFF) - (from >>> 16 & 0xFF)) * t);
        int g = (int) ((from >>> 8 & 0xFF) + ((to >>> 8 & 0xFF) - (from >>> 8 & 0xFF)) * t);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    /**
     * The centred counter covers all registered features, unlike the header counter, which counts
     * only visible ones. The keyboard hint appears only at widths of 520 or more.
     */
    private void drawFooter(class_332 gui) {
        int y = field_22790 - FOOTER_H + 8;
        gui.method_25294(0, field_22790 - FOOTER_H, field_22789, field_22790, 0xFF0A0A0F);
        gui.method_25294(0, field_22790 - FOOTER_H, field_22789, field_22790 - FOOTER_H + 1, 0xFF2A2A4A);
        String version = "v" + MiveTixMod.MOD_VERSION;
        DrawStringCompat.draw(gui, field_22793, version, PAD, y, 0xFF9CA3AF);
        if (field_22789 >= 520) {
            String hint = "Enter toggles · F favorite · R-click menu · drag to reorder";
            DrawStringCompat.draw(gui, field_22793, hint,
                    PAD + field_22793.method_1727(version) + 8, y, 0xFF6B7280);
        }
        long enabledCount = 0;
        for (FeatureRegistry.Feature feature : FeatureRegistry.getAllFeatures()) {
            if (FeatureRegistry.isEnabled(feature.id())) enabledCount++;
        }
        int total = FeatureRegistry.getAllFeatures().size();
        String countText = String.valueOf(enabledCount);
        String restText = "/" + total + " features enabled";
        int cw = field_22793.method_1727(countText) + field_22793.method_1727(restText);
        int cx = field_22789 / 2 - cw / 2;
        fillRounded(gui, cx - 10, y - 4, cw + 20, 16, withAlpha(0xFF7C3AED, 0x33));
        gui.method_25294(cx - 6, y - 4, cx + cw + 6, y - 3, withAlpha(0xFF7C3AED, 0x80));
        DrawStringCompat.draw(gui, field_22793, countText, cx, y, 0xFF22C55E);
        DrawStringCompat.draw(gui, field_22793, restText, cx + field_22793.method_1727(countText), y, 0xFFB0B0C0);
    }
    /**
     * Drops one character at a time until text + "..." fits, measuring the width again on each
     * pass. If even "..." alone is too wide, the result is just "...".
     */
    private String truncate(String text, int maxWidth) {
        if (field_22793.method_1727(text) <= maxWidth) return text;
        String result = text;
        while (!result.isEmpty() && field_22793.method_1727(result + "...") > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result + "...";
    }
    /**
     * Greedy word wrap on single spaces, skipping the empty words left by repeated spaces, with at
     * most two lines. Once the second line is added the loop stops and the rest of the text is
     * dropped without an ellipsis. Only a line that is too wide on its own gets "..." through
     * truncate.
     */
    private List<String> wrapText(String text, int maxWidth) {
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
