package com.mivetix.mod.feature.screenshot;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.class_310;
import net.minecraft.class_318;

/**
 * Captures screenshots and keeps a gallery of them.
 *
 * <p>Screenshots are written as PNG files into a dedicated directory, then
 * indexed in memory. The frame comes from the game's screenshot recorder;
 * when it cannot be had a placeholder image is written, so directory scanning,
 * indexing, naming and the feature toggle keep working.</p>
 *
 * <p>The feature defaults to enabled ({@link #isFeatureEnabled()}). Capturing
 * does not depend on the HUD's screenshot mode.</p>
 */
public class ScreenshotManager {

    private static final Logger log = LoggerFactory.getLogger(ScreenshotManager.class);

    /** Timestamp pattern used in screenshot filenames. */
    private static final DateTimeFormatter NAME_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss");

    /** One screenshot on disk. */
    public record ScreenshotEntry(String filename, Path path, long timestamp) {

        public boolean exists() {
            return Files.exists(path);
        }

        /** Size of the backing file in bytes, or 0 when it cannot be read. */
        public long sizeBytes() {
            try {
                return Files.exists(path) ? Files.size(path) : 0L;
            } catch (IOException e) {
                return 0L;
            }
        }

        /** The capture time as a {@link Instant}. */
        public Instant time() {
            return Instant.ofEpochMilli(timestamp);
        }
    }

    /**
     * Captures one frame and writes it to {@code dir/filename}.
     *
     * <p>A separate implementation can be injected into the constructor so the
     * capture path is testable without touching Minecraft's renderer.</p>
     */
    @FunctionalInterface
    public interface FrameGrabber {
        /**
         * @return the encoded PNG, or {@code null} when nothing could be
         *         captured (the manager then writes a placeholder)
         */
        byte[] grab(Path dir, String filename) throws IOException;
    }

    /**
     * Static, so one toggle governs every instance. Volatile so a change made on one thread is
     * seen by capture() on another without locking.
     */
    private static volatile boolean featureEnabled = true;

    public static boolean isFeatureEnabled() { return featureEnabled; }

    public static void setFeatureEnabled(boolean enabled) {
        featureEnabled = enabled;
        log.info("Screenshot {}", enabled ? "enabled" : "disabled");
    }

    private static volatile ScreenshotManager instance;

    /**
     * Double-checked lazy init. Reading the volatile once into a local avoids a second read after
     * the null check.
     */
    public static ScreenshotManager get() {
        ScreenshotManager local = instance;
        if (local == null) {
            synchronized (ScreenshotManager.class) {
                local = instance;
                if (local == null) { local = new ScreenshotManager(); instance = local; }
            }
        }
        return local;
    }

    private final List<ScreenshotEntry> gallery = new ArrayList<>();
    private final FrameGrabber grabber;
    private final Path screenshotDir;

    private int sessionCaptures;

    /** Uses {@code ~/.mivetix/screenshots} and the live Minecraft renderer. */
    public ScreenshotManager() {
        this(defaultDirectory(), ScreenshotManager::grabMinecraftFrame);
    }

    /** Creates the directory if needed and loads the existing screenshots. */
    public ScreenshotManager(Path screenshotDir, FrameGrabber grabber) {
        this.screenshotDir = screenshotDir;
        // A null grabber falls back to the live renderer rather than failing later in capture().
        this.grabber = grabber != null ? grabber : ScreenshotManager::grabMinecraftFrame;
        // A failure here is only logged. loadGallery then finds no directory and leaves the
        // gallery empty, and capture() retries the creation.
        try {
            Files.createDirectories(this.screenshotDir);
        } catch (IOException e) {
            log.warn("Could not create screenshot directory {}: {}", this.screenshotDir, e.toString());
        }
        loadGallery();
    }

    private static Path defaultDirectory() {
        return Path.of(System.getProperty("user.home", "."), ".mivetix", "screenshots");
    }

