package com.mivetix.mod.feature.pvp;

import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_315;

public final class AntiAfk {

    public static final long IDLE_MS = 15_000L;
    public static final long NUDGE_INTERVAL_MS = 10_000L;
    public static final float NUDGE_DEGREES = 1.5f;

    private static volatile long lastActivityMillis = 0L;
    private static volatile long lastNudgeMillis = 0L;
    private static volatile boolean nudgeForward = true;

    private AntiAfk() {
    }

    public static boolean shouldNudge(boolean active, long nowMillis, long lastActivity, long lastNudge) {
        if (active) return false;
        if (nowMillis - lastActivity < IDLE_MS) return false;
        return nowMillis - lastNudge >= NUDGE_INTERVAL_MS;
    }

    public static float nextNudgeDelta(boolean forward) {
        return forward ? NUDGE_DEGREES : -NUDGE_DEGREES;
    }

    public static void clientTick(class_310 mc) {
        if (!PvpManager.isAntiAfkEnabled()) return;
        if (mc == null || mc.field_1724 == null || mc.field_1690 == null) return;
        try {
            long now = System.currentTimeMillis();

            if (playerActive(mc.field_1724, mc)) {
                lastActivityMillis = now;
                return;
            }
            if (shouldNudge(false, now, lastActivityMillis, lastNudgeMillis)) {
                float delta = nextNudgeDelta(nudgeForward);
                nudgeForward = !nudgeForward;

                mc.field_1724.method_36456(mc.field_1724.method_36454() + delta);
                lastNudgeMillis = now;
                lastActivityMillis = now;
            }
        } catch (Throwable t) {

            PvpManager.setAntiAfk(false);
        }
    }

    static boolean playerActive(class_1657 player, class_310 mc) {
        class_315 keys = mc.field_1690;
        if (keys.field_1894.method_1434() || keys.field_1881.method_1434()
                || keys.field_1913.method_1434() || keys.field_1849.method_1434()
                || keys.field_1903.method_1434()) {
            return true;
        }

        return positionDelta(player) > 0.0005 || lookDelta(player) > 0.01f;
    }

    private static double lastX = Double.NaN;
    private static double lastY = Double.NaN;
    private static double lastZ = Double.NaN;
    private static float lastYaw = Float.NaN;
    private static float lastPitch = Float.NaN;

    private static double positionDelta(class_1657 player) {
        double dx = player.method_23317() - lastX;
        double dy = player.method_23318() - lastY;
        double dz = player.method_23321() - lastZ;
        lastX = player.method_23317();
        lastY = player.method_23318();
        lastZ = player.method_23321();
        if (Double.isNaN(lastX) || Double.isNaN(dx)) return 1.0;
        return Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
    }

    private static float lookDelta(class_1657 player) {
        float dy = player.method_36454() - lastYaw;
        float dp = player.method_36455() - lastPitch;
        lastYaw = player.method_36454();
        lastPitch = player.method_36455();
        if (Float.isNaN(dy) || Float.isNaN(dp)) return 1.0f;
        return Math.max(Math.abs(dy), Math.abs(dp));
    }

    static void resetState() {
        lastX = lastY = lastZ = Double.NaN;
        lastYaw = lastPitch = Float.NaN;
        lastActivityMillis = 0L;
        lastNudgeMillis = 0L;
        nudgeForward = true;
    }
}
