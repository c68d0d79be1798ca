/*
 * Shows a scrollable, filterable grid of cosmetics, with Buy, Equip and Cart actions on each card.
 * The list comes from catalog(), is narrowed by filtered(), and is laid out by the same column and
 * card geometry in both renderHero and onPress, so clicks land on the card that was drawn. The
 * category, scrollOffset and cart fields persist across method_25426 calls and steer both drawing
 * and hit-testing. Every action first resolves the CosmeticManager from the bootstrap and reports
 * its outcome through NotificationManager.
 */
package com.mivetix.mod.screen;

import com.mivetix.core.cosmetics.Cosmetic;
import com.mivetix.core.cosmetics.CosmeticManager;
import com.mivetix.core.cosmetics.CosmeticRegistry;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;

/**
 * Marketplace. Browse / buy / equip cosmetics from the local
 * {@link CosmeticManager} and its {@link CosmeticRegistry}.
 *
 * <p>If the registry is empty the demo catalog is seeded in so the screen is
 * never empty. Purchases are local demo unlocks; no payment is collected.
 */
@Environment(EnvType.CLIENT)
public class HeroMarketplaceScreen extends InputCompatScreen {

    /** id, display name, type, rarity, path */
    private static final String[][] DEMO_CATALOG = {
            {"cape_classic", "Classic Cape", "Cape", "Common", "/cosmetics/capes/classic"},
            {"cape_hero", "Hero Cape", "Cape", "Rare", "/cosmetics/capes/hero"},
            {"cape_ultra", "Hero Cape Ultra", "Cape", "Legendary", "/cosmetics/capes/ultra"},
            {"wings_dragon", "Dragon Wings", "Wings", "Epic", "/cosmetics/wings/dragon"},
            {"wings_angel", "Angel Wings", "Wings", "Legendary", "/cosmetics/wings/angel"},
            {"aura_fire", "Fire Aura", "Auras", "Rare", "/cosmetics/auras/fire"},
            {"aura_frost", "Frost Aura", "Auras", "Epic", "/cosmetics/auras/frost"},
            {"trail_firework", "Firework Trail", "Trails", "Common", "/cosmetics/trails/firework"},
            {"trail_rainbow", "Rainbow Trail", "Trails", "Rare", "/cosmetics/trails/rainbow"},
            {"hat_crown", "Royal Crown", "Hats", "Epic", "/cosmetics/hats/crown"},
            {"hat_horns", "Demon Horns", "Hats", "Rare", "/cosmetics/hats/horns"},
            {"theme_neon", "Neon Theme", "Themes", "Common", "/cosmetics/themes/neon"},
            {"theme_midnight", "Midnight Theme", "Themes", "Rare", "/cosmetics/themes/midnight"},
    };

    /**
     * Tab labels are plural while cosmetic types are singular; matchesCategory bridges them by
     * prefix, and "All" skips category filtering entirely.
     */
    private static final String[] TABS = {"All", "Capes", "Wings", "Auras", "Trails", "Hats", "Themes"};

    private class_342 searchBox;
    /**
     * Holds the label of the selected tab; tab buttons and filtered() compare against it by exact
     * string equality.
     */
    private String category = "All";
    /**
     * Counts items to skip from the start of the filtered list, not rows; onScroll moves it in
     * whole-row steps of cols() and clamps it.
     */
    private int scrollOffset = 0;
    /**
     * Each card occupies CARD_H pixels vertically: the body, a 1-pixel divider 18 pixels from the
     * bottom, and a 16-pixel action row.
     */
    private static final int CARD_H = 66;
    private static final int GRID_TOP = 66;

    /** Ids queued for a single demo "checkout" from the cart strip. */
    private final Set<String> cart = new LinkedHashSet<>();

    public HeroMarketplaceScreen() {
        super(class_2561.method_43470("Marketplace"));
    }

