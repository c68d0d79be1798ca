// Stand-in for Minecraft's HostileEntity (intermediary class_1588): plain fields, no game logic.
package net.minecraft;

public class class_1588 extends class_1309 {
    public class_1588(class_1937 world) {
        super(world);
    }
}
