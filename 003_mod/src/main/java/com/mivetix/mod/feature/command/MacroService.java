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
 * Macro workflow over {@link CommandMacroRecorder}: recording, playback with completion and
 * failure notifications, and persistence to a macro file.
 */
public final class MacroService {
	private static final Logger log = LoggerFactory.getLogger(MacroService.class);

	/** Persistence file name under {@code config/mivetix}. */
	private static final String MACRO_FILE_NAME = "macros.json";

	/**
	 * Volatile so the unlocked first read in get() sees a fully built instance.
	 */
	private static volatile MacroService instance;

	/**
	 * Master switch for the whole macros feature. While {@code false} recording and playback
	 * refuse to start; loaded macros stay listed and can still be deleted.
	 */
	private static volatile boolean featureEnabled = true;

	/** Applies the macros feature gate. */
	public static void setFeatureEnabled(boolean enabled) {
		// The flag is static and applies to every instance, including ones created later by
		// bind().
		featureEnabled = enabled;
		log.info("Macros {}", enabled ? "enabled" : "disabled");
	}

	/** Current macros feature gate. */
	public static boolean isFeatureEnabled() {
		return featureEnabled;
	}

	private final CommandMacroRecorder recorder;
	private final com.mivetix.core.command.CommandManager commandManager;
	private final Path macroFile;

	public MacroService(CommandMacroRecorder recorder, com.mivetix.core.command.CommandManager commandManager) {
		this(recorder, commandManager, defaultMacroFile());
	}

	public MacroService(CommandMacroRecorder recorder, com.mivetix.core.command.CommandManager commandManager,
		Path macroFile) {
		// A null recorder is replaced by one over a fresh, empty registry, so commands registered
		// elsewhere are not visible to it.
		this.recorder = recorder != null ? recorder : createStandaloneRecorder();
		this.commandManager = commandManager;
		// May be null. saveMacros and loadMacros then fail or return false instead of throwing.
		this.macroFile = macroFile;
	}

	/**
	 * Resolves the service from the client bootstrap, falling back to a standalone recorder when
	 * the bootstrap or its recorder is unavailable.
	 */
	public static MacroService get() {
		// Double-checked locking: the volatile field is read once outside the lock and again
		// inside it.
		MacroService local = instance;
		if (local == null) {
			synchronized (MacroService.class) {
				local = instance;
				if (local == null) {
					com.mivetix.core.command.CommandManager manager = null;
					CommandMacroRecorder recorder = null;
					try {
						MiveTixBootstrap bootstrap = MiveTixBootstrap.get();
						if (bootstrap != null) {
							manager = bootstrap.commandManager();
							if (manager != null) {
								recorder = manager.getMacroRecorder();
							}
						}
					} catch (Throwable t) {
						log.warn("Bootstrap unavailable for macros: {}", t.toString());
					}
					// The instance is cached even when the bootstrap failed. It stays standalone
					// until bind() or reset() replaces it.
					instance = local = new MacroService(recorder, manager);
				}
			}
		}
		return local;
	}

	/** Replaces the shared instance with one over the given recorder and manager. */
	public static void bind(CommandMacroRecorder recorder, com.mivetix.core.command.CommandManager manager) {
		synchronized (MacroService.class) {
			// Macros held by the previous instance's recorder are not carried over.
			instance = new MacroService(recorder, manager);
		}
	}

	/** Clears the shared instance. */
	public static void reset() {
		synchronized (MacroService.class) {
			instance = null;
		}
	}

	public CommandMacroRecorder recorder() {
		return recorder;
	}

	public com.mivetix.core.command.CommandManager commandManager() {
		return commandManager;
	}

	public Path macroFile() {
		return macroFile;
	}

	/** Starts recording a new macro; false when the feature is disabled or already recording. */
	public boolean startRecording(String name) {
		if (!featureEnabled) {
			log.warn("Macro recording refused - the macros feature is disabled");
			return false;
		}
		if (recorder.isRecording()) {
			return false;
		}
		// A null or blank name is recorded as "Macro". The log line below still shows the raw
		// name.
		recorder.startRecording(name == null || name.isBlank() ? "Macro" : name);
		log.info("Macro recording started: {}", name);
		return true;
	}

