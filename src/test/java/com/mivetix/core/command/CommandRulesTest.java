package com.mivetix.core.command;

import com.mivetix.api.command.CommandParseException;
import com.mivetix.api.command.ParsedCommand;
import com.mivetix.core.permission.PermissionSystemImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

/** Rules and error paths of the /hc parser, the executor and the macro recorder. */
class CommandRulesTest {

    private static CommandRegistry.CommandDefinition def(String id, String name, boolean guarded,
            List<CommandRegistry.CommandArgument> args, java.util.function.Function<Map<String, Object>, Object> handler) {
        return new CommandRegistry.CommandDefinition(id, name, "test", CommandRegistry.Category.SYSTEM, "test", "1",
                List.of(), Map.of(), args, String.class, guarded, guarded ? "hero.admin" : null, false, null, Map.of(), handler);
    }

    @Test
    void parserSplitsQuotesAndEscapesAndRejectsMalformedInput() throws Exception {
        CommandParser parser = new CommandParser();
        ParsedCommand parsed = parser.parse("  waypoint add \"My Base\" 'x y' a\\\"b \"\"");
        assertEquals("waypoint", parsed.commandName());
        assertArrayEquals(new String[]{"add", "My Base", "x y", "a\"b", ""}, parsed.rawArgs());

        ParsedCommand blank = parser.parse("   ");
        assertEquals("", blank.commandName());
        assertEquals(0, blank.rawArgs().length);

        CommandParseException e = assertThrows(CommandParseException.class, () -> parser.parse("replay \"start"));
        assertTrue(e.getMessage().startsWith("Unterminated quote"), e.getMessage());
        assertThrows(CommandParseException.class, () -> parser.parse("help \\"));
    }

    @Test
    void executorChecksCommandArgumentsAndPermission() {
        CommandRegistry registry = new CommandRegistry();
        List<Map<String, Object>> seen = new CopyOnWriteArrayList<>();
        registry.register(def("t.tp", "tp", false, List.of(
                new CommandRegistry.CommandArgument("count", CommandRegistry.ArgumentType.INTEGER, true, null, "", List.of()),
                new CommandRegistry.CommandArgument("mode", CommandRegistry.ArgumentType.ENUM, false, "fast", "", List.of("fast", "slow"))),
                args -> { seen.add(args); return "ok"; }));
        registry.register(def("t.admin", "admin", true, List.of(), args -> "done"));

        CommandExecutor executor = new CommandExecutor(registry, new PermissionSystemImpl());
        assertEquals("Unknown command: nope", executor.execute("nope", Map.of()).message());
        assertEquals("Missing required argument: count", executor.execute("t.tp", Map.of()).message());
        CommandExecutor.ExecutionResult wrongType = executor.execute("t.tp", Map.of("count", "abc"));
        assertFalse(wrongType.success());
        assertTrue(wrongType.message().startsWith("Invalid value for count"), wrongType.message());
        assertFalse(executor.execute("t.tp", Map.of("count", "1", "mode", "warp")).success());
        assertTrue(seen.isEmpty(), "the handler must not run when validation fails");

        // Lookup by name ignores case; values are converted and defaults filled in.
        CommandExecutor.ExecutionResult ok = executor.execute("TP", Map.of("count", "3"));
        assertTrue(ok.success());
        assertEquals("ok", ok.data().orElse(null));
        assertEquals(Map.of("count", 3, "mode", "fast"), seen.get(0));
        executor.execute("t.tp", Map.of("count", "1", "mode", "SLOW"));
        assertEquals("slow", seen.get(1).get("mode"));

        assertTrue(executor.execute("t.admin", Map.of()).success());
        CommandExecutor denied = new CommandExecutor(registry, new PermissionSystemImpl() {
            @Override
            public boolean hasPermission(String permission) {
                return false;
            }
        });
        assertEquals("Permission denied: hero.admin", denied.execute("t.admin", Map.of()).message());
    }

    @Test
    void recordedMacroSurvivesSaveAndLoadAndReplays(@TempDir Path dir) throws Exception {
        List<Object> played = new CopyOnWriteArrayList<>();
        CommandRegistry.CommandDefinition say = def("t.say", "say", false, List.of(
                new CommandRegistry.CommandArgument("text", CommandRegistry.ArgumentType.STRING, true, null, "", List.of())),
                args -> { played.add(args.get("text")); return null; });

        CommandManager first = new CommandManager();
        first.register(say);
        CommandMacroRecorder recorder = first.getMacroRecorder();
        first.execute("t.say", Map.of("text", "before")).get(5, TimeUnit.SECONDS);
        recorder.startRecording("Greeting");
        first.execute("t.say", Map.of("text", "hello")).get(5, TimeUnit.SECONDS);
        first.execute("t.say", Map.of()).get(5, TimeUnit.SECONDS); // fails: not recorded
        first.execute("t.say", Map.of("text", "world")).get(5, TimeUnit.SECONDS);
        CommandMacroRecorder.Macro macro = recorder.stopRecording();
        assertEquals(2, macro.commands().size());
        Path file = dir.resolve("macros.json");
        recorder.saveMacros(file);

        CommandManager second = new CommandManager();
        second.register(say);
        CommandMacroRecorder loaded = second.getMacroRecorder();
        loaded.loadMacros(file);
        assertEquals("Greeting", loaded.getMacro(macro.id()).orElseThrow().name());
        played.clear();
        loaded.playMacro(macro.id()).get(5, TimeUnit.SECONDS);
        assertEquals(List.of("hello", "world"), played);

        loaded.deleteMacro(macro.id());
        assertTrue(loaded.getMacros().isEmpty());
        assertTrue(loaded.playMacro(macro.id()).isCompletedExceptionally());
    }
}
