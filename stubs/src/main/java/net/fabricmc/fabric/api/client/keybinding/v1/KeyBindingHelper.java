// Stand-in for Fabric API's KeyBindingHelper: registers a mod key binding so the game options list it with the vanilla
// ones (added to the options of a client that already exists, and to every options object made later).
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_304;
import net.minecraft.class_310;

public final class KeyBindingHelper {
    private static final List<class_304> MODDED = new ArrayList<>();

    private KeyBindingHelper() {
    }

    /** Registers the binding; a second binding with the same translation key is refused. */
    public static synchronized class_304 registerKeyBinding(class_304 keyBinding) {
        for (class_304 existing : MODDED) {
            if (existing == keyBinding || existing.method_1431().equals(keyBinding.method_1431())) {
                throw new IllegalArgumentException("Attempted to register a key binding twice: " + keyBinding.method_1431());
            }
        }
        MODDED.add(keyBinding);
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1690 != null) {
            class_304[] keys = Arrays.copyOf(client.field_1690.field_1839, client.field_1690.field_1839.length + 1);
            keys[keys.length - 1] = keyBinding;
            client.field_1690.field_1839 = keys;
        }
        return keyBinding;
    }

    /** Stand-in: the bindings registered so far, in order (read by the options). */
    public static synchronized List<class_304> registeredBindings() {
        return new ArrayList<>(MODDED);
    }
}
