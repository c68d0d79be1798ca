// Stand-in for Minecraft's SimpleOption (intermediary class_7172): one option value; a value outside the option's
// range is refused and logged as the game does.
package net.minecraft;

import java.util.function.Predicate;

public class class_7172<T> {
    private final String key;
    private final Predicate<T> validator;
    /** value */
    private T field_37868;

    public class_7172(String key, T defaultValue, Predicate<T> validator) {
        this.key = key;
        this.field_37868 = defaultValue;
        this.validator = validator;
    }

    /** getValue */
    public T method_41753() {
        return field_37868;
    }

    /** setValue: an invalid value leaves the option unchanged. */
    public void method_41748(T value) {
        if (value == null || !validator.test(value)) {
            System.err.println("[standin] Illegal option value " + value + " for " + key);
            return;
        }
        this.field_37868 = value;
    }
}
