/*
 * Builds a client-side screen that shows the player's armor, offhand and first 36 inventory slots
 * as a grid. The grid is filtered by a search text and ordered by a sort mode that can be cycled,
 * and a side panel shows a summary, armor, active effects and the clicked item. Each render frame
 * re-reads the live player into views, then gets the visible list from InventoryModel.apply with
 * the current query and sort mode. Clicks test the same fixed cell positions against that list and
 * store the chosen view's logical slot, so the selection follows the slot rather than the grid
 * position. The sort and clear buttons change state and then rebuild the widgets.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.inventory.InventoryModel;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1293;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;

/** Inventory manager with search, sort, filters, durability view, and detailed inspector. */
@Environment(EnvType.CLIENT)
public class HeroInventoryScreen extends InputCompatScreen {
    /**
     * Cells are 20 pixels square with a 2 pixel gap, so each row or column step is 22 pixels;
     * render and onPress both place cells with these values, so changing them moves both layouts
     * together.
     */
    private static final int CELL = 20;
    private static final int CELL_GAP = 2;
    private static final int CELL_PITCH = CELL + CELL_GAP;

    private class_342 searchBox;
    /**
     * Kept outside the search box so it survives rebuild, which creates a new box and loads this
     * text back into it.
     */
    private String query = "";
    private InventoryModel.SortMode sortMode = InventoryModel.SortMode.NONE;
    /** Selected logical slot index (0-based). */
    private int selectedSlot = -1;
    /** Views in build order: armor slots, then offhand, then inventory slots 0-35 (hotbar first). */
    private List<InventoryModel.ItemView> views = List.of();
    /**
     * Refilled from the player's active effects on each refresh and read by the side panel in the
     * same frame.
     */
    private final List<String> potionLines = new ArrayList<>();

    public HeroInventoryScreen() {
        super(class_2561.method_43470("Inventory Tools"));
    }

    @Override
    protected void method_25426() {
        class_310 mc = class_310.method_1551();
        int cx = field_22789 / 2;
        // The box is placed from the centre: with a width of 400, cx is 200 and the box spans x
        // 100 to 260, leaving the top sort button at x 264.
        searchBox = new class_342(mc.field_1772, cx - 100, 8, 160, 18, class_2561.method_43470("Search items..."));
        searchBox.method_1880(64);
        searchBox.method_1852(query);
        // Keeps query in step with typing; a null text is stored as empty so later isBlank and
        // filter calls always get a string.
        searchBox.method_1863(t -> query = t == null ? "" : t);
        method_37063(searchBox);
        // Cycles to the next sort mode and rebuilds, because the button label is fixed to the mode
        // name when the widget is made.
        method_37063(class_4185.method_46430(class_2561.method_43470("Sort: " + sortMode.name()), b -> {
            sortMode = InventoryModel.nextSortMode(sortMode);
            rebuild();
        }).method_46433(cx + 64, 8).method_46437(76, 18).method_46431());

        int footerY = field_22790 - 26;
        // Cycles the mode like the top button but also posts a notification naming the new mode;
        // the footer row sits 26 pixels above the bottom edge.
        method_37063(class_4185.method_46430(class_2561.method_43470("Sort: " + sortMode.name()), b -> {
            sortMode = InventoryModel.nextSortMode(sortMode);
            NotificationManager.info("Inventory sort: " + sortMode.name());
            rebuild();
        }).method_46433(10, footerY).method_46437(100, 20).method_46431());
        // Clears both the stored query and the box text before rebuilding, so the new search box
        // starts empty.
        method_37063(class_4185.method_46430(class_2561.method_43470("Clear Filter"), b -> {
            query = "";
            if (searchBox != null) searchBox.method_1852("");
            rebuild();
        }).method_46433(116, footerY).method_46437(84, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"),
                b -> McCompat.setScreen(mc, null))
                .method_46433(field_22789 - 60, footerY).method_46437(50, 20).method_46431());
    }

    /**
     * Calls method_37067 and then init again, so the buttons are made afresh with labels for the
     * current sort mode and the search box is refilled from query.
     */
    private void rebuild() {
        method_37067();
        method_25426();
    }

