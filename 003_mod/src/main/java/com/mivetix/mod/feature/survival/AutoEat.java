package com.mivetix.mod.feature.survival;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.compat.McCompat;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_9334;

/**
 * Auto-eat: polls the player's hunger each client tick and, while the hunger
 * bar is below full, selects a hotbar slot holding food and holds the
 * use-item key so the player keeps eating until the food bar is full.
 *
 * <h3>Food detection</h3>
 * A stack is considered "food" when it carries the food data component.
 *
 * <h3>Disable semantics</h3>
 * Toggling off releases the use key if we were holding it, so the player never
 * gets stuck eating. The same release runs when a GUI screen is open.
 */
public final class AutoEat {

    private static final Logger log = LoggerFactory.getLogger(AutoEat.class);

    /** Max number of hotbar slots we search for a food stack. */
    public static final int HOTBAR_SLOTS = 9;

    /** Module toggle. Default off. */
    private static volatile boolean enabled = false;

    /** Whether we are currently holding the use key down. */
    private static volatile boolean pressingUse = false;

    private AutoEat() {
    }

    /*--------------------------------------------------------------
     * Toggle
     *------------------------------------------------------------*/

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        // Returning on an unchanged value keeps a repeated disable from releasing or logging
        // again.
        if (enabled == value) return;
        enabled = value;
        // Releasing here, not only on the next tick, stops the held use key as soon as the module
        // is turned off.
        if (!value) releaseUse(class_310.method_1551());
        log.info("AutoEat {}", value ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    /*--------------------------------------------------------------
     * Decision / classification
     *------------------------------------------------------------*/

    /** We try to eat whenever the food bar is below 20. */
    public static boolean shouldEat(int foodLevel) {
        // 20 is the top of the 0..20 hunger range, so anything short of full qualifies.
        return foodLevel < 20;
    }

    /** A slot holds food when its stack carries the FOOD component. */
    static boolean isFood(class_1799 stack) {
        // Empty and null stacks are rejected before the component lookup.
        if (stack == null || stack.method_7960()) return false;
        try {
            return stack.method_57824(class_9334.field_50075) != null;
        } catch (Throwable t) {
            // Defensive: a lookup failure should not crash the tick — treat as non-food.
            return false;
        }
    }

    /**
     * @param heldIsFood whether the held slot is currently food
     *                   (false => we need to select a food slot)
     * @param hunger top-row hunger level (0..20)
     */
    public static boolean shouldSelectFood(boolean heldIsFood, int hunger) {
        return !heldIsFood && shouldEat(hunger);
    }

    /** Scan the hotbar range and return a food slot index, or -1 if none. */
    static int findFoodSlot(class_1661 inv) {
        // Also bounded by the inventory size, so a smaller inventory is never indexed past its
        // end.
        int size = Math.min(HOTBAR_SLOTS, inv.method_5439());
        for (int i = 0; i < size; i++) {
            if (isFood(inv.method_5438(i))) return i;
        }
        return -1;
    }

    /*--------------------------------------------------------------
     * Client-tick driver
     *------------------------------------------------------------*/

    private static void releaseUse(class_310 mc) {
        // Only a press this class made is released; a use key the user holds down themselves is
        // left alone.
        if (!pressingUse) return;
        // Cleared before the key call, so a throwing call still leaves the state marked as
        // released.
        pressingUse = false;
        try {
            if (mc != null && mc.field_1690 != null) {
                mc.field_1690.field_1904.method_23481(false);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Called every client tick. A disabled toggle also releases the use key
     * if we'd been holding it.
     */
    public static void clientTick(class_310 mc) {
        // Runs on every disabled tick, but releaseUse returns at once unless a press is still
        // outstanding.
        if (!enabled) {
            releaseUse(mc);
            return;
        }
        // Returns without releasing, so pressingUse keeps its value until a later tick can release
        // it.
        if (mc == null || mc.field_1724 == null || mc.field_1690 == null) return;
        try {
            // Never eat while a GUI screen is open — the use key would hit the
            // screen instead of the world.
            if (McCompat.screenOpen(mc)) {
                releaseUse(mc);
                return;
            }

            int hunger = mc.field_1724.method_7344().method_7586();
            if (!shouldEat(hunger)) {
                releaseUse(mc);
                return;
            }

            class_1661 inv = mc.field_1724.method_31548();
            int idx = McCompat.selectedSlot(inv);
            // Guards against a selected index outside the inventory, including negatives, before
            // reading the stack.
            boolean heldIsFood = idx >= 0 && idx < inv.method_5439()
                    && isFood(inv.method_5438(idx));

            if (shouldSelectFood(heldIsFood, hunger)) {
                // Release use first (the player may still be mid-eat from the
                // previous slot) then try to swap in a food stack.
                releaseUse(mc);
                int target = findFoodSlot(inv);
                // With no food in the hotbar, target is -1 and the selection stays as it is; the
                // use key stays released.
                if (target >= 0 && target != idx) {
                    McCompat.selectSlot(inv, target);
                }
                // Return after selecting; the next tick sees the held food and presses use then.
                return;
            }

            // Held slot is food and we're below full — hold use so eating continues.
            mc.field_1690.field_1904.method_23481(true);
            pressingUse = true;
        } catch (Throwable t) {
            log.warn("Auto eat tick failed: {}", t.toString());
            // Any failure drops the held key so the player is not left eating.
            releaseUse(mc);
        }
    }
}
