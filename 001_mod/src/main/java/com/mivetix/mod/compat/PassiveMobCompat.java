/*
 * Reports whether an entity is an instance of class_1480, class_1439 or class_1473, so subclasses
 * of those three match as well.
 */
package com.mivetix.mod.compat;

import net.minecraft.class_1297;
import net.minecraft.class_1439;
import net.minecraft.class_1473;
import net.minecraft.class_1480;

/**
 * Version-specific mobs that are treated as passive.
 */
public final class PassiveMobCompat {

    private PassiveMobCompat() {}

    public static boolean versionPassive(class_1297 entity) {
        return entity instanceof class_1480
                || entity instanceof class_1439
                || entity instanceof class_1473;
    }
}
