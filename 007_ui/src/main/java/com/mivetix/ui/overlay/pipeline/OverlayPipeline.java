package com.mivetix.ui.overlay.pipeline;

import com.mivetix.api.ui.DrawingContext;
import com.mivetix.ui.overlay.OverlayRegistry.InteractionMode;
import com.mivetix.ui.overlay.OverlayRegistry.OverlayState;
import com.mivetix.ui.overlay.OverlayRegistry.RenderStats;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Overlay rendering pipeline with visibility checks, geometry caching,
 * and priority-based interaction passes.
 *
 * Pipeline stages:
 *   1. Visibility Check — filter overlays by visible/enabled state
 *   2. Display Context — push matrix/clip and apply scale per overlay
 *   3. Rendering — draw the overlay background
 *   4. Interaction Pass — hit-test the mouse position against overlays
 *
 * Provides:
 *   - Matrix/clip wrappers around overlay rendering
 *   - Opacity and scale handling
 *   - Pixel-perfect snapping grid
 *   - Geometry caching
 *   - Render stats
 */
public class OverlayPipeline {

    // ──────────────────── Geometry Cache ────────────────────

    private static final class OverlayGeometryCache {
        int x, y, w, h;
        float scale, opacity;
        long lastHitTime;
        long lastRenderTimeMs;
        long hitCount;
        long renderCount;

        OverlayGeometryCache(int x, int y, int w, int h, float scale, float opacity) {
            this.x = x; this.y = y; this.w = w; this.h = h;
            this.scale = scale; this.opacity = opacity;
        }
    }

    // ──────────────────── State ────────────────────

    private final Map<String, OverlayGeometryCache> geometryCache = new ConcurrentHashMap<>();
    private final List<OverlayState> visibleOverlays = new ArrayList<>();
    private long frameCount;
    private int overlaysRendered;
    private int overlaysSkipped;
    private long frameStartTimeMs;

    // Pixel-perfect snapping grid
    private static final int GRID_SIZE = 8;

    // ──────────────────── Pipeline Stage 1: Visibility Check ────────────────────

    public void beginFrame() {
        frameStartTimeMs = System.currentTimeMillis();
        overlaysRendered = 0;
        overlaysSkipped = 0;
        frameCount++;
        visibleOverlays.clear();
    }

    /**
     * Only overlays that are both visible and enabled are kept; each rejected one bumps
     * overlaysSkipped. Results append to visibleOverlays, so call beginFrame first or the previous
     * frame's entries remain and may appear twice.
     */
    public List<OverlayState> runVisibilityChecks(List<OverlayState> overlays) {
        for (OverlayState overlay : overlays) {
            if (!overlay.isVisible() || !overlay.isEnabled()) {
                overlaysSkipped++;
                continue;
            }
            visibleOverlays.add(overlay);
        }
        // Sort by render layer, then by layer group weight
        visibleOverlays.sort(Comparator
                .comparingInt((OverlayState s) -> s.renderLayer())
                .thenComparingInt(s -> s.layerGroup().weight()));
        // An immutable snapshot is returned so callers cannot alter the list the interaction pass
        // later reads.
        return List.copyOf(visibleOverlays);
    }

    // ──────────────────── Pipeline Stage 2: Display Context ────────────────────

    public void prepareContext(OverlayState overlay, DrawingContext ctx) {
        // Refresh cached geometry if it changed
        checkCache(overlay);

        // Each push here needs a matching pop, either in renderOverlay or finishContext.
        ctx.pushMatrix();
        ctx.pushClip(overlay.x(), overlay.y(), overlay.width(), overlay.height());

        // Scale around the overlay's center
        if (overlay.opacity() < 1.0f || overlay.scale() != 1.0f) {
            int centerX = overlay.x() + overlay.width() / 2;
            int centerY = overlay.y() + overlay.height() / 2;
            ctx.translate(centerX, centerY);
            if (overlay.scale() != 1.0f) {
                ctx.scale(overlay.scale());
            }
            // Translating to the center, scaling, then translating back scales about the center,
            // so the overlay grows or shrinks in place rather than toward the origin.
            ctx.translate(-centerX, -centerY);
        }
    }

    // ──────────────────── Pipeline Stage 3: Rendering ────────────────────

    public void renderOverlay(OverlayState overlay, DrawingContext ctx, float opacity) {
        if (!overlay.isVisible() || !overlay.isEnabled()) {
            overlaysSkipped++;
            return;
        }

        long start = System.currentTimeMillis();

        // Prepare the display context
        prepareContext(overlay, ctx);

        // Render background with opacity
        int bgColor = switch (overlay.layerGroup()) {
            case BACKGROUND -> 0x04000000;
            case INFORMATIONAL -> 0x08000000;
            case INTERACTIVE -> 0x084444FF;
            case CRITICAL -> 0x08FF4444;
            case DEVELOPER -> 0x08FF8800;
        };

        // Near-transparent backgrounds (opacity 0.05 or less) skip the fill entirely.
        if (opacity > 0.05f) {
            ctx.fillRect(overlay.x(), overlay.y(), overlay.width(), overlay.height(),
                    overlayColor(bgColor, opacity));
        }

        // Clear clip
        ctx.popClip();
        ctx.popMatrix();

        overlaysRendered++;

        // Measured with millisecond clock resolution, so short renders usually record 0.
        long elapsed = System.currentTimeMillis() - start;
        updateRenderTime(overlay, elapsed);
    }

    /**
     * Hook for post-processing after all overlays are rendered; currently does nothing.
     */
    public void runPostEffects() {
    }

