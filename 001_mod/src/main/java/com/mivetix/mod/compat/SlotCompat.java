/*
 * Returns a class_1661 inventory's method_67532 value as the selected slot.
 */
package com.mivetix.mod.compat;

import net.minecraft.class_1661;

/** Inventory slot accessor. */
public final class SlotCompat {

    private SlotCompat() {}

    public static int selected(class_1661 inv) {
        return inv.method_67532();
    }
}
