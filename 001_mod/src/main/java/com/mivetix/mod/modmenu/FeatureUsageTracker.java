package com.mivetix.mod.modmenu;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.json.Json;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;

/**
 * Favourite and recently enabled features of the mod menu, kept in
 * {@code <gameDir>/config/mivetix/feature_usage.json}.
 */
public final class FeatureUsageTracker {

    private static final Logger log = LoggerFactory.getLogger(FeatureUsageTracker.class);

    private static final String FILE_NAME = "feature_usage.json";
    /** How many recently enabled features are remembered. */
    private static final int MAX_RECENT = 16;

    private static FeatureUsageTracker instance;

    private final File file;
    /** Favourites in the order they were starred. */
    private final List<String> favorites = new ArrayList<>();
    /** Most recently enabled first, no duplicates. */
    private final List<String> recent = new ArrayList<>();

    FeatureUsageTracker(File file) {
        this.file = file;
        load();
    }

    /** The tracker for this game directory, loaded on first use. */
    public static synchronized FeatureUsageTracker get() {
        if (instance == null) {
            instance = new FeatureUsageTracker(defaultFile());
        }
        return instance;
    }

    public synchronized boolean isFavorite(String featureId) {
        return favorites.contains(featureId);
    }

    public synchronized void toggleFavorite(String featureId) {
        if (featureId == null) return;
        if (!favorites.remove(featureId)) favorites.add(featureId);
    }

    /** Favourites in the order they were starred (a copy). */
    public synchronized List<String> favorites() {
        return List.copyOf(favorites);
    }

    /** Recently enabled features, most recent first (a copy). */
    public synchronized List<String> recent() {
        return List.copyOf(recent);
    }

    /** Moves the feature to the front of the recent list; callers record only enabling. */
    public synchronized void recordToggle(String featureId) {
        if (featureId == null) return;
        recent.remove(featureId);
        recent.add(0, featureId);
        while (recent.size() > MAX_RECENT) recent.remove(recent.size() - 1);
    }

    public synchronized void save() {
        if (file == null) return;
        Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("favorites", new ArrayList<>(favorites));
        doc.put("recent", new ArrayList<>(recent));
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) dir.mkdirs();
            Files.writeString(file.toPath(), Json.write(doc), StandardCharsets.UTF_8);
        } catch (Exception e) {
            log.warn("Failed to save feature usage", e);
        }
    }

    private void load() {
        if (file == null || !file.exists()) return;
        try {
            Map<String, Object> doc = Json.parseObject(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            readIds(Json.getList(doc, "favorites"), favorites);
            readIds(Json.getList(doc, "recent"), recent);
            while (recent.size() > MAX_RECENT) recent.remove(recent.size() - 1);
        } catch (Exception e) {
            // An unreadable file starts the tracker empty; the next save overwrites it.
            log.warn("Failed to load feature usage", e);
        }
    }

    private static void readIds(List<Object> values, List<String> into) {
        for (Object v : values) {
            if (v instanceof String s && !s.isBlank() && !into.contains(s)) into.add(s);
        }
    }

    private static File defaultFile() {
        try {
            class_310 mc = class_310.method_1551();
            File base = mc != null && mc.field_1697 != null ? mc.field_1697 : new File(".");
            return new File(base, "config/mivetix/" + FILE_NAME);
        } catch (Throwable t) {
            return new File("config/mivetix/" + FILE_NAME);
        }
    }
}
