// Stand-in for Minecraft's HungerManager (intermediary class_1702): plain fields, no game logic.
package net.minecraft;

public class class_1702 {
    public int foodLevel = 20;

    /** getFoodLevel */
    public int method_7586() {
        return foodLevel;
    }
}
