/*
 * Hooks the head of method_1466 in class_309 and logs the key value of each event at info level;
 * nothing is cancelled, so the original method always runs afterwards.
 */
package com.mivetix.mod.mixin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import net.minecraft.class_309;
import net.minecraft.class_11908;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Logs keyboard input events.
 */
@Mixin(class_309.class)
public class KeyInputMixin {
    private static final Logger log = LoggerFactory.getLogger(KeyInputMixin.class);

    // (long window, int action, key event)
    @Inject(
        method = "method_1466(JILnet/minecraft/class_11908;)V",
        at = @At("HEAD"),
        require = 0
    )
    private void onKeyPress(long win, int action, class_11908 keyEvent, CallbackInfo ci) {
        // Any Exception while reading the event, a null keyEvent included, is logged as a warning
        // instead of reaching the input handler.
        try {
            log.info("Key event: key={}", keyEvent.comp_4795());
        } catch (Exception e) {
            log.warn("KeyInputMixin injection failed", e);
        }
    }
}
