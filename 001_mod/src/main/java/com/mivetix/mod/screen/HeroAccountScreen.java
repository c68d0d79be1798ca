/*
 * Shows account status and a cosmetics list, and lets the player sign in or out, start a cloud
 * settings upload and equip or unequip owned items. Every network call goes through AccountService
 * or CloudSyncService futures. runOnClient routes their completions back to the client thread,
 * where they clear the busy banner, record errors and rebuild the cosmetic rows and widgets.
 * busyMessage, loadError and rows are the state those callbacks share with rendering. Rendering
 * works out listTopY from the header each frame, and click, scroll and visible-row math all read
 * that value, so they follow the layout drawn most recently.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.json.Json;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.session.SessionTimeline;
import com.mivetix.mod.web.AccountService;
import com.mivetix.mod.web.CloudSyncService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;

/**
 * Account + cosmetics screen. Sign in to sync settings across devices (cloud sync)
 * and equip owned cosmetics in game. Signed out, the catalog is still listed.
 */
@Environment(EnvType.CLIENT)
public class HeroAccountScreen extends InputCompatScreen {

    /**
     * Pixel height of one cosmetic row; it is used both to place rows when drawing and to turn a
     * mouse y into a row index.
     */
    private static final int ROW_HEIGHT = 16;
    /**
     * Starting list top, used until the first frame works out listTopY from the header contents.
     */
    private static final int LIST_TOP = 108;
    /** After this long without a reply, clear the stuck "Loading..." banner with a Retry prompt. */
    private static final long BUSY_TIMEOUT_MS = 40_000;

    private class_342 loginEdit;
    private class_342 passwordEdit;

    private record CosmeticRow(String id, String name, String type, String rarity,
                               boolean owned, boolean equipped) {}

    /**
     * Filled only by rebuildRows: catalog items come first in catalog order, then owned items the
     * catalog did not list.
     */
    private final List<CosmeticRow> rows = new ArrayList<>();
    /**
     * Index of the first visible row, kept between 0 and rows.size() minus the number of visible
     * rows.
     */
    private int scrollRow;
    private int listTopY = LIST_TOP;
    /**
     * Written by request callbacks and by the timeout, and read while rendering; volatile makes
     * each write visible to the thread that draws the screen. An empty string means no request is
     * pending.
     */
    private volatile String busyMessage = "";
    private volatile long busySinceMs;
    private volatile String loadError = "";

    public HeroAccountScreen() {
        super(class_2561.method_43470("Hero Studios Account"));
        try { SessionTimeline.get().record("ui", "Account screen opened"); } catch (Throwable ignored) {}
        AccountService.get().track("screen_opened", "account");
        // The load starts before the widgets exist; its completion rebuilds them, so rows appear
        // once the replies arrive.
        refreshData();
    }

