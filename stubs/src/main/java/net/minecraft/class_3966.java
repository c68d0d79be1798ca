// Stand-in for Minecraft's EntityHitResult (intermediary class_3966): plain fields, no game logic.
package net.minecraft;

public class class_3966 extends class_239 {
    public final class_1297 entity;

    public class_3966(class_1297 entity) {
        this.entity = entity;
    }

    /** getEntity */
    public class_1297 method_17782() {
        return entity;
    }
}
