// Stand-in for Minecraft's MouseInput (intermediary class_11910): GLFW mouse button and modifier bits.
package net.minecraft;

public record class_11910(int comp_4801, int comp_4802) {
}
