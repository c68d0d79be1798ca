package com.mivetix.mod.feature.inventory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Pure model behind HeroInventoryScreen: slot views, search filter, sort order, item categories
 * and counts. No Minecraft types, so it works on plain values.
 */
public final class InventoryModel {

    /** Sort orders, cycled by the screen's Sort button in declaration order. */
    public enum SortMode {
        NONE,
        NAME,
        COUNT,
        CATEGORY,
        DURABILITY
    }

    /**
     * One slot as shown by the screen. An empty slot has item id "", count 0, durability 100 and
     * category "empty".
     */
    public record ItemView(int slot, String itemId, String displayLabel, int count, int durabilityPercent,
                           String category, boolean empty, boolean armor, boolean potion) {
    }

    /**
     * Words of item ids, per category; an id matches when one of its "_"-separated words is
     * listed, and the first matching category wins.
     */
    private static final String[][] CATEGORY_WORDS = {
            {"potion", "potion", "tipped"},
            {"weapon", "sword", "bow", "crossbow", "trident", "mace", "arrow"},
            {"armor", "helmet", "chestplate", "leggings", "boots", "elytra", "shield"},
            {"tool", "pickaxe", "axe", "shovel", "hoe", "shears", "fishing", "steel", "brush"},
            {"food", "apple", "bread", "beef", "porkchop", "chicken", "mutton", "rabbit", "cod", "salmon",
                    "potato", "carrot", "beetroot", "melon", "berries", "cookie", "pie", "stew", "soup"},
            {"ore", "ore", "raw", "ingot", "nugget", "diamond", "emerald", "coal", "redstone", "lapis",
                    "quartz", "scrap"},
    };

    private InventoryModel() {}

    public static SortMode nextSortMode(SortMode mode) {
        SortMode[] modes = SortMode.values();
        return modes[(mode.ordinal() + 1) % modes.length];
    }

    /**
     * Category of an item id such as "minecraft:diamond_sword": potion, weapon, armor, tool,
     * food, ore, or misc; "empty" for a blank id.
     */
    public static String categoryOf(String itemId) {
        if (itemId == null || itemId.isBlank()) return "empty";
        String path = itemId.toLowerCase(Locale.ROOT);
        int colon = path.indexOf(':');
        if (colon >= 0) path = path.substring(colon + 1);
        List<String> words = List.of(path.split("_"));
        for (String[] row : CATEGORY_WORDS) {
            for (int i = 1; i < row.length; i++) {
                if (words.contains(row[i])) return row[0];
            }
        }
        return "misc";
    }

    /**
     * Filters by the query (case-insensitive, in label, id or category; a blank query keeps every
     * view, empty slots included) and sorts by the mode. NONE keeps slot order; the other modes
     * put empty slots last.
     */
    public static List<ItemView> apply(List<ItemView> views, String query, SortMode mode) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<ItemView> out = new ArrayList<>();
        for (ItemView v : views) {
            if (q.isEmpty() || (!v.empty() && (contains(v.displayLabel(), q) || contains(v.itemId(), q)
                    || contains(v.category(), q)))) {
                out.add(v);
            }
        }
        Comparator<ItemView> order = switch (mode) {
            case NONE -> null;
            case NAME -> Comparator.comparing(ItemView::displayLabel, String.CASE_INSENSITIVE_ORDER);
            case COUNT -> Comparator.comparingInt(ItemView::count).reversed();
            case CATEGORY -> Comparator.comparing(ItemView::category)
                    .thenComparing(ItemView::displayLabel, String.CASE_INSENSITIVE_ORDER);
            case DURABILITY -> Comparator.comparingInt(ItemView::durabilityPercent);
        };
        if (order != null) {
            out.sort(Comparator.comparing(ItemView::empty).thenComparing(order));
        }
        return out;
    }

    /** Number of non-empty views. */
    public static long fillCount(List<ItemView> views) {
        return views.stream().filter(v -> !v.empty()).count();
    }

    /** Number of item stacks, i.e. non-empty views. */
    public static int totalStacks(List<ItemView> views) {
        return (int) fillCount(views);
    }

    private static boolean contains(String text, String q) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(q);
    }
}