    /**
     * Captures the current frame, writes {@code HC_<timestamp>.png} and adds it
     * to the gallery.
     *
     * @throws IllegalStateException when the screenshot feature is disabled
     * @throws IOException when the file could not be written to disk
     */
    public ScreenshotEntry capture() throws IOException {
        if (!featureEnabled) {
            log.warn("Screenshot refused - the screenshot feature is disabled");
            throw new IllegalStateException("Screenshot feature is disabled");
        }
        // Re-created in case the directory was removed after construction. Unlike the constructor,
        // a failure here propagates.
        Files.createDirectories(screenshotDir);
        String base = "HC_" + LocalDateTime.now().format(NAME_FORMAT);
        // The timestamp has one-second resolution, so two captures in the same second share a base
        // name. uniqueName turns the second one into a _2 variant.
        String filename = uniqueName(base + ".png");

        byte[] png = null;
        try {
            // The grabber gets the directory and name so it can write the file itself, as the
            // game's screenshot recorder does.
            png = grabber.grab(screenshotDir, filename);
        } catch (Throwable t) {
            // A failed grab (the game's or an injected grabber) falls back to the placeholder.
            log.warn("Frame grab failed, writing placeholder: {}", t.toString());
        }
        Path file = screenshotDir.resolve(filename);
        // Null and zero-length results are treated alike, so a file is always written.
        if (png == null || png.length == 0) {
            png = placeholderPng();
        }
        // If the grabber already produced the file (the game's recorder writes
        // it directly) don't clobber it.
        if (!Files.exists(file)) {
            Files.write(file, png);
        }

        // This is wall-clock time at the end of capture, while loadGallery uses file modification
        // times. Both are epoch milliseconds, so mixed entries still order correctly.
        ScreenshotEntry entry = new ScreenshotEntry(filename, file, System.currentTimeMillis());
        synchronized (gallery) {
            // Inserting at index 0 keeps the same descending order that loadGallery sorts into.
            gallery.add(0, entry); // newest first
        }
        sessionCaptures++;
        log.info("Screenshot captured: {} ({} bytes)", filename, entry.sizeBytes());
        return entry;
    }

    /** A snapshot of the gallery, newest first. */
    public List<ScreenshotEntry> getGallery() {
        synchronized (gallery) {
            // An immutable copy, so callers can iterate while captures or deletes change the live
            // list.
            return List.copyOf(gallery);
        }
    }

    /** Deletes the file and drops the entry from the gallery. */
    public void delete(ScreenshotEntry entry) throws IOException {
        if (entry == null) return;
        // The file goes first. If deletion throws, the entry stays in the gallery.
        Files.deleteIfExists(entry.path());
        synchronized (gallery) {
            // Matched by path, not record equality, so an entry with a different timestamp for the
            // same file is also dropped.
            gallery.removeIf(e -> e.path().equals(entry.path()));
        }
        log.info("Screenshot removed: {}", entry.filename());
    }

    /** The directory PNGs are written to. */
    public Path getDirectory() {
        return screenshotDir;
    }

    /** Re-scans the directory for PNGs added or removed outside this manager. */
    public void refresh() {
        synchronized (gallery) { gallery.clear(); }
        loadGallery();
    }

    public int gallerySize() {
        synchronized (gallery) { return gallery.size(); }
    }

    public int sessionCaptureCount() {
        synchronized (gallery) { return sessionCaptures; }
    }

    /** Total bytes all gallery screenshots take up on disk. */
    public long totalSizeBytes() {
        synchronized (gallery) {
            long total = 0L;
            // Each entry hits the disk. Missing or unreadable files count as 0.
            for (ScreenshotEntry e : gallery) total += e.sizeBytes();
            return total;
        }
    }

    /** Pretty byte count, e.g. {@code 2.4 MB}. */
    public static String formatBytes(long bytes) {
        // 1536 gives "1.5 KB" and 1048576 gives "1.0 MB". String.format uses the default locale,
        // so the decimal separator may be a comma.
        if (bytes < 1024L) return bytes + " B";
        double kb = bytes / 1024.0;
        if (kb < 1024.0) return String.format("%.1f KB", kb);
        double mb = kb / 1024.0;
        if (mb < 1024.0) return String.format("%.1f MB", mb);
        return String.format("%.1f GB", mb / 1024.0);
    }