    /**
     * Finish context for an overlay (pop clip/matrix).
     */
    public void finishContext(OverlayState overlay, DrawingContext ctx) {
        ctx.popClip();
        ctx.popMatrix();
    }

    // ──────────────────── Pipeline Stage 4: Interaction Pass ────────────────────

    /**
     * Finds the topmost interactive overlay under the mouse.
     *
     * @return the overlay that was hit, or empty if none
     */
    public Optional<OverlayState> runInteractionPass(int mouseX, int mouseY, boolean clicked) {
        // Sort visible overlays by render layer then layer group weight, highest first
        List<OverlayState> sorted = new ArrayList<>(visibleOverlays);
        // Reversing the stage-one ordering puts the highest render layer and group weight first,
        // so the first hit is the topmost overlay.
        sorted.sort(Comparator
                .comparingInt((OverlayState s) -> s.renderLayer())
                .thenComparingInt(s -> s.layerGroup().weight())
                .reversed());

        for (OverlayState overlay : sorted) {
            // Overlays with InteractionMode NONE never receive hits, even when on top, so the
            // pointer falls through to overlays beneath.
            if (overlay.interactionMode() == InteractionMode.NONE) continue;

            // Hit test against the overlay bounds
            boolean hit = mouseX >= overlay.x() && mouseX <= overlay.x() + overlay.width()
                    && mouseY >= overlay.y() && mouseY <= overlay.y() + overlay.height();
            if (!hit) continue;

            // Record the hit for this overlay
            OverlayGeometryCache cache = geometryCache.get(overlay.id());
            // Hit stats are recorded only when geometry was cached, which prepareContext does; an
            // overlay not yet rendered still returns a hit without stats.
            if (cache != null) {
                cache.lastHitTime = System.currentTimeMillis();
                cache.hitCount++;
            }
            return Optional.of(overlay);
        }

        return Optional.empty();
    }

    // ──────────────────── Frame Management ────────────────────

    public void endFrame() {
        visibleOverlays.clear();
        frameStartTimeMs = 0;
    }

    // ──────────────────── Stats ────────────────────

    public RenderStats getRenderStats() {
        // frameStartTimeMs is 0 after endFrame, so stats read between frames report a draw time of
        // 0.
        long drawTime = frameStartTimeMs > 0 ? System.currentTimeMillis() - frameStartTimeMs : 0;
        return new RenderStats(frameCount, overlaysRendered, overlaysSkipped, drawTime);
    }

    // ──────────────────── Geometry Cache ────────────────────

    public void cacheGeometry(OverlayState overlay) {
        geometryCache.put(overlay.id(), new OverlayGeometryCache(
                overlay.x(), overlay.y(), overlay.width(), overlay.height(),
                overlay.scale(), overlay.opacity()));
    }

    public void invalidateCache(String id) {
        geometryCache.remove(id);
    }

    public void invalidateAllCaches() {
        geometryCache.clear();
    }

    // ──────────────────── Pixel-Perfect Snapping ────────────────────

    public int snapToGrid(OverlayState overlay) {
        // Rounds to the nearest multiple of 8, e.g. x=13 becomes 16 and x=11 becomes 8.
        int x = Math.round(overlay.x() / (float) GRID_SIZE) * GRID_SIZE;
        int y = Math.round(overlay.y() / (float) GRID_SIZE) * GRID_SIZE;
        // Width and height never snap below one grid cell, so a 3-wide overlay becomes 8 wide.
        int w = Math.max(GRID_SIZE, Math.round(overlay.width() / (float) GRID_SIZE) * GRID_SIZE);
        int h = Math.max(GRID_SIZE, Math.round(overlay.height() / (float) GRID_SIZE) * GRID_SIZE);

        // Only the cache is updated; the overlay itself keeps its original geometry, so the next
        // checkCache sees a mismatch and overwrites the snapped values.
        OverlayGeometryCache cache = geometryCache.get(overlay.id());
        if (cache != null) {
            cache.x = x;
            cache.y = y;
            cache.w = w;
            cache.h = h;
        }
        return GRID_SIZE;
    }

    // ──────────────────── Internal ────────────────────

    private void checkCache(OverlayState overlay) {
        OverlayGeometryCache cache = geometryCache.get(overlay.id());
        // Any change in position, size, scale or opacity replaces the whole entry, resetting hit
        // and render counters to zero.
        if (cache == null || cache.x != overlay.x() || cache.y != overlay.y()
                || cache.w != overlay.width() || cache.h != overlay.height()
                || cache.scale != overlay.scale() || cache.opacity != overlay.opacity()) {
            cacheGeometry(overlay);
        }
    }

    private int overlayColor(int color, float opacity) {
        // Alpha is scaled by opacity; e.g. base alpha 0x08 at opacity 0.5 gives 0x04. RGB bits
        // pass through unchanged.
        int base = (color >> 24) & 0xFF;
        int newAlpha = (int) (base * opacity);
        return (newAlpha << 24) | (color & 0x00FFFFFF);
    }

    private void updateRenderTime(OverlayState overlay, long elapsedMs) {
        OverlayGeometryCache cache = geometryCache.get(overlay.id());
        if (cache != null) {
            cache.lastRenderTimeMs = elapsedMs;
            cache.renderCount++;
        }
    }

    /**
     * 0 means no cache entry or no hit recorded yet.
     */
    public long getLastHitTime(String overlayId) {
        OverlayGeometryCache cache = geometryCache.get(overlayId);
        return cache != null ? cache.lastHitTime : 0;
    }

    public long getLastRenderTime(String overlayId) {
        OverlayGeometryCache cache = geometryCache.get(overlayId);
        return cache != null ? cache.lastRenderTimeMs : 0;
    }
}
