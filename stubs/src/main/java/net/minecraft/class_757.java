// Stand-in for Minecraft's GameRenderer (intermediary class_757): one frame is the camera update and FOV query, the
// local player's model (into recording buffers), the HUD (in a world) and the open screen, all drawn into a recording
// draw context.
package net.minecraft;

public class class_757 {
    private final class_310 client;
    private final class_4184 camera = new class_4184();
    /** The renderer used for the local player's model. */
    public final class_922 playerRenderer = new class_922();
    private float lastFov;
    private class_332 lastFrame;
    private class_4597 lastVertexConsumers;

    public class_757(class_310 client) {
        this.client = client;
    }

    /** getCamera */
    public class_4184 method_19418() {
        return camera;
    }

    /** getFov(camera, tickProgress, changingFov): the FOV option. */
    private float method_3196(class_4184 camera, float tickProgress, boolean changingFov) {
        return client.field_1690.method_41808().method_41753().floatValue();
    }

    /** render(tickCounter, tick): draws one frame; read it with lastFrame(). */
    public void method_3192(class_9779 tickCounter, boolean tick) {
        class_1041 window = client.method_22683();
        class_332 context = new class_332(window.method_4486(), window.method_4502());
        class_4597 vertexConsumers = new class_4597();
        float delta = tickCounter.method_60637(true);
        if (client.field_1687 != null && client.field_1724 != null) {
            camera.method_19321(client.field_1687, client.field_1724, false, false, delta);
            lastFov = method_3196(camera, delta, true);
            playerRenderer.method_4054(client.field_1724, client.field_1724.method_36454(), delta, new class_4587(),
                    vertexConsumers, 0xF000F0);
            client.field_1705.method_1753(context, tickCounter);
        }
        if (client.field_1755 != null) {
            client.field_1755.method_47413(context, client.field_1729.scaledMouseX(), client.field_1729.scaledMouseY(), delta);
        }
        lastFrame = context;
        lastVertexConsumers = vertexConsumers;
    }

    /** The FOV the last frame in a world was rendered with. */
    public float lastFov() {
        return lastFov;
    }

    /** The draw context of the last frame, or null before the first. */
    public class_332 lastFrame() {
        return lastFrame;
    }

    /** The buffers the last frame's models were drawn into (their vertices), or null before the first. */
    public class_4597 lastVertexConsumers() {
        return lastVertexConsumers;
    }
}
