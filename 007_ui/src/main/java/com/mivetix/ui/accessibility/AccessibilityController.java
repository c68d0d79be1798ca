/*
 * Holds user display preferences, meaning scale, contrast, keyboard navigation, color blindness
 * mode and font, in volatile fields. It also keeps a list of pending announcements, which
 * speakAnnouncements prints to standard output, and a table of captions. It also offers two focus
 * checks on components.
 */
package com.mivetix.ui.accessibility;

import com.mivetix.api.ui.Component;
import com.mivetix.ui.component.AbstractComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Accessibility: UI scaling, color blindness modes, keyboard navigation, screen reader hooks, captions. */
public class AccessibilityController {
    private volatile float uiScale = 1.0f;                    // 0.5 = 50%, 2.0 = 200%
    private volatile boolean highContrast;
    private volatile boolean keyboardNav = true;
    private volatile String colorBlindMode = "none";
    private volatile String dyslexicFont;
    private final List<String> announceQueue = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> captions = new LinkedHashMap<>();

    /**
     * Clamps to 0.5 through 4.0; for example, 5 becomes 4.0 and 0.1 becomes 0.5.
     */
    public void setUiScale(float scale) { this.uiScale = Math.max(0.5f, Math.min(4.0f, scale)); }
    public float uiScale() { return uiScale; }

    public void setHighContrast(boolean hc) { this.highContrast = hc; }
    public boolean isHighContrast() { return highContrast; }

    public void setKeyboardNav(boolean kn) { this.keyboardNav = kn; }
    public boolean isKeyboardNav() { return keyboardNav; }

    public void setColorBlindMode(String mode) { this.colorBlindMode = mode; }
    public String colorBlindMode() { return colorBlindMode; }

    public void setDyslexicFont(String font) { this.dyslexicFont = font; }
    public String dyslexicFont() { return dyslexicFont; }

    /**
     * The cast truncates toward zero: 15 at scale 1.5 gives 22.
     */
    public int scaleDimension(int dim) { return (int)(dim * uiScale); }

    public void announce(String text) { announceQueue.add(text); }

    /**
     * Removes from the front until empty, so messages are printed in the order they were
     * announced.
     */
    public void speakAnnouncements() {
        while (!announceQueue.isEmpty()) {
            String text = announceQueue.remove(0);
            System.out.println("[ACCESSIBILITY] " + text);
        }
    }

    public void addCaption(String key, String text) { captions.put(key, text); }
    /**
     * An unknown key returns the key itself, so callers always get text.
     */
    public String getCaption(String key) { return captions.getOrDefault(key, key); }
    /**
     * An immutable snapshot; Map.copyOf throws if a caption key or text is null.
     */
    public Map<String,String> allCaptions() { return Map.copyOf(captions); }

    /**
     * Returns the position of the first component that is an enabled, visible AbstractComponent,
     * and -1 otherwise.
     */
    public int getTabIndex(List<com.mivetix.api.ui.Component> components) {
        int i = 0;
        for (com.mivetix.api.ui.Component c : components) {
            if (c instanceof AbstractComponent a && (a.isEnabled() && a.isVisible())) return i;
            i++;
        }
        return -1;
    }

    /**
     * Unlike getTabIndex, this works on any Component, not only AbstractComponent.
     */
    public boolean hasKeyboardFocus(com.mivetix.api.ui.Component component) {
        return component.isEnabled() && component.isVisible();
    }
}
