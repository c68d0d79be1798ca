package com.mivetix.mod.feature.replay;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

public class ReplayManager {
    private static final Logger log = LoggerFactory.getLogger(ReplayManager.class);

    private static final DateTimeFormatter SAVE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss");

    public static final String FILE_EXTENSION = ".hcreplay";

    private static final String HEADER = "HC-REPLAY v1";

    private static volatile ReplayManager instance;

    public record ReplayFrame(long timestamp, double x, double y, double z, float yaw, float pitch) {
    }

    private static volatile boolean featureEnabled = true;

    private final Path replayDir;

    public static boolean isFeatureEnabled() {
        return featureEnabled;
    }

    public static void setFeatureEnabled(boolean enabled) {
        featureEnabled = enabled;
        log.info("Replay {}", enabled ? "enabled" : "disabled");
    }

    public static ReplayManager get() {
        ReplayManager local = instance;
        if (local == null) {
            synchronized (ReplayManager.class) {
                local = instance;
                if (local == null) {
                    instance = local = new ReplayManager();
                }
            }
        }
        return local;
    }

    private boolean recording = false;
    private final List<ReplayFrame> frames = new ArrayList<>();
    private long recordingStart;

    private final List<ReplayFrame> playbackFrames = new ArrayList<>();
    private boolean playing = false;
    private boolean paused  = false;
    private int  playIndex = 0;
    private long playOffsetMs;
    private long playStartedAt;

    public ReplayManager() {
        this(Path.of(System.getProperty("user.home", "."), ".mivetix", "replays"));
    }

    public ReplayManager(Path replayDir) {
        this.replayDir = replayDir;
        try {
            Files.createDirectories(this.replayDir);
        } catch (IOException e) {
            log.warn("Could not create replay directory {}: {}", replayDir, e.toString());
        }
    }

    public void startRecording() {
        if (!featureEnabled) {
            log.warn("Replay recording refused - the replay feature is disabled");
            return;
        }
        recording = true;
        synchronized (frames) { frames.clear(); }
        recordingStart = System.currentTimeMillis();

        stopPlayback();
        synchronized (playbackFrames) { playbackFrames.clear(); }
        log.info("Replay recording started");
    }

