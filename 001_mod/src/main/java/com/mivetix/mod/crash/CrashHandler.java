package com.mivetix.mod.crash;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Writes a crash report into the crash folder for any exception no thread catches, then hands
 * the exception on to the handler that was installed before. Each report also leaves the
 * pending marker that {@link CrashRecoveryBridge} reads at the next start.
 */
public class CrashHandler {

    private static final Logger log = LoggerFactory.getLogger(CrashHandler.class);
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss");

    private final File crashDir;
    private final String modVersion;
    private final String mcVersion;

    public CrashHandler(File crashDir, String modVersion, String mcVersion) {
        this.crashDir = crashDir;
        this.modVersion = modVersion;
        this.mcVersion = mcVersion;
    }

    /** Becomes the JVM's default uncaught-exception handler, chaining to the previous one. */
    public void install() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            try {
                File report = writeReport(thread, error);
                log.error("Uncaught exception in thread {}; crash report written to {}", thread.getName(), report);
            } catch (Throwable t) {
                log.error("Could not write crash report", t);
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            } else {
                // The JVM's own output for an uncaught exception.
                System.err.print("Exception in thread \"" + thread.getName() + "\" ");
                error.printStackTrace(System.err);
            }
        });
        log.info("Crash handler installed (reports in {})", crashDir);
    }

    /** Writes {@code hero-crash-<time>.txt} and marks it pending for the next start. */
    File writeReport(Thread thread, Throwable error) throws IOException {
        Files.createDirectories(crashDir.toPath());
        File report = new File(crashDir, "hero-crash-" + LocalDateTime.now().format(FILE_TIME) + ".txt");
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        String text = "---- Hero Client crash report ----\n"
            + "Time: " + LocalDateTime.now() + "\n"
            + "Mod version: " + modVersion + "\n"
            + "Minecraft version: " + mcVersion + "\n"
            + "Java: " + System.getProperty("java.version") + "\n"
            + "OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + "\n"
            + "Thread: " + thread.getName() + "\n\n"
            + trace;
        Files.writeString(report.toPath(), text, StandardCharsets.UTF_8);
        Files.writeString(new File(crashDir, CrashRecoveryBridge.PENDING_FILE).toPath(), report.getName(),
            StandardCharsets.UTF_8);
        return report;
    }
}
