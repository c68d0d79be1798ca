// Stand-in for Minecraft's RegistryKey (intermediary class_5321): plain fields, no game logic.
package net.minecraft;

import java.util.Objects;

public final class class_5321<T> {
    /** Id of the registry the key belongs to, e.g. {@code minecraft:dimension}. */
    public final class_2960 registry;
    /** Id of the entry, e.g. {@code minecraft:overworld}. */
    public final class_2960 value;

    public class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    /** Builds a key from two {@code namespace:path} strings (namespace defaults to minecraft). */
    public static <T> class_5321<T> of(String registry, String value) {
        return new class_5321<>(id(registry), id(value));
    }

    static class_2960 id(String s) {
        int colon = s.indexOf(':');
        return colon < 0 ? class_2960.method_60655("minecraft", s)
                : class_2960.method_60655(s.substring(0, colon), s.substring(colon + 1));
    }

    /** getValue */
    public class_2960 method_29177() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5321<?> k && registry.toString().equals(k.registry.toString())
                && value.toString().equals(k.value.toString());
    }

    @Override
    public int hashCode() {
        return Objects.hash(registry.toString(), value.toString());
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + value + "]";
    }
}
