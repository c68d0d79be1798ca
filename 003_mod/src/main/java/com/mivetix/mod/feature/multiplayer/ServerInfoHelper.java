package com.mivetix.mod.feature.multiplayer;

import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.status.PingOverlay;
import com.mivetix.mod.feature.status.PlayerCountOverlay;

import java.lang.reflect.Field;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_642;

/**
 * Pure-read snapshot of the live multiplayer session: server name &amp;
 * address, ping, player count, and current dimension id.
 *
 * <p>Reads the client's level and current server entry; ping and player
 * count come from the connection's player list, as the HUD lines read them.
 * Every read is wrapped so a failure just blanks the snapshot instead of throwing.
 *
 * <p>Returns an immutable {@link ServerInfo} record.
 */
public final class ServerInfoHelper {

    /** Snapshot of the current session — every field is safe to default. */
    public record ServerInfo(
        boolean connected,
        String serverName,
        String serverAddress,
        int pingMs,
        int playerCount,
        String dimension
    ) {
        public static ServerInfo offline() {
            return new ServerInfo(false, "Not connected", "-", 0, 0, "-");
        }
    }

    private ServerInfoHelper() {
    }

    /**
     * Reads the level and the current server entry, returning a
     * best-effort snapshot. Never throws.
     */
    public static ServerInfo snapshot() {
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            return ServerInfo.offline();
        }
        try {
            // Without a level, the session counts as offline even if a server entry exists.
            class_638 level = mc.field_1687;
            if (level == null) {
                return ServerInfo.offline();
            }

            // A level with no server entry is reported as "Singleplayer" at "local" with ping 0.
            class_642 serverData = mc.method_1558();
            String name = serverData != null ? serverData.field_3752 : "Singleplayer";
            String address = serverData != null ? serverData.field_3761 : "local";
            // An unknown reading (-1) counts as zero.
            int ping = serverData != null ? Math.max(0, PingOverlay.samplePing()) : 0;
            int playerCount = Math.max(0, PlayerCountOverlay.sampleOnline());

            String dimension = McCompat.resourceKeyString(level.method_27983());

            // Null name or address values become "?", so a connected snapshot carries no nulls.
            return new ServerInfo(true,
                name != null ? name : "?",
                address != null ? address : "?",
                ping, playerCount, dimension);
        } catch (Throwable t) {
            return ServerInfo.offline();
        }
    }

    /**
     * Server MOTD (Message of the Day) as plain text. A non-string
     * value is flattened via {@code getString()} when available.
     */
    public static String motd() {
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            return "-";
        }
        try {
            if (mc.field_1687 == null) {
                return "-";
            }
            class_642 serverData = mc.method_1558();
            if (serverData == null) {
                // "-" means no client or level, while "local world" means a level with no server
                // entry.
                return "local world";
            }
            class_2561 motd = serverData.field_3757;
            if (motd == null) {
                return "-";
            }
            String value = motd.getString();
            return value == null || value.isBlank() ? "-" : value;
        } catch (Throwable t) {
            return "-";
        }
    }

    /**
     * Approximated TPS from the per-tick durations in the level's
     * {@code tickTimesNanos}, capped at 20. Returns {@code -1.0}
     * when no data is available.
     */
    public static double approximateTps() {
        try {
            class_310 mc = class_310.method_1551();
            if (mc == null) {
                return -1.0;
            }
            Object level = mc.field_1687;
            if (level == null) {
                return -1.0;
            }
            Object lastTick = readField(level, "tickTimesNanos");
            // Anything other than a non-empty long[] means no data.
            if (!(lastTick instanceof long[] arr) || arr.length <= 0) {
                return -1.0;
            }
            long sum = 0L;
            int count = 0;
            for (long v : arr) {
                // Non-positive entries are left out of both the sum and the count.
                if (v > 0L) {
                    sum += v;
                    count++;
                }
            }
            if (count <= 0) {
                return -1.0;
            }
            // For example, a 50,000,000 ns average is 50 ms, giving 1000 / 50 = 20. A 100 ms
            // average gives 10, and a 25 ms average gives 40, which is capped to 20.
            double avgMs = (double) sum / count / 1_000_000.0;
            if (avgMs <= 0.0) {
                return -1.0;
            }
            return Math.min(20.0, 1000.0 / avgMs);
        } catch (Throwable e) {
            return -1.0;
        }
    }

    // ── Reflection plumbing ───────────────────────────────────────

    private static Object readField(Object target, String field) {
        if (target == null) {
            return null;
        }
        Class<?> cls = target.getClass();
        // NoSuchFieldException moves to the superclass. Any other failure returns null at once.
        while (cls != null) {
            try {
                Field f = cls.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException ignored) {
                cls = cls.getSuperclass();
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }
}
