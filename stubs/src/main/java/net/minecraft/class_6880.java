// Stand-in for Minecraft's RegistryEntry (intermediary class_6880): plain fields, no game logic.
package net.minecraft;

import java.util.Optional;

public final class class_6880<T> {
    /** Registry key of the entry; null for a direct (unregistered) entry. */
    public final class_5321<T> key;
    public final T value;

    public class_6880(class_5321<T> key, T value) {
        this.key = key;
        this.value = value;
    }

    /** getKey */
    public Optional<class_5321<T>> method_40230() {
        return Optional.ofNullable(key);
    }

    /** value */
    public T comp_349() {
        return value;
    }

    /** matches: the same entry, or entries with equal keys. */
    public boolean method_55838(class_6880<T> other) {
        return other == this || (other != null && key != null && key.equals(other.key));
    }

    @Override
    public String toString() {
        return "RegistryEntry[" + (key != null ? key.value : value) + "]";
    }
}
