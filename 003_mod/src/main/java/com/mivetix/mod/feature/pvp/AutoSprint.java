package com.mivetix.mod.feature.pvp;

import net.minecraft.class_310;

public final class AutoSprint {

    public static final int MIN_FOOD_TO_SPRINT = 6;

    private AutoSprint() {
    }

    public static boolean shouldSprint(boolean forwardHeld, boolean sneaking, int foodLevel,
                                       boolean alreadySprinting) {
        return forwardHeld && !sneaking && foodLevel > MIN_FOOD_TO_SPRINT && !alreadySprinting;
    }

    public static void clientTick(class_310 mc) {
        if (!PvpManager.isAutoSprintEnabled()) return;
        if (mc == null || mc.field_1724 == null || mc.field_1690 == null) return;
        try {
            boolean forwardHeld = mc.field_1690.field_1894.method_1434();
            boolean sneaking = mc.field_1724.method_5715();
            int food = mc.field_1724.method_7344().method_7586();
            if (shouldSprint(forwardHeld, sneaking, food, mc.field_1724.method_5624())) {
                mc.field_1724.method_5728(true);
            }
        } catch (Throwable t) {
            PvpManager.setAutoSprint(false);
        }
    }
}
