/*
 * Routes chat and command text typed in the client to a core command manager, and registers a
 * fixed set of built-in commands (help, version, features, screenshot, replay, settings, perf) on
 * that manager when constructed. handleChatInput strips the prefix, parses the rest, looks up the
 * definition by name, binds positional arguments to declared argument names and executes by id.
 * The result is reported asynchronously through postChat. execute follows the same path but waits
 * up to five seconds and returns a CommandOutcome instead of posting to chat. installChatHook
 * connects handleChatInput to Fabric's send events, and no input arrives until the caller invokes
 * it.
 */
package com.mivetix.mod.feature.command;

import com.mivetix.api.command.CommandParseException;
import com.mivetix.api.command.ParsedCommand;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.command.CommandExecutor;
import com.mivetix.core.command.CommandParser;
import com.mivetix.core.command.CommandRegistry;
import com.mivetix.core.performance.ResourceMonitor;
import com.mivetix.mod.MinecraftFPS;
import com.mivetix.mod.adapter.ChatAdapter;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.perfstats.PerformanceManager;
import com.mivetix.mod.feature.replay.ReplayManager;
import com.mivetix.mod.feature.screenshot.ScreenshotManager;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.screen.HeroSettingsScreen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Hero Client command bridge — the runtime glue between Minecraft's chat
 * layer and the core {@link com.mivetix.core.command.CommandManager}.
 *
 * <p>Every command is a {@link CommandRegistry.CommandDefinition} executed
 * through the core command manager.</p>
 *
 * <p>Built-in commands:</p>
 *
 * <pre>{@code
 * /hc help               list every command
 * /hc version            show the client version
 * /hc features           enumerate active feature toggles
 * /hc screenshot         capture frame
 * /hc replay start|stop|status
 * /hc settings           open settings UI
 * /hc perf               perf + memory stats
 * }</pre>
 *
 * <p>Feedback is sent back through {@link ChatAdapter} when one is present,
 * otherwise as a client chat message.</p>
 */
@Environment(EnvType.CLIENT)
public class CoreCommandBridge {

    /**
     * Shared by all instances; used to log hook installation and the number of registered
     * commands.
     */
    private static final Logger log = LoggerFactory.getLogger(CoreCommandBridge.class);

    /**
     * Required and non-null; both dispatch and the registry lookups used by every built-in command
     * go through this manager.
     */
    private final com.mivetix.core.command.CommandManager coreCommandManager;
    /**
     * May be null, in which case postChat falls back to a client message built from the text.
     */
    private final ChatAdapter chatAdapter;
    /**
     * Read on every version command run, so the reported value can change after construction.
     */
    private final Supplier<String> versionSupplier;

    /**
     * One parser per bridge, used by both handleChatInput and execute to split the text after the
     * prefix into a command name and raw arguments.
     */
    private final CommandParser parser = new CommandParser();

    /**
     * Constructs a bridge bound to the given core manager. Registers every
     * built-in command on construction so {@code /hc help} is immediately
     * useful, then {@link #installChatHook()} must be wired by the caller
     * to actually receive input.
     */
    public CoreCommandBridge(com.mivetix.core.command.CommandManager coreCommandManager, ChatAdapter chatAdapter, Supplier<String> versionSupplier) {
        this.coreCommandManager = Objects.requireNonNull(coreCommandManager, "coreCommandManager must not be null");
        this.chatAdapter = chatAdapter;
        // A null supplier is replaced so the version command prints "unknown" rather than failing.
        this.versionSupplier = versionSupplier != null ? versionSupplier : () -> "unknown";
        // Runs last in the constructor because the command lambdas capture this and use postChat,
        // registry and versionSupplier, which must already be assigned.
        registerBuiltInCommands();
    }

    /** Returns the bridged core command manager. */
    public com.mivetix.core.command.CommandManager commandManager() { return coreCommandManager; }

    /** Convenience accessor for the underlying registry. */
    public CommandRegistry registry() { return coreCommandManager.getRegistry(); }

