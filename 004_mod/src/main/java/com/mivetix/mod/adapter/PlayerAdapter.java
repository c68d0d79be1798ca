/*
 * Reports facts about whatever object sits in field_1724 of the instance returned by
 * class_310.method_1551(). Each getter fetches that instance again on every call and caches
 * nothing. When field_1724 is null, a getter returns a fixed fallback instead of failing:
 * "unknown" for the name and dimension, an empty string for the UUID, 0 for numbers and false for
 * flags. The dimension name is formatted by McCompat.resourceKeyString.
 */
package com.mivetix.mod.adapter;

import com.mivetix.mod.compat.McCompat;

/**
 * Provides player-related information.
 */
public class PlayerAdapter {

    public String getUsername() {
        var mc = net.minecraft.class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_5820() : "unknown";
    }

    public String getUUID() {
        var mc = net.minecraft.class_310.method_1551();
        // Unlike getUsername, the fallback here is an empty string, so callers cannot detect
        // absence by comparing the result with "unknown".
        return mc.field_1724 != null ? mc.field_1724.method_5845() : "";
    }

    public double getHealth() {
        var mc = net.minecraft.class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_6032() : 0;
    }

    public double getMaxHealth() {
        var mc = net.minecraft.class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_6063() : 0;
    }

    public int getFoodLevel() {
        var mc = net.minecraft.class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_7344().method_7586() : 0;
    }

    public double getX() {
        var mc = net.minecraft.class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_23317() : 0;
    }

    public double getY() {
        var mc = net.minecraft.class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_23318() : 0;
    }

    public double getZ() {
        var mc = net.minecraft.class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_23321() : 0;
    }

    public float getYaw() {
        var mc = net.minecraft.class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_36454() : 0;
    }

    public float getPitch() {
        var mc = net.minecraft.class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_36455() : 0;
    }

    public int getExperienceLevel() {
        var mc = net.minecraft.class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.field_7520 : 0;
    }

    public String getDimension() {
        var mc = net.minecraft.class_310.method_1551();
        // The key from method_27983 is passed as a plain Object, so McCompat decides how it is
        // turned into text, including when it is null.
        return mc.field_1724 == null ? "unknown" : McCompat.resourceKeyString(mc.field_1724.method_37908().method_27983());
    }

    public boolean isCreative() {
        var mc = net.minecraft.class_310.method_1551();
        // The && short-circuits, so method_7337 is never called when field_1724 is null.
        return mc.field_1724 != null && mc.field_1724.method_7337();
    }

    public boolean isSpectator() {
        var mc = net.minecraft.class_310.method_1551();
        return mc.field_1724 != null && mc.field_1724.method_7325();
    }
}
