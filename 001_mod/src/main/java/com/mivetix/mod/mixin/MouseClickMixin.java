/*
 * Hooks the head of method_1601 in class_312 and forwards left and right presses to
 * KeystrokesOverlay. Only press actions with non-null button info count, and only while the client
 * has no screen in field_1755. The vanilla handler always runs afterwards.
 */
package com.mivetix.mod.mixin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.feature.keystrokes.KeystrokesOverlay;

import net.minecraft.class_11910;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Counts left and right mouse presses for the keystrokes overlay while no
 * screen is open.
 */
@Mixin(class_312.class)
public class MouseClickMixin {
    private static final Logger log = LoggerFactory.getLogger(MouseClickMixin.class);

    /**
     * These values match the GLFW constants for a press action and for the left and right mouse
     * buttons; releases and repeats are ignored.
     */
    private static final int GLFW_PRESS = 1;
    private static final int GLFW_MOUSE_BUTTON_LEFT = 0;
    private static final int GLFW_MOUSE_BUTTON_RIGHT = 1;

    @Inject(
        method = "method_1601(JLnet/minecraft/class_11910;I)V",
        at = @At("HEAD"),
        require = 0
    )
    private void onButton(long window, class_11910 buttonInfo, int action, CallbackInfo ci) {
        try {
            if (action != GLFW_PRESS || buttonInfo == null) return;
            class_310 mc = class_310.method_1551();
            // A null client does not stop counting; only an open screen does, so clicks inside
            // menus are not counted.
            if (mc != null && mc.field_1755 != null) return;
            int button = buttonInfo.comp_4801();
            // Buttons other than 0 and 1 fall through both branches and are not counted.
            if (button == GLFW_MOUSE_BUTTON_LEFT) {
                KeystrokesOverlay.onLeftClick();
            } else if (button == GLFW_MOUSE_BUTTON_RIGHT) {
                KeystrokesOverlay.onRightClick();
            }
        } catch (Exception e) {
            log.warn("MouseClickMixin injection failed", e);
        }
    }
}
