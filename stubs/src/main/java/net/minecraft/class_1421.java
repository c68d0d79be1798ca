// Stand-in for Minecraft's AmbientEntity (intermediary class_1421): plain fields, no game logic.
package net.minecraft;

public class class_1421 extends class_1309 {
    public class_1421(class_1937 world) {
        super(world);
    }
}
