package com.mivetix.mod.mixin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Logs raw key events. */
@Mixin(class_309.class)
public class KeyInputMixin {

    private static final Logger log = LoggerFactory.getLogger(KeyInputMixin.class);

    /**
     * require = 0 lets the game start even when this target matches nothing, so the handler may
     * silently never run.
     */
    @Inject(method = "method_1466(JIIII)V", at = @At("HEAD"), require = 0)
    private void onKeyPress(long window, int key, Object keyMapping, CallbackInfo ci) {
        // Logging failures are caught so an exception never escapes into the game's key handling.
        try {
            log.info("Key event: key={}", key);
        } catch (Exception e) {
            log.warn("KeyInputMixin injection failed", e);
        }
    }
}
