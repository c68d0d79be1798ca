/*
 * Draws a settings page with a sidebar of categories on the left and the entries of the selected
 * category on the right. It is not a component: the caller sets its bounds and forwards render and
 * mouseClicked calls. render stacks categories 40 px apart and stores each one's y position, which
 * mouseClicked uses for hit testing, so category clicks depend on an earlier render. Entries are
 * drawn 48 px apart with their widgets aligned to the right edge, and values are read from each
 * entry's Config on every frame. Among entries, only toggles respond to clicks; a click flips the
 * value in the Config and saves it at once.
 */
package com.mivetix.ui.settings;

import com.mivetix.api.config.Config;
import com.mivetix.api.ui.DrawingContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen with a category sidebar and toggle, slider, text and dropdown entries.
 */
public class SettingsScreen {

    private final String id;
    private final String name;
    private final List<SettingsCategory> categories = new ArrayList<>();
    /**
     * All zero until setBounds is called.
     */
    private int x, y, width, height;
    private int sidebarWidth = 200;
    /**
     * Checked against the list size before use, since there may be no categories.
     */
    private int currentCategory = 0;

    public SettingsScreen(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Returns the new category so the caller can add entries to it.
     */
    public SettingsCategory addCategory(String name) {
        SettingsCategory cat = new SettingsCategory(name);
        categories.add(cat);
        return cat;
    }

    public void setBounds(int x, int y, int w, int h) {
        this.x = x; this.y = y; this.width = w; this.height = h;
    }

    public void render(DrawingContext ctx, float delta) {
        // Sidebar
        int catWidth = sidebarWidth;
        ctx.fillRect(x, y, catWidth, height, 0xFF1A1B2E);

        int catY = y + 16;
        // Rows are 40 px apart but highlighted only 36 px high, leaving a 4 px gap. The third
        // category starts at y + 96.
        for (int i = 0; i < categories.size(); i++) {
            SettingsCategory cat = categories.get(i);
            boolean active = i == currentCategory;
            if (active) {
                ctx.fillRect(x + 4, catY, catWidth - 8, 36, 0xFF2D2F52);
                ctx.fillRect(x, catY, 3, 36, 0xFF6C63FF);
            }
            ctx.drawTextWithShadow(cat.name, x + 16, catY + 10,
                active ? 0xFFE8E8F0 : 0xFFA0A0B8);
            // Stored for mouseClicked, which tests clicks against this position.
            cat.y = catY;
            catY += 40;
        }

        // Settings content
        int contentX = x + catWidth;
        ctx.fillRect(contentX, y, width - catWidth, height, 0xFF232540);

        if (currentCategory >= 0 && currentCategory < categories.size()) {
            SettingsCategory cat = categories.get(currentCategory);
            int sy = y + 16;

            for (SettingEntry entry : cat.entries) {
                // Label
                ctx.drawText(entry.label, contentX + 16, sy + 4, 0xFFE8E8F0);
                ctx.drawText(entry.description, contentX + 16, sy + 22, 0xFF6E6E88);

                // Value widget
                switch (entry.type) {
                    case TOGGLE -> {
                        boolean val = entry.getBoolean();
                        // contentX + width - catWidth equals x + width, so the toggle sits 60 px
                        // from the right edge. With x 0 and width 800 it starts at 740.
                        int toggleX = contentX + width - catWidth - 60;
                        int bg = val ? 0xFF4CAF50 : 0xFF3A3D5C;
                        ctx.fillRect(toggleX, sy + 4, 36, 20, bg);
                        // The 16 px knob sits at the track's right end (offset 18) when on and its
                        // left end (offset 2) when off.
                        int knobX = val ? toggleX + 18 : toggleX + 2;
                        ctx.fillRect(knobX, sy + 6, 16, 16, 0xFFFFFFFF);
                    }
                    case SLIDER -> {
                        double val = entry.getDouble();
                        int sliderX = contentX + width - catWidth - 200;
                        ctx.fillRect(sliderX, sy + 10, 180, 8, 0xFF3A3D5C);
                        // Treats the value as a fraction of the 180 px track. For 0.5 the fill is
                        // 90 px, the 8 px knob starts at sliderX + 86 so it is centred on the
                        // fill's end, and the label reads "50%".
                        int fill = (int) (val * 180);
                        ctx.fillRect(sliderX, sy + 10, fill, 8, 0xFF6C63FF);
                        int knob = sliderX + fill - 4;
                        ctx.fillRect(knob, sy + 6, 8, 16, 0xFFFFFFFF);
                        String valueText = String.format("%.0f%%", val * 100);
                        ctx.drawText(valueText, contentX + width - catWidth - 210, sy + 4, 0xFFA0A0B8);
                    }
                    case STRING -> {
                        int fieldX = contentX + width - catWidth - 240;
                        ctx.fillRect(fieldX, sy + 2, 220, 24, 0xFF2D2F52);
                        ctx.drawRect(fieldX, sy + 2, 220, 24, 0xFF3A3D5C, 1);
                        ctx.drawText(entry.getString(), fieldX + 6, sy + 6, 0xFFE8E8F0);
                    }
                    case DROPDOWN -> {
                        int ddX = contentX + width - catWidth - 200;
                        ctx.fillRect(ddX, sy + 2, 180, 24, 0xFF2D2F52);
                        ctx.drawRect(ddX, sy + 2, 180, 24, 0xFF3A3D5C, 1);
                        ctx.drawText(entry.getString(), ddX + 6, sy + 6, 0xFFE8E8F0);
                    }
                    // COLOR and KEYBIND entries draw no widget but still show their label and take
                    // a 48 px row.
                    default -> {}
                }
                sy += 48;
            }
        }
    }

    /**
     * Category rows are tested first, and a hit there returns before any entry is checked.
     */
    public void mouseClicked(double mx, double my, int button) {
        // Category selection
        for (int i = 0; i < categories.size(); i++) {
            SettingsCategory cat = categories.get(i);
            // The band is 40 px with both ends inclusive, so a click exactly on a shared edge goes
            // to the earlier category. Before the first render every cat.y is 0.
            if (mx >= x && mx <= x + sidebarWidth && my >= cat.y && my <= cat.y + 40) {
                currentCategory = i;
                return;
            }
        }

        // Setting interaction
        if (currentCategory >= 0 && currentCategory < categories.size()) {
            SettingsCategory cat = categories.get(currentCategory);
            int contentX = x + sidebarWidth;
            // Repeats render's layout (start at y + 16, 48 px per row, toggle 60 px from the right
            // edge), so both must change together.
            int sy = y + 16;

            for (SettingEntry entry : cat.entries) {
                if (entry.type == SettingType.TOGGLE) {
                    int toggleX = contentX + width - sidebarWidth - 60;
                    if (mx >= toggleX && mx <= toggleX + 36 && my >= sy + 4 && my <= sy + 24) {
                        entry.toggle();
                        return;
                    }
                }
                // Advances for every entry type, not just toggles, to stay aligned with the drawn
                // rows.
                sy += 48;
            }
        }
    }

    public static class SettingsCategory {
        final String name;
        final List<SettingEntry> entries = new ArrayList<>();
        /**
         * Written by render on each frame.
         */
        int y;

        SettingsCategory(String name) { this.name = name; }

        public SettingEntry addToggle(String key, String label, String description,
                                       boolean defaultValue, Config config) {
            // The default is boxed as a Boolean, and getBoolean casts it back.
            SettingEntry e = new SettingEntry(key, label, description, SettingType.TOGGLE, config, defaultValue);
            entries.add(e);
            return e;
        }

        public SettingEntry addSlider(String key, String label, String description,
                                       double defaultValue, Config config) {
            SettingEntry e = new SettingEntry(key, label, description, SettingType.SLIDER, config, defaultValue);
            entries.add(e);
            return e;
        }

        public SettingEntry addString(String key, String label, String description,
                                       String defaultValue, Config config) {
            SettingEntry e = new SettingEntry(key, label, description, SettingType.STRING, config, defaultValue);
            entries.add(e);
            return e;
        }

        public SettingEntry addDropdown(String key, String label, String description,
                                          String defaultValue, Config config) {
            SettingEntry e = new SettingEntry(key, label, description, SettingType.DROPDOWN, config, defaultValue);
            entries.add(e);
            return e;
        }
    }

    public enum SettingType { TOGGLE, SLIDER, STRING, DROPDOWN, COLOR, KEYBIND }

    public static class SettingEntry {
        final String key;
        final String label;
        final String description;
        final SettingType type;
        final Config config;
        final Object defaultValue;
        /**
         * The type's enum constant name, for example "SLIDER".
         */
        final String settingType;

        SettingEntry(String key, String label, String description, SettingType type,
                     Config config, Object defaultValue) {
            this.key = key;
            this.label = label;
            this.description = description;
            this.type = type;
            this.config = config;
            this.defaultValue = defaultValue;
            this.settingType = type.name();
        }

        /**
         * Each accessor casts defaultValue to its own type, so it must match how the entry was
         * created. Calling getDouble on a toggle entry throws ClassCastException.
         */
        boolean getBoolean() { return config.getBoolean(key, (boolean) defaultValue); }
        double getDouble() { return config.getDouble(key, (double) defaultValue); }
        String getString() { return config.getString(key, (String) defaultValue); }
        /**
         * Casting an Object to int unboxes an Integer, so an entry read this way needs an Integer
         * default.
         */
        int getInt() { return config.getInt(key, (int) defaultValue); }

        /**
         * Reads the current value, writes its inverse and saves the Config on every click.
         */
        void toggle() {
            boolean current = getBoolean();
            config.set(key, !current);
            config.save();
        }
    }
}