    /**
     * Tries to handle a chat input as a Hero Client command. Accepts
     * {@code /hc ...}, {@code /hero ...}, or the bare {@code hc ...} /
     * {@code hero ...} forms.
     *
     * @return {@code true} when we owned the input; the chat hook should
     *         suppress the default send and avoid forwarding the line.
     */
    public boolean handleChatInput(String input) {
        // A null input is not claimed, so the chat hook lets it pass through unchanged.
        if (input == null) return false;

        // Strip the "/hc", "hc", "/hero" or "hero" prefix so only the
        // command itself is parsed.
        String trimmed = input.trim();
        String inner;
        // A bare prefix with nothing after it is still claimed and becomes an empty inner string,
        // which later produces the usage hint.
        if (trimmed.equalsIgnoreCase("/hc") || trimmed.equalsIgnoreCase("hc")
                || trimmed.equalsIgnoreCase("/hero") || trimmed.equalsIgnoreCase("hero")) {
            inner = "";
        } else if (trimmed.startsWith("/hc ") || trimmed.startsWith("hc ")
                || trimmed.startsWith("/hero ") || trimmed.startsWith("hero ")) {
            // The prefixes contain no space, so the first space ends the prefix; for "/hc replay
            // start" indexOf returns 3 and inner becomes "replay start".
            inner = trimmed.substring(trimmed.indexOf(' ') + 1);
        } else {
            // Text without one of the four prefixes is left for normal chat handling; for example
            // "/help" and "hcx" both return false.
            return false;
        }

        try {
            ParsedCommand parsed = parser.parse(inner);
            // Reached when the inner text holds no command name, for example after "/hc" alone.
            if (parsed.commandName().isEmpty()) {
                postChat("§7", "Type /hc help for available commands.");
                return true;
            }

            // Lookup is by the typed name (such as "replay"), while execution below uses the
            // definition's id (such as "hero.replay").
            Optional<CommandRegistry.CommandDefinition> defOpt = registry().get(parsed.commandName());
            if (defOpt.isEmpty()) {
                postChat("§c", "Unknown command: /hc " + parsed.commandName());
                return true;
            }
            CommandRegistry.CommandDefinition def = defOpt.get();

            // Map raw string args onto the declared argument names so the
            // executor sees a map keyed by name.
            Map<String, Object> args = bindArguments(def, parsed);

            // Execute against the canonical (id-keyed) registry entry and
            // report the outcome asynchronously.
            CompletableFuture<CommandExecutor.ExecutionResult> future = coreCommandManager.execute(def.id(), args);
            // The callback may run on whatever thread completes the future, which is why postChat
            // schedules its own chat output.
            future.whenComplete((result, error) -> {
                if (error != null) {
                    postChat("§c", "Command failed: " + error.getMessage());
                    return;
                }
                // A null result with no error is reported as a failure instead of being
                // dereferenced.
                if (result == null) {
                    postChat("§c", "Command failed: no result");
                    return;
                }
                // On failure the result's message is shown as-is; on success only a non-empty
                // String payload is posted, so other data types produce no chat line.
                if (!result.success()) {
                    postChat("§c", result.message());
                    return;
                }
                Object data = result.data().orElse(null);
                if (data instanceof String message && !message.isEmpty()) {
                    postChat("§a", message);
                }
            });
            // The input counts as handled as soon as it is dispatched, before the command
            // finishes, so the hook suppresses sending it.
            return true;
        } catch (CommandParseException e) {
            // Parse errors are still claimed, so malformed command text is never sent on as chat.
            postChat("§c", "Parse error: " + e.getMessage());
            return true;
        }
    }

    /**
     * Result of {@link #execute(String)} — a snapshot of the dispatch the
     * core command manager returned, surfaced as a record so callers can
     * render feedback without digging through
     * {@link com.mivetix.core.command.CommandExecutor.ExecutionResult}.
     */
    public record CommandOutcome(boolean success, String message, String commandId) {}

