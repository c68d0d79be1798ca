/*
 * Changes the value returned by method_3196 of class_757. Each call advances the zoom animation
 * and stores the vanilla result in ZoomFeature.currentFov. Only while zoom is enabled is the
 * return value replaced by ZoomMath.zoomedFov of that stored FOV and the current zoom level.
 */
package com.mivetix.mod.mixin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.feature.zoom.ZoomFeature;
import com.mivetix.mod.feature.zoom.ZoomMath;

import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Intercept camera FOV calculation for zoom.
 */
@Mixin(class_757.class)
public class ZoomMixin {
    private static final Logger log = LoggerFactory.getLogger(ZoomMixin.class);

    // Runs at the RETURN of the target so the zoom scales the already computed FOV.
    @Inject(
        method = "method_3196(Lnet/minecraft/class_4184;FZ)F",
        at = @At("RETURN"),
        cancellable = true,
        require = 0
    )
    private void onGetFov(class_4184 camera, float tickDelta, boolean changingFov,
                          CallbackInfoReturnable<Float> cir) {
        try {
            // tickAnimation runs on every FOV query, before isEnabled is checked, so it runs even
            // while zoom is off.
            ZoomFeature.tickAnimation();

            Float baseFov = cir.getReturnValue();
            // A null return value is stored as 90.0; currentFov is written whether or not zoom is
            // enabled.
            ZoomFeature.currentFov = baseFov == null ? 90.0 : baseFov.floatValue();
            if (ZoomFeature.isEnabled()) {
                float zoomed = (float) ZoomMath.zoomedFov(ZoomFeature.currentFov, ZoomFeature.getZoomLevel());
                cir.setReturnValue(zoomed);
            }
        } catch (Exception e) {
            // On an Exception the warning is logged and the return value stays vanilla, unless
            // setReturnValue had already run.
            log.warn("ZoomMixin injection failed", e);
        }
    }
}