    @Override
    protected void method_25426() {
        // The same client instance is captured by the Close button's lambda.
        class_310 mc = class_310.method_1551();

        // method_25426 can run again while searchBox already exists, so the typed query is read
        // first and restored into the new box; otherwise every re-init would clear the search.
        String prevQuery = searchBox != null ? searchBox.method_1882() : "";
        searchBox = new class_342(mc.field_1772, 10, 34, 150, 18, class_2561.method_43470("Search..."));
        searchBox.method_1880(48);
        searchBox.method_1852(prevQuery);
        method_37063(searchBox);

        // Tabs split the width left after the 166-pixel search area, with a floor of 40; at
        // field_22789 = 400, (400 - 176) / 7 = 32, so each tab becomes 40 wide.
        int tabW = Math.max(40, (field_22789 - 176) / TABS.length);
        for (int i = 0; i < TABS.length; i++) {
            String tab = TABS[i];
            // The selected tab is coloured "§b" and the others "§8", so the highlight is decided
            // when the buttons are built rather than when they are drawn.
            boolean sel = tab.equals(category);
            method_37063(class_4185.method_46430(
                    class_2561.method_43470((sel ? "§b" : "§8") + tab),
                    b -> { category = tab; scrollOffset = 0; method_41843(); })
                    .method_46433(166 + i * tabW, 34).method_46437(tabW - 2, 18).method_46431());
        }

        // The Checkout and Clear Cart buttons sit 40 pixels above the bottom edge, below the cart
        // summary line drawn at field_22790 - 58.
        int by = field_22790 - 40;
        method_37063(class_4185.method_46430(
                class_2561.method_43470("§aCheckout"), b -> checkout())
                .method_46433(10, by).method_46437(80, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43470("§cClear Cart"), b -> { cart.clear(); method_41843(); })
                .method_46433(96, by).method_46437(80, 20).method_46431());
        method_37063(class_4185.method_46430(
                class_2561.method_43470("Close"),
                b -> McCompat.setScreen(mc, null))
                .method_46433(field_22789 - 60, 5).method_46437(50, 20).method_46431());
    }

    private CosmeticManager manager() {
        MiveTixBootstrap b = MiveTixMod.getBootstrap();
        // Null whenever the bootstrap is absent; callers take that as the offline case.
        return b != null ? b.cosmetics() : null;
    }

    private String userId() {
        MiveTixBootstrap b = MiveTixMod.getBootstrap();
        if (b != null && b.player() != null) {
            String n = b.player().getUsername();
            // A null name or the placeholder "unknown" falls back to "local", so unlocks and
            // equips are still stored under a stable key.
            if (n != null && !"unknown".equals(n)) return n;
        }
        return "local";
    }

    private CosmeticRegistry registry() {
        CosmeticManager cm = manager();
        // The manager's own registry is preferred; the bootstrap's standalone registry is
        // consulted only when there is no manager.
        if (cm != null) return cm.getRegistry();
        MiveTixBootstrap b = MiveTixMod.getBootstrap();
        return b != null ? b.cosmeticRegistry() : null;
    }

    private List<Cosmetic> catalog() {
        CosmeticRegistry reg = registry();
        if (reg == null) return List.of();
        // Seeding writes into the shared registry, so it happens only on the first call that finds
        // it empty; later calls see the 13 demo entries and skip this step.
        if (reg.count() == 0) {
            for (String[] d : DEMO_CATALOG) {
                reg.register(new Cosmetic(d[0], d[1], d[2], d[3], d[4], false, false));
            }
        }
        List<Cosmetic> all = new ArrayList<>(reg.listAll());
        // A fresh sorted copy is built on every call, ordered by display name ignoring case, so
        // the grid order does not depend on registry order.
        all.sort(Comparator.comparing(Cosmetic::name, String.CASE_INSENSITIVE_ORDER));
        return all;
    }

    private List<Cosmetic> filtered() {
        // The query is trimmed and lower-cased once; an empty query lets every item of the
        // selected category through.
        String q = searchBox != null ? searchBox.method_1882().trim().toLowerCase(Locale.ROOT) : "";
        List<Cosmetic> src = catalog();
        List<Cosmetic> out = new ArrayList<>();
        for (Cosmetic c : src) {
            if (!"All".equals(category) && !matchesCategory(c, category)) continue;
            // An item passes if the query is a substring of either its lower-cased name or its id,
            // e.g. "wing" matches "Dragon Wings" and "wings_angel".
            if (!q.isEmpty()
                    && !c.name().toLowerCase(Locale.ROOT).contains(q)
                    && !c.id().toLowerCase(Locale.ROOT).contains(q)) continue;
            out.add(c);
        }
        return out;
    }

    private static boolean matchesCategory(Cosmetic c, String tab) {
        // A null type becomes "", which fails every specific tab but still appears under "All";
        // prefix matching lets both "Cape" and "Capes" land in the Capes tab.
        String t = c.type() == null ? "" : c.type().toLowerCase(Locale.ROOT);
        return switch (tab) {
            case "Capes" -> t.startsWith("cape");
            case "Wings" -> t.startsWith("wing");
            case "Auras" -> t.startsWith("aura");
            case "Trails" -> t.startsWith("trail");
            case "Hats" -> t.startsWith("hat");
            case "Themes" -> t.startsWith("theme");
            default -> true;
        };
    }

