package com.mivetix.common.log;

import java.io.PrintStream;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/**
 * Console logger with SLF4J-style "{}" placeholders. A trailing Throwable
 * that no placeholder takes is printed as the cause.
 */
public final class Logger {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static volatile boolean debugEnabled = Boolean.getBoolean("mivetix.debug");

    private final String name;

    Logger(String name) {
        this.name = name;
    }

    public void info(String msg, Object... args) {
        log("INFO", System.out, null, msg, args);
    }

    public void warn(String msg, Object... args) {
        log("WARN", System.err, null, msg, args);
    }

    public void error(String msg, Object... args) {
        log("ERROR", System.err, null, msg, args);
    }

    public void error(Throwable t, String msg, Object... args) {
        log("ERROR", System.err, t, msg, args);
    }

    public void debug(String msg, Object... args) {
        if (debugEnabled) log("DEBUG", System.out, null, msg, args);
    }

    private void log(String level, PrintStream out, Throwable cause, String msg, Object[] args) {
        StringBuilder sb = new StringBuilder();
        int used = 0;
        int i = 0;
        String text = String.valueOf(msg);
        while (i < text.length()) {
            int at = text.indexOf("{}", i);
            if (at < 0 || args == null || used >= args.length) {
                sb.append(text, i, text.length());
                break;
            }
            sb.append(text, i, at).append(args[used++]);
            i = at + 2;
        }
        if (cause == null && args != null && args.length > used && args[args.length - 1] instanceof Throwable t) {
            cause = t;
        }
        synchronized (System.out) {
            out.println("[" + LocalTime.now().format(TIME) + "] [" + level + "] [" + name + "] " + sb);
            if (cause != null) cause.printStackTrace(out);
        }
    }
}
