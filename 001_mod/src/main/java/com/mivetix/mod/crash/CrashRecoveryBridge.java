package com.mivetix.mod.crash;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Start-up side of crash handling: tells whether the previous run ended in a crash that
 * {@link CrashHandler} reported. The feature states of such a run are put back separately, by
 * MiveTixMod from {@link FeatureStateBackup}, once the feature registry is loaded.
 */
public final class CrashRecoveryBridge {

    private static final Logger log = LoggerFactory.getLogger(CrashRecoveryBridge.class);

    /** Written next to each crash report; holds the report's file name. */
    static final String PENDING_FILE = "hero-crash.pending";

    private CrashRecoveryBridge() {}

    /**
     * Logs the crash report the previous run left and marks it handled, so it is reported once.
     *
     * @return true when the previous run crashed
     */
    public static boolean recoverOnStartup(File crashDir) {
        File pending = new File(crashDir, PENDING_FILE);
        if (!pending.isFile()) {
            return false;
        }
        try {
            String report = Files.readString(pending.toPath(), StandardCharsets.UTF_8).trim();
            log.warn("The previous session crashed; report: {}", new File(crashDir, report));
        } catch (Exception e) {
            log.warn("The previous session crashed; its report could not be read: {}", e.toString());
        }
        if (!pending.delete()) {
            log.warn("Could not remove {}", pending);
        }
        return true;
    }
}
