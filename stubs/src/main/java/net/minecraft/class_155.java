// Stand-in for Minecraft's SharedConstants (intermediary class_155). The mod only looks up a version method on it by a
// Mojang name, which the game (and this stand-in) does not have, so the lookup reports "unknown".
package net.minecraft;

public final class class_155 {
    private class_155() {
    }
}
