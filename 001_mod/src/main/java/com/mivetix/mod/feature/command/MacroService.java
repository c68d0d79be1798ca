package com.mivetix.mod.feature.command;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.command.CommandExecutor;
import com.mivetix.core.command.CommandMacroRecorder;
import com.mivetix.core.command.CommandRegistry;
import com.mivetix.core.permission.PermissionSystemImpl;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.feature.notification.NotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_310;

/**
 * Convenience facade over {@link CommandMacroRecorder}: a shared singleton
 * instance, file persistence, and status helpers for recording and playback.
 *
 * <p>The singleton is built lazily on first access and falls back to a
 * stand-alone recorder if the {@link MiveTixBootstrap} provides none.
 *
 * <p>{@link #play(String)} completes asynchronously; callers should
 * schedule UI updates back onto the render thread.
 */
public final class MacroService {

    private static final Logger log = LoggerFactory.getLogger(MacroService.class);
    private static final String MACRO_FILE_NAME = "macros.json";

    private static volatile MacroService instance;

    private final CommandMacroRecorder recorder;
    private final com.mivetix.core.command.CommandManager commandManager;
    private final Path macroFile;

    /** Creates a service persisting to the default macro file. */
    public MacroService(CommandMacroRecorder recorder, com.mivetix.core.command.CommandManager commandManager) {
        this(recorder, commandManager, defaultMacroFile());
    }

    public MacroService(CommandMacroRecorder recorder, com.mivetix.core.command.CommandManager commandManager, Path macroFile) {
        this.recorder = recorder != null ? recorder : createStandaloneRecorder();
        this.commandManager = commandManager;
        this.macroFile = macroFile;
    }

    /** Singleton accessor — wires to {@link MiveTixBootstrap} on first call. */
    public static MacroService get() {
        // Double-checked locking: the volatile field makes a fully built instance visible to
        // threads that skip the lock.
        MacroService local = instance;
        if (local == null) {
            synchronized (MacroService.class) {
                local = instance;
                if (local == null) {
                    com.mivetix.core.command.CommandManager manager = null;
                    CommandMacroRecorder recorder = null;
                    // A missing or failing bootstrap is tolerated; the service is then built with
                    // a null manager and a stand-alone recorder.
                    try {
                        MiveTixBootstrap bootstrap = MiveTixBootstrap.get();
                        if (bootstrap != null) {
                            manager = bootstrap.commandManager();
                            if (manager != null) recorder = manager.getMacroRecorder();
                        }
                    } catch (Throwable t) {
                        log.warn("Bootstrap unavailable for macros: {}", t.toString());
                    }
                    // Whatever the bootstrap offered is cached, so a bootstrap that comes up later
                    // is only picked up after reset().
                    local = new MacroService(recorder, manager);
                    instance = local;
                }
            }
        }
        return local;
    }

    /** Replaces the singleton. */
    public static void bind(CommandMacroRecorder recorder, com.mivetix.core.command.CommandManager manager) {
        synchronized (MacroService.class) {
            // Instances already handed out by get() keep their old recorder; only later calls see
            // the replacement.
            instance = new MacroService(recorder, manager);
        }
    }

    /** Drops the singleton so the next {@link #get()} re-binds. */
    public static void reset() {
        synchronized (MacroService.class) {
            instance = null;
        }
    }

    // ----- Accessors --------------------------------------------------

    public CommandMacroRecorder recorder() { return recorder; }

    public com.mivetix.core.command.CommandManager commandManager() { return commandManager; }

    public Path macroFile() { return macroFile; }

    // ----- CRUD -------------------------------------------------------

    /** Begins recording a new macro under the supplied name. Returns false if already recording. */
    public boolean startRecording(String name) {
        if (recorder.isRecording()) return false;
        // A null or blank name is stored as "Macro", but the log still shows the name as passed
        // in.
        recorder.startRecording(name == null || name.isBlank() ? "Macro" : name);
        log.info("Macro recording started: {}", name);
        return true;
    }

    /** Finalises the in-flight macro. Returns the committed entry or empty if not recording. */
    public Optional<CommandMacroRecorder.Macro> stopRecording() {
        if (!recorder.isRecording()) return Optional.empty();
        // The recorder may return null, which becomes an empty Optional rather than a present one.
        return Optional.ofNullable(recorder.stopRecording());
    }

