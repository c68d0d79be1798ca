package com.mivetix.mod.feature.hud;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

/**
 * Undo/redo for the HUD editor: the editor pushes a copy of the layout before each change, and
 * undo/redo swap copies in and out of the live layout.
 */
public class HudLayoutHistory {

    /** Oldest steps are dropped beyond this many. */
    private static final int MAX_STEPS = 50;

    private final Deque<Map<String, HudLayout.HudPosition>> undo = new ArrayDeque<>();
    private final Deque<Map<String, HudLayout.HudPosition>> redo = new ArrayDeque<>();

    /** Records the layout as it is before a change; a new change clears the redo steps. */
    public void pushBeforeChange(HudLayout layout) {
        undo.push(layout.all());
        while (undo.size() > MAX_STEPS) undo.removeLast();
        redo.clear();
    }

    /** Restores the layout before the last change; false when there is nothing to undo. */
    public boolean undo(HudLayout layout) {
        if (undo.isEmpty()) return false;
        redo.push(layout.all());
        layout.applySnapshot(undo.pop());
        return true;
    }

    /** Re-applies the last undone change; false when there is nothing to redo. */
    public boolean redo(HudLayout layout) {
        if (redo.isEmpty()) return false;
        undo.push(layout.all());
        layout.applySnapshot(redo.pop());
        return true;
    }
}
