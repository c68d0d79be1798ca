/*
 * Draws a two-card info screen: a compatibility card built from a CompatReport, then a catalog
 * card with per-tier feature tallies from LifecycleSummary. Both sources are read once in the
 * constructor, so the figures stay fixed while the screen is open. Each frame, renderHero paints
 * the bands, compat card and footer lines, then calls drawCatalogSection, and finally
 * renderSuperHero. drawCatalogSection recomputes the compat card's height to find where it ends,
 * so the two layouts must use the same numbers.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.compat.CompatReport;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.modmenu.LifecycleBadge;
import com.mivetix.mod.modmenu.LifecycleSummary;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * In-game compatibility badge. Reads {@link CompatReport} and renders a card
 * showing the target version this jar was built for and whether each compat
 * axis resolved.
 *
 * Beneath the compat card, a catalog block reads {@link LifecycleSummary}
 * from the live registry and shows the stable/beta/experimental tally plus
 * the total feature count. Shipped tiers get a pulsing dot via
 * {@link LifecycleBadge}.
 */
public class HeroCompatScreen extends InputCompatScreen {

    private final class_437 parent;
    private final CompatReport report;
    /**
     * Tier tallies captured at construction; countFor is called twice per tier per frame and must
     * return the same value both times for the pill group to stay centred.
     */
    private final LifecycleSummary.Counts counts;

    public HeroCompatScreen() {
        this(null);
    }