    @Override
    protected void method_25426() {
        var mc = class_310.method_1551();
        AccountService account = AccountService.get();

        // Top-right: close the screen.
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"),
                b -> McCompat.setScreen(mc, null))
            .method_46433(field_22789 - 60, 5).method_46437(50, 20).method_46431());
        // Bottom row: Dashboard, refresh and sync.
        method_37063(class_4185.method_46430(class_2561.method_43470("Dashboard"),
                b -> McCompat.setScreen(mc, new HeroDashboardScreen()))
            .method_46433(10, field_22790 - 28).method_46437(70, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Refresh"), b -> refreshData())
            .method_46433(86, field_22790 - 28).method_46437(60, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Sync now"), b -> syncNow())
            .method_46433(152, field_22790 - 28).method_46437(66, 20).method_46431());
        // The signed-in state is read only when widgets are built, which is why login and logout
        // call rebuild after they finish.
        if (account.isLoggedIn()) {
            method_37063(class_4185.method_46430(class_2561.method_43470("Sign out"), b -> logout())
                .method_46433(field_22789 - 70, field_22790 - 28).method_46437(60, 20).method_46431());
        } else {
            // Signed out: email/username + password form.
            int cx = field_22789 / 2 - 100;
            // The previous fields are kept before being replaced so keepTyped can carry their text
            // and focus over to the new ones.
            class_342 typedLogin = loginEdit, typedPassword = passwordEdit;
            loginEdit = new class_342(mc.field_1772, cx, 44, 200, 18,
                class_2561.method_43470("Email or username"));
            loginEdit.method_1880(64);
            loginEdit.method_47404(class_2561.method_43470("Email or username"));
            keepTyped(typedLogin, method_37063(loginEdit));
            passwordEdit = new class_342(mc.field_1772, cx, 68, 200, 18,
                class_2561.method_43470("Password"));
            passwordEdit.method_1880(128);
            passwordEdit.method_47404(class_2561.method_43470("Password"));
            keepTyped(typedPassword, method_37063(passwordEdit));
            method_37063(class_4185.method_46430(class_2561.method_43470("Sign in"),
                    b -> login())
                .method_46433(cx + 204, 55).method_46437(60, 22).method_46431());
        }
    }

    /** A rebuild creates the fields again: the new one takes over the typed text and the focus. */
    private void keepTyped(class_342 old, class_342 field) {
        if (old == null) return;
        field.method_1852(old.method_1882());
        if (method_25399() == old) method_25395(field);
    }

    private void login() {
        // The identifier is trimmed, but the password is sent untrimmed, exactly as typed.
        String identifier = loginEdit != null ? loginEdit.method_1882().trim() : "";
        String password = passwordEdit != null ? passwordEdit.method_1882() : "";
        if (identifier.isEmpty() || password.isEmpty()) {
            NotificationManager.warning("Enter your email/username and password");
            return;
        }
        setBusy("Signing in...");
        if (passwordEdit != null) passwordEdit.method_1852("");  // drop the secret from the UI
        // The completion runs on the client thread. A null result means the call failed with an
        // exception and is reported as a network error; otherwise the service's error message is
        // shown.
        AccountService.get().login(identifier, password).whenComplete((res, err) -> runOnClient(() -> {
            busyMessage = "";
            boolean ok = res != null && res.ok();
            if (ok) {
                NotificationManager.success("Signed in as " + AccountService.get().username());
                // refreshData loads the owned items in the background, while rebuild swaps the
                // sign-in form for the Sign out button straight away.
                refreshData();
                rebuild();
            } else {
                NotificationManager.warning("Sign in failed: "
                    + (res != null ? res.errorMessage() : "network error"));
            }
        }));
    }

    private void logout() {
        setBusy("Signing out...");
        // The result of the logout call is not checked: the local list is emptied and the screen
        // switches to the signed-out layout either way.
        AccountService.get().logout().whenComplete((v, err) -> runOnClient(() -> {
            busyMessage = "";
            rows.clear();
            scrollRow = 0;
            NotificationManager.info("Signed out — Hero Client keeps working offline");
            rebuild();
        }));
    }

    private void syncNow() {
        if (!AccountService.get().isLoggedIn()) {
            NotificationManager.warning("Sign in to use cloud sync");
            return;
        }
        // The upload runs inside the service; the notification only reports that it started, not
        // that it succeeded.
        CloudSyncService.get().pushNow("manual");
        NotificationManager.info("Uploading settings to the cloud...");
    }

    /**
     * (Re)load account data: profile, owned cosmetics and catalog when signed in,
     * only the catalog otherwise. Failures end up in loadError.
     */
    private void refreshData() {
        AccountService account = AccountService.get();
        // Old errors are cleared first so a stale message is not shown after a new load that
        // succeeds.
        account.clearFetchError();
        loadError = "";
        if (account.isLoggedIn()) {
            setBusy("Loading account...");
            // Requests are chained as profile, then owned items, then catalog; each starts when
            // the one before it completes, whether or not it failed. The individual exceptions are
            // ignored, and any failure is read afterwards from lastFetchError.
            account.refreshMe().whenComplete((me, err) -> {
                try {
                    account.refreshOwned().whenComplete((owned, e2) ->
                        account.refreshCatalog().whenComplete((catalog, e3) -> runOnClient(() -> {
                            busyMessage = "";
                            loadError = account.lastFetchError();
                            rebuildRows(owned, catalog);
                            rebuild();
                        })));
                } catch (Throwable t) {
                    runOnClient(() -> {
                        busyMessage = "";
                        loadError = "Account refresh failed — press Refresh to retry";
                    });
                }
            });
        } else {
            setBusy("Loading catalog...");
            account.refreshCatalog().whenComplete((catalog, e3) -> runOnClient(() -> {
                busyMessage = "";
                loadError = account.lastFetchError();
                // When signed out nothing counts as owned, so every catalog row shows as Locked.
                rebuildRows(List.of(), catalog);
                rebuild();
            }));
        }
    }

    private void setBusy(String message) {
        busyMessage = message;
        busySinceMs = System.currentTimeMillis();
    }

    private void rebuildRows(List<Map<String, Object>> owned, List<Map<String, Object>> catalog) {
        rows.clear();
        // A failed fetch hands over null; its message is already in loadError.
        if (owned == null) owned = List.of();
        if (catalog == null) catalog = List.of();
        Map<String, Map<String, Object>> ownedById = new HashMap<>();
        // If two owned entries share an id, the later one wins.
        for (Map<String, Object> ownedEntry : owned) {
            ownedById.put(Json.getString(ownedEntry, "id", ""), ownedEntry);
        }
        Set<String> seen = new HashSet<>();
        for (Map<String, Object> catalogEntry : catalog) {
            String id = Json.getString(catalogEntry, "id", "");
            // Entries with blank ids are dropped, and a catalog id that appears again keeps only
            // its first entry.
            if (id.isBlank() || !seen.add(id)) continue;
            Map<String, Object> ownedItem = ownedById.get(id);
            rows.add(new CosmeticRow(id,
                Json.getString(catalogEntry, "name", id),
                Json.getString(catalogEntry, "type", ""),
                Json.getString(catalogEntry, "rarity", ""),
                ownedItem != null,
                ownedItem != null && Json.getBoolean(ownedItem, "equipped", false)));
        }
        // Owned items missing from the catalog still show up.
        for (var entry : ownedById.entrySet()) {
            // These extra rows follow HashMap iteration, so they have no fixed order.
            if (seen.contains(entry.getKey())) continue;
            Map<String, Object> item = entry.getValue();
            rows.add(new CosmeticRow(entry.getKey(), Json.getString(item, "name", entry.getKey()),
                Json.getString(item, "type", ""), Json.getString(item, "rarity", ""),
                true, Json.getBoolean(item, "equipped", false)));
        }
        // A reload may shorten the list. For example, 20 rows with 8 visible allow scrollRow up to
        // 12, so a scrollRow of 15 is pulled back to 12.
        if (scrollRow > Math.max(0, rows.size() - visibleRows())) scrollRow = Math.max(0, rows.size() - visibleRows());
    }

    private void rebuild() {
        method_37067();
        method_25426();
    }

    /**
     * Example: with height 240 and listTopY 110, (240 - 110 - 34) / 16 = 6 rows. At least one row
     * is reported even on a very short window.
     */
    private int visibleRows() {
        // Reserve 34px at the bottom for the button row.
        return Math.max(1, (field_22790 - listTopY - 34) / ROW_HEIGHT);
    }

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        if (button != 0) return;
        int row = rowAt(mouseX, mouseY);
        if (row >= 0 && row < rows.size()) toggleCosmetic(rows.get(row));
    }

    @Override
    protected void onScroll(double mouseX, double mouseY, double amount) {
        int max = Math.max(0, rows.size() - visibleRows());
        // Moves one row per wheel notch whatever the amount; a positive amount moves toward the
        // top of the list, and the result is clamped to 0..max.
        scrollRow = Math.max(0, Math.min(max, scrollRow - (int) Math.signum(amount)));
    }

    private int rowAt(double mouseX, double mouseY) {
        if (mouseX < 12 || mouseX > field_22789 - 12) return -1;
        // The cast truncates toward zero, so a point 5 px above the list gives -5 / 16 → 0. The
        // explicit mouseY < listTopY check below rejects such points.
        int index = (int) ((mouseY - listTopY) / ROW_HEIGHT);
        if (mouseY < listTopY || index < 0 || index >= visibleRows()) return -1;
        // The result can pass rows.size() when the list is short, so callers check the bound.
        return scrollRow + index;
    }

    private void toggleCosmetic(CosmeticRow row) {
        AccountService account = AccountService.get();
        if (!account.isLoggedIn()) {
            NotificationManager.warning("Sign in to equip cosmetics");
            return;
        }
        if (!row.owned()) {
            NotificationManager.info("Not owned yet — purchase it on the Hero Studios website");
            return;
        }
        // The row is a snapshot taken before the request, so its equipped flag picks both the
        // action and the success wording.
        busyMessage = (row.equipped() ? "Unequipping " : "Equipping ") + row.name() + "...";
        busySinceMs = System.currentTimeMillis();
        CompletableFuture<Boolean> future = row.equipped()
            ? account.unequip(row.id()) : account.equip(row.id());
        future.whenComplete((ok, err) -> runOnClient(() -> {
            busyMessage = "";
            // Only an explicit true counts as success; false, null or an exception all lead to the
            // warning with the service's last status.
            if (Boolean.TRUE.equals(ok)) {
                NotificationManager.success(row.name() + (row.equipped() ? " unequipped" : " equipped"));
                refreshData();
            } else {
                NotificationManager.warning("Could not update " + row.name()
                    + ": " + account.lastStatus());
            }
        }));
    }

    private static void runOnClient(Runnable action) {
        var mc = class_310.method_1551();
        // With no client instance, the action runs directly on the thread that completed the
        // future.
        if (mc != null) mc.execute(action); else action.run();
    }

    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        class_327 tr = class_310.method_1551().field_1772;
        AccountService account = AccountService.get();

        // Request timeout: never leave the busy banner up forever.
        if (!busyMessage.isEmpty() && System.currentTimeMillis() - busySinceMs > BUSY_TIMEOUT_MS) {
            busyMessage = "";
            loadError = "Request timed out — press Refresh to retry";
        }

        gui.method_25294(0, 0, field_22789, 32, 0xFF0A0A0F);
        gui.method_25294(0, 32, field_22789, field_22790, 0xFF1A1A2E);
        // The background fills are drawn first and the vanilla widgets over them, then the text.
        renderSuperHero(gui, mouseX, mouseY, delta);
        DrawStringCompat.draw(gui, tr, "§l§dHero Studios Account", 10, 6, 0xFF7C3AED);
        DrawStringCompat.draw(gui, tr, "§7" + statusLine(account), 10, 17, 0xFF6B7280);

        // Header stack: signed in, it reaches 38 + 12 + 14 + 14 = 78; signed out, 68. A banner
        // adds 12.
        int y = 38;
        if (account.isLoggedIn()) {
            DrawStringCompat.draw(gui, tr, "§aSigned in as §f" + account.username(), 12, y, 0xFFFFFFFF);
            y += 12;
            DrawStringCompat.draw(gui, tr, "§7Hero ID: §8" + account.heroId(), 12, y, 0xFF6B7280);
            y += 14;
            DrawStringCompat.draw(gui, tr, "§7Cloud sync: §f"
                + (account.auth().autoSync() ? "on" : "off") + " §8· §7"
                + CloudSyncService.get().lastStatus(), 12, y, 0xFF9CA3AF);
            y += 14;
        } else {
            DrawStringCompat.draw(gui, tr,
                "§7Not signed in §8· sign in to sync settings and cosmetics across devices",
                12, y, 0xFF9CA3AF);
            y += 30;
        }

        if (!busyMessage.isEmpty()) {
            DrawStringCompat.draw(gui, tr, "§e" + busyMessage, 12, y, 0xFFFBBF24);
            y += 12;
        } else if (!loadError.isEmpty()) {
            // Errors longer than 110 characters are cut to 109 plus an ellipsis so the line stays
            // on screen.
            String err = loadError.length() > 110 ? loadError.substring(0, 109) + "…" : loadError;
            DrawStringCompat.draw(gui, tr, "§c" + err, 12, y, 0xFFEF4444);
            y += 12;
        }

        // The heading never sits above y 98, which keeps it below the sign-in fields that end at
        // 86. With the usual header it lands at 98, and the list starts at 110.
        y = Math.max(y + 4, 98);
        DrawStringCompat.draw(gui, tr, "§6Cosmetics §8· click a row to equip/unequip",
            12, y, 0xFFFFFFFF);
        // Stored for rowAt, visibleRows and scrolling, which run between frames and must match
        // where the rows were just drawn.
        listTopY = y + 12;
        int listTop = listTopY;
        int rowsShown = Math.max(1, (field_22790 - listTop - 34) / ROW_HEIGHT);

        if (rows.isEmpty()) {
            String empty = account.isLoggedIn() ? "No cosmetics loaded yet — press Refresh"
                : "Sign in to see your cosmetics";
            DrawStringCompat.draw(gui, tr, "§8" + empty, 16, listTop + 2, 0xFF6B7280);
        }
        // rowAt returns an index into the whole list, which is why it is compared with scrollRow +
        // i.
        int hovered = rowAt(mouseX, mouseY);
        for (int i = 0; i < rowsShown; i++) {
            int index = scrollRow + i;
            if (index >= rows.size()) break;
            CosmeticRow row = rows.get(index);
            int ry = listTop + i * ROW_HEIGHT;
            if (scrollRow + i == hovered) {
                gui.method_25294(12, ry - 1, field_22789 - 12, ry + ROW_HEIGHT - 2, 0xFF252545);
            }
            String rarityColor = rarityColor(row.rarity());
            String marker = row.equipped() ? "§a[Equipped] " : (row.owned() ? "§7[Owned] " : "§8[Locked] ");
            String line = rarityColor + row.name() + " §8· " + row.type()
                + " §8· " + rarityColor + row.rarity() + " " + marker;
            DrawStringCompat.draw(gui, tr, line, 16, ry, 0xFF9CA3AF);
        }
        // Example hint: 20 rows with 6 shown and scrollRow 0 gives "Scroll · 1-6/20",
        // right-aligned just above the list.
        if (rows.size() > rowsShown) {
            String hint = "Scroll · " + (scrollRow + 1) + "-"
                + Math.min(rows.size(), scrollRow + rowsShown) + "/" + rows.size();
            DrawStringCompat.draw(gui, tr, "§8" + hint, field_22789 - 12 - tr.method_1727(hint), listTop - 10, 0xFF6B7280);
        }
    }

    private String statusLine(AccountService account) {
        if (!busyMessage.isEmpty()) return busyMessage;
        if (account.isLoggedIn()) return "Connected to herostudios · " + account.lastStatus();
        return "Not signed in · offline mode";
    }

    private static String rarityColor(String rarity) {
        // Matching ignores case; a null, empty or unknown rarity falls through to green.
        return switch (rarity == null ? "" : rarity.toLowerCase()) {
            case "common" -> "§7";
            case "rare" -> "§9";
            case "epic" -> "§5";
            case "legendary" -> "§6";
            case "mythic" -> "§c";
            default -> "§a";
        };
    }
}
