package com.mivetix.mod.feature.hud;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_310;

/**
 * Named HUD layout profiles. Each profile is a single {@link HudLayout}
 * JSON document that the user has saved under a name — for example
 * {@code pvp.json} next to {@code minimal.json} in the profile directory.
 *
 * <p>Profile names are sanitized before use, so we can either save a
 * layout or load a profile's positions into the live layout.</p>
 */
public final class HudLayoutProfiles {

    private static final Logger log = LoggerFactory.getLogger(HudLayoutProfiles.class);
    /**
     * The filter in list() compares this case-insensitively, but fileFor always appends it in
     * lowercase.
     */
    private static final String EXTENSION = ".json";

    private final File dir;

    public HudLayoutProfiles(File dir) {
        this.dir = dir;
    }

    /** Default profile directory: {@code <gameDir>/config/mivetix/hud_profiles}. */
    public static HudLayoutProfiles defaultProfiles() {
        return new HudLayoutProfiles(defaultDir());
    }

    public static File defaultDir() {
        try {
            class_310 mc = class_310.method_1551();
            File base = (mc != null && mc.field_1697 != null) ? mc.field_1697 : new File(".");
            return new File(base, "config/mivetix/hud_profiles");
        } catch (Throwable t) {
            return new File("config/mivetix/hud_profiles");
        }
    }

    /** Sorted list of profile names currently present on disk. */
    public List<String> list() {
        if (dir == null || !dir.isDirectory()) return List.of();
        // listFiles returns null on an I/O error, which is handled as an empty directory on the
        // next line.
        File[] files = dir.listFiles((d, n) -> n.toLowerCase().endsWith(EXTENSION));
        if (files == null || files.length == 0) return List.of();
        List<String> out = new ArrayList<>(files.length);
        for (File f : files) {
            String n = f.getName();
            // The extension is stripped by length, so "PvP.JSON" is listed as "PvP".
            out.add(n.substring(0, n.length() - EXTENSION.length()));
        }
        Collections.sort(out);
        return out;
    }

    /** Whether a profile with this name exists on disk. */
    public boolean exists(String name) {
        String safe = sanitize(name);
        return safe != null && fileFor(safe).exists();
    }

    /**
     * Persist {@code layout} as a profile named {@code name}. Creates the
     * profile directory if missing. Returns {@code true} on success.
     */
    public boolean save(String name, HudLayout layout) {
        String safe = sanitize(name);
        if (safe == null || layout == null || dir == null) return false;
        // The directory is created lazily on the first save. A failed mkdirs makes save return
        // false rather than throw.
        if (!dir.exists() && !dir.mkdirs()) {
            log.warn("Failed to create HUD profile directory {}", dir);
            return false;
        }
        layout.save(fileFor(safe));
        // Success is judged only by whether the file exists afterwards. An older profile with the
        // same name would also satisfy this check.
        return fileFor(safe).exists();
    }

    /**
     * Load a profile into {@code layout}, replacing all current entries.
     * Returns {@code true} when the profile exists and was applied.
     */
    public boolean load(String name, HudLayout layout) {
        String safe = sanitize(name);
        if (safe == null || layout == null) return false;
        File file = fileFor(safe);
        if (!file.exists()) return false;
        HudLayout loaded = HudLayout.load(file);
        // Every current entry is replaced by the snapshot. Unlike HudElementManager.load, ids are
        // not filtered against the registered elements.
        layout.applySnapshot(loaded.all());
        return true;
    }

    /** Remove the profile with the given name. Returns {@code true} when the file was deleted. */
    public boolean delete(String name) {
        String safe = sanitize(name);
        if (safe == null) return false;
        File file = fileFor(safe);
        return file.exists() && file.delete();
    }

    private File fileFor(String safeName) {
        return new File(dir, safeName + EXTENSION);
    }

    /**
     * Sanitises a user-supplied profile name so it can be used directly as
     * a file-name component. Rejects blank names, path-traversal tokens
     * and long names; replaces spaces and other disallowed characters with {@code _}.
     */
    public static String sanitize(String name) {
        if (name == null) return null;
        String trimmed = name.trim();
        // The length limit applies to the trimmed input. For example, "  a  " becomes "a", and 49
        // visible characters are rejected.
        if (trimmed.isEmpty() || trimmed.length() > 48) return null;
        // Path separators, "..", and a leading dot are rejected outright rather than rewritten, so
        // a name never resolves outside dir or to a hidden file.
        if (trimmed.contains("/") || trimmed.contains("\\") || trimmed.contains("..")
                || trimmed.startsWith(".")) {
            return null;
        }
        StringBuilder sb = new StringBuilder(trimmed.length());
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == ' ';
            // Any other character becomes "_" rather than causing rejection. For example, "pvp#1"
            // becomes "pvp_1".
            sb.append(ok ? c : '_');
        }
        // Spaces are turned into underscores only after the final trim, so "my layout" is stored
        // as "my_layout".
        String safe = sb.toString().trim().replace(' ', '_');
        return safe.isEmpty() ? null : safe;
    }
}
