// Stand-in for Minecraft's InGameHud (intermediary class_329): renders the crosshair (recorded as a sprite in the draw
// context), then the HUD elements and callbacks registered through Fabric API.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;

public class class_329 {
    private final class_310 client;

    public class_329(class_310 client) {
        this.client = client;
    }

    /** render(context, tickCounter) */
    public void method_1753(class_332 context, class_9779 tickCounter) {
        if (client.field_1690.field_1842) {
            return;
        }
        method_1736(context, tickCounter);
        for (HudElement element : HudElementRegistry.elements()) {
            element.render(context, tickCounter);
        }
        HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
    }

    /** renderCrosshair: a 15x15 sprite in the middle of the screen. */
    private void method_1736(class_332 context, class_9779 tickCounter) {
        int w = context.method_51421();
        int h = context.method_51443();
        context.texture("hud/crosshair", (w - 15) / 2, (h - 15) / 2, 15, 15);
    }
}