    private static int priceOf(Cosmetic c) {
        // Rarity is compared lower-cased; a null or unrecognised rarity costs 200 coins.
        return switch (c.rarity() == null ? "" : c.rarity().toLowerCase(Locale.ROOT)) {
            case "rare" -> 300;
            case "epic" -> 700;
            case "legendary" -> 1500;
            case "common" -> 100;
            default -> 200;
        };
    }

    private static int rarityColor(Cosmetic c) {
        // Unrecognised rarities are drawn in opaque white.
        return switch (c.rarity() == null ? "" : c.rarity().toLowerCase(Locale.ROOT)) {
            case "common" -> 0xFF9CA3AF;
            case "rare" -> 0xFF3B82F6;
            case "epic" -> 0xFFA78BFA;
            case "legendary" -> 0xFFF59E0B;
            default -> 0xFFFFFFFF;
        };
    }

    private boolean isOwned(Cosmetic c) {
        CosmeticManager cm = manager();
        if (cm == null) return c.unlocked();
        // An item counts as owned if the inventory holds it or the registry entry itself is
        // flagged unlocked.
        return cm.getInventory().hasCosmetic(c.id()) || c.unlocked();
    }

    private boolean isEquipped(Cosmetic c) {
        CosmeticManager cm = manager();
        if (cm == null) return false;
        // Scans the cosmetics equipped for the current userId() and matches by id.
        for (Cosmetic eq : cm.getEquippedCosmetics(userId())) {
            if (eq.id().equals(c.id())) return true;
        }
        return false;
    }

    private void buy(Cosmetic c) {
        CosmeticManager cm = manager();
        if (cm == null) {
            NotificationManager.error("Marketplace offline · cosmetic system unavailable");
            return;
        }
        // Checks run in this order: offline, then already owned, then the unlock; only a
        // successful unlock reports the rarity price.
        if (isOwned(c)) {
            NotificationManager.warning("You already own " + c.name());
            return;
        }
        // Demo purchase: grants ownership locally. No payment is collected.
        boolean ok = cm.unlockCosmetic(userId(), c.id());
        if (ok) {
            NotificationManager.success("Unlocked " + c.name()
                    + " locally (demo · " + priceOf(c) + " coins) · real purchases: store.example");
        } else {
            NotificationManager.error("Couldn't unlock " + c.name());
        }
        method_41843();
    }

    private void equip(Cosmetic c) {
        CosmeticManager cm = manager();
        if (cm == null) {
            NotificationManager.error("Cosmetic system unavailable");
            return;
        }
        // Equipping requires ownership under the same rule as isOwned.
        if (!isOwned(c)) {
            NotificationManager.warning("Buy " + c.name() + " before equipping it");
            return;
        }
        cm.equipCosmetic(userId(), c.id());
        NotificationManager.info("Equipped " + c.name());
        method_41843();
    }

    private void addToCart(Cosmetic c) {
        if (isOwned(c)) { NotificationManager.warning(c.name() + " is already owned"); return; }
        // The cart works as a toggle: LinkedHashSet.add returns false for an id already present,
        // and that branch removes it instead.
        if (cart.add(c.id())) NotificationManager.info("Added " + c.name() + " to cart");
        else { cart.remove(c.id()); NotificationManager.info("Removed " + c.name() + " from cart"); }
        method_41843();
    }

    /** One-click demo checkout — unlocks every unowned cart item. No payment. */
    private void checkout() {
        CosmeticManager cm = manager();
        if (cm == null) { NotificationManager.error("Marketplace offline"); return; }
        if (cart.isEmpty()) { NotificationManager.warning("Cart is empty"); return; }
        int total = 0, bought = 0;
        List<Cosmetic> all = catalog();
        for (String id : cart) {
            // Cart ids are resolved against the current catalog; an id with no matching entry, or
            // one already owned, is skipped and adds nothing to the total.
            Cosmetic c = all.stream().filter(x -> x.id().equals(id)).findFirst().orElse(null);
            if (c == null || isOwned(c)) continue;
            if (cm.unlockCosmetic(userId(), id)) { total += priceOf(c); bought++; }
        }
        // The cart is emptied whether or not anything unlocked, so failed ids are not retried.
        // With a Rare and an Epic item both unlocking, bought = 2 and total = 300 + 700 = 1000.
        cart.clear();
        if (bought > 0) {
            NotificationManager.success("Demo checkout complete · " + bought + " item(s) · "
                    + total + " coins (no payment) · real store: store.example");
        } else {
            NotificationManager.warning("Nothing to purchase in cart");
        }
        method_41843();
    }

