package com.mivetix.mod;

/**
 * Last client FPS reading. Set every client tick (MiveTixMod) and every HUD frame (HeroOverlay)
 * from the client's frame counter; read by the dashboard and {@code /hc perf}.
 */
public final class MinecraftFPS {

    /** Volatile: written on the game thread, read wherever a screen or command runs. */
    private static volatile int fps;

    private MinecraftFPS() {}

    public static void set(int value) {
        fps = value;
    }

    /** The last value set, or 0 before the first tick in a world. */
    public static int get() {
        return fps;
    }
}