    /**
     * Rebuilds views from scratch, so logical slot numbers equal list positions: with four armor
     * slots, armor is 0-3, offhand 4, hotbar 5-13 and the rest of the inventory 14-40. onPress,
     * render and stackForView all depend on these fixed numbers.
     */
    private void refreshViews() {
        class_310 mc = class_310.method_1551();
        views = new ArrayList<>();
        potionLines.clear();
        // With no client or player both lists stay empty, so the grid draws nothing and every
        // click lookup finds nothing.
        if (mc == null || mc.field_1724 == null) return;
        // Armor slots first, in the order McCompat provides them
        for (class_1304 slot : McCompat.armorSlots()) {
            class_1799 stack = mc.field_1724.method_6118(slot);
            views.add(toView(views.size(), stack, true, false, slotName(slot)));
        }
        // Offhand
        views.add(toView(views.size(), mc.field_1724.method_6079(), false, false, "Offhand"));
        class_1661 inventory = mc.field_1724.method_31548();
        // At most 36 slots are read even if the inventory reports more, which keeps the layout at
        // 9 hotbar plus 27 main cells.
        int size = Math.min(36, inventory.method_5439());
        for (int i = 0; i < size; i++) {
            // Labels count from 1: inventory index 0 is "Hotbar 1" and index 9 is "Slot 10".
            views.add(toView(views.size(), inventory.method_5438(i), false, false,
                    i < 9 ? "Hotbar " + (i + 1) : "Slot " + (i + 1)));
        }
        potionLines.addAll(readPotionEffects(mc.field_1724));
    }

    /**
     * An empty or null stack yields an empty view labelled with the slot name, count 0 and 100
     * percent durability, so drawCell draws no icon, badge or bar for it.
     */
    private InventoryModel.ItemView toView(int slot, class_1799 stack, boolean armor, boolean potion, String slotLabel) {
        if (stack == null || stack.method_7960()) {
            return new InventoryModel.ItemView(slot, "", slotLabel, 0, 100,
                    "empty", true, armor, potion);
        }
        // A null key becomes empty so the contains checks and category lookup below never see
        // null.
        String id = McCompat.itemKeyString(stack);
        if (id == null) id = "";
        String name;
        try {
            name = stack.method_7954().getString();
        } catch (Throwable ignored) {
            // If reading the display name throws, the item key is shown instead.
            name = id;
        }
        int durability = durabilityPercent(stack);
        // A view counts as a potion if the caller says so or its key contains "potion" or
        // "tipped_arrow"; every caller here passes false, so the key test decides.
        boolean isPotion = potion || id.contains("potion") || id.contains("tipped_arrow");
        return new InventoryModel.ItemView(slot, id, name, stack.method_7947(), durability,
                InventoryModel.categoryOf(id), false, armor, isPotion);
    }

    /**
     * Returns 100 when the item reports a max of zero or less. For example, max 250 and damage 75
     * give (1 - 0.3) * 100 = 70; the result is clamped to 0-100.
     */
    private static int durabilityPercent(class_1799 stack) {
        int max = stack.method_7936();
        int dmg = stack.method_7919();
        if (max <= 0) return 100;
        return Math.max(0, Math.min(100, (int) ((1.0 - (double) dmg / max) * 100.0)));
    }

    /**
     * Each line is the effect's name followed by whole seconds, e.g. 610 ticks show as "10s"
     * because the division truncates.
     */
    private List<String> readPotionEffects(class_1309 player) {
        List<String> out = new ArrayList<>();
        for (class_1293 effect : player.method_6026()) {
            String name = effect.method_5579().comp_349().method_5560().getString();
            out.add(name + " \u00a77" + (effect.method_5584() / 20) + "s");
        }
        return out;
    }

    /**
     * The equipment slot's own name becomes the label of an empty armor view.
     */
    private static String slotName(class_1304 slot) {
        return slot.method_5923();
    }