    /**
     * Executes a command and returns a synchronous outcome. Parses like
     * {@link #handleChatInput(String)} (a leading {@code /hc}, {@code hero}
     * or plain {@code /} is optional) but blocks for the result with a
     * 5-second ceiling.
     */
    public CommandOutcome execute(String input) {
        // Unlike handleChatInput, this method never passes input through; every path returns an
        // outcome.
        if (input == null) return new CommandOutcome(false, "No input provided", null);
        String trimmed = input.trim();
        // Blank input is rejected here before prefix handling, with the same hint used when the
        // parsed name is empty.
        if (trimmed.isEmpty()) return new CommandOutcome(false, "Type /hc help for available commands.", null);

        String inner;
        // Only prefixes followed by a space are stripped; a lone "hc" matches neither branch, so
        // it is parsed as a command named "hc".
        if (trimmed.startsWith("/hc ") || trimmed.startsWith("hc ")
                || trimmed.startsWith("/hero ") || trimmed.startsWith("hero ")) {
            inner = trimmed.substring(trimmed.indexOf(' ') + 1);
        } else if (trimmed.startsWith("/")) {
            // Any other leading slash is dropped, so "/perf" and "perf" both resolve to the perf
            // command.
            inner = trimmed.substring(1);
        } else {
            inner = trimmed;
        }
        try {
            ParsedCommand parsed = parser.parse(inner);
            if (parsed.commandName().isEmpty()) {
                return new CommandOutcome(false, "Type /hc help for available commands.", null);
            }
            Optional<CommandRegistry.CommandDefinition> defOpt = registry().get(parsed.commandName());
            if (defOpt.isEmpty()) {
                return new CommandOutcome(false, "Unknown command: " + parsed.commandName(), null);
            }
            CommandRegistry.CommandDefinition def = defOpt.get();
            Map<String, Object> args = bindArguments(def, parsed);

            CompletableFuture<CommandExecutor.ExecutionResult> future = coreCommandManager.execute(def.id(), args);
            // Blocks the calling thread for up to five seconds; a timeout does not cancel the
            // future, so the command may still complete afterwards.
            CommandExecutor.ExecutionResult result = future.get(5, TimeUnit.SECONDS);
            if (result == null) {
                return new CommandOutcome(false, "Command failed: no result", def.id());
            }
            Object data = result.data().orElse(null);
            // Prefers a non-empty String payload, then a non-empty result message, then a fixed
            // text; for example data "Hero Client v2" and message "ok" yield "Hero Client v2",
            // while data null and message "" yield "Command executed".
            String message = data instanceof String s && !s.isEmpty() ? s
                    : (result.message() != null && !result.message().isEmpty() ? result.message() : "Command executed");
            // The chosen message is returned even when success is false, so callers must check the
            // success flag.
            return new CommandOutcome(result.success(), message, def.id());
        } catch (CommandParseException e) {
            return new CommandOutcome(false, "Parse error: " + e.getMessage(), null);
        } catch (TimeoutException e) {
            return new CommandOutcome(false, "Command timed out", null);
        } catch (CancellationException e) {
            return new CommandOutcome(false, "Command cancelled", null);
        } catch (InterruptedException e) {
            // Restores the interrupt flag cleared by the blocking get so callers further up can
            // still see it.
            Thread.currentThread().interrupt();
            return new CommandOutcome(false, "Command interrupted", null);
        } catch (Exception e) {
            // Catches every other failure, including a future that completed exceptionally.
            return new CommandOutcome(false, "Command failed: " + e.getMessage(), null);
        }
    }

    /**
     * Wires the bridge into the client chat layer via Fabric's
     * {@link ClientSendMessageEvents}. Inputs handled by the bridge are
     * not sent on; everything else passes through unchanged.
     */
    public void installChatHook() {
        // Returning false from an allow callback stops the send, so the result of handleChatInput
        // is negated; handled lines are dropped and everything else is allowed.
        ClientSendMessageEvents.ALLOW_CHAT.register(message -> !handleChatInput(message));
        // The same handler serves commands, which is why handleChatInput accepts both the slashed
        // and the bare prefix forms.
        ClientSendMessageEvents.ALLOW_COMMAND.register(command -> !handleChatInput(command));
        log.info("Core command bridge chat hook installed");
    }

    // -------- Built-in command registrations ---------------------------

    private void registerBuiltInCommands() {
        // Registration order only matters for the log count below; help reads the registry when it
        // runs, so it lists commands registered after it too.
        registerHelpCommand();
        registerVersionCommand();
        registerFeaturesCommand();
        registerScreenshotCommand();
        registerReplayCommand();
        registerSettingsCommand();
        registerPerfCommand();

        // The count is the registry total, which includes any commands registered on the manager
        // before this bridge.
        log.info("Registered {} built-in bridge commands", registry().getCommandCount());
    }

