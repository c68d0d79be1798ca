// Stand-in for Minecraft's HitResult (intermediary class_239): no game logic.
package net.minecraft;

public abstract class class_239 {
}
