package com.mivetix.mod.mixin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.feature.freelook.FreelookFeature;
import com.mivetix.mod.feature.zoom.ZoomFeature;
import com.mivetix.mod.mcbridge.McBridge;

import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercept mouse scroll events so zoom can adjust its level, and mouse look so freelook can
 * turn the camera.
 */
@Mixin(class_312.class)
public class MouseScrollMixin {
    private static final Logger log = LoggerFactory.getLogger(MouseScrollMixin.class);

    // onScroll(long window, double xo, double yo); the vanilla scroll is cancelled
    // when zoom consumes it while no screen is open.
    @Inject(
        method = "method_1598(JDD)V",
        at = @At("HEAD"),
        cancellable = true,
        require = 0
    )
    private void onScroll(long window, double xo, double yo, CallbackInfo ci) {
        try {
            class_310 mc = class_310.method_1551();
            // With a screen open the scroll is left alone so menus and lists keep scrolling
            // normally.
            if (mc != null && !McBridge.screenOpen(mc)) {
                // Only yo, the vertical wheel offset, is passed; horizontal scroll is ignored.
                // Vanilla handling is cancelled only when zoom reports it used the scroll.
                if (ZoomFeature.applyScroll(yo)) {
                    ci.cancel();
                }
            }
        } catch (Exception e) {
            // Errors leave the event uncancelled, so vanilla scrolling still happens.
            log.warn("MouseScrollMixin injection failed", e);
        }
    }

    // updateMouse turns the player by the cursor deltas (changeLookDirection, 0.15 degrees a
    // unit); while freelook is held they turn the freelook camera instead.
    @Redirect(
        method = "method_1606(D)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_746;method_5872(DD)V"),
        require = 0
    )
    private void onTurn(class_746 player, double dx, double dy) {
        if (FreelookFeature.isActive()) {
            FreelookFeature.addCameraYaw((float) dx * 0.15f);
            FreelookFeature.addCameraPitch((float) dy * 0.15f);
        } else {
            player.method_5872(dx, dy);
        }
    }
}
