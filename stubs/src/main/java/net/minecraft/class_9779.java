// Stand-in for Minecraft's RenderTickCounter (intermediary class_9779): the partial tick of the frame being drawn.
package net.minecraft;

@FunctionalInterface
public interface class_9779 {
    /** getTickProgress */
    float method_60637(boolean ignoreFreeze);
}
