/*
 * Installs a CrashHandler once at startup, built from a crash-reports directory, the mod version
 * and the game version. Each of these is resolved with fallbacks, so a failed lookup never stops
 * installation. It then runs CrashRecoveryBridge's startup recovery on that directory. The static
 * helpers safeCall, safeRun and safeInit run a task, catch any Throwable and log it with a module
 * prefix; they then return a fallback, nothing or false.
 */
package com.mivetix.mod;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.crash.CrashHandler;
import com.mivetix.mod.crash.CrashRecoveryBridge;

import java.io.File;
import java.nio.file.Path;

/**
 * Installs the Hero crash handler and wraps risky calls so failures are
 * logged instead of thrown.
 * <p>
 * Called from MiveTixMod.onInitializeClient().
 */
public class HeroCrashHandler {

    private static final Logger log = LoggerFactory.getLogger(HeroCrashHandler.class);
    private static boolean initialized = false;
    private static CrashHandler crashHandler;
    private static File crashDir;

    /**
     * Install Hero crash handler and run startup crash recovery.
     */
    public static void init() {
        // The flag is set before any work, so a second call returns at once even if the first one
        // threw part way through.
        if (initialized) return;
        initialized = true;

        crashDir = resolveCrashDir();
        crashHandler = new CrashHandler(
            crashDir,
            resolveModVersion(),
            resolveMcVersion()
        );
        crashHandler.install();

        // Best-effort recovery of state from a previous crashed session.
        boolean recovered = CrashRecoveryBridge.recoverOnStartup(crashDir);
        // Only a successful recovery is logged; a false result stays silent.
        if (recovered) {
            log.warn("Hero Client startup: crash recovery completed for the previous session");
        }
    }

    /**
     * Resolves lazily, so callers that run before init, or after init failed before assigning the
     * field, still get a directory.
     */
    public static File crashDir() {
        if (crashDir == null) {
            crashDir = resolveCrashDir();
        }
        return crashDir;
    }

    /**
     * Return the CrashHandler instance.
     */
    public static CrashHandler getCrashHandler() {
        return crashHandler;
    }

    /**
     * Tries three sources in turn: the Fabric game directory, then the client's field_1697
     * directory, then a relative crash-reports directory in the working directory. Throwable is
     * caught, not just Exception, so a loader or game class that cannot be linked also falls
     * through to the next source.
     */
    private static File resolveCrashDir() {
        try {
            Path gameDir = net.fabricmc.loader.api.FabricLoader.getInstance().getGameDir();
            return gameDir.resolve("crash-reports").toFile();
        } catch (Throwable ignored) {
            try {
                net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
                if (mc != null && mc.field_1697 != null) {
                    return new File(mc.field_1697, "crash-reports");
                }
            } catch (Throwable ignoredFallback) {
            }
            return new File("crash-reports");
        }
    }

    private static String resolveModVersion() {
        try {
            java.util.Optional<net.fabricmc.loader.api.ModContainer> container =
                net.fabricmc.loader.api.FabricLoader.getInstance().getModContainer("mivetix");
            if (container.isEmpty()) return "1.9.5";
            return container.get().getMetadata().getVersion().getFriendlyString();
        } catch (Throwable ignored) {
            return "1.9.5";
        }
    }

    private static String resolveMcVersion() {
        try {
            // Calls the static getCurrentVersion by reflection, then tries the accessors name,
            // getName and id in that order, and the first non-null result wins. A missing accessor
            // moves on to the next one; any other reflective failure falls to the outer catch and
            // yields unknown.
            Object version = net.minecraft.class_155.class.getMethod("getCurrentVersion").invoke(null);
            if (version == null) {
                return "unknown";
            }
            for (String method : new String[] {"name", "getName", "id"}) {
                try {
                    Object out = version.getClass().getMethod(method).invoke(version);
                    if (out != null) {
                        return String.valueOf(out);
                    }
                } catch (NoSuchMethodException ignored) {
                }
            }
            return "unknown";
        } catch (Throwable ignored) {
            return "unknown";
        }
    }

    /**
     * Wrap a supplier that might throw - logs and returns fallback if it does.
     */
    public static <T> T safeCall(String module, String action, java.util.function.Supplier<T> supplier, T fallback) {
        // Catches Throwable, Errors included. The message says the feature is disabled, but this
        // method only logs and returns the fallback; turning anything off is left to the caller.
        try {
            return supplier.get();
        } catch (Throwable t) {
            log.error("[" + module + "] Failed to " + action + ", disabling feature", t);
            return fallback;
        }
    }

    /**
     * Wrap a no-return runnable.
     */
    public static void safeRun(String module, String action, Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable t) {
            log.error("[" + module + "] Failed to " + action, t);
        }
    }

    /**
     * Initialize a subsystem safely - returns whether it succeeded (caller tracks enable state).
     */
    public static boolean safeInit(String module, Runnable init) {
        try {
            init.run();
            return true;
        } catch (Throwable t) {
            log.error("[" + module + "] Initialization failed, feature disabled", t);
            return false;
        }
    }
}
