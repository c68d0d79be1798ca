// Stand-in for Minecraft's Selectable (intermediary class_6379): marks a widget a screen can focus and narrate.
package net.minecraft;

public interface class_6379 {
}
