package com.mivetix.ui.window;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes window states as text, one window a line with the record's fields in order, separated
 * by '|': id|type|x|y|w|h|zIndex|visible|focused|minimized|docked|dockRegion|pinned|monitor|opacity|collapsed.
 */
public class WindowLayoutSerializer {

    private static final int FIELDS = 16;

    public String serialize(List<WindowManager.WindowState> states) {
        StringBuilder sb = new StringBuilder();
        for (WindowManager.WindowState s : states) {
            WindowManager.Bound b = s.bound();
            sb.append(String.join("|", s.id(), s.type().name(),
                    String.valueOf(b.x()), String.valueOf(b.y()), String.valueOf(b.w()), String.valueOf(b.h()),
                    String.valueOf(s.zIndex()), String.valueOf(s.visible()), String.valueOf(s.focused()),
                    String.valueOf(s.minimized()), String.valueOf(s.docked()), s.dockRegion().name(),
                    String.valueOf(s.pinned()), String.valueOf(s.monitorIndex()), String.valueOf(s.opacity()),
                    String.valueOf(s.collapsed()))).append('\n');
        }
        return sb.toString();
    }

    /** Lines that do not parse are skipped. */
    private List<WindowManager.WindowState> deserialize(String text) {
        List<WindowManager.WindowState> states = new ArrayList<>();
        for (String line : text.split("\n")) {
            String[] f = line.split("\\|", -1);
            if (f.length != FIELDS) continue;
            try {
                states.add(new WindowManager.WindowState(f[0], WindowManager.WindowType.valueOf(f[1]),
                        new WindowManager.Bound(Integer.parseInt(f[2]), Integer.parseInt(f[3]),
                                Integer.parseInt(f[4]), Integer.parseInt(f[5])),
                        Integer.parseInt(f[6]), Boolean.parseBoolean(f[7]), Boolean.parseBoolean(f[8]),
                        Boolean.parseBoolean(f[9]), Boolean.parseBoolean(f[10]),
                        WindowManager.DockRegion.valueOf(f[11]), Boolean.parseBoolean(f[12]),
                        Integer.parseInt(f[13]), Float.parseFloat(f[14]), Boolean.parseBoolean(f[15])));
            } catch (IllegalArgumentException e) {
                // Malformed number or unknown enum name: skip the line.
            }
        }
        return states;
    }

    public void saveToFile(List<WindowManager.WindowState> states, Path file) {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, serialize(states), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save window layout to " + file, e);
        }
    }

    /** A file that does not exist yet gives an empty layout. */
    public List<WindowManager.WindowState> loadFromFile(Path file) {
        if (!Files.exists(file)) return List.of();
        try {
            return deserialize(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load window layout from " + file, e);
        }
    }
}
