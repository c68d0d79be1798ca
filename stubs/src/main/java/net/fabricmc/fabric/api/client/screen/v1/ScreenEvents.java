// Stand-in for Fabric API's ScreenEvents: AFTER_INIT, fired by a screen once its init has built its widgets.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class ScreenEvents {
    private ScreenEvents() {
    }

    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class,
            callbacks -> (client, screen, scaledWidth, scaledHeight) -> {
                for (AfterInit callback : callbacks) {
                    callback.afterInit(client, screen, scaledWidth, scaledHeight);
                }
            });

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }
}
