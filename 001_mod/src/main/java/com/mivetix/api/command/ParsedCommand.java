package com.mivetix.api.command;

/**
 * A tokenised Hero Client command line: the command name (empty for a bare prefix) and the
 * positional arguments as typed, with quotes and escapes already resolved.
 */
public record ParsedCommand(String commandName, String[] rawArgs) {
}