    /** Plays a macro by id and notifies on completion or failure. */
    public CompletableFuture<Void> play(String id) {
        Optional<CommandMacroRecorder.Macro> macro = recorder.getMacro(id);
        if (macro.isEmpty()) {
            // Unknown ids give a failed future instead of throwing, so callers handle both cases
            // through the future.
            return CompletableFuture.failedFuture(new IllegalArgumentException("Unknown macro: " + id));
        }
        String name = macro.get().name();
        // The name is captured before playback so the notification can still use it even if the
        // macro is deleted meanwhile.
        return recorder.playMacro(id).whenComplete((v, t) -> {
            if (t != null) NotificationManager.error("Macro playback failed: " + name);
            else NotificationManager.success("Macro completed: " + name);
        });
    }

    /** Halts playback in flight. */
    public void stopPlayback() {
        recorder.stopPlayback();
    }

    /** Deletes a macro by id. Returns true if removed. */
    public boolean delete(String id) {
        if (recorder.getMacro(id).isEmpty()) return false;
        recorder.deleteMacro(id);
        log.info("Macro deleted: {}", id);
        return true;
    }

    /** True when the recorder is currently capturing a new macro. */
    public boolean isRecording() { return recorder.isRecording(); }

    /** True when a macro is currently being replayed. */
    public boolean isPlaying() { return recorder.isPlaying(); }

    /** Snapshot of all stored macros, sorted by name. */
    public List<CommandMacroRecorder.Macro> macros() {
        // The sort needs non-null names; an immutable list is returned, so callers cannot change
        // storage through it.
        return recorder.getMacros().stream()
                .sorted(Comparator.comparing(CommandMacroRecorder.Macro::name))
                .toList();
    }

    /** Lookup by id — empty when the id is unknown. */
    public Optional<CommandMacroRecorder.Macro> macro(String id) {
        return recorder.getMacro(id);
    }

    /** Counts the number of macros in storage. */
    public int macroCount() { return recorder.getMacros().size(); }

    /** Returns -1 when the macro is unknown, otherwise the action count. */
    public int actionCount(String id) {
        return recorder.getMacro(id)
                .map(m -> m.commands().size())
                .orElse(-1);
    }

    // ----- Persistence ------------------------------------------------

    public boolean saveMacros() {
        try {
            // A relative file with no parent directory is written to the working directory without
            // creating any folders.
            if (macroFile != null && macroFile.getParent() != null) {
                Files.createDirectories(macroFile.getParent());
            }
            recorder.saveMacros(macroFile);
            return true;
        } catch (Throwable t) {
            log.warn("Failed to save macros: {}", t.toString());
            return false;
        }
    }

    public boolean loadMacros() {
        try {
            // A missing file counts as a failed load, and the macros already in memory are left as
            // they are.
            if (macroFile == null || !Files.exists(macroFile)) return false;
            recorder.loadMacros(macroFile);
            return true;
        } catch (Throwable t) {
            log.warn("Failed to load macros: {}", t.toString());
            return false;
        }
    }

    // ----- Internal helpers -------------------------------------------

    private static CommandMacroRecorder createStandaloneRecorder() {
        // The stand-alone recorder uses an empty registry of its own, so macros played through it
        // cannot reach commands registered on the main manager.
        CommandExecutor executor = new CommandExecutor(
                new CommandRegistry(),
                new PermissionSystemImpl()
        );
        return new CommandMacroRecorder(executor);
    }

    private static Path defaultMacroFile() {
        try {
            class_310 mc = class_310.method_1551();
            // Uses the client's run directory when a client exists; otherwise it falls back to a
            // path relative to the process working directory.
            if (mc != null && mc.field_1697 != null) {
                return mc.field_1697.toPath()
                        .resolve("config")
                        .resolve("mivetix")
                        .resolve(MACRO_FILE_NAME);
            }
        } catch (Throwable ignored) {}
        return new File("config").toPath().resolve("mivetix").resolve(MACRO_FILE_NAME);
    }
}
