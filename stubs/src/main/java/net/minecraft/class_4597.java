// Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597): where entity renderers get their buffers.
// The stand-in draws no geometry, so it offers none.
package net.minecraft;

public interface class_4597 {
}
