package com.mivetix.mod.crash;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Copy of every feature's on/off state and setting value, kept in the crash folder while the
 * game runs. The start writes it; a clean exit removes it. One found at the next start therefore
 * means the last run did not end cleanly, and {@link #restore} puts those states back.
 */
public final class FeatureStateBackup {

    private static final Logger log = LoggerFactory.getLogger(FeatureStateBackup.class);

    static final String FILE_NAME = "feature-state-backup.properties";
    private static final String STATE_PREFIX = "state.";
    private static final String VALUE_PREFIX = "value.";

    private FeatureStateBackup() {}

    /** Writes the current states and values of {@link FeatureRegistry}, replacing any older backup. */
    public static void backup(File dir) {
        Properties props = new Properties();
        for (Map.Entry<String, Boolean> e : FeatureRegistry.getStateSnapshot().entrySet()) {
            props.setProperty(STATE_PREFIX + e.getKey(), String.valueOf(e.getValue()));
        }
        for (Map.Entry<String, String> e : FeatureRegistry.getValueSnapshot().entrySet()) {
            props.setProperty(VALUE_PREFIX + e.getKey(), e.getValue());
        }
        try {
            Files.createDirectories(dir.toPath());
            try (Writer w = Files.newBufferedWriter(file(dir).toPath(), StandardCharsets.UTF_8)) {
                props.store(w, "Hero Client feature state backup");
            }
        } catch (IOException e) {
            log.warn("Could not write feature state backup: {}", e.toString());
        }
    }

    public static boolean exists(File dir) {
        return file(dir).isFile();
    }

    /**
     * Applies the backed-up states and values and saves them as the feature config.
     *
     * @return false when there is no readable backup
     */
    public static boolean restore(File dir) {
        Properties props = new Properties();
        try (Reader r = Files.newBufferedReader(file(dir).toPath(), StandardCharsets.UTF_8)) {
            props.load(r);
        } catch (IOException e) {
            log.warn("Could not read feature state backup: {}", e.toString());
            return false;
        }
        Map<String, Boolean> states = new LinkedHashMap<>();
        Map<String, String> values = new LinkedHashMap<>();
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith(STATE_PREFIX)) {
                states.put(key.substring(STATE_PREFIX.length()), Boolean.parseBoolean(props.getProperty(key)));
            } else if (key.startsWith(VALUE_PREFIX)) {
                values.put(key.substring(VALUE_PREFIX.length()), props.getProperty(key));
            }
        }
        if (states.isEmpty()) {
            return false;
        }
        FeatureRegistry.applyStateSnapshot(states, values);
        FeatureRegistry.save();
        log.info("Restored {} feature states from backup", states.size());
        return true;
    }

    public static void clear(File dir) {
        File f = file(dir);
        if (f.exists() && !f.delete()) {
            log.warn("Could not delete feature state backup {}", f);
        }
    }

    private static File file(File dir) {
        return new File(dir, FILE_NAME);
    }
}
