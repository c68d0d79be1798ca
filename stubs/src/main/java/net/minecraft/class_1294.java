// Stand-in for Minecraft's StatusEffects (intermediary class_1294): the effects the mod names.
package net.minecraft;

public final class class_1294 {
    private class_1294() {
    }

    /** NIGHT_VISION */
    public static final class_6880<class_1291> field_5925 = class_1291.entry("minecraft:night_vision", "Night Vision");
}
