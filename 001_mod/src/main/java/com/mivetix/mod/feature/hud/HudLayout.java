package com.mivetix.mod.feature.hud;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.json.Json;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Positions of the HUD elements: per element id a position as fractions of the screen size
 * (0..1), a visibility flag, a scale and an opacity. Saved as one JSON document, e.g.
 * {@code {"elements":{"fps":{"x":0.002,"y":0.004,"visible":true,"scale":1.0,"opacity":1.0}}}}.
 */
public class HudLayout {

    private static final Logger log = LoggerFactory.getLogger(HudLayout.class);

    /** Same bounds the HUD editor's resize handles use. */
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 3.0f;

    /** One element's placement; fields are read directly by the HUD and the editor. */
    public static class HudPosition {
        public float x;
        public float y;
        public boolean visible;
        public float scale;
        public float opacity;

        public HudPosition(float x, float y, boolean visible, float scale, float opacity) {
            this.x = x;
            this.y = y;
            this.visible = visible;
            this.scale = scale;
            this.opacity = opacity;
        }

        public HudPosition copy() {
            return new HudPosition(x, y, visible, scale, opacity);
        }
    }

    /** Registered default anchors, restored by {@link #reset()}. */
    private final Map<String, float[]> defaults = new LinkedHashMap<>();
    private final Map<String, HudPosition> positions = new LinkedHashMap<>();

    /** Registers an element's default anchor and places it there (visible, scale 1, opacity 1). */
    public synchronized void registerDefault(String id, float x, float y) {
        defaults.put(id, new float[] {x, y});
        positions.put(id, new HudPosition(x, y, true, 1.0f, 1.0f));
    }

    /** The live position of an element, or null for an unknown id. */
    public synchronized HudPosition get(String id) {
        return positions.get(id);
    }

    /** Moves an element, keeping its visibility, scale and opacity (a new id starts visible). */
    public synchronized void set(String id, float x, float y) {
        HudPosition p = positions.get(id);
        if (p == null) {
            positions.put(id, new HudPosition(x, y, true, 1.0f, 1.0f));
        } else {
            p.x = x;
            p.y = y;
        }
    }

    /** Replaces every property of an element. */
    public synchronized void set(String id, float x, float y, boolean visible, float scale, float opacity) {
        positions.put(id, new HudPosition(x, y, visible, clampScale(scale), clampOpacity(opacity)));
    }

    public synchronized float getScale(String id, float fallback) {
        HudPosition p = positions.get(id);
        return p == null ? fallback : p.scale;
    }

    /** Sets the scale, held to 0.5..3.0; unknown ids are ignored. */
    public synchronized void setScale(String id, float scale) {
        HudPosition p = positions.get(id);
        if (p != null) p.scale = clampScale(scale);
    }

    public synchronized float getOpacity(String id, float fallback) {
        HudPosition p = positions.get(id);
        return p == null ? fallback : p.opacity;
    }

    /** Sets the opacity, held to 0.1..1.0; unknown ids are ignored. */
    public synchronized void setOpacity(String id, float opacity) {
        HudPosition p = positions.get(id);
        if (p != null) p.opacity = clampOpacity(opacity);
    }

    /** Shows a hidden element or hides a shown one. */
    public synchronized void toggle(String id) {
        HudPosition p = positions.get(id);
        if (p != null) p.visible = !p.visible;
    }

    /** Back to the registered defaults; entries without a default are dropped. */
    public synchronized void reset() {
        positions.clear();
        for (Map.Entry<String, float[]> e : defaults.entrySet()) {
            positions.put(e.getKey(), new HudPosition(e.getValue()[0], e.getValue()[1], true, 1.0f, 1.0f));
        }
    }

    /** A copy of every entry; changing it does not change the layout. */
    public synchronized Map<String, HudPosition> all() {
        Map<String, HudPosition> copy = new LinkedHashMap<>();
        for (Map.Entry<String, HudPosition> e : positions.entrySet()) {
            copy.put(e.getKey(), e.getValue().copy());
        }
        return copy;
    }

    /** Replaces every entry with copies of the snapshot's. */
    public synchronized void applySnapshot(Map<String, HudPosition> snapshot) {
        positions.clear();
        if (snapshot == null) return;
        for (Map.Entry<String, HudPosition> e : snapshot.entrySet()) {
            if (e.getValue() != null) positions.put(e.getKey(), e.getValue().copy());
        }
    }

    /** Writes the layout as JSON; a write failure is logged, not thrown. */
    public void save(File file) {
        Map<String, Object> elements = new LinkedHashMap<>();
        for (Map.Entry<String, HudPosition> e : all().entrySet()) {
            HudPosition p = e.getValue();
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("x", decimal(p.x));
            o.put("y", decimal(p.y));
            o.put("visible", p.visible);
            o.put("scale", decimal(p.scale));
            o.put("opacity", decimal(p.opacity));
            elements.put(e.getKey(), o);
        }
        Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("elements", elements);
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) dir.mkdirs();
            Files.writeString(file.toPath(), Json.write(doc), StandardCharsets.UTF_8);
        } catch (IOException e) {
            log.warn("Failed to save HUD layout to {}", file, e);
        }
    }

    /**
     * Reads a layout written by {@link #save}. The result has no registered defaults, only the
     * entries in the file; missing fields take visible, scale 1 and opacity 1.
     *
     * @throws UncheckedIOException when the file cannot be read
     * @throws IllegalArgumentException when it is not a layout document
     */
    @SuppressWarnings("unchecked")
    public static HudLayout load(File file) {
        String text;
        try {
            text = Files.readString(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, Object> doc = Json.parseObject(text);
        HudLayout layout = new HudLayout();
        if (!(doc.get("elements") instanceof Map<?, ?> elements)) {
            throw new IllegalArgumentException("HUD layout has no \"elements\" object");
        }
        for (Map.Entry<?, ?> e : elements.entrySet()) {
            if (!(e.getValue() instanceof Map<?, ?> raw)) continue;
            Map<String, Object> o = (Map<String, Object>) raw;
            layout.set(String.valueOf(e.getKey()),
                    (float) Json.getDouble(o, "x", 0),
                    (float) Json.getDouble(o, "y", 0),
                    Json.getBoolean(o, "visible", true),
                    (float) Json.getDouble(o, "scale", 1.0),
                    (float) Json.getDouble(o, "opacity", 1.0));
        }
        return layout;
    }

    /** The float as it prints, e.g. 0.002f is written 0.002 rather than 0.0020000000949949026. */
    private static double decimal(float value) {
        return Double.parseDouble(Float.toString(value));
    }

    private static float clampScale(float scale) {
        if (Float.isNaN(scale)) return 1.0f;
        return Math.max(MIN_SCALE, Math.min(MAX_SCALE, Math.round(scale * 100f) / 100f));
    }

    private static float clampOpacity(float opacity) {
        if (Float.isNaN(opacity)) return 1.0f;
        return HudEditorMath.clampOpacity(opacity);
    }
}
