package com.mivetix.mod.feature.security;

import com.mivetix.mod.modmenu.FeatureRegistry;

import java.util.Set;

/**
 * Sensitive-info redaction for the HUD: when the {@code screenshot_mode}
 * feature is enabled, certain HUD elements (coordinates, waypoints, server)
 * are hidden and the watermark is not drawn.
 */
public final class ScreenshotMode {

    /** HUD element ids that reveal sensitive info and get suppressed in screenshot mode. */
    private static final Set<String> SENSITIVE_ELEMENTS = Set.of("coords", "waypoints", "server");

    /**
     * Static helpers only, so no instances are created.
     */
    private ScreenshotMode() {}

    public static boolean isEnabled() {
        // Read from the registry on every call, so a toggle affects the next check with nothing
        // cached here.
        return FeatureRegistry.isEnabled("screenshot_mode");
    }

    /**
     * Whether a given HUD element should be drawn.
     *
     * <p>When screenshot mode is off every element renders normally. When on,
     * only the non-sensitive elements render.</p>
     */
    public static boolean shouldRender(String hudElementId) {
        if (!isEnabled()) return true;
        // A null id is never treated as sensitive. Matching is exact and case-sensitive.
        return hudElementId == null || !SENSITIVE_ELEMENTS.contains(hudElementId);
    }

    /** Whether the watermark should be drawn; it is hidden while screenshot mode is active. */
    public static boolean showWatermark() {
        // Tied to the same flag as the element filter, so both change together.
        return !isEnabled();
    }

    /** The full set of HUD element ids suppressed in screenshot mode (unmodifiable). */
    public static Set<String> sensitiveElements() {
        // Set.of is immutable, so handing out the field lets no caller change the filter.
        return SENSITIVE_ELEMENTS;
    }
}
