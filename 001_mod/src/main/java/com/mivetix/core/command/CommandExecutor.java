package com.mivetix.core.command;

import com.mivetix.core.permission.PermissionSystemImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Runs commands from a {@link CommandRegistry}: resolves the command, checks its permission,
 * validates and converts the arguments by their declared type, then calls the handler. Every
 * problem comes back as a failed {@link ExecutionResult} with a message for the player.
 */
public class CommandExecutor {

    /** Outcome of one execution; {@code data} is the handler's return value. */
    public record ExecutionResult(boolean success, String message, Optional<Object> data) {
        static ExecutionResult ok(Object data) {
            return new ExecutionResult(true, null, Optional.ofNullable(data));
        }

        static ExecutionResult failure(String message) {
            return new ExecutionResult(false, message, Optional.empty());
        }
    }

    private final CommandRegistry registry;
    private final PermissionSystemImpl permissions;

    public CommandExecutor(CommandRegistry registry, PermissionSystemImpl permissions) {
        this.registry = registry;
        this.permissions = permissions;
    }

    /** Runs the command on the calling thread; raw argument values may be strings. */
    public ExecutionResult execute(String commandId, Map<String, Object> rawArgs) {
        Optional<CommandRegistry.CommandDefinition> found = registry.get(commandId);
        if (found.isEmpty()) return ExecutionResult.failure("Unknown command: " + commandId);
        CommandRegistry.CommandDefinition def = found.get();
        if (def.requiresPermission() && !permissions.hasPermission(def.permission())) {
            return ExecutionResult.failure("Permission denied: " + def.permission());
        }

        Map<String, Object> args = new HashMap<>();
        for (CommandRegistry.CommandArgument arg : def.arguments()) {
            Object raw = rawArgs == null ? null : rawArgs.get(arg.name());
            if (raw == null) {
                if (arg.required()) return ExecutionResult.failure("Missing required argument: " + arg.name());
                if (arg.defaultValue() != null) args.put(arg.name(), arg.defaultValue());
                continue;
            }
            Object value = convert(arg, raw.toString());
            if (value == null) {
                String expected = arg.type() == CommandRegistry.ArgumentType.ENUM
                        ? "one of " + String.join(", ", arg.allowedValues())
                        : arg.type().name().toLowerCase(Locale.ROOT);
                return ExecutionResult.failure("Invalid value for " + arg.name() + ": '" + raw + "' (expected " + expected + ")");
            }
            args.put(arg.name(), value);
        }

        try {
            return ExecutionResult.ok(def.handler().apply(args));
        } catch (RuntimeException e) {
            return ExecutionResult.failure("Command failed: " + e.getMessage());
        }
    }

    /** The typed value, or null when the text does not fit the argument's type. */
    private static Object convert(CommandRegistry.CommandArgument arg, String text) {
        try {
            return switch (arg.type()) {
                case STRING -> text;
                case INTEGER -> Integer.parseInt(text.trim());
                case DOUBLE -> Double.parseDouble(text.trim());
                case BOOLEAN -> text.equalsIgnoreCase("true") ? Boolean.TRUE
                        : text.equalsIgnoreCase("false") ? Boolean.FALSE : null;
                case ENUM -> matchAllowed(arg.allowedValues(), text);
            };
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String matchAllowed(List<String> allowed, String text) {
        for (String value : allowed) {
            if (value.equalsIgnoreCase(text)) return value;
        }
        return null;
    }
}
