package com.mivetix.mod.feature.multiplayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Pure-read snapshot of the live multiplayer session: server name &amp;
 * address, ping, player count, and current dimension id.
 *
 * <p>Backed by reflection against {@code Minecraft} and its client
 * level. Every lookup is wrapped so a mapping change just blanks the
 * corresponding field instead of throwing.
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
        Object mc = mc();
        if (mc == null) {
            return ServerInfo.offline();
        }
        try {
            // Without a level, the session counts as offline even if a server entry exists.
            Object level = call(mc, "level");
            if (level == null) {
                return ServerInfo.offline();
            }

            // A level with no server entry is reported as "Singleplayer" at "local" with ping 0.
            Object serverData = call(mc, "getCurrentServerEntry");
            String name = serverData != null
                ? str(readField(serverData, "name")) : "Singleplayer";
            String address = serverData != null
                ? str(readField(serverData, "ip")) : "local";
            int ping = serverData != null
                ? intOf(readField(serverData, "ping")) : 0;

            Object players = call(level, "players");
            // Any non-List value gives a player count of zero.
            int playerCount = players instanceof List<?> list
                ? list.size() : 0;

            String dimension = "-";
            Object dimKey = call(level, "dimension");
            if (dimKey != null) {
                Object location = call(dimKey, "location");
                if (location != null) {
                    dimension = String.valueOf(location);
                }
            }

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
        Object mc = mc();
        if (mc == null) {
            return "-";
        }
        try {
            Object level = call(mc, "level");
            if (level == null) {
                return "-";
            }
            Object serverData = call(mc, "getCurrentServerEntry");
            if (serverData == null) {
                // "-" means no client or level, while "local world" means a level with no server
                // entry.
                return "local world";
            }
            Object motd = readField(serverData, "motd");
            if (motd == null) {
                return "-";
            }
            if (motd instanceof String text) {
                return text;
            }
            // call returns null both when getString is missing and when it returns null. Either
            // way, toString of the value itself is used.
            Object rendered = call(motd, "getString");
            String value = rendered != null ? str(rendered) : str(motd);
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
            Object mc = mc();
            if (mc == null) {
                return -1.0;
            }
            Object level = call(mc, "level");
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

    private static Object mc() {
        try {
            // The class is resolved by name on every call. Any failure, including a missing class,
            // yields null.
            Class<?> cls = Class.forName("net.minecraft.client.Minecraft");
            return cls.getMethod("getInstance").invoke(null);
        } catch (Throwable t) {
            return null;
        }
    }

    private static Object call(Object target, String method) {
        if (target == null) {
            return null;
        }
        try {
            // A public zero-argument method, including inherited ones, is tried first. If invoking
            // it throws, null is returned without trying declared methods.
            Method publicMethod =
                target.getClass().getMethod(method);
            if (publicMethod.getParameterCount() == 0) {
                try {
                    return publicMethod.invoke(target);
                } catch (Throwable ignored) {
                    return null;
                }
            }
        } catch (Throwable ignored) {
        }
        // Otherwise declared methods are searched up the superclass chain and forced accessible.
        // The first zero-argument method with the given name wins.
        for (Class<?> cls = target.getClass(); cls != null;
             cls = cls.getSuperclass()) {
            for (Method m : cls.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == 0) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target);
                    } catch (Throwable ignored) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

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

    private static String str(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static int intOf(Object value) {
        // Non-numbers give 0. Wider numbers are narrowed by intValue.
        return value instanceof Number n ? n.intValue() : 0;
    }
}
