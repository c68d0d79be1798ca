package com.mivetix.ui.hud;

import com.mivetix.api.ui.Component;

/**
 * An HUD element that is rendered on screen and managed by the HUD system.
 */
public interface HudElement extends Component {

    /**
     * Defaults describe a fixed element: pinned, not movable or resizable, drawn on layer 0.
     */
    default boolean isPinned() { return true; }
    default boolean isMovable() { return false; }
    default boolean isResizable() { return false; }
    default boolean isClickThrough() { return false; }
    default int layer() { return 0; }

    void init();

    void tick();
}
