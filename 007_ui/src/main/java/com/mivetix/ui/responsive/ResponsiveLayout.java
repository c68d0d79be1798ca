/*
 * Maps a container width to a named width band and derives padding, column counts and sidebar
 * widths from that band, scaled by a clamped DPI factor. Bands are kept in a list sorted by
 * minimum width. getBreakpoint scans that list in order, returns the first band whose inclusive
 * range holds the width, and records its name as the active breakpoint, so every width-based query
 * here updates that name as a side effect. Both adaptLayout overloads pick the band the same way
 * and pass an inset rectangle to Layout.arrange. getConfig snapshots the list, the active name,
 * the scale and the touch flag.
 */
package com.mivetix.ui.responsive;

import com.mivetix.api.ui.Component;
import com.mivetix.api.ui.Layout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Provides responsive layout support for the UI framework.
 * Supports breakpoints, adaptive spacing, DPI scaling, and touch mode.
 */
@SuppressWarnings("all")
public class ResponsiveLayout {

    // ── Breakpoints ──────────────────────────────────────────────────────────

    public record Breakpoint(String name, int minWidth, int maxWidth) {
        /**
         * Both bounds are inclusive, so 799 is COMPACT and 800 is MEDIUM.
         */
        public boolean matches(int width) { return width >= minWidth && width <= maxWidth; }
    }

    /**
     * The four default bands are contiguous from 0 upward, and ULTRA's upper bound is
     * Integer.MAX_VALUE, so every non-negative width matches exactly one of them.
     */
    public static final Breakpoint BREAKPOINT_COMPACT = new Breakpoint("COMPACT", 0, 799);
    public static final Breakpoint BREAKPOINT_MEDIUM  = new Breakpoint("MEDIUM", 800, 1199);
    public static final Breakpoint BREAKPOINT_WIDE    = new Breakpoint("WIDE", 1200, 1599);
    public static final Breakpoint BREAKPOINT_ULTRA   = new Breakpoint("ULTRA", 1600, Integer.MAX_VALUE);

    // ── Responsive Configuration ─────────────────────────────────────────────

    public record ResponsiveConfig(
        List<Breakpoint> breakpoints,
        String currentBreakpoint,
        float dpiScale,
        boolean isTouch
    ) {
        /**
         * Compact constructor: a null list becomes empty, and List.copyOf makes the stored list
         * unmodifiable.
         */
        public ResponsiveConfig {
            breakpoints = List.copyOf(breakpoints != null ? breakpoints : List.of());
        }
    }

    // ── State ────────────────────────────────────────────────────────────────

    private final List<Breakpoint> breakpoints = new ArrayList<>();
    /**
     * Kept within 0.5 to 4.0 by setDpiScale; it starts at 1.0, which means no scaling.
     */
    private float dpiScale = 1.0f;
    private boolean touchMode = false;
    /**
     * Changed only when getBreakpoint finds a matching band; it starts at COMPACT before any width
     * is queried.
     */
    private String activeBreakpoint = "COMPACT";

    public ResponsiveLayout() {
        breakpoints.add(BREAKPOINT_COMPACT);
        breakpoints.add(BREAKPOINT_MEDIUM);
        breakpoints.add(BREAKPOINT_WIDE);
        breakpoints.add(BREAKPOINT_ULTRA);
    }

    /**
     * A new range may overlap existing ones. After the stable sort by minWidth, getBreakpoint
     * returns the earliest matching band, and among bands with equal minWidth the one added first
     * wins.
     */
    public void addBreakpoint(String name, int minWidth, int maxWidth) {
        breakpoints.add(new Breakpoint(name, minWidth, maxWidth));
        breakpoints.sort(Comparator.comparingInt(Breakpoint::minWidth));
    }

    public Breakpoint getBreakpoint(int width) {
        for (var bp : breakpoints) {
            if (bp.matches(width)) {
                activeBreakpoint = bp.name();
                return bp;
            }
        }
        // Fallback for a width that no band holds, such as a negative one: it returns the band
        // with the largest minWidth and leaves activeBreakpoint unchanged. At least one band must
        // remain in the list, since this indexes the last element.
        return breakpoints.get(breakpoints.size() - 1);
    }

    // ── DPI Scaling ──────────────────────────────────────────────────────────

    public void setDpiScale(float scale) {
        // Clamps to the range 0.5 to 4.0: 5.0 becomes 4.0 and 0.2 becomes 0.5.
        this.dpiScale = Math.max(0.5f, Math.min(4.0f, scale));
    }

    public float dpiScale() { return dpiScale; }

    public int getScaledDimension(int px) {
        // Rounds to the nearest pixel: 16 at scale 1.25 gives 20, and 15 at scale 1.5 gives 22.5,
        // which rounds to 23.
        return Math.round(px * dpiScale);
    }

    // ── Touch Mode ───────────────────────────────────────────────────────────

    public boolean isTouchMode() { return touchMode; }

    public void setTouchMode(boolean touch) {
        this.touchMode = touch;
    }

    // ── Layout Adaptation ────────────────────────────────────────────────────

    public String getActiveBreakpoint() { return activeBreakpoint; }

