// Stand-in for Minecraft's Framebuffer (intermediary class_276): the client's main render target, whose content is
// the last frame the game renderer drew (its recorded draw calls).
package net.minecraft;

public class class_276 {
    final class_310 client;

    class_276(class_310 client) {
        this.client = client;
    }
}
