// Stand-in for Minecraft's LivingEntity (intermediary class_1309): plain fields, no game logic.
package net.minecraft;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    public float health = 20.0f;
    public float maxHealth = 20.0f;
    /** Equipped stacks by slot; absent slots are empty. */
    public final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    /** Active status effects by effect. */
    public final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();

    public class_1309(class_1937 world) {
        super(world);
    }

    /** getHealth */
    public float method_6032() {
        return health;
    }

    /** getMaxHealth */
    public float method_6063() {
        return maxHealth;
    }

    /** getEquippedStack */
    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    /** getMainHandStack */
    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    /** getOffHandStack */
    public class_1799 method_6079() {
        return method_6118(class_1304.field_6171);
    }

    /** getStatusEffects */
    public Collection<class_1293> method_6026() {
        return effects.values();
    }

    /** addStatusEffect: replaces any instance of the same effect. */
    public boolean method_6092(class_1293 effect) {
        effects.put(effect.effect, effect);
        return true;
    }

    /** removeStatusEffect */
    public boolean method_6016(class_6880<class_1291> effect) {
        return effects.remove(effect) != null;
    }
}
