// Stand-in for Minecraft's ComponentType (intermediary class_9331): plain fields, no game logic.
package net.minecraft;

public final class class_9331<T> {
    public final String id;

    public class_9331(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
