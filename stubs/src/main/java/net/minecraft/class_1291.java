// Stand-in for Minecraft's StatusEffect (intermediary class_1291): plain fields, no game logic.
package net.minecraft;

public final class class_1291 {
    /** Display name, e.g. {@code Night Vision}. */
    public final String name;

    public class_1291(String name) {
        this.name = name;
    }

    /** Registry entry for an effect id and display name, e.g. ("minecraft:speed", "Speed"). */
    public static class_6880<class_1291> entry(String id, String name) {
        return new class_6880<>(class_5321.of("minecraft:mob_effect", id), new class_1291(name));
    }

    /** getName */
    public class_2561 method_5560() {
        return class_2561.method_43470(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
