/*
 * Exposes read-only values from the client's field_1724: name, id string, health, food, position,
 * rotation, experience level, dimension and two mode flags. Each getter fetches the client afresh
 * and returns a fallback when field_1724 is null: "unknown" for the name and dimension, an empty
 * string for the id, 0 for numbers and false for the flags. A real value of 0, such as zero
 * health, therefore looks the same to callers as a null field_1724.
 */
package com.mivetix.mod.adapter;

import com.mivetix.mod.compat.McCompat;

import net.minecraft.class_310;

/**
 * Local-player snapshot.
 */
public class PlayerAdapter {

    public String getUsername() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_5820() : "unknown";
    }

    public String getUUID() {
        class_310 mc = class_310.method_1551();
        // Falls back to an empty string rather than "unknown", unlike getUsername.
        return mc.field_1724 != null ? mc.field_1724.method_5845() : "";
    }

    public double getHealth() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_6032() : 0;
    }

    public double getMaxHealth() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_6063() : 0;
    }

    public int getFoodLevel() {
        class_310 mc = class_310.method_1551();
        // Both nested calls run only after the null check, so method_7344() is never reached when
        // field_1724 is null.
        return mc.field_1724 != null ? mc.field_1724.method_7344().method_7586() : 0;
    }

    public double getX() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_23317() : 0;
    }

    public double getY() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_23318() : 0;
    }

    public double getZ() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_23321() : 0;
    }

    public float getYaw() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_36454() : 0;
    }

    public float getPitch() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.method_36455() : 0;
    }

    public int getExperienceLevel() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null ? mc.field_1724.field_7520 : 0;
    }

    public String getDimension() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return "unknown";
        // Reads the key through method_73183().method_27983() and formats it with
        // McCompat.resourceKeyString, which also gives "unknown" for a null key.
        return McCompat.resourceKeyString(mc.field_1724.method_73183().method_27983());
    }

    public boolean isCreative() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null && mc.field_1724.method_68878();
    }

    public boolean isSpectator() {
        class_310 mc = class_310.method_1551();
        return mc.field_1724 != null && mc.field_1724.method_7325();
    }
}
