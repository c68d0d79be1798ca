// Stand-in for Minecraft's GameOptions (intermediary class_315): the key bindings and option values the mod reads and
// sets. Key bindings registered through Fabric's KeyBindingHelper are added to field_1839 (all keys).
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;

public class class_315 {
    private static final class_304.class_11900 MOVEMENT = class_304.class_11900.method_74698(class_2960.method_60656("movement"));
    private static final class_304.class_11900 GAMEPLAY = class_304.class_11900.method_74698(class_2960.method_60656("gameplay"));

    /** forwardKey */
    public final class_304 field_1894 = new class_304("key.forward", 87, MOVEMENT);
    /** leftKey */
    public final class_304 field_1913 = new class_304("key.left", 65, MOVEMENT);
    /** backKey */
    public final class_304 field_1881 = new class_304("key.back", 83, MOVEMENT);
    /** rightKey */
    public final class_304 field_1849 = new class_304("key.right", 68, MOVEMENT);
    /** jumpKey */
    public final class_304 field_1903 = new class_304("key.jump", 32, MOVEMENT);
    /** attackKey */
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, 0, GAMEPLAY);
    /** useKey */
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, GAMEPLAY);
    /** allKeys: the vanilla bindings followed by the mods' bindings. */
    public class_304[] field_1839;
    /** hudHidden (F1) */
    public boolean field_1842;
    /** view distance in chunks */
    public int viewDistance = 12;

    private final class_7172<Double> gamma = new class_7172<>("options.gamma", 0.5, v -> v >= 0.0 && v <= 1.0);
    private final class_7172<Integer> fov = new class_7172<>("options.fov", 70, v -> v >= 30 && v <= 110);

    public class_315() {
        List<class_304> all = new ArrayList<>(Arrays.asList(field_1894, field_1913, field_1881, field_1849, field_1903,
                field_1886, field_1904));
        all.addAll(KeyBindingHelper.registeredBindings());
        field_1839 = all.toArray(new class_304[0]);
    }

    /** getGamma */
    public class_7172<Double> method_42473() {
        return gamma;
    }

    /** getFov */
    public class_7172<Integer> method_41808() {
        return fov;
    }

    /** getClampedViewDistance */
    public int method_38521() {
        return viewDistance;
    }
}
