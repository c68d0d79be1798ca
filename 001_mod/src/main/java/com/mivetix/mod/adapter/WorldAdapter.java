/*
 * Answers queries about the client's field_1687: its key name, two time counters, weather, biome,
 * block state, light and sea level. Each method fetches the client afresh and returns a fallback
 * when field_1687 is null. The fallbacks differ by method: "unknown", 0, false, null for getBlock
 * and 63 for getSeaLevel. isDay builds on getDayTime instead of reading the world itself.
 */
package com.mivetix.mod.adapter;

import com.mivetix.mod.compat.McCompat;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_6880;

/**
 * World bridge: blocks, biome, time, and dimension queries.
 */
public class WorldAdapter {

    public String getWorldName() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return "unknown";
        return McCompat.resourceKeyString(mc.field_1687.method_27983());
    }

    public long getGameTime() {
        class_310 mc = class_310.method_1551();
        return mc.field_1687 != null ? mc.field_1687.method_8510() : 0;
    }

    public long getDayTime() {
        class_310 mc = class_310.method_1551();
        return mc.field_1687 != null ? McCompat.dayTime(mc.field_1687) : 0;
    }

    public boolean isRaining() {
        class_310 mc = class_310.method_1551();
        return mc.field_1687 != null && mc.field_1687.method_8419();
    }

    public boolean isThundering() {
        class_310 mc = class_310.method_1551();
        return mc.field_1687 != null && mc.field_1687.method_8546();
    }

    public String getBiome(class_2338 pos) {
        class_310 mc = class_310.method_1551();
        // A null pos is rejected here, unlike getBlock and getLightLevel, which pass pos straight
        // through. A holder whose method_40230 is empty also gives "unknown".
        if (mc.field_1687 == null || pos == null) return "unknown";
        class_6880<class_1959> holder = mc.field_1687.method_23753(pos);
        return holder.method_40230()
                .map(k -> McCompat.resourceKeyString(k))
                .orElse("unknown");
    }

    public class_2680 getBlock(class_2338 pos) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;
        return mc.field_1687.method_8320(pos);
    }

    public int getLightLevel(class_2338 pos) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return 0;
        return mc.field_1687.method_22339(pos);
    }

    public int getSeaLevel() {
        class_310 mc = class_310.method_1551();
        return mc.field_1687 != null ? mc.field_1687.method_8615() : 63;
    }

    public boolean isDay() {
        long time = getDayTime();
        // Takes the day time modulo 24000 and treats remainders below 13000 as day. For example,
        // 37000 % 24000 = 13000, so that time is not day. A null field_1687 gives time 0, so isDay
        // reports true. A negative time gives a negative remainder, which also counts as day.
        return time % 24000 < 13000;
    }
}
