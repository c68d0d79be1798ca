// Stand-in for Minecraft's ClientPlayerEntity (intermediary class_746): plain fields, no game logic.
package net.minecraft;

public class class_746 extends class_1657 {
    /** networkHandler */
    public class_634 field_3944;

    public class_746(class_638 world, class_634 networkHandler) {
        super(world);
        this.field_3944 = networkHandler;
    }
}