    // -------------------------------------------------------------------------
    // Interaction
    // -------------------------------------------------------------------------

    @Override
    protected void onPress(double mx, double my, int btn) {
        // Only button 0 triggers card actions.
        if (btn != 0) return;
        List<Cosmetic> items = filtered();
        int cols = cols();
        // Mirrors the layout in renderHero. At field_22789 = 400: cols = 3, cardW = 376 / 3 - 4 =
        // 121, startX = (400 - 3 * 125) / 2 = 12.
        int cardW = (field_22789 - 24) / cols - 4;
        int startX = (field_22789 - (cols * (cardW + 4))) / 2;

        for (int i = 0; i < items.size(); i++) {
            int vi = i - scrollOffset;
            if (vi < 0) continue;
            int row = vi / cols;
            int col = vi % cols;
            int cx = startX + col * (cardW + 4);
            int cy = GRID_TOP + row * CARD_H;
            // The card is skipped unless the pointer lies inside its full CARD_H box.
            if (my < cy || my >= cy + CARD_H || mx < cx || mx >= cx + cardW) continue;
            Cosmetic c = items.get(i);
            // Action row: Buy | Equip | Cart
            int ay = cy + CARD_H - 16;
            int third = cardW / 3;
            // Clicks above the action row fall through without doing anything.
            if (my >= ay) {
                // Picks the column by integer division by a third of the card width. With cardW =
                // 121 and third = 40, an offset of 85 gives 2 (Cart); an offset of 120 gives 3,
                // which also maps to Cart, so leftover pixels on the right still count.
                int rel = (int) ((mx - cx) / Math.max(1, third));
                if (rel <= 0) buy(c);
                else if (rel == 1) equip(c);
                else addToCart(c);
                return;
            }
        }
    }

