// Stand-in for Minecraft's World (intermediary class_1937): plain fields, no game logic.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_1937 implements class_1922 {
    /** Dimension key; ids like {@code minecraft:overworld}, {@code minecraft:the_nether}, {@code minecraft:the_end}. */
    public class_5321<class_1937> dimension = class_5321.of("minecraft:dimension", "minecraft:overworld");
    /** Total world time in ticks. */
    public long time;
    /** Time of day in ticks (not wrapped: day n starts at n * 24000). */
    public long timeOfDay;
    public boolean raining;
    public boolean thundering;
    public int seaLevel = 63;
    /** Light level reported at every position. */
    public int lightLevel = 15;
    /** The biome reported at every position. */
    public class_6880<class_1959> biome = biome("minecraft:plains");
    /** Block states by position; absent positions hold air. */
    public final Map<class_2338, class_2680> blocks = new HashMap<>();

    /** Registry entry of a biome id such as {@code minecraft:desert}. */
    public static class_6880<class_1959> biome(String id) {
        return new class_6880<>(class_5321.of("minecraft:worldgen/biome", id), new class_1959());
    }

    /** getRegistryKey */
    public class_5321<class_1937> method_27983() {
        return dimension;
    }

    /** getTime */
    public long method_8510() {
        return time;
    }

    /** getTimeOfDay */
    public long method_8532() {
        return timeOfDay;
    }

    /** isRaining */
    public boolean method_8419() {
        return raining;
    }

    /** isThundering */
    public boolean method_8546() {
        return thundering;
    }

    /** getSeaLevel */
    public int method_8615() {
        return seaLevel;
    }

    /** getBiome */
    public class_6880<class_1959> method_23753(class_2338 pos) {
        return biome;
    }

    /** getLightLevel */
    public int method_22339(class_2338 pos) {
        return lightLevel;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2680.AIR);
    }
}
