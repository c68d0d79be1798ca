/*
 * Lists the built-in performance profiles as selectable cards, adding the custom one when it has
 * been saved, and can snapshot the current settings into a named custom profile. method_25426
 * rebuilds entries and selects the card matching the current profile id before laying out the name
 * box and buttons, so every rebuild moves the selection back to the active profile. Clicks and
 * navigation keys only move selectedIndex; applySelected does the work, then rebuilds. clampScroll
 * runs on each wheel step, key step and frame, keeping scrollOffset in range and the selected card
 * on screen.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.perfstats.PerformanceProfiles;
import com.mivetix.mod.feature.perfstats.PerformanceProfiles.Profile;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.session.SessionTimeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;

public class HeroPerformanceProfileScreen extends InputCompatScreen {

    /**
     * Cards are CARD_H tall and spaced CARD_H + 4 = 38 pixels apart; the list band spans from
     * LIST_TOP to 36 pixels above field_22790.
     */
    private static final int CARD_H = 34;
    private static final int LIST_TOP = 74;

    /**
     * Refilled from PerformanceProfiles on each method_25426; selectedIndex indexes into it, and
     * scrollOffset is the index of the top card.
     */
    private final List<Profile> entries = new ArrayList<>();
    private class_342 customNameBox;
    private int selectedIndex;
    private int scrollOffset;

    public HeroPerformanceProfileScreen() {
        super(class_2561.method_43470("Performance Profiles"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        rebuildEntries();
        // rebuildEntries already picks an in-range index, or 0 when no id matches.
        if (selectedIndex >= entries.size()) selectedIndex = 0;

        // Recreated on every rebuild with the default text, so a typed name is replaced after
        // saving or refreshing.
        customNameBox = new class_342(field_22793, 10, 38, Math.max(90, field_22789 - 190), 18, class_2561.method_43470("Custom profile name"));
        customNameBox.method_1880(24);
        customNameBox.method_1852("My Profile");
        method_37063(customNameBox);

        method_37063(class_4185.method_46430(class_2561.method_43470("§dSave as Custom"), b -> saveAsCustom())
                .method_46433(field_22789 - 172, 38).method_46437(104, 18).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Refresh"), b -> rebuild())
                .method_46433(field_22789 - 62, 38).method_46437(52, 18).method_46431());

        int by = field_22790 - 30;
        method_37063(class_4185.method_46430(class_2561.method_43470("§aApply Profile"), b -> applySelected())
                .method_46433(10, by).method_46437(110, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Open Performance"), b -> McCompat.setScreen(field_22787, new HeroPerformanceScreen()))
                .method_46433(126, by).method_46437(120, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), b -> McCompat.setScreen(field_22787, null))
                .method_46433(field_22789 - 60, by).method_46437(50, 20).method_46431());
    }

    private void rebuild() {
        method_37067();
        method_25426();
    }

    private void rebuildEntries() {
        entries.clear();
        entries.addAll(PerformanceProfiles.PROFILES);
        // The custom profile is listed only when it exists and the saved flag is set in settings.
        if (PerformanceProfiles.customProfile() != null && SettingsManager.get().getBoolean("performance.custom.saved", false)) {
            entries.add(PerformanceProfiles.customProfile());
        }
        // Matching ignores case; with no match, the first card stays selected.
        String current = PerformanceProfiles.currentId().toLowerCase(Locale.ROOT);
        selectedIndex = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).id().equalsIgnoreCase(current)) { selectedIndex = i; break; }
        }
    }

    private Profile selected() {
        // Null when the list is empty or the index is out of range, in which case applySelected
        // does nothing.
        return selectedIndex >= 0 && selectedIndex < entries.size() ? entries.get(selectedIndex) : null;
    }

    private void applySelected() {
        Profile profile = selected();
        if (profile == null) return;
        // The custom entry is applied through applyCustom rather than apply.
        boolean custom = "custom".equals(profile.id());
        if (custom) {
            PerformanceProfiles.applyCustom();
        } else {
            PerformanceProfiles.apply(profile);
        }
        NotificationManager.success("Performance profile: " + profile.name());
        // Timeline failures are swallowed so that saving and the rebuild still run.
        try { SessionTimeline.get().record("performance", "Profile set to " + profile.name()); } catch (Throwable ignored) {}
        FeatureRegistry.save();
        // The rebuild re-reads the current id, so the applied profile becomes the selected, active
        // card.
        rebuild();
    }

    private void saveAsCustom() {
        String name = customNameBox != null ? customNameBox.method_1882().trim() : "";
        // A blank or whitespace-only name becomes My Profile.
        if (name.isEmpty()) name = "My Profile";
        Profile custom = PerformanceProfiles.snapshotCurrentAsCustom(name, "Saved from current settings");
        NotificationManager.success("Custom profile \"" + custom.name() + "\" saved and applied");
        try { SessionTimeline.get().record("performance", "Custom profile saved: " + custom.name()); } catch (Throwable ignored) {}
        rebuild();
    }

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        if (button != 0) return;
        if (mouseX < 10 || mouseX > field_22789 - 10) return;
        int listBottom = field_22790 - 36;
        if (mouseY < LIST_TOP || mouseY >= listBottom) return;
        // Maps Y to a card: mouseY 150 with scrollOffset 1 gives (150 - 74) / 38 = 2, plus 1, so
        // index 3. The 4-pixel gap below each card maps to that card. A click only selects and
        // does not apply.
        int row = (int) ((mouseY - LIST_TOP) / (CARD_H + 4)) + scrollOffset;
        if (row >= 0 && row < entries.size()) selectedIndex = row;
    }

    @Override
    protected void onScroll(double mouseX, double mouseY, double amount) {
        if (amount == 0) return;
        if (mouseY < LIST_TOP || mouseY > field_22790 - 36) return;
        // A positive amount moves up one card and a negative one moves down.
        scrollOffset += amount > 0 ? -1 : 1;
        // clampScroll then pulls the view back to the selected card, so wheel scrolling cannot
        // move the selection out of view.
        clampScroll();
    }

    private void clampScroll() {
        // Cards per page, at least one: a field_22790 of 300 gives (300 - 74 - 36) / 38 = 5. With
        // 7 entries maxScroll is 2, and a selection at 6 with offset 0 moves the offset to 6 - 5 +
        // 1 = 2.
        int perPage = Math.max(1, (field_22790 - LIST_TOP - 36) / (CARD_H + 4));
        int maxScroll = Math.max(0, entries.size() - perPage);
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
        if (scrollOffset < 0) scrollOffset = 0;
        if (selectedIndex < scrollOffset) scrollOffset = selectedIndex;
        if (selectedIndex >= scrollOffset + perPage) scrollOffset = selectedIndex - perPage + 1;
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        // Key 256 closes the screen before any other check, even while the name box has focus.
        if (keyCode == 256) { McCompat.setScreen(field_22787, null); return true; }
        // While the name box has focus, 257 and 335 save the custom profile, and every other key
        // is returned unhandled rather than used for list navigation.
        if (customNameBox != null && customNameBox.method_25370()) {
            if (keyCode == 257 || keyCode == 335) { saveAsCustom(); return true; }
            return false;
        }
        switch (keyCode) {
            // 265 and 264 move the selection by one without wrapping, and clampScroll scrolls to
            // keep it visible; 257, 335 and 262 apply it.
            case 265 -> { if (selectedIndex > 0) selectedIndex--; clampScroll(); return true; }
            case 264 -> { if (selectedIndex < entries.size() - 1) selectedIndex++; clampScroll(); return true; }
            case 257, 335, 262 -> { applySelected(); return true; }
            default -> { return false; }
        }
    }

    @Override
    public void renderHero(class_332 guiGraphics, int mouseX, int mouseY, float partialTicks) {
        renderBackgroundHero(guiGraphics, mouseX, mouseY, partialTicks);

        guiGraphics.method_25294(0, 0, field_22789, 30, 0xFF0A0A0F);
        guiGraphics.method_25294(0, 30, field_22789, field_22790, 0xFF1A1A2E);

        DrawStringCompat.draw(guiGraphics, field_22793, "§l§dMiveTix", 10, 6, 0xFF7C3AED);
        String currentName = PerformanceProfiles.current().name();
        DrawStringCompat.draw(guiGraphics, field_22793, "§7Performance Profiles · active: §f" + currentName, 10, 16, 0xFF6B7280);

        // Clamped on every frame because field_22790 or entries may have changed since the last
        // input.
        clampScroll();
        int listBottom = field_22790 - 36;
        // method_44379 and the matching method_44380 bracket the cards with the list rectangle;
        // cards that end above y 40 or start below listBottom are skipped.
        guiGraphics.method_44379(10, LIST_TOP, field_22789 - 10, listBottom);
        for (int i = 0; i < entries.size(); i++) {
            int y = LIST_TOP + (i - scrollOffset) * (CARD_H + 4);
            if (y + CARD_H < 40 || y > listBottom) continue;
            Profile profile = entries.get(i);
            boolean isSelected = i == selectedIndex;
            // Compared with both currentId and current().id(), so a match with either marks the
            // card active.
            boolean isActive = profile.id().equalsIgnoreCase(PerformanceProfiles.currentId())
                    || profile.id().equalsIgnoreCase(PerformanceProfiles.current().id());
            boolean hover = mouseX >= 10 && mouseX < field_22789 - 10 && mouseY >= y && mouseY < y + CARD_H;
            guiGraphics.method_25294(10, y, field_22789 - 10, y + CARD_H,
                    isSelected ? 0xFF252545 : hover ? 0xFF1E1E35 : 0xFF16162A);
            guiGraphics.method_25294(10, y + CARD_H - 1, field_22789 - 10, y + CARD_H, 0xFF2A2A4A);
            if (isSelected) guiGraphics.method_25294(10, y, 12, y + CARD_H, 0xFF7C3AED);

            String title = profile.name() + ("custom".equals(profile.id()) ? " §7(custom)" : "")
                    + (isActive ? " §a● active" : "");
            DrawStringCompat.draw(guiGraphics, field_22793, "§f" + title, 18, y + 4, 0xFFFFFFFF);
            DrawStringCompat.draw(guiGraphics, field_22793, "§8" + profile.description(), 18, y + 15, 0xFF6B7280);
            DrawStringCompat.draw(guiGraphics, field_22793, "§7" + changesSummary(profile), 18, y + 25, 0xFF9CA3AF);
        }
        guiGraphics.method_44380();

        // Same page size as in clampScroll, since listBottom is field_22790 - 36; the up arrow
        // shows when scrolled past the top, and the down arrow when cards remain below the page.
        int perPage = Math.max(1, (listBottom - LIST_TOP) / (CARD_H + 4));
        if (entries.size() > perPage && scrollOffset > 0) {
            DrawStringCompat.draw(guiGraphics, field_22793, "§8▲", field_22789 - 20, LIST_TOP, 0xFF6B7280);
        }
        if (scrollOffset + perPage < entries.size()) {
            DrawStringCompat.draw(guiGraphics, field_22793, "§8▼", field_22789 - 20, listBottom - 10, 0xFF6B7280);
        }

        Profile sel = selected();
        if (sel != null) {
            DrawStringCompat.draw(guiGraphics, field_22793, "§8Selected: §7" + sel.name() + " · §8arrows navigate · Enter applies", 10, field_22790 - 42, 0xFF6B7280);
        }

        // Drawn last so it paints over the cards and text.
        renderSuperHero(guiGraphics, mouseX, mouseY, partialTicks);
    }

    private static String changesSummary(Profile profile) {
        // Levels 0 to 2 have names; any other value, negatives included, reads heavy.
        String particleLabel = switch (profile.particleLevel()) {
            case 0 -> "none"; case 1 -> "low"; case 2 -> "med"; default -> "heavy";
        };
        // An FPS limit of 300 or more shows as unlimited; the render multiplier is formatted with
        // Locale.ROOT, so 0.75 prints 0.75x with a dot in any locale.
        return "FPS limit " + (profile.fpsLimit() >= 300 ? "unlimited" : profile.fpsLimit())
                + " · render dist " + String.format(Locale.ROOT, "%.2fx", profile.renderDistanceMultiplier())
                + " · particles " + particleLabel
                + " · culling " + (profile.entityCulling() ? "on" : "off")
                + " · optimizer " + (profile.fpsOptimizer() ? "on" : "off");
    }
}
