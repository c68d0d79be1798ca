// Stand-in for Minecraft's BlockState (intermediary class_2680): plain fields, no game logic.
package net.minecraft;

public final class class_2680 {
    public static final class_2680 AIR = new class_2680("minecraft:air");

    /** Block id, e.g. {@code minecraft:stone}. */
    public final String id;

    public class_2680(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
