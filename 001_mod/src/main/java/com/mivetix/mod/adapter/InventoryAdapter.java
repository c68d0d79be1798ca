/*
 * Reads slots, held items, per-item counts and an armor total from the client's field_1724 through
 * method_31548() and McCompat helpers. Every query fetches the client again. When field_1724 is
 * null it returns a neutral value: 0, an empty list, or class_1799.field_8037. The lists are new
 * ArrayLists filled at call time, and item-key matching and armor defense are left to McCompat.
 */
package com.mivetix.mod.adapter;

import com.mivetix.mod.compat.McCompat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_310;

/**
 * Inventory bridge: exposes inventory queries.
 */
public class InventoryAdapter {

    public int getMainInventorySize() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return 0;
        }
        return mc.field_1724.method_31548().method_5439();
    }

    public List<class_1799> getMainInventory() {
        class_310 mc = class_310.method_1551();
        List<class_1799> items = new ArrayList<>();
        if (mc.field_1724 == null) {
            return items;
        }
        // The slot count is read again on each loop test, and slots are added in index order, so
        // list position i holds the result of method_5438(i).
        for (int i = 0; i < mc.field_1724.method_31548().method_5439(); i++) {
            items.add(mc.field_1724.method_31548().method_5438(i));
        }
        return items;
    }

    /**
     * Fixed at 9 rather than read from the inventory, matching the 0 to 8 loop in getHotbar.
     */
    public int getHotbarSize() {
        return 9;
    }

    public List<class_1799> getHotbar() {
        class_310 mc = class_310.method_1551();
        List<class_1799> items = new ArrayList<>();
        if (mc.field_1724 == null) {
            return items;
        }
        for (int i = 0; i < 9; i++) {
            items.add(mc.field_1724.method_31548().method_5438(i));
        }
        return items;
    }

    public class_1799 getHeldItem() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return class_1799.field_8037;
        }
        return mc.field_1724.method_6047();
    }

    public class_1799 getOffhandItem() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return class_1799.field_8037;
        }
        return mc.field_1724.method_6079();
    }

    public int getSelectedSlot() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return 0;
        }
        return McCompat.selectedSlot(mc.field_1724.method_31548());
    }

    public int getItemCount(String itemId) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return 0;
        }

        int count = 0;
        // Sums stack sizes over every slot whose key string equals itemId exactly. For example,
        // matching stacks of 32 and 5 give 37. Empty stacks are skipped before the key lookup, and
        // a null key never matches.
        for (int i = 0; i < mc.field_1724.method_31548().method_5439(); i++) {
            class_1799 stack = mc.field_1724.method_31548().method_5438(i);
            if (stack.method_7960()) {
                continue;
            }
            String key = McCompat.itemKeyString(stack);
            if (key != null && key.equals(itemId)) {
                count += stack.method_7947();
            }
        }
        return count;
    }

    public boolean hasItem(String itemId) {
        return getItemCount(itemId) > 0;
    }

    public double getTotalArmorValue() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return 0;
        }

        double value = 0;
        // Adds McCompat.armorDefense for each of the four slots from McCompat.armorSlots, and
        // empty slots add 0. The total is always a whole number held in a double, because
        // armorDefense returns int.
        for (class_1304 slot : McCompat.armorSlots()) {
            class_1799 stack = mc.field_1724.method_6118(slot);
            value += McCompat.armorDefense(stack);
        }
        return value;
    }
}
