// Stand-in for Minecraft's Biome (intermediary class_1959): no game logic; its name is the key of its registry entry.
package net.minecraft;

public final class class_1959 {
}