    private void registerScreenshotCommand() {
        CommandRegistry.CommandDefinition def = new CommandRegistry.CommandDefinition(
                "hero.screenshot", "screenshot",
                "Take a Hero Client screenshot",
                CommandRegistry.Category.SYSTEM, "mod", "1.9.5",
                List.of(),
                Map.of(),
                List.of(),
                String.class, false, null, false, null, Map.of(),
                args -> {
                    // The capture runs inside the task, so the immediate return value is only a
                    // progress note and the real result arrives later via postChat.
                    class_310 mc = class_310.method_1551();
                    Runnable task = () -> {
                        try {
                            ScreenshotManager.ScreenshotEntry entry =
                                    ScreenshotManager.get().capture();
                            postChat("§a", "Screenshot saved: " + entry.filename() + " ("
                                    + ScreenshotManager.formatBytes(entry.sizeBytes()) + ")");
                        } catch (Exception e) {
                            postChat("§c", "Screenshot failed: " + e.getMessage());
                        }
                    };
                    // Without a client instance the capture runs inline on the executing thread.
                    if (mc != null) mc.execute(task);
                    else task.run();
                    return "Capturing screenshot...";
                });
        coreCommandManager.register(def);
    }

    private void registerReplayCommand() {
        CommandRegistry.CommandArgument action = new CommandRegistry.CommandArgument(
                "action", CommandRegistry.ArgumentType.ENUM, true, null,
                "start, stop or status", List.of("start", "stop", "status"));
        CommandRegistry.CommandDefinition def = new CommandRegistry.CommandDefinition(
                "hero.replay", "replay",
                "Control replay recording (start|stop|status)",
                CommandRegistry.Category.REPLAY, "mod", "1.9.5",
                List.of(),
                Map.of(),
                List.of(action),
                String.class, false, null, false, null, Map.of(),
                args -> {
                    // The single declared argument is bound positionally by bindArguments, so "/hc
                    // replay stop" gives action "stop".
                    Object raw = args.get("action");
                    // A missing argument defaults to the status report.
                    String actionName = raw == null ? "status" : raw.toString().toLowerCase();
                    ReplayManager rm = ReplayManager.get();
                    // Any value other than start or stop, as long as it reaches this lambda, falls
                    // to the default branch and reports status.
                    return switch (actionName) {
                        case "start" -> { rm.startRecording();
                            yield "Replay recording started \u00b7 frames stream in while you play"; }
                        case "stop" -> { rm.stopRecording();
                            yield "Replay stopped \u00b7 " + rm.getFrameCount() + " frames \u00b7 " + rm.getDurationMs() + "ms"; }
                        default -> "Replay " + (rm.isRecording() ? "RECORDING" : "idle")
                                + " \u00b7 " + rm.getFrameCount() + " frames \u00b7 " + rm.getDurationMs() + "ms";
                    };
                });
        coreCommandManager.register(def);
    }

    private void registerSettingsCommand() {
        CommandRegistry.CommandDefinition def = new CommandRegistry.CommandDefinition(
                "hero.settings", "settings",
                "Open the Hero Client settings screen",
                CommandRegistry.Category.SETTINGS, "mod", "1.9.5",
                List.of(),
                Map.of(),
                List.of(),
                String.class, false, null, false, null, Map.of(),
                args -> {
                    class_310 mc = class_310.method_1551();
                    // Returned as a normal success string, not as an error.
                    if (mc == null) return "Settings unavailable outside the client";
                    // The screen is opened later through the client's execute call, so the
                    // returned text only announces the request.
                    mc.execute(() -> McCompat.setScreen(mc, new HeroSettingsScreen()));
                    return "Opening settings...";
                });
        coreCommandManager.register(def);
    }

    private void registerPerfCommand() {
        CommandRegistry.CommandDefinition def = new CommandRegistry.CommandDefinition(
                "hero.perf", "perf",
                "Show Hero Client performance statistics",
                CommandRegistry.Category.PERFORMANCE, "mod", "1.9.5",
                List.of(),
                Map.of(),
                List.of(),
                String.class, false, null, false, null, Map.of(),
                args -> {
                    // A fresh ResourceMonitor is created on each invocation to take the thread and
                    // processor snapshot.
                    ResourceMonitor.ResourceSnapshot snap = new ResourceMonitor().snapshot();
                    int total = FeatureRegistry.getAllFeatures().size();
                    int enabled = 0;
                    for (FeatureRegistry.Feature f : FeatureRegistry.getAllFeatures()) {
                        // A feature whose enabled check throws is counted as disabled, so one
                        // failing check does not abort the report.
                        try { if (FeatureRegistry.isEnabled(f.id())) enabled++; } catch (Throwable ignored) {}
                    }
                    StringBuilder sb = new StringBuilder("Hero Client performance:");
                    sb.append("\n FPS: ").append(MinecraftFPS.get());
                    sb.append("\n Avg FPS: ").append(PerformanceManager.getAverageFps());
                    sb.append("\n Memory: ").append(PerformanceManager.getMemoryUsage());
                    sb.append("\n Threads: ").append(snap.threadCount()).append(" \u00b7 CPUs: ").append(snap.processors());
                    sb.append("\n Features enabled: ").append(enabled).append(" / ").append(total);
                    sb.append("\n Score: ").append(PerformanceManager.getPerformanceScore());
                    return sb.toString();
                });
        coreCommandManager.register(def);
    }