    public void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        log.info("Replay recording stopped ({} frames, {}ms)", frames.size(), getDurationMs());
    }

    public boolean isRecording() {
        return recording;
    }

    public void recordFrame(double x, double y, double z, float yaw, float pitch) {
        if (!recording) return;

        if (!featureEnabled) {
            stopRecording();
            return;
        }
        synchronized (frames) {
            frames.add(new ReplayFrame(System.currentTimeMillis() - recordingStart, x, y, z, yaw, pitch));
        }
    }

    public int getFrameCount() {
        synchronized (frames) {
            return frames.size();
        }
    }

    public long getDurationMs() {
        synchronized (frames) {
            if (recording) return System.currentTimeMillis() - recordingStart;
        }
        List<ReplayFrame> source = activeFrames();
        return source.isEmpty() ? 0 : source.get(source.size() - 1).timestamp();
    }

    public List<ReplayFrame> getFrames() {
        synchronized (frames) {
            return List.copyOf(frames);
        }
    }

    public void clearRecording() {
        stopRecording();
        synchronized (frames) { frames.clear(); }
    }

    public void play() {
        play(getFrames(), 0);
    }

    public void play(List<ReplayFrame> source, long startOffsetMs) {

        stopRecording();
        synchronized (playbackFrames) {
            playbackFrames.clear();
            if (source != null) {
                playbackFrames.addAll(source);
            }
        }
        playing  = !playbackFrames.isEmpty();
        paused   = false;
        playOffsetMs  = Math.max(0, startOffsetMs);
        playStartedAt = System.currentTimeMillis();
        playIndex = 0;
        log.info("Replay playback started ({} frames)", playbackFrames.size());
    }

    public void pause() {
        if (!playing) return;
        long now = getCurrentTimeMs();
        playing = false;
        paused  = true;
        playOffsetMs  = now;
        log.info("Replay playback paused at {}ms", playOffsetMs);
    }

    public void resume() {
        if (!paused) return;
        playing = true;
        paused  = false;
        playStartedAt = System.currentTimeMillis();
    }

    public void stopPlayback() {
        playing = false;
        paused  = false;
        playIndex = 0;
        playOffsetMs  = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }

    public void seek(long ms) {
        long duration = getDurationMs();
        long clamped = Math.max(0, Math.min(ms, duration));
        playOffsetMs  = clamped;
        playStartedAt = System.currentTimeMillis();
        playIndex     = 0;

        playing = playing && clamped < duration;
        paused  = paused || !playing;
    }

    public void seekToFrame(int index) {
        List<ReplayFrame> source = activeFrames();
        if (source.isEmpty()) return;
        int clamped = Math.max(0, Math.min(index, source.size() - 1));
        playIndex = clamped;
        seek(source.get(clamped).timestamp());
    }

    public long getCurrentTimeMs() {
        if (playing) {
            return Math.min(playOffsetMs + (System.currentTimeMillis() - playStartedAt), getDurationMs());
        }
        return playOffsetMs;
    }

    public ReplayFrame getCurrentFrame() {
        List<ReplayFrame> source = activeFrames();
        if (source.isEmpty()) return null;
        long t = getCurrentTimeMs();

        while (playIndex + 1 < source.size() && source.get(playIndex + 1).timestamp() <= t) {
            playIndex++;
        }
        if (source.get(playIndex).timestamp() > t) {
            playIndex = 0;
        }
        return source.get(playIndex);
    }

    public int getPlaybackFrameCount() {
        return activeFrames().size();
    }

    private List<ReplayFrame> activeFrames() {
        synchronized (playbackFrames) {
            return playbackFrames.isEmpty() ? getFrames() : List.copyOf(playbackFrames);
        }
    }

    public Path saveReplay() throws IOException {
        return saveReplay("replay_" + LocalDateTime.now().format(SAVE_FORMAT));
    }

    public Path saveReplay(String name) throws IOException {
        Files.createDirectories(replayDir);
        String base = (name == null || name.isBlank()) ? "replay" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (!base.endsWith(FILE_EXTENSION)) base = base + FILE_EXTENSION;
        Path file = replayDir.resolve(base);

        long duration = getDurationMs();
        synchronized (frames) {
            StringBuilder sb = new StringBuilder();
            sb.append(HEADER).append(" frames=").append(frames.size())
              .append(" duration=").append(duration).append('\n');
            for (ReplayFrame f : frames) {
                sb.append(f.timestamp()).append(' ')
                  .append(f.x()).append(' ').append(f.y()).append(' ').append(f.z()).append(' ')
                  .append(f.yaw()).append(' ').append(f.pitch()).append('\n');
            }
            Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
        }
        log.info("Replay saved: {} ({} frames)", file, frames.size());
        return file;
    }

    public List<Path> listRecordings() {
        if (!Files.isDirectory(replayDir)) return List.of();
        try (Stream<Path> stream = Files.list(replayDir)) {
            List<Path> recordings = stream
                    .filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(FILE_EXTENSION))
                    .sorted(Comparator.comparingLong(ReplayManager::lastModified).reversed())
                    .toList();
            return List.copyOf(recordings);
        } catch (IOException e) {
            log.warn("Could not list replays: {}", e.toString());
            return List.of();
        }
    }

    public List<ReplayFrame> loadReplay(Path file) throws IOException {
        List<ReplayFrame> loaded = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(HEADER)) continue;
            String[] parts = line.split("\\s+");
            if (parts.length < 6) continue;
            try {
                loaded.add(new ReplayFrame(
                        Long.parseLong(parts[0]),
                        Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]),
                        Float.parseFloat(parts[4]), Float.parseFloat(parts[5])));
            } catch (NumberFormatException ignored) {

            }
        }
        log.info("Loaded replay {} ({} frames)", file, loaded.size());
        return loaded;
    }

    public boolean deleteRecording(Path file) throws IOException {
        boolean deleted = Files.deleteIfExists(file);
        if (deleted) log.info("Replay deleted: {}", file);
        return deleted;
    }

    public Path getDirectory() {
        return replayDir;
    }

    private static long lastModified(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException e) {
            return 0L;
        }
    }
}
