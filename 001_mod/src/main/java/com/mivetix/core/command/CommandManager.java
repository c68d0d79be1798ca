package com.mivetix.core.command;

import com.mivetix.core.permission.PermissionSystemImpl;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Core command facade: owns the registry, the executor and the macro recorder. Commands run
 * asynchronously; each one that succeeds is handed to the recorder, which keeps it while a
 * macro is being recorded.
 */
public class CommandManager {

    private final CommandRegistry registry = new CommandRegistry();
    private final CommandExecutor executor = new CommandExecutor(registry, new PermissionSystemImpl());
    private final CommandMacroRecorder macroRecorder = new CommandMacroRecorder(executor);

    public void register(CommandRegistry.CommandDefinition def) {
        registry.register(def);
    }

    public CommandRegistry getRegistry() {
        return registry;
    }

    public CommandMacroRecorder getMacroRecorder() {
        return macroRecorder;
    }

    /** Executes a command off the calling thread; the future completes with its result. */
    public CompletableFuture<CommandExecutor.ExecutionResult> execute(String commandId, Map<String, Object> args) {
        return CompletableFuture.supplyAsync(() -> {
            CommandExecutor.ExecutionResult result = executor.execute(commandId, args);
            if (result.success()) macroRecorder.record(commandId, args);
            return result;
        });
    }
}
