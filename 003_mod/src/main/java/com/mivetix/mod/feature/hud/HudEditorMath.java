package com.mivetix.mod.feature.hud;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pure, GUI-free maths for the HUD editor.
 *
 * <p>Kept apart from the screen so the alignment / snap / clamp / scale rules are
 * {@code net.minecraft}-free and reusable by any screen. The editor screen only handles
 * rendering and raw mouse events; every DECISION about where something lands is delegated here.
 */
public final class HudEditorMath {

    /** Edge length, in pixels, of a drag handle. Shared with {@link #hitHandle}. */
    public static final int HANDLE_SIZE = 6;

    private HudEditorMath() {}

    /** An axis-aligned rectangle in screen pixels. {@code x,y} is the top-left corner. */
    public record Rect(int x, int y, int w, int h) {
        public boolean contains(double mx, double my) {
            // Edges are inclusive, so a point exactly at x + w or y + h counts as inside.
            return mx >= x && mx <= x + w && my >= y && my <= y + h;
        }
        public int centerX() { return x + w / 2; }
        public int centerY() { return y + h / 2; }
        public int right()   { return x + w; }
        public int bottom()  { return y + h; }
    }

    /** A horizontal/vertical alignment guide spanning the screen. */
    public record Guide(boolean vertical, int position, String label) {}

    // --- snap ----------------------------------------------------------------

    /** Rounds one coordinate to the nearest {@code gridSize} multiple (gridSize ≤ 1 → no-op). */
    public static int snap(int value, int gridSize) {
        if (gridSize <= 1) return value;
        // Halves round upward: value 6, grid 4 gives 1.5, which rounds to 2, so 8; value -6 gives
        // -1.5, which rounds to -1, so -4.
        return Math.round((float) value / gridSize) * gridSize;
    }

    /** Snaps both axes of a point to the grid. */
    public static int[] snapPoint(int x, int y, int gridSize) {
        return new int[]{snap(x, gridSize), snap(y, gridSize)};
    }

    // --- clamp ---------------------------------------------------------------

    /**
     * Clamps a panel of {@code w x h} so it stays horizontally on screen and vertically
     * within {@code [minY, maxY]}. Returns {@code [x, y]}.
     *
     * @param minY the highest usable row.
     * @param maxY the lowest usable row; the panel's bottom edge stays at or above it.
     */
    public static int[] clampRect(int x, int y, int w, int h, int screenW, int minY, int maxY) {
        // If the panel is wider than the screen, the inner max pins x to 0. With screenW 100, w 30
        // and x 90, the result is 70.
        int cx = Math.max(0, Math.min(x, Math.max(0, screenW - w)));
        // When maxY - h is above minY, minY wins, so the top edge stays usable even if the bottom
        // overflows maxY.
        int cy = Math.max(minY, Math.min(y, Math.max(minY, maxY - h)));
        return new int[]{cx, cy};
    }

    // --- alignment guides ----------------------------------------------------

    /**
     * Guides for when the dragged element's edge/centre lines up with a screen edge/centre or
     * another element's edge/centre, within {@code tolerance} px. Drawn as subtle guides
     * only — the actual snap is {@link #snapToGuide}.
     */
    public static List<Guide> alignmentGuides(Rect dragged, List<Rect> others, int screenW, int screenH, int tolerance) {
        List<Guide> guides = new ArrayList<>();
        if (dragged == null) return guides;

        // Keys are axis plus position, so the first label added for a line is kept; a screen edge
        // at 0 and an element edge at 0 give one guide.
        Set<String> seen = new HashSet<>();

        // Screen edge/centre alignment.
        addGuideIfClose(guides, seen, true, 0, "left", dragged.x(), tolerance);
        // Integer division: a screen 1921 wide gives a centre at 960.
        addGuideIfClose(guides, seen, true, screenW / 2, "center", dragged.centerX(), tolerance);
        addGuideIfClose(guides, seen, true, screenW, "right", dragged.right(), tolerance);
        addGuideIfClose(guides, seen, false, 0, "top", dragged.y(), tolerance);
        addGuideIfClose(guides, seen, false, screenH / 2, "middle", dragged.centerY(), tolerance);
        addGuideIfClose(guides, seen, false, screenH, "bottom", dragged.bottom(), tolerance);

        // Element-edge alignment.
        if (others != null) {
            for (Rect other : others) {
                // Record equality is by value, so any other element with the very same rectangle
                // is skipped too.
                if (other == null || other.equals(dragged)) continue;
                addGuideIfClose(guides, seen, true, other.x(), "left", dragged.x(), tolerance);
                addGuideIfClose(guides, seen, true, other.centerX(), "center", dragged.centerX(), tolerance);
                addGuideIfClose(guides, seen, true, other.right(), "right", dragged.right(), tolerance);
                addGuideIfClose(guides, seen, false, other.y(), "top", dragged.y(), tolerance);
                addGuideIfClose(guides, seen, false, other.centerY(), "middle", dragged.centerY(), tolerance);
                addGuideIfClose(guides, seen, false, other.bottom(), "bottom", dragged.bottom(), tolerance);
            }
        }
        return guides;
    }

