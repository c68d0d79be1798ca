// Stand-in for Minecraft's EntityAttributes (intermediary class_5134): the attributes the mod reads.
package net.minecraft;

public final class class_5134 {
    private class_5134() {
    }

    /** ARMOR */
    public static final class_6880<class_1320> field_23724 =
            new class_6880<>(class_5321.of("minecraft:attribute", "minecraft:armor"), new class_1320("minecraft:armor"));
}
