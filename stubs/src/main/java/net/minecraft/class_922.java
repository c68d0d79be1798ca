// Stand-in for Minecraft's PlayerEntityRenderer (intermediary class_922): the renderer of player models. The stand-in
// draws no model; render is the point the game reaches for each player it draws.
package net.minecraft;

public class class_922 {
    /** Players rendered since start (the stand-in's only trace of a model being drawn). */
    public int renderCount;

    /** render(entity, yaw, tickProgress, matrices, vertexConsumers, light): the living-entity render method. */
    public void method_4054(class_1309 entity, float yaw, float tickProgress, class_4587 matrices, class_4597 vertexConsumers, int light) {
        renderCount++;
    }
}
