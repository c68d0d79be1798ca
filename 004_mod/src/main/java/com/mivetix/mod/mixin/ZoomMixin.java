/*
 * Hooks the return of method_3196 in class_757. On each call it advances the zoom animation and
 * stores the base value in ZoomFeature.currentFov. When zoom is enabled, it replaces the return
 * value with ZoomMath.zoomedFov of that base and the zoom level. Setting require = 0 lets the
 * mixin apply even if the target is not found.
 */
package com.mivetix.mod.mixin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.feature.zoom.ZoomFeature;

import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_757.class)
public class ZoomMixin {

    private static final Logger log = LoggerFactory.getLogger(ZoomMixin.class);

    @Inject(method = "method_3196(Lnet/minecraft/class_4184;FZ)D", at = @At("RETURN"), cancellable = true, require = 0)
    private void onGetFov(class_4184 camera, float tickDelta, boolean changingFov, CallbackInfoReturnable<Double> cir) {
        try {
            // This runs before the enabled check, so the animation keeps advancing while zoom is
            // off.
            ZoomFeature.tickAnimation();
            Double baseFov = cir.getReturnValue();
            // A null return value falls back to 90.0.
            ZoomFeature.currentFov = baseFov != null ? baseFov : 90.0;
            if (ZoomFeature.isEnabled()) {
                // The result passes through float before being widened back to double, so it loses
                // double precision.
                float zoomed = (float) com.mivetix.mod.feature.zoom.ZoomMath.zoomedFov(
                        ZoomFeature.currentFov, ZoomFeature.getZoomLevel());
                cir.setReturnValue((double) zoomed);
            }
        } catch (Exception e) {
            // On failure the exception is logged and the hooked method's return value is left
            // unchanged.
            log.warn("ZoomMixin injection failed", e);
        }
    }
}