	/** Stops the recording and returns the captured macro, if any recording was active. */
	public Optional<CommandMacroRecorder.Macro> stopRecording() {
		if (!recorder.isRecording()) {
			return Optional.empty();
		}
		// The recorder may return null, which becomes an empty Optional.
		return Optional.ofNullable(recorder.stopRecording());
	}

	/**
	 * Plays a macro by id. Completion and failure surface as notifications.
	 */
	public CompletableFuture<Void> play(String id) {
		if (!featureEnabled) {
			log.warn("Macro playback refused - the macros feature is disabled");
			// Refusals come back as failed futures rather than thrown exceptions, so callers must
			// inspect the future.
			return CompletableFuture.failedFuture(new IllegalStateException("Macros are disabled"));
		}
		Optional<CommandMacroRecorder.Macro> macro = recorder.getMacro(id);
		if (macro.isEmpty()) {
			return CompletableFuture.failedFuture(new IllegalArgumentException("Unknown macro: " + id));
		}
		// The name is captured before playback so the notification can still show it after the
		// macro changes.
		String name = macro.get().name();
		// The returned future completes the same way as playback. A notification is posted on both
		// paths.
		return recorder.playMacro(id).whenComplete((v, t) -> {
			if (t != null) {
				NotificationManager.error("Macro playback failed: " + name);
			} else {
				NotificationManager.success("Macro completed: " + name);
			}
		});
	}

	/** Stops the running playback. */
	public void stopPlayback() {
		recorder.stopPlayback();
	}

	/**
	 * Deletes a macro by id.
	 *
	 * @return {@code true} when a macro was removed
	 */
	public boolean delete(String id) {
		// Checked first so the result reports whether anything was actually removed.
		if (recorder.getMacro(id).isEmpty()) {
			return false;
		}
		recorder.deleteMacro(id);
		log.info("Macro deleted: {}", id);
		return true;
	}

	public boolean isRecording() {
		return recorder.isRecording();
	}

	public boolean isPlaying() {
		return recorder.isPlaying();
	}

	public List<CommandMacroRecorder.Macro> macros() {
		// Every call sorts by name into a new unmodifiable list.
		return recorder.getMacros().stream()
			.sorted(Comparator.comparing(CommandMacroRecorder.Macro::name))
			.toList();
	}

	public Optional<CommandMacroRecorder.Macro> macro(String id) {
		return recorder.getMacro(id);
	}

	public int macroCount() {
		return recorder.getMacros().size();
	}

	/** Action count of a macro, or -1 when the id is unknown. */
	public int actionCount(String id) {
		return recorder.getMacro(id).map(m -> m.commands().size()).orElse(-1);
	}

	/** Persists all macros to {@link #macroFile()}. */
	public boolean saveMacros() {
		try {
			// Parent directories are created as needed. Any failure is logged and reported as
			// false.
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

	/** Loads macros from {@link #macroFile()}; returns false when no file exists yet. */
	public boolean loadMacros() {
		try {
			// A missing or unset file is not an error; it means nothing has been saved yet.
			if (macroFile == null || !Files.exists(macroFile)) {
				return false;
			}
			recorder.loadMacros(macroFile);
			return true;
		} catch (Throwable t) {
			log.warn("Failed to load macros: {}", t.toString());
			return false;
		}
	}

	private static CommandMacroRecorder createStandaloneRecorder() {
		CommandExecutor executor = new CommandExecutor(
			new CommandRegistry(),
			new PermissionSystemImpl());
		return new CommandMacroRecorder(executor);
	}

	private static Path defaultMacroFile() {
		try {
			// Resolves to <game dir>/config/mivetix/macros.json. When no client is available,
			// the path is relative to the working directory.
			class_310 mc = class_310.method_1551();
			if (mc != null && mc.field_1697 != null) {
				return mc.field_1697.toPath().resolve("config").resolve("mivetix").resolve(MACRO_FILE_NAME);
			}
		} catch (Throwable ignored) {
			// no client yet; fall through to a relative path
		}
		return new File("config").toPath().resolve("mivetix").resolve(MACRO_FILE_NAME);
	}
}
