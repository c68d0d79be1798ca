/*
 * Builds and draws the player profile screen. method_25426 adds the close and navigation buttons
 * and, when a bootstrap with a profile store exists, the two edit fields, their Apply buttons and
 * one button per theme. renderHero repaints every frame by fetching the profile again through
 * ProfileDataService.ensureProfile and reading live counters from the screenshot, replay and
 * feature registries. Both paths resolve the same username through safeUsername, so edits and the
 * display always target one profile.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.profile.ProfileDataService;
import com.mivetix.mod.feature.replay.ReplayManager;
import com.mivetix.mod.feature.screenshot.ScreenshotManager;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.session.SessionTimeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;

/**
 * Player profile screen.
 *
 * <p>Left column shows identity (username / UUID / hero ID / display name),
 * the biography and badges; right column shows statistics, inline edit
 * controls (display name + biography) and a theme picker. All mutations go
 * through {@link ProfileDataService}.
 */
@Environment(EnvType.CLIENT)
public class HeroProfileScreen extends InputCompatScreen {

    /**
     * Both stay null until method_25426 passes its bootstrap check; the apply handlers test for
     * null so a click can never reach an unbuilt field.
     */
    private class_342 nameEdit;
    private class_342 bioEdit;

    /**
     * The open event is logged once per instance, when the screen is constructed rather than each
     * time widgets are rebuilt.
     */
    public HeroProfileScreen() {
        super(class_2561.method_43470("Player Profile"));
        recordEvent("ui", "Profile screen opened");
    }

    /**
     * Any Throwable from the timeline is swallowed so that logging can never stop the screen from
     * opening or an edit from completing.
     */
    private void recordEvent(String category, String message) {
        try { SessionTimeline.get().record(category, message); } catch (Throwable ignored) {}
    }

