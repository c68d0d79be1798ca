/*
 * Formats a class_5321 key's method_29177 value either whole, through toString, or as its
 * method_12832 part.
 */
package com.mivetix.mod.compat;

import net.minecraft.class_5321;

/** ResourceKey identifier access. */
public final class ResourceKeysCompat {

    private ResourceKeysCompat() {}

    public static String string(class_5321<?> rk) {
        return rk.method_29177().toString();
    }

    public static String path(class_5321<?> rk) {
        return rk.method_29177().method_12832();
    }
}
