package com.mivetix.mod.mixin;

import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_6379;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes Screen#method_37063 (addRenderableWidget) so callers can add
 * widgets to a screen.
 */
@Mixin(class_437.class)
public interface ScreenWidgetAccessor {

    /**
     * The generic bounds must match the target's own bounds so that any widget the vanilla method
     * accepts can be passed through.
     */
    @Invoker("method_37063")
    <T extends class_364 & class_4068 & class_6379> T mivetix$addRenderableWidget(T widget);
}
