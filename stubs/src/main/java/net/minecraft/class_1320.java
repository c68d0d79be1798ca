// Stand-in for Minecraft's EntityAttribute (intermediary class_1320): plain fields, no game logic.
package net.minecraft;

public final class class_1320 {
    public final String id;

    public class_1320(String id) {
        this.id = id;
    }
}
