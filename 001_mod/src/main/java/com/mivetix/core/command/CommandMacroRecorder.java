package com.mivetix.core.command;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Records executed commands into named macros and plays them back through a
 * {@link CommandExecutor} with the recorded spacing. Macros live in memory; {@link #saveMacros}
 * and {@link #loadMacros} write and read them as a JSON array.
 */
public class CommandMacroRecorder {

    /** One recorded command: its id, its raw arguments and when it ran after the recording began. */
    public record RecordedCommand(String commandId, Map<String, String> args, long offsetMs) {
    }

    public record Macro(String id, String name, List<RecordedCommand> commands, long totalDurationMs) {
    }

    private final CommandExecutor executor;
    private final Map<String, Macro> macros = new LinkedHashMap<>();

    private String recordingName;
    private long recordingStart;
    private final List<RecordedCommand> recording = new ArrayList<>();

    private CompletableFuture<Void> playback;
    private CountDownLatch stopSignal;

    public CommandMacroRecorder(CommandExecutor executor) {
        this.executor = executor;
    }

    // -------- Recording ---------------------------------------------------

    /** Starts a new recording; one already running is discarded. */
    public synchronized void startRecording(String name) {
        recordingName = name;
        recordingStart = System.currentTimeMillis();
        recording.clear();
    }

    public synchronized boolean isRecording() {
        return recordingName != null;
    }

    /** Adds a command that was just executed to the running recording, if any. */
    public synchronized void record(String commandId, Map<String, Object> args) {
        if (recordingName == null) return;
        Map<String, String> raw = new LinkedHashMap<>();
        if (args != null) args.forEach((k, v) -> { if (v != null) raw.put(k, v.toString()); });
        recording.add(new RecordedCommand(commandId, Map.copyOf(raw), System.currentTimeMillis() - recordingStart));
    }

    /** Milliseconds since the recording began, 0 when not recording. */
    public synchronized long getRecordingDuration() {
        return recordingName == null ? 0 : System.currentTimeMillis() - recordingStart;
    }

    /** Ends the recording and stores it as a new macro; null when nothing was recording. */
    public synchronized Macro stopRecording() {
        if (recordingName == null) return null;
        Macro macro = new Macro(UUID.randomUUID().toString(), recordingName, List.copyOf(recording),
                System.currentTimeMillis() - recordingStart);
        macros.put(macro.id(), macro);
        recordingName = null;
        recording.clear();
        return macro;
    }

    // -------- Library -----------------------------------------------------

    public synchronized Optional<Macro> getMacro(String id) {
        return Optional.ofNullable(id == null ? null : macros.get(id));
    }

    public synchronized Collection<Macro> getMacros() {
        return List.copyOf(macros.values());
    }

    public synchronized void deleteMacro(String id) {
        macros.remove(id);
    }

    // -------- Playback ----------------------------------------------------

    /**
     * Replays a macro on a background thread, keeping the recorded gaps between commands. The
     * future fails when the macro is unknown, another macro is playing, a command fails or
     * {@link #stopPlayback()} is called.
     */
    public synchronized CompletableFuture<Void> playMacro(String id) {
        Macro macro = macros.get(id);
        if (macro == null) return CompletableFuture.failedFuture(new IllegalArgumentException("Unknown macro: " + id));
        if (isPlaying()) return CompletableFuture.failedFuture(new IllegalStateException("A macro is already playing"));
        CountDownLatch stop = new CountDownLatch(1);
        stopSignal = stop;
        playback = CompletableFuture.runAsync(() -> replay(macro, stop), task -> {
            Thread thread = new Thread(task, "hero-macro-playback");
            thread.setDaemon(true);
            thread.start();
        });
        return playback;
    }

    private void replay(Macro macro, CountDownLatch stop) {
        long start = System.currentTimeMillis();
        for (RecordedCommand command : macro.commands()) {
            try {
                long wait = Math.max(0, start + command.offsetMs() - System.currentTimeMillis());
                if (stop.await(wait, TimeUnit.MILLISECONDS)) throw new CancellationException("Macro playback stopped");
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new CancellationException("Macro playback interrupted");
            }
            CommandExecutor.ExecutionResult result = executor.execute(command.commandId(), new LinkedHashMap<>(command.args()));
            if (!result.success()) throw new IllegalStateException(result.message());
        }
    }

    public synchronized void stopPlayback() {
        if (stopSignal != null) stopSignal.countDown();
    }

    public synchronized boolean isPlaying() {
        return playback != null && !playback.isDone();
    }

    // -------- Persistence -------------------------------------------------

    /** Writes every macro to {@code file}; the parent folder must exist. */
    public void saveMacros(Path file) throws IOException {
        JsonArray array = new JsonArray();
        for (Macro macro : getMacros()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", macro.id());
            obj.addProperty("name", macro.name());
            obj.addProperty("totalDurationMs", macro.totalDurationMs());
            JsonArray commands = new JsonArray();
            for (RecordedCommand command : macro.commands()) {
                JsonObject c = new JsonObject();
                c.addProperty("commandId", command.commandId());
                c.addProperty("offsetMs", command.offsetMs());
                JsonObject args = new JsonObject();
                command.args().forEach(args::addProperty);
                c.add("args", args);
                commands.add(c);
            }
            obj.add("commands", commands);
            array.add(obj);
        }
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(array, writer);
        }
    }

    /** Replaces the macros in memory with those in {@code file}. */
    public void loadMacros(Path file) throws IOException {
        JsonElement root;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            root = new JsonParser().parse(reader);
        }
        Map<String, Macro> loaded = new LinkedHashMap<>();
        for (JsonElement element : root.getAsJsonArray()) {
            JsonObject obj = element.getAsJsonObject();
            List<RecordedCommand> commands = new ArrayList<>();
            for (JsonElement ce : obj.getAsJsonArray("commands")) {
                JsonObject c = ce.getAsJsonObject();
                Map<String, String> args = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> arg : c.getAsJsonObject("args").entrySet()) {
                    args.put(arg.getKey(), arg.getValue().getAsString());
                }
                commands.add(new RecordedCommand(c.get("commandId").getAsString(), Map.copyOf(args),
                        c.get("offsetMs").getAsLong()));
            }
            Macro macro = new Macro(obj.get("id").getAsString(), obj.get("name").getAsString(),
                    List.copyOf(commands), obj.get("totalDurationMs").getAsLong());
            loaded.put(macro.id(), macro);
        }
        synchronized (this) {
            macros.clear();
            macros.putAll(loaded);
        }
    }
}