    /** Deterministic opaque thumbnail placeholder colour (ARGB) for a file. */
    public static int thumbnailColor(String filename) {
        // A null name maps to hash 0, which is hue 0.
        int hash = filename != null ? filename.hashCode() : 0;
        // Spread the hue across the wheel so neighbouring cards look distinct.
        float hue = Math.floorMod(hash, 360) / 360f;
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.55f);
        // Forces alpha to 0xFF regardless of the high bits returned by HSBtoRGB.
        return 0xFF000000 | (rgb & 0xFFFFFF);
    }

    // ---- gallery loading -------------------------------------------------

    private void loadGallery() {
        // A missing directory yields an empty gallery, not an error.
        if (!Files.isDirectory(screenshotDir)) return;
        List<ScreenshotEntry> loaded = new ArrayList<>();
        try (Stream<Path> stream = Files.list(screenshotDir)) {
            List<Path> pngs = stream
                    .filter(p -> p.getFileName().toString().toLowerCase().endsWith(".png"))
                    .toList();
            for (Path png : pngs) {
                loaded.add(new ScreenshotEntry(
                        png.getFileName().toString(),
                        png,
                        Files.getLastModifiedTime(png).toMillis()));
            }
        } catch (IOException e) {
            log.warn("Could not scan screenshot directory: {}", e.toString());
        }
        loaded.sort(Comparator.comparingLong(ScreenshotEntry::timestamp).reversed());
        synchronized (gallery) {
            gallery.addAll(loaded);
        }
        log.info("Loaded {} screenshots from {}", loaded.size(), screenshotDir);
    }

    /** Returns {@code base} itself when free, otherwise a {@code _2} / {@code _3} variant. */
    private String uniqueName(String base) {
        Path candidate = screenshotDir.resolve(base);
        if (!Files.exists(candidate)) return base;
        // capture() always passes a name ending in ".png", so the stem is the timestamp part.
        String stem = base.endsWith(".png") ? base.substring(0, base.length() - 4) : base;
        // Tries _2 through _999. Past that, the millisecond suffix is used without an existence
        // check.
        for (int i = 2; i < 1000; i++) {
            String name = stem + "_" + i + ".png";
            if (!Files.exists(screenshotDir.resolve(name))) return name;
        }
        return stem + "_" + System.currentTimeMillis() + ".png";
    }

    // ---- platform capture path ------------------------------------------

    /**
     * A small 64×36 dark placeholder image with an accent bar, used so a
     * capture always leaves a file on disk.
     */
    static byte[] placeholderPng() {
        try {
            // 64×36 keeps a 16:9 aspect ratio.
            BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x1A, 0x1A, 0x2E));
            g.fillRect(0, 0, 64, 36);
            g.setColor(new Color(0x7C, 0x3A, 0xED));
            g.fillRect(0, 0, 64, 4);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (Throwable t) {
            // No usable image writer: a hard-coded 1×1 PNG is the last resort
            // so the capture still produces a file.
            return FALLBACK_PNG;
        }
    }

    /** Minimal precomputed 1×1 PNG. */
    private static final byte[] FALLBACK_PNG = new byte[] {
            (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A,
            0x00, 0x00, 0x00, 0x0D, 0x49, 0x48, 0x44, 0x52,
            0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01,
            0x08, 0x02, 0x00, 0x00, 0x00, (byte) 0x90, 0x77, 0x53, (byte) 0xDE,
            0x00, 0x00, 0x00, 0x0C, 0x49, 0x44, 0x41, 0x54,
            0x08, (byte) 0xD7, 0x63, (byte) 0xF8, (byte) 0xCF, (byte) 0xC0,
            0x00, 0x00, 0x00, 0x03, 0x00, 0x01, 0x00, 0x05,
            (byte) 0xFE, (byte) 0xD4, (byte) 0xEF, 0x00, 0x00, 0x00, 0x00,
            0x49, 0x45, 0x4E, 0x44, (byte) 0xAE, 0x42, 0x60, (byte) 0x82
    };

    /**
     * Asks the game's screenshot recorder for the client framebuffer and writes the
     * image to {@code directory/filename}. Where the game delivers the image later
     * (after the GPU read-back), capture() first leaves the placeholder and the
     * image then replaces it.
     *
     * @return encoded PNG, or {@code null} when it is not written yet or could not be captured
     */
    private static byte[] grabMinecraftFrame(Path directory, String filename) throws IOException {
        class_310 mc = class_310.method_1551();
        if (mc == null) return null;
        Path out = directory.resolve(filename);
        class_318.method_1663(mc.method_1522(), image -> {
            try (image) {
                image.method_4314(out);
            } catch (Throwable t) {
                log.warn("Screenshot write failed: {}", t.toString());
            }
        });
        return Files.exists(out) ? Files.readAllBytes(out) : null;
    }
}
