/*
 * A preset dark-green theme. Both constructors let ThemeImpl store the id, name and parent, then
 * fill the property map with fixed colors, spacing steps and opacities.
 */
package com.mivetix.ui.theme;

import com.mivetix.api.ui.Theme;

/**
 * Emerald preset theme.
 */
public class EmeraldTheme extends ThemeImpl {

    public EmeraldTheme() {
        super("hero:emerald", "Emerald");
        setPropertyDefaults();
    }

    private EmeraldTheme(String id, String name, Theme parent) {
        super(id, name, parent);
        // A derived theme writes every default into its own map, so these keys resolve in the
        // child and reach the parent only for keys the child lacks.
        setPropertyDefaults();
    }

    private void setPropertyDefaults() {
        set("background.primary", 0xFF0D1A1A);
        set("background.secondary", 0xFF132626);
        set("background.tertiary", 0xFF1A3333);
        set("text.primary", 0xFFCCFFDD);
        set("text.secondary", 0xFF80B390);
        set("text.accent", 0xFF50FA7B);
        set("accent.primary", 0xFF50FA7B);
        set("accent.hover", 0xFF6FFA90);
        set("accent.active", 0xFF30E060);
        set("success", 0xFF50FA7B);
        set("warning", 0xFFFFC107);
        set("error", 0xFFF44336);
        set("info", 0xFF2196F3);
        set("border", 0xFF2A4A3A);
        set("border.focus", 0xFF50FA7B);
        set("shadow", 0x40000000);
        set("overlay", 0x800D1A1A);
        set("spacing.xs", 2);
        set("spacing.sm", 4);
        set("spacing.md", 8);
        set("spacing.lg", 16);
        set("spacing.xl", 24);
        set("spacing.xxl", 32);
        set("opacity.disabled", 0.4f);
        set("opacity.hover", 0.8f);
    }

    @Override
    public Theme derive(String id, String name) {
        // The derived copy is still an EmeraldTheme, with this instance as its parent.
        return new EmeraldTheme(id, name, this);
    }
}