    private static void addGuideIfClose(List<Guide> guides, Set<String> seen, boolean vertical, int position,
                                        String label, int draggedAnchor, int tolerance) {
        // seen.add runs only when the anchor is close, so a distant position never blocks a later
        // matching one.
        if (Math.abs(draggedAnchor - position) <= tolerance && seen.add((vertical ? "v:" : "h:") + position)) {
            guides.add(new Guide(vertical, position, label));
        }
    }

    /**
     * Snaps a coordinate to the nearest guide on the given axis within {@code tolerance},
     * or returns it unchanged. {@code vertical == true} considers only vertical guides
     * (which constrain X). Among matches, the closest wins.
     */
    public static int snapToGuide(int position, List<Guide> guides, boolean vertical, int tolerance) {
        if (guides == null) return position;
        int best = position;
        int bestDist = Integer.MAX_VALUE;
        for (Guide guide : guides) {
            if (guide.vertical() != vertical) continue;
            int dist = Math.abs(position - guide.position());
            // The strict comparison keeps the earlier guide when two are equally close.
            if (dist <= tolerance && dist < bestDist) {
                bestDist = dist;
                best = guide.position();
            }
        }
        return best;
    }

    // --- resize --------------------------------------------------------------

    /**
     * The scale that makes a dimension of {@code baseSize} render at {@code newSize}.
     * Clamped to {@code 0.5..3.0}. Rounded to 2dp for stable config values.
     */
    public static float scaleForSize(int newSize, int baseSize) {
        // A non-positive base would divide by zero or flip the sign, so the neutral scale is
        // returned.
        if (baseSize <= 0) return 1f;
        float raw = (float) newSize / (float) baseSize;
        // Rounding happens before clamping: 133 over 100 gives 1.33, and 1 over 3 gives 0.33.
        float rounded = Math.round(raw * 100f) / 100f;
        return Math.max(0.5f, Math.min(3.0f, rounded));
    }

    /** The pixel dimension an element renders at, given its base dimension and scale (at least 8). */
    public static int sizeForScale(int baseSize, float scale) {
        // Same 0.5 to 3.0 range as scaleForSize. A base of 10 at scale 0.5 gives 5, raised to the
        // 8 px floor.
        return Math.max(8, Math.round(baseSize * Math.max(0.5f, Math.min(3.0f, scale))));
    }

    /** Clamps an opacity to {@code [0.1, 1.0]}, rounded to 2dp. */
    public static float clampOpacity(float opacity) {
        // Rounded, then clamped: 0.054 rounds to 0.05 and is raised to 0.1.
        return Math.max(0.1f, Math.min(1.0f, Math.round(opacity * 100f) / 100f));
    }

    // --- handle hit-testing --------------------------------------------------

    /**
     * Which corner resize handle, if any, the point {@code (mx,my)} hits on {@code box}.
     * The corners are square handles of {@link #HANDLE_SIZE}. Returns -1 for no hit, else
     * {@code 0=NW,1=NE,2=SW,3=SE}.
     */
    public static int hitHandle(Rect box, double mx, double my) {
        if (box == null || !box.contains(mx, my)) return -1;
        int h = HANDLE_SIZE;
        // Checked SE, SW, NE, NW in turn, so on a box smaller than two handles the overlapping
        // corners resolve in that order.
        if (mx >= box.right() - h && my >= box.bottom() - h) return 3;
        if (mx >= box.x() && mx <= box.x() + h && my >= box.bottom() - h) return 2;
        if (mx >= box.right() - h && my >= box.y() && my <= box.y() + h) return 1;
        if (mx >= box.x() && mx <= box.x() + h && my >= box.y() && my <= box.y() + h) return 0;
        return -1;
    }


    // --- readout -------------------------------------------------------------

    /** The position readout: {@code "x 120 · y 80 · grid 2"}, or {@code "… · free"} without snapping. */
    public static String formatReadout(int x, int y, int gridSize, boolean snapEnabled) {
        return "x " + x + " \u00b7 y " + y + (snapEnabled ? " \u00b7 grid " + gridSize : " \u00b7 free");
    }

    // --- presentation: guide chip & ghost placement --------------------------

    /** Whether a guide is a centre guide ("center" or "middle") rather than an edge guide. */
    public static boolean isCenterGuide(Guide guide) {
        return guide != null && ("center".equals(guide.label()) || "middle".equals(guide.label()));
    }

    /** The little chip drawn beside an active guide: its kind plus its line position. */
    public static String guideChipText(Guide guide) {
        if (guide == null) return "";
        return guide.label() + " " + guide.position();
    }

    /**
     * Where the "ghost" card for a dragged element sits. Prefers the right of {@code box},
     * flips to the left if it would run off-screen, then clamps into the screen and
     * {@code [minY, maxY]}. Returns {@code [x, y]}.
     */
    public static int[] ghostOrigin(Rect box, int cardW, int cardH, int screenW, int minY, int maxY) {
        final int gap = 8;
        final int margin = 2;
        // The largest x that keeps the card fully on screen; never below the left margin.
        int maxX = Math.max(margin, screenW - cardW - 2);
        if (box == null) return new int[]{margin, minY};
        int x = box.right() + gap;
        // Off the right edge → flip to the left of the box.
        if (x > maxX) x = box.x() - cardW - gap;
        x = Math.max(margin, Math.min(x, maxX));
        // If maxY - cardH is above minY, minY wins and the card may run past maxY.
        int y = Math.max(minY, Math.min(box.y(), maxY - cardH));
        return new int[]{x, y};
    }
}
