package com.mivetix.mod.mixin;

import com.mivetix.mod.cosmetics.PlayerCosmeticsRenderer;

import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_922.class)
public class PlayerCosmeticMixin {
    /**
     * Runs after the vanilla render so cosmetics are drawn on top of the model; require = 0 keeps
     * loading working if the render method is not matched.
     */
    @Inject(method = "method_4054(Lnet/minecraft/class_1309;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At("TAIL"), require = 0)
    private void mivetix$renderCosmetics(class_1309 entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight, CallbackInfo ci) {
        try {
            // Every Throwable is swallowed without logging, so a failure in cosmetics cannot abort
            // entity rendering.
            PlayerCosmeticsRenderer.render(entity, poseStack, bufferSource);
        } catch (Throwable ignored) {}
    }
}
