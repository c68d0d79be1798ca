package com.mivetix.core.command;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * Store of command definitions, keyed by id and kept in registration order. Lookups accept the
 * id, or the name or an alias in any case, so chat input and canonical ids both resolve.
 */
public class CommandRegistry {

    /** Command grouping for help and the palette. */
    public enum Category { SYSTEM, REPLAY, SETTINGS, PERFORMANCE, UI }

    /** Value type a raw argument is converted to before the handler sees it. */
    public enum ArgumentType { STRING, INTEGER, DOUBLE, BOOLEAN, ENUM }

    /**
     * A positional argument. {@code defaultValue} is used when an optional argument is absent;
     * {@code allowedValues} lists the choices of an {@link ArgumentType#ENUM} argument.
     */
    public record CommandArgument(String name, ArgumentType type, boolean required, Object defaultValue,
                                  String description, List<String> allowedValues) {
    }

    /**
     * One command. The handler receives the converted arguments by name and returns the result
     * data (a String is shown to the player). {@code permission} is checked when
     * {@code requiresPermission} is set.
     */
    public record CommandDefinition(String id, String name, String description, Category category,
                                    String owner, String version, List<String> aliases,
                                    Map<String, String> examples, List<CommandArgument> arguments,
                                    Class<?> resultType, boolean requiresPermission, String permission,
                                    boolean deprecated, String deprecationMessage, Map<String, String> metadata,
                                    Function<Map<String, Object>, Object> handler) {
    }

    private final Map<String, CommandDefinition> commands = new LinkedHashMap<>();

    /** Adds a command; a later definition with the same id replaces the earlier one. */
    public synchronized void register(CommandDefinition def) {
        commands.put(def.id(), def);
    }

    public synchronized Optional<CommandDefinition> get(String key) {
        if (key == null) return Optional.empty();
        CommandDefinition byId = commands.get(key);
        if (byId != null) return Optional.of(byId);
        String lower = key.toLowerCase(Locale.ROOT);
        for (CommandDefinition def : commands.values()) {
            if (def.name().toLowerCase(Locale.ROOT).equals(lower)) return Optional.of(def);
            if (def.aliases() != null) {
                for (String alias : def.aliases()) {
                    if (alias.toLowerCase(Locale.ROOT).equals(lower)) return Optional.of(def);
                }
            }
        }
        return Optional.empty();
    }

    public synchronized Collection<CommandDefinition> getAll() {
        return List.copyOf(commands.values());
    }

    public synchronized int getCommandCount() {
        return commands.size();
    }
}