    private void registerHelpCommand() {
        CommandRegistry.CommandDefinition def = new CommandRegistry.CommandDefinition(
                "hero.help", "help",
                "List all available Hero Client commands",
                CommandRegistry.Category.UI, "mod", "1.9.5",
                List.of(),
                Map.of(),
                List.of(),
                String.class, false, null, false, null, Map.of(),
                args -> {
                    StringBuilder sb = new StringBuilder("Hero Client commands:");
                    // Iterates the registry at run time, so each line shows a command's name and
                    // description as registered when help is invoked.
                    for (CommandRegistry.CommandDefinition d : registry().getAll()) {
                        sb.append("\n /hc ").append(d.name()).append(" - ").append(d.description());
                    }
                    return sb.toString();
                });
        coreCommandManager.register(def);
    }

    private void registerVersionCommand() {
        // The version string is produced lazily by the lambda rather than stored in the
        // definition.
        CommandRegistry.CommandDefinition def = new CommandRegistry.CommandDefinition(
                "hero.version", "version",
                "Show Hero Client version",
                CommandRegistry.Category.SYSTEM, "mod", "1.9.5",
                List.of(),
                Map.of(),
                List.of(),
                String.class, false, null, false, null, Map.of(),
                args -> "Hero Client v" + versionSupplier.get());
        coreCommandManager.register(def);
    }

    private void registerFeaturesCommand() {
        CommandRegistry.CommandDefinition def = new CommandRegistry.CommandDefinition(
                "hero.features", "features",
                "Show active Hero Client features",
                CommandRegistry.Category.UI, "mod", "1.9.5",
                List.of(),
                Map.of(),
                List.of(),
                String.class, false, null, false, null, Map.of(),
                args -> {
                    StringBuilder sb = new StringBuilder("Active features:");
                    int count = 0;
                    for (FeatureRegistry.Feature f : FeatureRegistry.getAllFeatures()) {
                        if (FeatureRegistry.isEnabled(f.id())) {
                            sb.append("\n ").append(f.name());
                            count++;
                        }
                    }
                    // With no enabled features the output is the single line "Active features:
                    // none".
                    if (count == 0) sb.append(" none");
                    return sb.toString();
                });
        coreCommandManager.register(def);
    }

    // -------- Helpers ----------------------------------------------------

    private Map<String, Object> bindArguments(CommandRegistry.CommandDefinition def, ParsedCommand parsed) {
        Map<String, Object> args = new HashMap<>();
        List<CommandRegistry.CommandArgument> argDefs = def.arguments();
        String[] rawArgs = parsed.rawArgs();
        // Binding is positional and stops at the shorter list: extra raw words are dropped and
        // missing ones are left out of the map; for replay with raw args ["start", "x"] the map is
        // {action=start}.
        for (int i = 0; i < rawArgs.length && i < argDefs.size(); i++) {
            // Values are bound as raw strings with no type conversion here.
            args.put(argDefs.get(i).name(), rawArgs[i]);
        }
        return args;
    }

    private void postChat(String color, String message) {
        // All chat output is wrapped in one task so it can be scheduled as a unit, whatever thread
        // postChat is called from.
        Runnable task = () -> {
            // The adapter receives the prefix and message separately; the fallback path instead
            // concatenates them with a fixed tag.
            if (chatAdapter != null) {
                chatAdapter.addToChatWithPrefix(color, message);
            } else {
                class_310 mc = class_310.method_1551();
                // With no adapter, the message is dropped silently when either the client instance
                // or field_1724 is null.
                if (mc != null && mc.field_1724 != null) {
                    McCompat.displayClientMessage(
                            mc.field_1724,
                            class_2561.method_43470(color + "[Hero] \u00a7r " + message),
                            false
                    );
                }
            }
        };
        // Looked up again for scheduling, independent of the lookup inside the task.
        class_310 mc = class_310.method_1551();
        if (mc != null) {
            // When a client instance exists, output goes through its execute method instead of
            // running on the calling thread; only without one does it run inline.
            mc.execute(task);
        } else {
            task.run();
        }
    }
}
