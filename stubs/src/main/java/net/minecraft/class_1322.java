// Stand-in for Minecraft's EntityAttributeModifier (intermediary class_1322): plain fields, no game logic.
package net.minecraft;

/** comp_2449: the modifier's value (added to the attribute). */
public record class_1322(double comp_2449) {
}