    /**
     * The close and navigation buttons are added before the bootstrap check, so they exist even
     * when the profile controls cannot be built.
     */
    @Override
    protected void method_25426() {
        class_310 mc = class_310.method_1551();
        MiveTixBootstrap bootstrap = MiveTixMod.getBootstrap();
        String username = safeUsername(bootstrap);

        // Close button
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), btn -> McCompat.setScreen(mc, null))
                .method_46433(field_22789 - 60, 5).method_46437(50, 20).method_46431());

        // Navigation buttons to the other Hero screens
        method_37063(class_4185.method_46430(class_2561.method_43470("\u00a7bDashboard"),
                btn -> McCompat.setScreen(mc, new HeroDashboardScreen()))
                .method_46433(field_22789 / 2 - 115, field_22790 - 28).method_46437(70, 20).method_46431());
        // The four navigation buttons sit around field_22789 / 2 with small gaps: Dashboard spans
        // -115 to -45, Social -41 to 19, Marketplace 25 to 105 and Account 111 to 177.
        method_37063(class_4185.method_46430(class_2561.method_43470("Social"),
                btn -> McCompat.setScreen(mc, new HeroSocialScreen()))
                .method_46433(field_22789 / 2 - 41, field_22790 - 28).method_46437(60, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Marketplace"),
                btn -> McCompat.setScreen(mc, new HeroMarketplaceScreen()))
                .method_46433(field_22789 / 2 + 25, field_22790 - 28).method_46437(80, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Account"),
                btn -> McCompat.setScreen(mc, new HeroAccountScreen()))
                .method_46433(field_22789 / 2 + 111, field_22790 - 28).method_46437(66, 20).method_46431());

        // Without a profile store the edit fields, Apply buttons and theme buttons are never
        // added, and nameEdit and bioEdit remain null.
        if (bootstrap == null || bootstrap.profiles() == null) return;

        // Ensure profile exists and seed widget values
        ProfileDataService.ProfileView view = ProfileDataService.ensureProfile(bootstrap.profiles(), username);

        // Display-name edit
        int ex = field_22789 / 2 + 20;
        // The edit column starts at ex, which is field_22789 / 2 + 20; for a value of 400 that is
        // x = 220.
        nameEdit = new class_342(mc.field_1772, ex, 118, 150, 16, class_2561.method_43470("Display name"));
        // The 24 matches the 1-24 character rule quoted in the warning shown by applyDisplayName.
        nameEdit.method_1880(24);
        nameEdit.method_1852(view.displayName());
        method_37063(nameEdit);
        // The Apply button sits 4 px to the right of the 150-wide field; with ex = 220 it starts
        // at x = 374.
        method_37063(class_4185.method_46430(class_2561.method_43470("Apply"), btn -> applyDisplayName(bootstrap, username))
                .method_46433(ex + 154, 118).method_46437(44, 16).method_46431());

        // Biography edit
        bioEdit = new class_342(mc.field_1772, ex, 168, 150, 16, class_2561.method_43470("Biography"));
        // The biography allows up to 120, five times the display-name limit.
        bioEdit.method_1880(120);
        bioEdit.method_1852(view.biography());
        method_37063(bioEdit);
        method_37063(class_4185.method_46430(class_2561.method_43470("Apply"), btn -> applyBiography(bootstrap, username))
                .method_46433(ex + 154, 168).method_46437(44, 16).method_46431());

        // Theme picker — one button per theme
        List<ProfileDataService.Theme> themes = ProfileDataService.themes();
        // Theme buttons are placed in one row at y = 214, each 48 wide and spaced 50 apart, so the
        // third theme starts at ex + 100.
        int tx = ex;
        for (ProfileDataService.Theme theme : themes) {
            // Each lambda captures its own target, so every button applies the theme it is
            // labelled with.
            final ProfileDataService.Theme target = theme;
            method_37063(class_4185.method_46430(class_2561.method_43470(theme.name()), btn -> applyTheme(bootstrap, username, target))
                    .method_46433(tx, 214).method_46437(48, 16).method_46431());
            tx += 50;
        }
    }

    /**
     * The field text is read at click time, so whatever the user typed since the screen was built
     * is what gets submitted.
     */
    private void applyDisplayName(MiveTixBootstrap bootstrap, String username) {
        if (bootstrap == null || bootstrap.profiles() == null || nameEdit == null) return;
        boolean ok = ProfileDataService.setDisplayName(bootstrap.profiles(), username, nameEdit.method_1882());
        if (ok) {
            NotificationManager.success("Display name updated");
            recordEvent("profile", "Display name updated");
        } else {
            // A false result from setDisplayName leaves the field text as typed; only a warning is
            // shown.
            NotificationManager.warning("Display name must be 1-24 characters");
        }
    }

    private void applyBiography(MiveTixBootstrap bootstrap, String username) {
        if (bootstrap == null || bootstrap.profiles() == null || bioEdit == null) return;
        boolean ok = ProfileDataService.setBiography(bootstrap.profiles(), username, bioEdit.method_1882());
        if (ok) {
            NotificationManager.success("Biography saved");
            recordEvent("profile", "Biography updated");
        } else {
            NotificationManager.warning("Could not save biography");
        }
    }

    /**
     * The current settings are handed to the service alongside the profile store, and renderHero
     * later reads general.theme from the same SettingsManager.
     */
    private void applyTheme(MiveTixBootstrap bootstrap, String username, ProfileDataService.Theme theme) {
        if (bootstrap == null || bootstrap.profiles() == null) return;
        ProfileDataService.applyTheme(bootstrap.profiles(), username, theme, SettingsManager.get());
        NotificationManager.success("Theme applied: " + theme.name());
        recordEvent("profile", "Theme set to " + theme.name());
    }

    /**
     * Falls back to "Player" when there is no bootstrap or player, when the name is blank, or when
     * either call throws, so ensureProfile always receives a non-blank key.
     */
    private String safeUsername(MiveTixBootstrap bootstrap) {
        try {
            if (bootstrap == null || bootstrap.player() == null) return "Player";
            String name = bootstrap.player().getUsername();
            return name == null || name.isBlank() ? "Player" : name;
        } catch (Throwable t) {
            return "Player";
        }
    }

    /**
     * Falls back to "offline" under the same conditions as safeUsername; the value is only
     * displayed, never used as a profile key.
     */
    private String safeUUID(MiveTixBootstrap bootstrap) {
        try {
            if (bootstrap == null || bootstrap.player() == null) return "offline";
            String uuid = bootstrap.player().getUUID();
            return uuid == null || uuid.isBlank() ? "offline" : uuid;
        } catch (Throwable t) {
            return "offline";
        }
    }

    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        class_327 font = class_310.method_1551().field_1772;
        MiveTixBootstrap bootstrap = MiveTixMod.getBootstrap();

        // The left column starts at x = 10, and the right column starts at field_22789 / 2 + 20,
        // the same x as the edit fields, so labels line up with the widgets.
        final int lx = 10;
        final int rx = field_22789 / 2 + 20;
        int y = 40;
        final int lineH = 12;

        // ── Header ──────────────────────────────────────────────────────
        gui.method_25294(0, 0, field_22789, 32, 0xFF0A0A0F);
        // The fills are drawn before renderSuperHero, and the header text is drawn after it.
        gui.method_25294(0, 32, field_22789, field_22790, 0xFF1A1A2E);
        // The background fills are drawn first and the widgets added in method_25426 over them.
        renderSuperHero(gui, mouseX, mouseY, delta);
        DrawStringCompat.draw(gui, font, "\u00a7l\u00a7dMiveTix", 10, 6, 0xFF7C3AED);
        DrawStringCompat.draw(gui, font, "\u00a77Player Profile", 10, 17, 0xFF6B7280);

        // With no profile store only the header and this notice are drawn, matching the early
        // return in method_25426.
        if (bootstrap == null || bootstrap.profiles() == null) {
            DrawStringCompat.draw(gui, font, "\u00a77Profile system not initialized.", lx, y, 0xFF6B7280);
            return;
        }

        String username = safeUsername(bootstrap);
        // The profile is ensured on every frame, so the text reflects edits made through the Apply
        // buttons right away.
        ProfileDataService.ProfileView view = ProfileDataService.ensureProfile(bootstrap.profiles(), username);

        // ── Left column: identity + biography + badges ──────────────────
        DrawStringCompat.draw(gui, font, "\u00a76Identity", lx, y, 0xFFFFFFFF);
        y += lineH + 2;
        DrawStringCompat.draw(gui, font, "\u00a77Username: \u00a7f" + view.username(), lx, y, 0xFF9CA3AF);
        y += lineH;
        DrawStringCompat.draw(gui, font, "\u00a77UUID: \u00a7f" + safeUUID(bootstrap), lx, y, 0xFF9CA3AF);
        y += lineH;
        DrawStringCompat.draw(gui, font, "\u00a77Hero ID: \u00a7f" + view.heroId(), lx, y, 0xFF9CA3AF);
        y += lineH;
        DrawStringCompat.draw(gui, font, "\u00a77Display name: \u00a7f" + view.displayName(), lx, y, 0xFF9CA3AF);
        y += lineH;
        // One extra line appears only when ensureProfile reports the profile as new, which shifts
        // everything below it down by lineH.
        if (view.createdNow()) {
            DrawStringCompat.draw(gui, font, "\u00a7aNew profile created this session", lx, y, 0xFF22C55E);
            y += lineH;
        }

        y += 4;
        DrawStringCompat.draw(gui, font, "\u00a76Biography", lx, y, 0xFFFFFFFF);
        y += lineH + 2;
        String bio = view.biography() == null || view.biography().isBlank() ? "(no biography set)" : view.biography();
        // The biography wraps to half the column width minus 30; lines stop once y passes
        // field_22790 - 60, even if wrapText returned more.
        for (String line : wrapText(bio, field_22789 / 2 - 30)) {
            if (y > field_22790 - 60) break;
            DrawStringCompat.draw(gui, font, "\u00a77" + line, lx, y, 0xFF9CA3AF);
            y += 10;
        }

        y += 6;
        DrawStringCompat.draw(gui, font, "\u00a76Badges", lx, y, 0xFFFFFFFF);
        y += lineH + 2;
        List<String> badges = ProfileDataService.badgeChips(view.badges());
        int bx = lx;
        for (String badge : badges) {
            // Each chip is the text width plus 10 px, leaving 5 px of padding on each side; a 40
            // px label makes a 50 px chip, and the next chip starts at bx + 54.
            int bw = font.method_1727(badge) + 10;
            // The first chip that would cross field_22789 / 2 - 10 ends the row, and no later
            // badge is drawn.
            if (bx + bw > field_22789 / 2 - 10) break;
            gui.method_25294(bx, y, bx + bw, y + 12, 0xFF5B21B6);
            DrawStringCompat.draw(gui, font, "\u00a7f" + badge, bx + 5, y + 2, 0xFFFFFFFF);
            bx += bw + 4;
        }

        // ── Right column: statistics + theme picker ─────────────────────
        int ry = 40;
        DrawStringCompat.draw(gui, font, "\u00a76Statistics", rx, ry, 0xFFFFFFFF);
        ry += lineH + 2;
        // Sessions default to 1 through statInt, and the replay argument is 1 only when at least
        // one frame is recorded.
        Map<String, Long> stats = ProfileDataService.buildStatistics(
                view.statistics(), bootstrap.getUptimeMs(),
                statInt(view.statistics(), "sessions"),
                ScreenshotManager.get().sessionCaptureCount(),
                ReplayManager.get().getFrameCount() > 0 ? 1 : 0,
                countEnabled());
        // A missing playTimeMs key is shown as zero play time rather than throwing.
        DrawStringCompat.draw(gui, font, "\u00a77Play time: \u00a7f" + ProfileDataService.formatPlayTime(stats.getOrDefault("playTimeMs", 0L)), rx, ry, 0xFF9CA3AF);
        ry += lineH;
        DrawStringCompat.draw(gui, font, "\u00a77Sessions: \u00a7f" + stats.getOrDefault("sessions", 0L), rx, ry, 0xFF9CA3AF);
        ry += lineH;
        // The screenshot and replay figures are read straight from their managers here, not from
        // the stats map.
        DrawStringCompat.draw(gui, font, "\u00a77Screenshots: \u00a7f" + ScreenshotManager.get().sessionCaptureCount() + " (session) \u00a77" + ScreenshotManager.get().gallerySize() + " (gallery)", rx, ry, 0xFF9CA3AF);
        ry += lineH;
        DrawStringCompat.draw(gui, font, "\u00a77Replay frames: \u00a7f" + ReplayManager.get().getFrameCount(), rx, ry, 0xFF9CA3AF);
        ry += lineH;
        DrawStringCompat.draw(gui, font, "\u00a77Features enabled: \u00a7f" + countEnabled() + "/" + FeatureRegistry.getAllFeatures().size(), rx, ry, 0xFF9CA3AF);
        ry += lineH;

        ry += 6;
        DrawStringCompat.draw(gui, font, "\u00a76Edit Profile", rx, ry, 0xFFFFFFFF);
        ry += lineH + 2;
        DrawStringCompat.draw(gui, font, "\u00a77Display name above \u00b7 biography below", rx, ry, 0xFF6B7280);
        // The 46 px skip leaves room for the two edit fields at y 118 and 168, which are drawn by
        // the widgets rather than by this method.
        ry += 46; // Skip past the edit boxes

        // Theme picker section
        DrawStringCompat.draw(gui, font, "\u00a76Profile Theme", rx, ry, 0xFFFFFFFF);
        ry += lineH + 2;
        // The theme name is shown as "default" when the setting is absent, and the accent is shown
        // as "none" when the profile has none.
        String currentTheme = SettingsManager.get().getString("general.theme", "default");
        String accent = view.accentColor() != null ? view.accentColor() : "none";
        DrawStringCompat.draw(gui, font, "\u00a77Current: \u00a7f" + currentTheme + " \u00a77accent \u00a7f" + accent, rx, ry, 0xFF9CA3AF);
        ry += lineH;
        DrawStringCompat.draw(gui, font, "\u00a78Click a theme button to apply", rx, ry, 0xFF6B7280);

        // Footer status
        boolean systemOk = bootstrap.profiles() != null && bootstrap.commandBridge() != null;
        DrawStringCompat.draw(gui, font, systemOk ? "\u00a7a[OK] Profile system online" : "\u00a7c[!!] Profile system offline", lx, field_22790 - 40, systemOk ? 0xFF22C55E : 0xFFEF4444);
    }

    /**
     * A feature whose isEnabled check throws is counted as disabled instead of aborting the count.
     */
    private int countEnabled() {
        int count = 0;
        for (FeatureRegistry.Feature feature : FeatureRegistry.getAllFeatures()) {
            try { if (FeatureRegistry.isEnabled(feature.id())) count++; } catch (Throwable ignored) {}
        }
        return count;
    }

    /**
     * A missing key counts as 1, and intValue keeps only the low 32 bits of values beyond the int
     * range.
     */
    private static int statInt(Map<String, Long> stats, String key) {
        return stats.getOrDefault(key, 1L).intValue();
    }

    // Word-wraps text to the given pixel width, keeping at most four lines
    private List<String> wrapText(String text, int maxWidth) {
        // Words are split on single spaces and empty pieces are skipped, so runs of spaces
        // collapse to one. A word wider than maxWidth still goes on a line of its own, unbroken.
        ArrayList<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : text.split(" ")) {
            if (word.isEmpty()) continue;
            if (current.length() == 0) {
                current.append(word);
            } else if (this.field_22793.method_1727(current + " " + word) <= maxWidth) {
                current.append(' ').append(word);
            } else {
                lines.add(current.toString());
                current = new StringBuilder(word);
            }
            // Once four full lines are collected the loop stops, and the remaining words,
            // including the partly built line, are dropped.
            if (lines.size() >= 4) break;
        }
        // The last partial line is added only while fewer than four lines exist, so the result
        // never exceeds four lines; empty input gives an empty list.
        if (lines.size() < 4 && current.length() > 0) lines.add(current.toString());
        return lines;
    }
}
