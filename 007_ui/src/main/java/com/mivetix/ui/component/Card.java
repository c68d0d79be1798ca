/*
 * A panel drawn as a card: shadow layers whose alpha grows with elevation, a background fill, an
 * optional title and subtitle stacked from the top, and visible children clipped to an inset
 * content area.
 */
package com.mivetix.ui.component;

import com.mivetix.api.ui.Component;
import com.mivetix.api.ui.DrawingContext;

public class Card extends Panel {
    private String title;
    private String subtitle;
    private int titleColor = 0xFFE8E8F0;
    private int subtitleColor = 0xFFA0A0B8;
    private int elevation = 4;

    public Card(String id) { super(id); this.backgroundColor = 0xFF232540; }
    public Card(String id, int x, int y, int w, int h) { super(id, x, y, w, h); this.backgroundColor = 0xFF232540; }

    public void setTitle(String title) { this.title = title; }
    public String title() { return title; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public void setElevation(int elevation) { this.elevation = elevation; }
    public void setTitleColor(int color) { this.titleColor = color; }
    public void setSubtitleColor(int color) { this.subtitleColor = color; }

    @Override public void render(DrawingContext ctx, float delta) {
        if (!visible) return;
        // Alpha is elevation / 16 times 0x60, shifted into the top byte with black RGB; elevation
        // 4 gives 24, so 0x18000000. Elevation 16 reaches 0x60.
        int shadowColor = (int) ((elevation / 16f) * 0x60) << 24;
        if (elevation > 0) {
            // Two overlapping shadow fills, one offset by the full elevation and one by half of
            // it, darken the area nearer the card more.
            ctx.fillRect(x + elevation, y + elevation, width, height, shadowColor);
            ctx.fillRect(x + elevation / 2, y + elevation / 2, width, height, shadowColor);
        }
        ctx.fillRect(x, y, width, height, backgroundColor);

        int titleY = y + 12;
        if (title != null) { ctx.drawTextWithShadow(title, x + 12, titleY, titleColor); titleY += ctx.fontHeight() + 2; }
        if (subtitle != null) { ctx.drawText(subtitle, x + 12, titleY, subtitleColor); titleY += ctx.fontHeight() + 4; }

        // Only a title changes the inset: 36 at the top and 8 at the bottom with a title, 8 on
        // each side without. A subtitle does not move the clip.
        ctx.pushClip(x + 8, y + (title != null ? 36 : 8), width - 16, height - (title != null ? 44 : 16));
        for (Component child : children) if (child.isVisible()) child.render(ctx, delta);
        // Must pair with pushClip above, so content drawn after the card is not clipped.
        ctx.popClip();
    }
}
