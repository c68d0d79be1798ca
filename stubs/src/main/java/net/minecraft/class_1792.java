// Stand-in for Minecraft's Item (intermediary class_1792): plain fields, no game logic.
package net.minecraft;

public class class_1792 {
    /** Registry id, e.g. {@code minecraft:diamond_sword}. */
    public final String id;
    /** Default display name, e.g. {@code Diamond Sword}. */
    public final String name;
    /** Durability of a fresh stack; 0 for items without durability. */
    public final int maxDamage;
    /** Registry entry keyed by {@link #id}. */
    public final class_6880<class_1792> entry;

    public class_1792(String id, String name, int maxDamage) {
        this.id = id;
        this.name = name;
        this.maxDamage = maxDamage;
        this.entry = new class_6880<>(class_5321.of("minecraft:item", id), this);
    }

    @Override
    public String toString() {
        return id;
    }
}
