// Stand-in for Minecraft's RenderLayer (intermediary class_1921): a named layer that vertices are drawn into. The
// stand-in has only the layer the mod asks for.
package net.minecraft;

public class class_1921 {
    private static final class_1921 DEBUG_QUADS = new class_1921("debug_quads");

    private final String name;

    private class_1921(String name) {
        this.name = name;
    }

    /** getDebugQuads: untextured coloured quads. */
    public static class_1921 method_49042() {
        return DEBUG_QUADS;
    }

    @Override
    public String toString() {
        return name;
    }
}
