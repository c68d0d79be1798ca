// Stand-in for Minecraft's PassiveEntity (intermediary class_1296): plain fields, no game logic.
package net.minecraft;

public class class_1296 extends class_1309 {
    public class_1296(class_1937 world) {
        super(world);
    }
}
