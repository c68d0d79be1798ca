/*
 * Runs after method_19321 of class_4184 returns. Only while FreelookFeature reports active does it
 * advance the freelook animation and pass the feature's camera yaw and pitch to the shadowed
 * method_19325. With require = 0, loading continues if the target is not matched.
 */
package com.mivetix.mod.mixin;

import com.mivetix.mod.feature.freelook.FreelookFeature;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Apply freelook camera rotation to the active Camera.
 */
@Mixin(class_4184.class)
public abstract class FreelookMixin {
    @Shadow
    protected abstract void method_19325(float yaw, float pitch);

    @Inject(
        method = "method_19321(Lnet/minecraft/class_1922;Lnet/minecraft/class_1297;ZZF)V",
        at = @At("RETURN"),
        require = 0
    )
    private void onSetup(class_1922 level, class_1297 entity, boolean detached, boolean thirdPerson, float partialTick, CallbackInfo ci) {
        if (FreelookFeature.isActive()) {
            // tickAnimation runs before the getters are read, so the yaw and pitch passed below
            // already include this frame's step.
            FreelookFeature.tickAnimation();
            this.method_19325(FreelookFeature.getCameraYaw(), FreelookFeature.getCameraPitch());
        }
    }
}
