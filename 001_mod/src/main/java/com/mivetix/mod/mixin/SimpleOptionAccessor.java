package com.mivetix.mod.mixin;

import net.minecraft.class_7172;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes SimpleOption's value field, so fullbright's gamma mode can set a gamma above the
 * option's 0..1 range, which setValue refuses.
 */
@Mixin(class_7172.class)
public interface SimpleOptionAccessor {
    @Accessor("field_37868")
    void mivetix$setValue(Object value);
}
