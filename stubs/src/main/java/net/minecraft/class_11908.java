// Stand-in for Minecraft's KeyInput (intermediary class_11908): GLFW key code, scancode and modifier bits of a key event.
package net.minecraft;

public record class_11908(int comp_4795, int comp_4796, int comp_4797) {
}