    public HeroCompatScreen(class_437 parent) {
        super(class_2561.method_43470("Compatibility Badge"));
        this.parent = parent;
        this.report = CompatReport.fromResources(MiveTixMod.MOD_VERSION);
        this.counts = LifecycleSummary.fromRegistry();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
                .method_46433(field_22789 - 64, field_22790 - 28).method_46437(56, 20).method_46431());
    }

    @Override
    public void method_25419() {
        // Returns to whatever screen opened this one; the no-argument constructor passes null
        // here.
        McCompat.setScreen(field_22787, parent);
    }

    @Override
    public void renderHero(class_332 g, int mouseX, int mouseY, float partialTick) {
        renderBackgroundHero(g, mouseX, mouseY, partialTick);
        int sw = field_22789;

        // Header band
        int headerH = 30;
        g.method_25294(0, 0, sw, headerH, 0xFF0A0A0F);
        g.method_25294(0, headerH, sw, field_22790, 0xFF1A1A2E);
        g.method_25294(0, headerH - 1, sw, headerH, 0xFF2A2A4A);

        DrawStringCompat.draw(g, field_22793, class_2561.method_43470("§lCompatibility Badge"), 10, 8, 0xFF7C3AED);
        DrawStringCompat.draw(g, field_22793, class_2561.method_43470("§7one jar per matrix target · 1.21 through 26.3"), 10, 18, 0xFF6B7280);

        boolean allOk = report.allAxesLoaded();

        // Compact compat card (centered)
        int cardW = Math.min(400, sw - 30);
        int cardX = sw / 2 - cardW / 2;
        int cardY = 42;
        int rowH = 13;
        int rowCount = report.rows().size();
        // Fixed 38px header area plus one 13px row per compat axis plus 14px bottom padding; with
        // 4 rows that is 38 + 52 + 14 = 104.
        int cardH = 38 + rowCount * rowH + 14;
        // Three overlapping fills build a 2px outer border, a lighter top edge, then the dark body
        // inset by 1px.
        g.method_25294(cardX - 2, cardY - 2, cardX + cardW + 2, cardY + cardH + 2, 0xFF2A2A4A);
        g.method_25294(cardX - 2, cardY - 2, cardX + cardW + 1, cardY - 1, 0xFF3A3A5A);
        g.method_25294(cardX - 1, cardY - 1, cardX + cardW + 1, cardY + cardH + 1, 0xFF16162A);

        // Green when every axis loaded, amber otherwise; the same colour is reused for the rules,
        // the headline tint and the headline text.
        int headerBg = allOk ? 0xFF22C55E : 0xFFFBBF24;
        g.method_25294(cardX, cardY, cardX + cardW, cardY + 24, 0xF0141426);
        g.method_25294(cardX, cardY, cardX + cardW, cardY + 1, headerBg);
        g.method_25294(cardX, cardY + 23, cardX + cardW, cardY + 24, headerBg);
        String headline = report.headline();
        int hw = field_22793.method_1727(headline);
        // Same hue as headerBg with its alpha forced to 0x30, giving a faint pill 6px wider than
        // the headline on each side.
        g.method_25294(cardX + cardW / 2 - hw / 2 - 6, cardY + 6,
                cardX + cardW / 2 + hw / 2 + 6, cardY + 19, (headerBg & 0x00FFFFFF) | 0x30000000);
        DrawStringCompat.draw(g, field_22793, class_2561.method_43470(headline),
                cardX + cardW / 2 - hw / 2, cardY + 8, headerBg);
        String version = "§f" + report.targetVersion() + " §7· Hero Client v" + report.modVersion();
        int vw = field_22793.method_1727(version);
        DrawStringCompat.draw(g, field_22793, class_2561.method_43470(version),
                cardX + cardW / 2 - vw / 2, cardY + 30, 0xFFFFFFFF);

        // Rows start below the version line; with 4 rows the last one sits at 42 + 46 + 39 = 127,
        // inside the card that ends at 146.
        int y = cardY + 46;
        for (CompatReport.Row row : report.rows()) {
            String dot = row.ok() ? "§a•" : "§c•";
            DrawStringCompat.draw(g, field_22793, class_2561.method_43470(dot + " §7" + row.label()),
                    cardX + 10, y, 0xFF9CA3AF);
            String val = row.value();
            int valColor = row.ok() ? 0xFFFFFFFF : 0xFFEF4444;
            DrawStringCompat.draw(g, field_22793, class_2561.method_43470(val),
                    cardX + cardW - 10 - field_22793.method_1727(val), y, valColor);
            y += rowH;
        }

        // JVM provenance line
        String java = "§8Java " + System.getProperty("java.version", "?") +
                " · runtime " + System.getProperty("java.vm.name", "?");
        DrawStringCompat.draw(g, field_22793, class_2561.method_43470(java),
                sw / 2 - field_22793.method_1727(java) / 2, field_22790 - 44, 0xFF6B7280);
        String matrix = "§8Matrix: 1.21 · 1.21.1-1.21.11 · 26.1-26.3 = 17 targets";
        DrawStringCompat.draw(g, field_22793, class_2561.method_43470(matrix),
                sw / 2 - field_22793.method_1727(matrix) / 2, field_22790 - 34, 0xFF6B7280);

        // Catalog drawn after the compat card and before renderSuperHero, so anything that method
        // paints lands on top.
        drawCatalogSection(g);
        renderSuperHero(g, mouseX, mouseY, partialTick);
    }

    /**
     * Catalog block, centred under the compat card and skipped when there is
     * not enough vertical room above the footer lines.
     *
     * Layout: title row, then three pills: stable / beta / experimental.
     * Each pill carries its tally; shipped tiers pulse via {@link LifecycleBadge}.
     */
    private void drawCatalogSection(class_332 g) {
        int sw = field_22789;
        int cardW = Math.min(400, sw - 30);
        int cardX = sw / 2 - cardW / 2;
        int rowH = 13;
        int rowCount = report.rows().size();
        int cardH = 38 + rowCount * rowH + 14;
        // Places the catalog 12px below the compat card; with 4 rows this is 42 + 104 + 12 = 158.
        int catalogY = 42 + cardH + 12;

        // Keeps the 50px card clear of the footer text at height-44 and height-34; with catalogY
        // 158 the card is skipped whenever the screen is shorter than 260.
        if (catalogY + 50 > field_22790 - 52) return; // no room; skip

        int catalogH = 50;
        g.method_25294(cardX - 2, catalogY - 2, cardX + cardW + 2, catalogY + catalogH + 2, 0xFF2A2A4A);
        g.method_25294(cardX - 2, catalogY - 2, cardX + cardW + 1, catalogY - 1, 0xFF3A3A5A);
        g.method_25294(cardX - 1, catalogY - 1, cardX + cardW + 1, catalogY + catalogH + 1, 0xFF16162A);

        int accent = 0xFF7C3AED;
        g.method_25294(cardX, catalogY, cardX + cardW, catalogY + 18, 0xF0141426);
        g.method_25294(cardX, catalogY, cardX + cardW, catalogY + 1, accent);
        g.method_25294(cardX, catalogY + 17, cardX + cardW, catalogY + 18, accent);
        String title = "About this build · " + counts.total() + " features";
        int tw = field_22793.method_1727(title);
        DrawStringCompat.draw(g, field_22793, class_2561.method_43470("§d" + title),
                cardX + cardW / 2 - tw / 2, catalogY + 5, 0xFFA78BFA);

        long now = System.currentTimeMillis();
        // Three tier pills, centred as a group.
        String[] pillLabels = {"stable", "beta", "experimental"};
        int pillH = 14;
        int pillY = catalogY + 26;
        int pillGap = 10;
        int totalPillW = 0;
        for (String lbl : pillLabels) {
            // Each pill is its text width plus 26px: 12px on the left for the dot and gap, 14px of
            // right padding. This must match the width used in the drawing loop below.
            totalPillW += field_22793.method_1727(LifecycleBadge.label(lbl) + " " + counts.countFor(lbl)) + 26;
        }
        // Example: pill widths 60, 50 and 90 plus two 10px gaps give 220, so the group starts
        // 110px left of the card centre.
        totalPillW += pillGap * (pillLabels.length - 1);
        int px = cardX + cardW / 2 - totalPillW / 2;
        for (String lbl : pillLabels) {
            int color = LifecycleBadge.color(lbl);
            int n = counts.countFor(lbl);
            String text = LifecycleBadge.label(lbl) + " " + n;
            int w = field_22793.method_1727(text) + 26;
            // Translucent fill at alpha 0x2B, with a stronger 0x70 underline on the bottom pixel.
            g.method_25294(px, pillY, px + w, pillY + pillH, withAlpha(color, 0x2B));
            g.method_25294(px, pillY + pillH - 1, px + w, pillY + pillH, withAlpha(color, 0x70));
            int dotAlpha;
            // Only shipped tiers animate; the label's hash is passed as the pulse seed and the
            // alpha varies between 0xE0 and 0x70 over time. Other tiers keep a static 0x70 dot.
            if (LifecycleBadge.isShipped(lbl)) {
                float phase = LifecycleBadge.pulsePhase(now, lbl.hashCode());
                dotAlpha = LifecycleBadge.pulseAlpha(phase, 0xE0, 0x70);
            } else {
                dotAlpha = 0x70;
            }
            g.method_25294(px + 5, pillY + 5, px + 8, pillY + 8, withAlpha(color, dotAlpha));
            DrawStringCompat.draw(g, field_22793, class_2561.method_43470(text),
                    px + 12, pillY + 3, color);
            // Advance past this pill and the gap so the next one starts to its right.
            px += w + pillGap;
        }

    }

    private static int withAlpha(int rgb, int alpha) {
        // Replaces the top byte with the given alpha and keeps the RGB; withAlpha(0xFF7C3AED,
        // 0x2B) yields 0x2B7C3AED. The alpha is masked to 8 bits, so values above 255 wrap.
        return ((alpha & 0xFF) << 24) | (rgb & 0x00FFFFFF);
    }
}