    /**
     * Tests the click against the same cell rectangles render draws and selects the first match; a
     * click outside every cell leaves the selection as it was. With gx 10 and gy 42, armor cells
     * start at y 42, 64, 86 and 108, and the main grid at x 38.
     */
    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        int gx = 10;
        int gy = 42;
        // armor column
        for (int i = 0; i < 4; i++) {
            int cxp = gx;
            int cyp = gy + i * CELL_PITCH;
            if (hitCell(mouseX, mouseY, cxp, cyp)) {
                selectSlot(i);
                return;
            }
        }
        // The offhand cell sits 4 pixels below the fourth armor cell, at y 134, matching render.
        if (hitCell(mouseX, mouseY, gx, gy + 4 * CELL_PITCH + 4)) {
            selectSlot(4);
            return;
        }
        int mainX = gx + CELL + 8;
        int mainY = gy;
        for (int i = 0; i < 27; i++) {
            int col = i % 9;
            int row = i / 9;
            if (hitCell(mouseX, mouseY, mainX + col * CELL_PITCH, mainY + row * CELL_PITCH)) {
                // Main grid cells map to visible indexes 14 to 40 and the hotbar row below them to
                // 5 to 13, following the order refreshViews builds.
                selectSlot(14 + i);
                return;
            }
        }
        // The hotbar row starts 6 pixels below the three main rows: 42 + 66 + 6 = 114.
        int hotbarY = mainY + 3 * CELL_PITCH + 6;
        for (int i = 0; i < 9; i++) {
            if (hitCell(mouseX, mouseY, mainX + i * CELL_PITCH, hotbarY)) {
                selectSlot(5 + i);
                return;
            }
        }
    }

    /**
     * Left and top edges count as inside, right and bottom edges as outside, so cells separated by
     * the gap never both match.
     */
    private boolean hitCell(double mouseX, double mouseY, int cx, int cy) {
        return mouseX >= cx && mouseX < cx + CELL && mouseY >= cy && mouseY < cy + CELL;
    }

    private void selectSlot(int viewIndex) {
        // Cells are indexes into the filtered and sorted list that render draws. Indexes beyond it
        // are ignored, so clicks before the first refresh, or on cells past a short list, do nothing.
        List<InventoryModel.ItemView> visible = InventoryModel.apply(views, query, sortMode);
        if (viewIndex >= 0 && viewIndex < visible.size()) {
            selectedSlot = visible.get(viewIndex).slot();
        }
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        // Escape (key code 256) first takes focus off a focused search box and closes the screen
        // only when the box is not focused; either way the key is consumed.
        if (keyCode == 256) {
            if (searchBox != null && searchBox.method_25370()) {
                searchBox.method_25365(false);
            } else {
                method_25419();
            }
            return true;
        }
        return false;
    }

    /**
     * Closing sets the client's screen to none.
     */
    @Override
    public void method_25419() {
        McCompat.setScreen(field_22787, null);
    }

    /**
     * Re-reads the inventory before drawing, so the grid and panel reflect the live player each
     * frame.
     */
    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        renderSuperHero(gui, mouseX, mouseY, delta);
        class_327 font = class_310.method_1551().field_1772;
        refreshViews();
        gui.method_25294(0, 0, field_22789, 32, 0xFF0A0A0F);
        gui.method_25294(0, 32, field_22789, field_22790, 0xFF1A1A2E);
        com.mivetix.mod.DrawStringCompat.draw(gui, font, "\u00a7l\u00a7dInventory Tools", 10, 6, 0xFF7C3AED);
        com.mivetix.mod.DrawStringCompat.draw(gui, font, "\u00a77Live inventory \u00b7 search + sort + inspect", 10, 17, 0xFF6B7280);

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            com.mivetix.mod.DrawStringCompat.draw(gui, font, "\u00a77Join a world to see your inventory.", 10, 46, 0xFF6B7280);
            return;
        }

        // Visible cells come from the filtered and sorted list, so cell position follows sort
        // order rather than the real slot; onPress hit-tests the same list.
        List<InventoryModel.ItemView> visible = InventoryModel.apply(views, query, sortMode);
        int gx = 10;
        int gy = 42;
        // armor + offhand (logical slots 0-4)
        drawCell(gui, visible, 0, gx, gy, mouseX, mouseY);
        // The first cell is drawn without a size check because drawCell ignores indexes past the
        // list; the size guards in the loops only stop them early.
        for (int i = 1; i < 4 && i < visible.size(); i++) drawCell(gui, visible, i, gx, gy + i * CELL_PITCH, mouseX, mouseY);
        if (visible.size() > 4) drawCell(gui, visible, 4, gx, gy + 4 * CELL_PITCH + 4, mouseX, mouseY);

        int mainX = gx + CELL + 8;
        int mainY = gy;
        for (int i = 0; i < 27 && i + 14 < visible.size(); i++) {
            drawCell(gui, visible, i + 14, mainX + (i % 9) * CELL_PITCH, mainY + (i / 9) * CELL_PITCH, mouseX, mouseY);
        }
        int hotbarY = mainY + 3 * CELL_PITCH + 6;
        for (int i = 0; i < 9 && i + 5 < visible.size(); i++) {
            drawCell(gui, visible, i + 5, mainX + i * CELL_PITCH, hotbarY, mouseX, mouseY);
        }

        // The side panel starts 14 pixels right of the grid, at x 250; on screens narrower than
        // 370 it moves to width minus 150, but never left of x 158.
        int rx = mainX + 9 * CELL_PITCH + 14;
        int ry = 42;
        if (rx > field_22789 - 120) rx = Math.max(mainX + 120, field_22789 - 150);
        com.mivetix.mod.DrawStringCompat.draw(gui, font, "\u00a76Summary", rx, ry, 0xFFFFFFFF);
        ry += 12;
        long hotbarFill = InventoryModel.fillCount(views.subList(Math.min(5, views.size()), Math.min(14, views.size())));
        com.mivetix.mod.DrawStringCompat.draw(gui, font, "\u00a77Visible: \u00a7f" + visible.size() + "  \u00a77Total stacks: \u00a7f" + InventoryModel.totalStacks(views), rx, ry, 0xFF9CA3AF);
        ry += 12;
        com.mivetix.mod.DrawStringCompat.draw(gui, font, "\u00a77Sort: \u00a7f" + sortMode.name() + "  \u00a77Filter: \u00a7f" + (query.isBlank() ? "none" : query), rx, ry, 0xFF9CA3AF);
        ry += 14;
        com.mivetix.mod.DrawStringCompat.draw(gui, font, "\u00a76Armor Status", rx, ry, 0xFFFFFFFF);
        ry += 12;
        // Defense starts at one per non-empty armor view; when the bootstrap and its inventory
        // exist, their reported total replaces that count, and if that call throws the count
        // stays.
        int armorCount = 0;
        double defense = 0.0;
        // Armor views are indices 0-3; the offhand at index 4 is not armor.
        for (int i = 0; i < 4 && i < views.size(); i++) {
            InventoryModel.ItemView view = views.get(i);
            if (view.empty()) continue;
            armorCount++;
            defense += 1.0;
        }
        com.mivetix.mod.MiveTixBootstrap bootstrapInv = com.mivetix.mod.MiveTixMod.getBootstrap();
        if (bootstrapInv != null && bootstrapInv.inventory() != null) {
            try {
                defense = bootstrapInv.inventory().getTotalArmorValue();
            } catch (Throwable ignored) {
            }
        }
        com.mivetix.mod.DrawStringCompat.draw(gui, font, "\u00a77Pieces: \u00a7f" + armorCount + "/4  \u00a77Defense: \u00a7f" + String.format("%.1f", defense), rx, ry, 0xFF9CA3AF);
        ry += 12;
        // Armor rows read the unfiltered views, so all four slots show whatever the search text
        // is.
        for (int i = 0; i < 4 && i < views.size(); i++) {
            InventoryModel.ItemView view = views.get(i);
            String label = view.empty() ? "\u00a78empty" : "\u00a7f" + truncate(view.displayLabel(), 90) + " \u00a77" + view.durabilityPercent() + "%";
            com.mivetix.mod.DrawStringCompat.draw(gui, font, label, rx, ry, 0xFF9CA3AF);
            ry += 10;
        }
        ry += 4;
        com.mivetix.mod.DrawStringCompat.draw(gui, font, "\u00a76Potion Effects", rx, ry, 0xFFFFFFFF);
        ry += 12;
        if (potionLines.isEmpty()) {
            com.mivetix.mod.DrawStringCompat.draw(gui, font, "\u00a78None active", rx, ry, 0xFF6B7280);
            ry += 10;
        } else {
            for (String line : potionLines) {
                // Effect lines stop once ry is more than 60 pixels above the bottom edge's limit,
                // leaving room for the inspector below.
                if (ry > field_22790 - 60) break;
                com.mivetix.mod.DrawStringCompat.draw(gui, font, "\u00a77" + truncate(line, 120), rx, ry, 0xFF9CA3AF);
                ry += 10;
            }
        }
        ry += 4;
        com.mivetix.mod.DrawStringCompat.draw(gui, font, "\u00a76Inspector", rx, ry, 0xFFFFFFFF);
        ry += 12;
        // The selection is looked up by logical slot in the unfiltered views, so the inspector
        // keeps showing an item even when the filter hides its cell; an empty slot shows the
        // prompt instead.
        InventoryModel.ItemView selected = findViewBySlot(selectedSlot);
        if (selected != null && !selected.empty()) {
            com.mivetix.mod.DrawStringCompat.draw(gui, font, "\u00a7f" + truncate(selected.displayLabel(), 120), rx, ry, 0xFFFFFFFF);
            ry += 10;
            com.mivetix.mod.DrawStringCompat.draw(gui, font, "\u00a77Id: \u00a7f" + truncate(selected.itemId(), 110), rx, ry, 0xFF9CA3AF);
            ry += 10;
            com.mivetix.mod.DrawStringCompat.draw(gui, font, "\u00a77Count: \u00a7f" + selected.count(), rx, ry, 0xFF9CA3AF);
            ry += 10;
            com.mivetix.mod.DrawStringCompat.draw(gui, font, "\u00a77Durability: \u00a7f" + selected.durabilityPercent() + "%", rx, ry, 0xFF9CA3AF);
            ry += 10;
            com.mivetix.mod.DrawStringCompat.draw(gui, font, "\u00a77Category: \u00a7f" + selected.category() + (selected.armor() ? " \u00a77(armor)" : "") + (selected.potion() ? " \u00a77(potion)" : ""), rx, ry, 0xFF9CA3AF);
        } else {
            com.mivetix.mod.DrawStringCompat.draw(gui, font, "\u00a78Click a slot to inspect", rx, ry, 0xFF6B7280);
        }
    }

    /**
     * Returns null for the starting value -1 or any slot not built this frame.
     */
    private InventoryModel.ItemView findViewBySlot(int slotIndex) {
        for (InventoryModel.ItemView view : views) {
            if (view.slot() == slotIndex) return view;
        }
        return null;
    }

    private void drawCell(class_332 gui, List<InventoryModel.ItemView> visible, int index, int cx, int cy,
                          int mouseX, int mouseY) {
        if (index < 0 || index >= visible.size()) return;
        InventoryModel.ItemView view = visible.get(index);
        // Hover uses the same bounds as hitCell.
        boolean hover = mouseX >= cx && mouseX < cx + CELL && mouseY >= cy && mouseY < cy + CELL;
        boolean selected = view.slot() == selectedSlot;
        // Background first, then four 1-pixel border strips whose colour changes when this view's
        // slot is the selected one.
        gui.method_25294(cx, cy, cx + CELL, cy + CELL, view.empty() ? 0xFF16162A : 0xFF1E1E35);
        gui.method_25294(cx, cy, cx + CELL, cy + 1, selected ? 0xFFA78BFA : 0xFF2A2A4A);
        gui.method_25294(cx, cy + CELL - 1, cx + CELL, cy + CELL, selected ? 0xFFA78BFA : 0xFF2A2A4A);
        gui.method_25294(cx, cy, cx + 1, cy + CELL, selected ? 0xFFA78BFA : 0xFF2A2A4A);
        gui.method_25294(cx + CELL - 1, cy, cx + CELL, cy + CELL, selected ? 0xFFA78BFA : 0xFF2A2A4A);
        if (hover && !view.empty()) {
            gui.method_25294(cx + 1, cy + 1, cx + CELL - 1, cy + CELL - 1, 0x30FFFFFF);
        }
        if (view.empty()) return;
        drawIcon(gui, view, cx + 2, cy + 2);
        // count badge
        if (view.count() > 1) {
            String count = String.valueOf(view.count());
            com.mivetix.mod.DrawStringCompat.draw(gui, field_22793, "\u00a7f" + count,
                    cx + CELL - field_22793.method_1727(count) - 2, cy + CELL - 9, 0xFFFFFFFF);
        }
        // durability bar bottom
        if (view.durabilityPercent() < 100) {
            int pct = view.durabilityPercent();
            // The bar is 16 pixels wide at full durability; 70 percent gives (int)(16 * 0.7) = 11
            // pixels. Its colour is picked by three ranges: above 60, above 25, and 25 or below.
            int barW = (int) ((CELL - 4) * (pct / 100.0));
            gui.method_25294(cx + 2, cy + CELL - 3, cx + CELL - 2, cy + CELL - 2, 0xFF202030);
            int color = pct > 60 ? 0xFF22C55E : pct > 25 ? 0xFFFBBF24 : 0xFFEF4444;
            gui.method_25294(cx + 2, cy + CELL - 3, cx + 2 + barW, cy + CELL - 2, color);
        }
    }

    /**
     * Draws the item from the live stack for the view's slot; the letter fallback is reached only
     * when something in the try block throws, not when the stack is missing.
     */
    private void drawIcon(class_332 gui, InventoryModel.ItemView view, int x, int y) {
        try {
            class_310 mc = class_310.method_1551();
            if (mc == null || mc.field_1724 == null) return;
            class_1799 stack = stackForView(view);
            if (stack == null || stack.method_7960()) return;
            // If the item renderer throws, control falls through to the letter fallback below.
            gui.method_51427(stack, x, y);
            return;
        } catch (Throwable ignored) {
        }
        // Fallback: first letter of the label when the item renderer fails
        String label = view.displayLabel();
        // Draws the label's first character in upper case, offset 5 pixels into the icon area.
        if (!label.isEmpty()) {
            com.mivetix.mod.DrawStringCompat.draw(gui, field_22793,
                    "\u00a7e" + label.substring(0, 1).toUpperCase(), x + 5, y + 5, 0xFFFBBF24);
        }
    }

    /**
     * Maps a logical slot back to the live stack: slots 0-3 are armor when the view is flagged
     * armor, slot 4 is the offhand, and from slot 5 on the inventory index is slot - 5. A null
     * result means the slot is out of range or the read failed.
     */
    private class_1799 stackForView(InventoryModel.ItemView view) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return null;
        try {
            // Only views flagged as armor with slot 0 to 3 use the armor slot list; an index past
            // the list's length gives null.
            if (view.armor() && view.slot() >= 0 && view.slot() <= 3) {
                class_1304[] slots = McCompat.armorSlots();
                int armorIdx = view.slot();
                if (armorIdx < slots.length) return mc.field_1724.method_6118(slots[armorIdx]);
                return null;
            }
            if (view.slot() == 4) return mc.field_1724.method_6079();
            // Negative results and indexes past the inventory's size give null instead of reading
            // the inventory.
            int invIdx = view.slot() - 5;
            if (invIdx < 0 || invIdx >= mc.field_1724.method_31548().method_5439()) return null;
            return mc.field_1724.method_31548().method_5438(invIdx);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns the text unchanged when it fits in maxWidth pixels; otherwise drops one trailing
     * character at a time until the text plus "..." fits. If even "..." alone is too wide, the
     * loop empties the text and only "..." is returned.
     */
    private String truncate(String text, int maxWidth) {
        if (text == null) return "";
        if (field_22793.method_1727(text) <= maxWidth) return text;
        String result = text;
        // Width is measured again on each pass, so a long string costs one measurement per removed
        // character.
        while (!result.isEmpty() && field_22793.method_1727(result + "...") > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result + "...";
    }
}
