// Stand-in for Minecraft's WaterCreatureEntity (intermediary class_1480): plain fields, no game logic.
package net.minecraft;

public class class_1480 extends class_1309 {
    public class_1480(class_1937 world) {
        super(world);
    }
}
