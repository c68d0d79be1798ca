// Stand-in for Minecraft's ItemStack (intermediary class_1799): plain fields, no game logic.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1799 {
    /** EMPTY: an air stack of count 0. */
    public static final class_1799 field_8037 = new class_1799(new class_1792("minecraft:air", "Air", 0), 0);

    public final class_1792 item;
    public int count;
    public int damage;
    public int maxDamage;
    /** Custom display name, or null for the item's name. */
    public String customName;
    /** Data components by type (food, attribute modifiers ...). */
    public final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
        this.maxDamage = item.maxDamage;
    }

    /** isEmpty */
    public boolean method_7960() {
        return count <= 0 || "minecraft:air".equals(item.id);
    }

    /** getCount */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** getName */
    public class_2561 method_7954() {
        return class_2561.method_43470(customName != null ? customName : item.name);
    }

    /** isDamageable */
    public boolean method_7986() {
        return maxDamage > 0;
    }

    /** getMaxDamage */
    public int method_7936() {
        return maxDamage;
    }

    /** getDamage */
    public int method_7919() {
        return damage;
    }

    /** getRegistryEntry */
    public class_6880<class_1792> method_41409() {
        return item.entry;
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    /** getOrDefault */
    @SuppressWarnings("unchecked")
    public <T> T method_58695(class_9331<? extends T> type, T fallback) {
        Object value = components.get(type);
        return value != null ? (T) value : fallback;
    }

    @Override
    public String toString() {
        return count + " " + item.id;
    }
}
