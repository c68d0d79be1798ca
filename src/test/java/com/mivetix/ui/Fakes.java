package com.mivetix.ui;

import com.mivetix.api.config.Config;
import com.mivetix.api.ui.DrawingContext;
import com.mivetix.api.ui.Screen;
import com.mivetix.ui.component.AbstractComponent;
import com.mivetix.ui.hud.HudElement;
import com.mivetix.ui.widget.AbstractWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Small implementations of the interfaces a caller of the library hands in. */
final class Fakes {
    private Fakes() {}

    /** In-memory Config that counts saves. */
    static final class MapConfig implements Config {
        final Map<String, Object> values = new HashMap<>();
        int saves;
        @Override public boolean getBoolean(String k, boolean d) { return (Boolean) values.getOrDefault(k, d); }
        @Override public double getDouble(String k, double d) { return (Double) values.getOrDefault(k, d); }
        @Override public String getString(String k, String d) { return (String) values.getOrDefault(k, d); }
        @Override public int getInt(String k, int d) { return (Integer) values.getOrDefault(k, d); }
        @Override public void set(String k, Object v) { values.put(k, v); }
        @Override public void save() { saves++; }
    }

    /** Screen that logs its lifecycle calls as "id call". */
    static final class LogScreen implements Screen {
        final String id;
        final List<String> log;
        boolean open;
        LogScreen(String id, List<String> log) { this.id = id; this.log = log; }
        @Override public String id() { return id; }
        @Override public void init(int w, int h) { open = true; log.add(id + " init"); }
        @Override public void onShow() { log.add(id + " show"); }
        @Override public void onHide() { log.add(id + " hide"); }
        @Override public boolean isOpen() { return open; }
        @Override public void close() { open = false; }
        @Override public void tick() { }
        @Override public void onResize(int w, int h) { }
    }

    /** HUD element drawn as a filled box. */
    static final class Box extends AbstractComponent implements HudElement {
        Box(String id, int x, int y, int w, int h) { super(id, x, y, w, h); }
        @Override public void init() { }
        @Override public void tick() { }
        @Override public void render(DrawingContext ctx, float delta) { ctx.fillRect(x, y, width, height, 0xFF00FF00); }
    }

    /** Fixed-size leaf widget. */
    static final class Tile extends AbstractWidget {
        Tile(String id, int w, int h) { super(id, 0, 0, w, h); }
        @Override public void render(DrawingContext ctx, float delta) { ctx.fillRect(x, y, width, height, 0xFF336699); }
    }
}
