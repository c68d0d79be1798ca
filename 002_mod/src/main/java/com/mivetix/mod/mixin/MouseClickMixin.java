package com.mivetix.mod.mixin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.feature.keystrokes.KeystrokesOverlay;

import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public class MouseClickMixin {

    private static final Logger log = LoggerFactory.getLogger(MouseClickMixin.class);

    private static final int GLFW_PRESS = 1;
    private static final int GLFW_MOUSE_BUTTON_LEFT = 0;
    private static final int GLFW_MOUSE_BUTTON_RIGHT = 1;

    @Inject(method = "method_1601", at = @At("HEAD"), require = 0)
    private void mouseClicked(long window, int button, int action, int modifiers, CallbackInfo ci) {
        // Any exception is logged and swallowed so the game's own click handling still runs.
        try {
            // Only presses count; releases and repeats would double-count clicks.
            if (action != GLFW_PRESS) return;
            
            // Check if there are any screens open - if so, don't trigger keystrokes
            class_310 mc = class_310.method_1551();
            // A null field_1755 is taken as no open screen, so clicks inside menus are not
            // counted.
            if (mc != null && mc.field_1755 != null) return;
            
            // Buttons other than left and right, such as middle or side buttons, are ignored.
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
