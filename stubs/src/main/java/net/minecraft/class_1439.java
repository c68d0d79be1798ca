// Stand-in for Minecraft's IronGolemEntity (intermediary class_1439): plain fields, no game logic.
package net.minecraft;

public class class_1439 extends class_1309 {
    public class_1439(class_1937 world) {
        super(world);
    }
}
