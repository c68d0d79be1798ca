/*
 * Tool modes for the canvas; only MOVE lets drags move elements.
 */
package com.mivetix.ui.hud.editor;

public enum EditorMode {
    SELECT,
    MOVE,
    RESIZE,
    CONFIGURE
}
