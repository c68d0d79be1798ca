package com.mivetix.mod.feature.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HudEditorMathTest {
    @Test
    void onlyTheCornerSquaresInsideTheBoxAreHandles() {
        HudEditorMath.Rect box = new HudEditorMath.Rect(10, 10, 60, 20);
        assertEquals(3, HudEditorMath.hitHandle(box, 68, 28));
        assertEquals(0, HudEditorMath.hitHandle(box, 11, 11));
        assertEquals(-1, HudEditorMath.hitHandle(box, 200, 150)); // below and right of the box
        assertEquals(-1, HudEditorMath.hitHandle(box, 90, 12));   // right of the NE handle
        assertEquals(-1, HudEditorMath.hitHandle(box, 12, 60));   // below the SW handle
    }
}
