// Stand-in for Minecraft's VertexConsumer (intermediary class_4588): draws nothing; records every vertex it gets, with
// its layer, transformed position and colour, in the list of the provider that handed it out.
package net.minecraft;

import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_4588 {
    /** One recorded vertex: position after the pose matrix, colour ARGB (0 until a colour call). */
    public record Vertex(class_1921 layer, float x, float y, float z, int color) {
        @Override
        public String toString() {
            return String.format("vertex  %s (%.2f,%.2f,%.2f) #%08X", layer, x, y, z, color);
        }
    }

    private final class_1921 layer;
    private final List<Vertex> vertices;

    class_4588(class_1921 layer, List<Vertex> vertices) {
        this.layer = layer;
        this.vertices = vertices;
    }

    /** vertex(matrix, x, y, z) */
    public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f p = matrix.transformPosition(new Vector3f(x, y, z));
        vertices.add(new Vertex(layer, p.x, p.y, p.z, 0));
        return this;
    }

    /** color(argb): the colour of the last vertex. */
    public class_4588 method_39415(int argb) {
        Vertex v = vertices.get(vertices.size() - 1);
        vertices.set(vertices.size() - 1, new Vertex(v.layer(), v.x(), v.y(), v.z(), argb));
        return this;
    }
}
