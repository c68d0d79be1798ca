// Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597): where entity renderers get their buffers.
// Draws nothing; one provider serves one frame and keeps every vertex drawn through it, so a test or the console can
// print what was drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_4597 {
    private final List<class_4588.Vertex> vertices = new ArrayList<>();

    /** getBuffer(layer): a consumer that records into this provider. */
    public class_4588 getBuffer(class_1921 layer) {
        return new class_4588(layer, vertices);
    }

    /** Every vertex drawn so far, in order. */
    public List<class_4588.Vertex> vertices() {
        return Collections.unmodifiableList(vertices);
    }

    /** One line per recorded vertex. */
    public String dump() {
        StringBuilder sb = new StringBuilder();
        for (class_4588.Vertex v : vertices) {
            sb.append(v).append('\n');
        }
        return sb.toString();
    }
}
