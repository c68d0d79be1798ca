// Stand-in for Minecraft's PlayerInventory (intermediary class_1661): plain fields, no game logic.
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    /** Main inventory: 0-8 hotbar, 9-35 the rest; empty slots hold {@link class_1799#field_8037}. */
    public final class_1799[] main = new class_1799[36];
    private int selectedSlot;

    public class_1661() {
        Arrays.fill(main, class_1799.field_8037);
    }

    /** size */
    public int method_5439() {
        return main.length;
    }

    /** getStack */
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < main.length ? main[slot] : class_1799.field_8037;
    }

    /** getSelectedSlot */
    public int method_67532() {
        return selectedSlot;
    }

    /** setSelectedSlot (hotbar 0-8) */
    public void method_61496(int slot) {
        this.selectedSlot = slot;
    }
}
