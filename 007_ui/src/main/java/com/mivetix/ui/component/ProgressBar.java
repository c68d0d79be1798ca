/*
 * Draws a horizontal bar in three layers: a full background rectangle, a fill rectangle sized by
 * the progress fraction, and an optional text centered over both. The text combines the label and
 * the truncated percentage. Progress is kept in the range 0 to 1 by its setter.
 */
package com.mivetix.ui.component;

import com.mivetix.api.ui.DrawingContext;

/**
 * Progress bar with configurable fill, background, and optional text label.
 */
public class ProgressBar extends AbstractComponent {

    private double progress;         // 0.0 to 1.0
    private int fillColor = 0xFF6C63FF;
    private int backgroundColor = 0xFF2D2F52;
    private int textColor = 0xFFE8E8F0;
    private String label;
    private boolean showPercentage;

    public ProgressBar(String id) {
        super(id);
    }

    public ProgressBar(String id, int x, int y, int width, int height) {
        super(id, x, y, width, height);
    }

    /**
     * Clamps the value into [0, 1], so 1.4 becomes 1.0 and -0.2 becomes 0.0.
     */
    public void setProgress(double p) { this.progress = Math.max(0, Math.min(1, p)); }
    public double progress() { return progress; }
    public void setFillColor(int color) { this.fillColor = color; }
    public void setLabel(String label) { this.label = label; }
    public void setShowPercentage(boolean show) { this.showPercentage = show; }

    @Override
    public void render(DrawingContext ctx, float delta) {
        if (!visible) return;

        // Background
        ctx.fillRect(x, y, width, height, backgroundColor);

        // Fill
        int fillW = (int)(width * progress);
        // The fill width is truncated, so a width of 200 at progress 0.337 gives 67 pixels. The
        // fill is drawn over the background, so the rest of the bar shows the background color.
        ctx.fillRect(x, y, fillW, height, fillColor);

        // Text
        String txt = "";
        if (label != null) txt = label;
        if (showPercentage) {
            // The percentage is truncated, so 0.999 shows "99%". A space is added only after a
            // label, giving for example "Loading 42%".
            txt += (txt.isEmpty() ? "" : " ") + (int)(progress * 100) + "%";
        }
        if (!txt.isEmpty()) {
            int tw = ctx.textWidth(txt);
            // Centers the text horizontally and vertically. Text wider than the bar gets a
            // negative offset and starts left of x.
            int tx = x + (width - tw) / 2;
            int ty = y + (height - ctx.fontHeight()) / 2;
            ctx.drawTextWithShadow(txt, tx, ty, textColor);
        }
    }
}