    public void adaptLayout(Layout layout, int containerWidth, int containerHeight) {
        Breakpoint bp = getBreakpoint(containerWidth);
        // Dispatch compares references against the four constants, so any other Breakpoint
        // instance, including one added through addBreakpoint, takes the final branch. Padding
        // grows from 8 to 32 scaled pixels across the four branches.
        if (bp == BREAKPOINT_COMPACT) {
            adaptForCompact(layout, containerWidth, containerHeight);
        } else if (bp == BREAKPOINT_MEDIUM) {
            adaptForMedium(layout, containerWidth, containerHeight);
        } else if (bp == BREAKPOINT_WIDE) {
            adaptForWide(layout, containerWidth, containerHeight);
        } else {
            adaptForUltra(layout, containerWidth, containerHeight);
        }
    }

    public void adaptLayout(Layout layout, int containerWidth, int containerHeight,
                             Collection<Component> components) {
        Breakpoint bp = getBreakpoint(containerWidth);
        // Base padding is 16 scaled pixels, multiplied per band. At scale 1.0, a container 1000
        // wide is MEDIUM and gets arrange(16, 16, 968, h - 32, components), while COMPACT uses
        // half the padding on each side.
        int scaledPadding = getScaledDimension(16);
        // Unlike the other overload, this one switches on the name. An added band that reuses a
        // default name gets that name's padding, and any other name takes the default branch.
        switch (bp.name()) {
            case "COMPACT" -> {
                layout.arrange(scaledPadding / 2, scaledPadding / 2, containerWidth - scaledPadding, containerHeight - scaledPadding, components);
            }
            case "MEDIUM" -> {
                layout.arrange(scaledPadding, scaledPadding, containerWidth - scaledPadding * 2, containerHeight - scaledPadding * 2, components);
            }
            case "WIDE" -> {
                layout.arrange(scaledPadding * 2, scaledPadding * 2, containerWidth - scaledPadding * 4, containerHeight - scaledPadding * 4, components);
            }
            case "ULTRA" -> {
                layout.arrange(scaledPadding * 3, scaledPadding * 3, containerWidth - scaledPadding * 6, containerHeight - scaledPadding * 6, components);
            }
            default -> layout.arrange(scaledPadding, scaledPadding, containerWidth - scaledPadding * 2, containerHeight - scaledPadding * 2, components);
        }
    }

    // ── Column Configuration ─────────────────────────────────────────────────

    public int columnsForBreakpoint(int containerWidth) {
        // Name-based like sidebarWidthForBreakpoint: it gives 1 to 4 columns for the default bands
        // and 1 for any other name. Calling it also updates activeBreakpoint.
        Breakpoint bp = getBreakpoint(containerWidth);
        return switch (bp.name()) {
            case "COMPACT" -> 1;
            case "MEDIUM" -> 2;
            case "WIDE" -> 3;
            case "ULTRA" -> 4;
            default -> 1;
        };
    }

    public int sidebarWidthForBreakpoint(int containerWidth) {
        Breakpoint bp = getBreakpoint(containerWidth);
        return switch (bp.name()) {
            case "COMPACT" -> getScaledDimension(180);
            case "MEDIUM" -> getScaledDimension(220);
            case "WIDE" -> getScaledDimension(260);
            case "ULTRA" -> getScaledDimension(300);
            default -> getScaledDimension(200);
        };
    }

    // ── Compact / Wide Mode Detection ────────────────────────────────────────

    public boolean isCompactMode(int width) {
        // Reads the MEDIUM constant rather than the instance list, so the result does not follow
        // bands that were added or removed.
        return width < BREAKPOINT_MEDIUM.minWidth();
    }

    public boolean isWideMode(int width) {
        return width > 1400;
    }

    // ── Configuration Access ─────────────────────────────────────────────────

    public ResponsiveConfig getConfig() {
        // Returns a snapshot, so later changes to this layout do not alter the returned config.
        return new ResponsiveConfig(
            List.copyOf(breakpoints),
            activeBreakpoint,
            dpiScale,
            touchMode
        );
    }

    public List<Breakpoint> getBreakpoints() {
        return List.copyOf(breakpoints);
    }

    public void removeBreakpoint(String name) {
        // Removes every band with that name, including the defaults.
        breakpoints.removeIf(bp -> bp.name().equals(name));
    }

    public void clearBreakpoints() {
        breakpoints.clear();
    }

    // ── Layout Adaptation Helpers ────────────────────────────────────────────

    private void adaptForCompact(Layout layout, int w, int h) {
        // Each helper insets all four sides by the same scaled pad. Here, 8 at scale 1.0 turns a
        // 400 by 300 container into arrange(8, 8, 384, 284, ...).
        int pad = getScaledDimension(8);
        layout.arrange(pad, pad, w - pad * 2, h - pad * 2, new Component[0]);
    }

    private void adaptForMedium(Layout layout, int w, int h) {
        int pad = getScaledDimension(16);
        layout.arrange(pad, pad, w - pad * 2, h - pad * 2, new Component[0]);
    }

    private void adaptForWide(Layout layout, int w, int h) {
        int pad = getScaledDimension(24);
        layout.arrange(pad, pad, w - pad * 2, h - pad * 2, new Component[0]);
    }

    private void adaptForUltra(Layout layout, int w, int h) {
        int pad = getScaledDimension(32);
        layout.arrange(pad, pad, w - pad * 2, h - pad * 2, new Component[0]);
    }
}
