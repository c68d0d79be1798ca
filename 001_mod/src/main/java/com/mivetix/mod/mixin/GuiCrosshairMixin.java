package com.mivetix.mod.mixin;

import com.mivetix.mod.feature.crosshair.CrosshairManager;

import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Suppresses the vanilla crosshair while the CrosshairManager is enabled.
 */
@Mixin(class_329.class)
public class GuiCrosshairMixin {

    // require=0 lets the mixin drop silently when the target method is missing.
    @Inject(method = "method_1736(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V",
            at = @At("HEAD"), cancellable = true, require = 0)
    private void onRenderCrosshair(class_332 guiGraphics, class_9779 deltaTracker, CallbackInfo ci) {
        // Throwable is caught so that a crosshair feature that is not ready cannot break the GUI
        // render; any failure leaves the vanilla crosshair drawn.
        try {
            if (CrosshairManager.isEnabled()) {
                ci.cancel();
            }
        } catch (Throwable ignored) {
            // disabled / unbootstrapped: leave the vanilla crosshair untouched
        }
    }
}
