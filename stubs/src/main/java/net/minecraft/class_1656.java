// Stand-in for Minecraft's PlayerAbilities (intermediary class_1656): plain fields, no game logic.
package net.minecraft;

public class class_1656 {
    /** creativeMode */
    public boolean field_7477;
}