    @Override
    protected void onScroll(double mx, double my, double v) {
        // A positive scroll value moves toward the top by one row, i.e. cols() items.
        scrollOffset -= (int) Math.signum(v) * cols();
        int total = filtered().size();
        int visibleRows = Math.max(1, (field_22790 - 48 - GRID_TOP) / CARD_H);
        // With field_22790 = 300, visibleRows = (300 - 48 - 66) / 66 = 2; with 3 columns and 13
        // items, maxOff = 13 - 6 = 7.
        int maxOff = Math.max(0, total - visibleRows * cols());
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOff));
    }

    private int cols() {
        // Widths above 300 get three columns, narrower ones two; onPress, onScroll and renderHero
        // all depend on this value.
        return field_22789 > 300 ? 3 : 2;
    }

    // -------------------------------------------------------------------------
    // Render
    // -------------------------------------------------------------------------

    @Override
    public void renderHero(class_332 g, int mx, int my, float delta) {
        // The base rendering runs first so the panels below are painted over it.
        renderSuperHero(g, mx, my, delta);
        class_327 f = class_310.method_1551().field_1772;

        g.method_25294(0, 0, field_22789, 30, 0xFF0A0A0F);
        g.method_25294(0, 30, field_22789, field_22790, 0xFF1A1A2E);
        DrawStringCompat.draw(g, f, "§l§dMiveTix", 10, 6, 0xFF7C3AED);

        MiveTixBootstrap b = MiveTixMod.getBootstrap();
        // The status text depends on the bootstrap's marketplace(), not on manager(), so it can
        // read "Local demo catalog" while purchase actions report offline.
        String state = (b != null && b.marketplace() != null)
                ? "§aLocal demo catalog" : "§cCosmetic system unavailable";
        DrawStringCompat.draw(g, f, "§7Marketplace · " + state + " §8· real store: store.example",
                10, 16, 0xFF6B7280);

        List<Cosmetic> items = filtered();
        int cols = cols();
        int cardW = (field_22789 - 24) / cols - 4;
        int startX = (field_22789 - (cols * (cardW + 4))) / 2;

        if (items.isEmpty()) {
            DrawStringCompat.draw(g, f, "§7No items match your filters",
                    field_22789 / 2 - 60, GRID_TOP + 20, 0xFF6B7280);
        }

        for (int i = 0; i < items.size(); i++) {
            int vi = i - scrollOffset;
            if (vi < 0) continue;
            int row = vi / cols;
            int col = vi % cols;
            int cx = startX + col * (cardW + 4);
            int cy = GRID_TOP + row * CARD_H;
            // Rows only grow with i, so once a card starts below field_22790 - 48, every later
            // card does too and the loop ends.
            if (cy > field_22790 - 48) break;

            Cosmetic c = items.get(i);
            boolean owned = isOwned(c);
            boolean hovered = mx >= cx && mx < cx + cardW && my >= cy && my < cy + CARD_H;

            // Card background + border
            g.method_25294(cx, cy, cx + cardW, cy + CARD_H - 18,
                    hovered ? 0xFF252545 : 0xFF1E1E35);
            g.method_25294(cx, cy, cx + cardW, cy, 0xFF3A3A5A); // top edge
            g.method_25294(cx, cy + CARD_H - 18, cx + cardW, cy + CARD_H - 17, 0xFF2A2A4A); // divider

            // Rarity swatch + name
            g.method_25294(cx + 4, cy + 5, cx + 22, cy + 23, rarityColor(c) & 0xFFFFFF | 0x40000000);
            // Allows about one character per 6 pixels of card width, e.g. 121 / 6 = 20 characters.
            DrawStringCompat.draw(g, f, "§f" + trunc(c.name(), cardW / 6), cx + 26, cy + 5, 0xFFFFFFFF);
            DrawStringCompat.draw(g, f, "§8" + c.type() + " · ", cx + 4, cy + 26, 0xFF6B7280);
            DrawStringCompat.draw(g, f, c.rarity(), cx + 4 + 42, cy + 26, rarityColor(c));
            DrawStringCompat.draw(g, f, "§6" + priceOf(c) + " coins", cx + 4, cy + 38, 0xFFF59E0B);

            // Owned badge
            if (owned) {
                g.method_25294(cx + cardW - 42, cy + 4, cx + cardW - 3, cy + 15, 0xFF22C55E);
                DrawStringCompat.draw(g, f, "§0OWNED", cx + cardW - 40, cy + 6, 0xFFFFFFFF);
            }
            if (isEquipped(c)) {
                DrawStringCompat.draw(g, f, "§a✓ equipped", cx + 4, cy + 49, 0xFF22C55E);
            }

            // Action row
            int ay = cy + CARD_H - 16;
            int third = cardW / 3;
            // Buy and Equip are greyed out once the item is owned; the cart segment turns amber
            // while the item is in the cart.
            g.method_25294(cx, ay, cx + third, cy + CARD_H, owned ? 0xFF374151 : 0xFF15803D);
            g.method_25294(cx + third, ay, cx + 2 * third, cy + CARD_H, owned ? 0xFF374151 : 0xFF5B21B6);
            g.method_25294(cx + 2 * third, ay, cx + cardW, cy + CARD_H,
                    cart.contains(c.id()) ? 0xFFB45309 : 0xFF252545);
            DrawStringCompat.draw(g, f, "§fBuy", cx + third / 2 - 8, ay + 4, 0xFFFFFFFF);
            DrawStringCompat.draw(g, f, "§fEquip", cx + third + third / 2 - 11, ay + 4, 0xFFFFFFFF);
            DrawStringCompat.draw(g, f, cart.contains(c.id()) ? "§fCart-" : "§fCart+",
                    cx + 2 * third + third / 2 - 13, ay + 4, 0xFFFFFFFF);
        }

        // Cart summary
        int total = 0;
        // The price total covers only cart ids still found in the catalog, while cart.size()
        // counts every id.
        List<Cosmetic> all = catalog();
        for (String id : cart) {
            for (Cosmetic c : all) {
                if (c.id().equals(id)) { total += priceOf(c); break; }
            }
        }
        g.method_25294(0, field_22790 - 62, field_22789, field_22790 - 61, 0xFF2A2A4A);
        DrawStringCompat.draw(g, f, "§7Cart: §f" + cart.size() + " item(s) · §6" + total + " coins"
                        + "   §7Catalog: §f" + catalog().size() + "   §7Filter: §f" + category,
                10, field_22790 - 58, 0xFF9CA3AF);
    }

    private static String trunc(String s, int max) {
        // A null string is returned unchanged. Otherwise max - 1 characters are kept and "…" is
        // added, with at least one character kept: "Hero Cape Ultra" with max 10 becomes "Hero
        // Cape" plus "…".
        if (s == null || s.length() <= max) return s;
        return s.substring(0, Math.max(1, max - 1)) + "…";
    }
}
