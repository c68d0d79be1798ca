package com.mivetix.mod.feature.command;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;

/**
 * Shell-like history of the commands run in the command palette, oldest first. Up walks back
 * with {@link #previous()}, Down forward with {@link #next()}; recording a command resets the
 * walk. Kept in {@code config/mivetix/command_history.txt}, one command a line.
 */
public final class CommandHistory {

    private static final Logger log = LoggerFactory.getLogger(CommandHistory.class);

    private static final String HISTORY_FILE_NAME = "command_history.txt";
    private static final int MAX_ENTRIES = 100;

    private static CommandHistory instance;

    private final Path file;
    private final List<String> entries = new ArrayList<>();
    /** Position of the walk; {@code entries.size()} means past the newest entry. */
    private int cursor;

    private CommandHistory(Path file) {
        this.file = file;
        try {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    if (!line.isBlank()) entries.add(line);
                }
            }
        } catch (Exception e) {
            log.warn("Failed to load command history: {}", e.toString());
        }
        cursor = entries.size();
    }

    public static synchronized CommandHistory get() {
        if (instance == null) instance = new CommandHistory(defaultFile());
        return instance;
    }

    /** Appends a command, unless it repeats the newest entry, and resets the walk. */
    public synchronized void record(String command) {
        if (command == null || command.isBlank()) return;
        String trimmed = command.trim();
        if (entries.isEmpty() || !entries.get(entries.size() - 1).equals(trimmed)) {
            entries.add(trimmed);
            if (entries.size() > MAX_ENTRIES) entries.remove(0);
        }
        cursor = entries.size();
    }

    /** The entry before the current one (stays on the oldest), or null when empty. */
    public synchronized String previous() {
        if (entries.isEmpty()) return null;
        if (cursor > 0) cursor--;
        return entries.get(cursor);
    }

    /**
     * The entry after the current one; an empty string when stepping past the newest, so the
     * input is cleared, and null when already there.
     */
    public synchronized String next() {
        if (cursor >= entries.size()) return null;
        cursor++;
        return cursor == entries.size() ? "" : entries.get(cursor);
    }

    public synchronized void clear() {
        entries.clear();
        cursor = 0;
    }

    public synchronized void save() {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.write(file, entries, StandardCharsets.UTF_8);
        } catch (Exception e) {
            log.warn("Failed to save command history: {}", e.toString());
        }
    }

    private static Path defaultFile() {
        // <game dir>/config/mivetix/command_history.txt, as MacroService resolves its file.
        try {
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.field_1697 != null) {
                return mc.field_1697.toPath().resolve("config").resolve("mivetix").resolve(HISTORY_FILE_NAME);
            }
        } catch (Throwable ignored) {
            // no client yet; fall through to a relative path
        }
        return new File("config").toPath().resolve("mivetix").resolve(HISTORY_FILE_NAME);
    }
}
