/*
 * Provides an interactive editor for the HUD layout. Each element is drawn as a box in a work area
 * between a header and a toolbar, and the mouse and keyboard move, resize, hide, scale and fade
 * those boxes. Every edit goes to the HudLayout held by the HudElementManager instance, with
 * positions stored as fractions of the screen width and height. Each edit first calls pushHistory
 * so that HudLayoutHistory can undo and redo it. Widgets are never updated in place: rebuild
 * clears every child and reruns init, so anything added to init runs again on each rebuild. Named
 * layout profiles can be saved, loaded and deleted through HudLayoutProfiles, and a preview mode
 * hides all editor chrome until P or Escape is pressed.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.hud.HudEditorMath;
import com.mivetix.mod.feature.hud.HudElementManager;
import com.mivetix.mod.feature.hud.HudLayout;
import com.mivetix.mod.feature.hud.HudLayoutHistory;
import com.mivetix.mod.feature.hud.HudLayoutProfiles;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.web.PlanService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Screen state has three parts: persistent toggles (snap, grid, preview, profile panel), the
 * current selection, and per-gesture drag and resize state that onPress sets and onRelease clears.
 */
public class HeroHudEditorScreen extends InputCompatScreen {
    /**
     * Heights in pixels of the top header band and the bottom toolbar band; element boxes are
     * clamped to the gap between them.
     */
    private static final int HEADER_H = 28;
    private static final int TOOLBAR_H = 28;
    /**
     * Unscaled height of every element box; it is also the height of the profile name field.
     */
    private static final int BOX_H = 16;
    /**
     * Width of the right-hand properties column; each button row there spans 116 px (54, a 4 px
     * gap, then 58).
     */
    private static final int PROPS_W = 122;
    /**
     * Pixel distance handed to HudEditorMath both for finding guides and for snapping to them.
     */
    private static final int GUIDE_TOLERANCE = 5;
    private static final int GUIDE_COLOR = 0x9022D3EE; // translucent cyan

    private final class_437 parent;
    /**
     * Every edit in this screen reads and writes through this manager and the layout it returns.
     */
    private final HudElementManager hud = HudElementManager.get();
    /**
     * Created per screen instance, so the undo stack lasts only as long as this editor object;
     * rebuild does not replace it.
     */
    private final HudLayoutHistory history = new HudLayoutHistory();
    private final HudLayoutProfiles profiles = HudLayoutProfiles.defaultProfiles();

    private boolean snapToGrid = true;
    private boolean showGrid = true;
    private int gridSize = 8;
    private boolean previewMode = false;
    private boolean profilePanelOpen = false;

    /**
     * Id of the element shown in the properties panel; null means no selection, and then no panel
     * is built.
     */
    private String selectedId = null;
    /**
     * Set on a left press over an element and cleared on release; while it is set, onDrag moves
     * that element.
     */
    private String draggingId = null;
    /**
     * Offset from the element's top-left corner to the grab point, so the box keeps its place
     * under the cursor instead of jumping its corner to it.
     */
    private int dragOffX, dragOffY;
    /**
     * Makes a whole drag one undo step: history is pushed on the first onDrag frame only and is
     * reset on the next press.
     */
    private boolean dragHistoryPushed = false;

    // Resize drag state (corner handles).
    private String resizingId = null;
    private int resizeHandle = -1; // 0=top-left, 1=top-right, 2=bottom-left, 3=bottom-right
    private boolean resizeHistoryPushed = false;

    // Active alignment guides for the current drag frame (rendered then cleared).
    private List<HudEditorMath.Guide> activeGuides = List.of();

    /**
     * Exists only while the profile panel is built; rebuild sets it to null first, and profile
     * actions fall back to selectedProfile when it is null.
     */
    private class_342 profileNameBox;
    /**
     * Last saved or loaded profile name in sanitized form; a blank value means none, and it
     * prefills the name field.
     */
    private String selectedProfile = "";

    public HeroHudEditorScreen(class_437 parent) {
        super(class_2561.method_43470("HUD Editor"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Runs on every rebuild, so the manager's pixel conversions match the current window size
        // before any rect is computed.
        hud.updateScreenSize(this.field_22789, this.field_22790);

        // Preview mode adds no widgets at all, so only onKey can leave it.
        if (previewMode) {
            return;
        }

        // Buttons are 20 px tall in a 28 px bar, so the offset of 4 centres them vertically.
        int toolbarY = this.field_22790 - TOOLBAR_H + 4;
        // Toggle buttons take their colour-coded labels from the state at build time, which is why
        // each toggle calls rebuild to refresh them.
        method_37063(class_4185.method_46430(class_2561.method_43470(snapLabel()), b -> {
            snapToGrid = !snapToGrid; rebuild();
        }).method_46433(8, toolbarY).method_46437(46, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470(gridLabel()), b -> {
            showGrid = !showGrid; rebuild();
        }).method_46433(56, toolbarY).method_46437(42, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Undo"), b -> undo())
                .method_46433(100, toolbarY).method_46437(40, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Redo"), b -> redo())
                .method_46433(142, toolbarY).method_46437(40, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Profile"), b -> {
            profilePanelOpen = !profilePanelOpen; rebuild();
        }).method_46433(184, toolbarY).method_46437(50, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Preview"), b -> setPreview(true))
                .method_46433(236, toolbarY).method_46437(54, 20).method_46431());

        // Reset pushes the current layout first, so Ctrl+Z can restore it.
        method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), b -> {
            pushHistory();
            hud.reset(); rebuild();
        }).method_46433(this.field_22789 - 200, toolbarY).method_46437(48, 20).method_46431());

        // Save writes the layout and reports the event but, unlike Close, leaves the screen open.
        method_37063(class_4185.method_46430(class_2561.method_43470("Save"), b -> {
            hud.save();
            PlanService.report("hud_customised");
            NotificationManager.success("HUD layout saved");
        }).method_46433(this.field_22789 - 148, toolbarY).method_46437(48, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), b -> method_25419())
                .method_46433(this.field_22789 - 96, toolbarY).method_46437(88, 20).method_46431());

        // Both builders return early when their panel should not show, so they can be called on
        // every init.
        buildPropertiesPanel();
        buildProfilePanel();
    }

    private String snapLabel() { return snapToGrid ? "§aSnap" : "§7Snap"; }
    private String gridLabel() { return showGrid ? "§aGrid" : "§7Grid"; }

    // ---- Side properties panel ----

    private void buildPropertiesPanel() {
        // Adds buttons for the selected element in four 22 px rows starting 20 px below the
        // header; renderPropertiesPanel draws the background and the read-outs under these rows.
        // No widgets are added when the id no longer resolves.
        if (selectedId == null) return;
        HudElementManager.HudElement el = hud.byId(selectedId);
        if (el == null) return;
        int px = this.field_22789 - PROPS_W - 6;
        int y = HEADER_H + 20;

        // Both buttons call toggleVisible, so each one flips the current state whatever its label
        // says.
        method_37063(class_4185.method_46430(class_2561.method_43470("Hide"), b -> toggleVisible())
                .method_46433(px, y).method_46437(54, 18).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Visible"), b -> toggleVisible())
                .method_46433(px + 58, y).method_46437(58, 18).method_46431());
        y += 22;
        // Lambdas capture el.id() rather than reading selectedId later; any selection change
        // triggers a rebuild that replaces them anyway.
        method_37063(class_4185.method_46430(class_2561.method_43470("Scale -"), b -> nudgeScale(el.id(), -0.1f))
                .method_46433(px, y).method_46437(54, 18).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Scale +"), b -> nudgeScale(el.id(), 0.1f))
                .method_46433(px + 58, y).method_46437(58, 18).method_46431());
        y += 22;
        method_37063(class_4185.method_46430(class_2561.method_43470("Alpha -"), b -> nudgeOpacity(el.id(), -0.1f))
                .method_46433(px, y).method_46437(54, 18).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Alpha +"), b -> nudgeOpacity(el.id(), 0.1f))
                .method_46433(px + 58, y).method_46437(58, 18).method_46431());
        // The fourth row holds four 26 px arrows at a 30 px pitch, each moving the element by one
        // pixel.
        y += 22;
        // Per-element nudge arrows.
        method_37063(class_4185.method_46430(class_2561.method_43470("←"), b -> nudge(el.id(), -1, 0))
                .method_46433(px, y).method_46437(26, 18).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("↑"), b -> nudge(el.id(), 0, -1))
                .method_46433(px + 30, y).method_46437(26, 18).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("↓"), b -> nudge(el.id(), 0, 1))
                .method_46433(px + 60, y).method_46437(26, 18).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("→"), b -> nudge(el.id(), 1, 0))
                .method_46433(px + 90, y).method_46437(26, 18).method_46431());
    }

    // ---- Layout profile panel ----

    private void buildProfilePanel() {
        if (!profilePanelOpen) return;
        // The panel occupies the 92 px directly above the toolbar and is at most 320 px wide;
        // renderProfilePanel repeats the same formulas.
        int panelTop = this.field_22790 - TOOLBAR_H - 92;
        int px = 8;
        int pw = Math.min(320, this.field_22789 - 16);
        // The field width leaves 120 px on the right for the Save As and Load buttons at pw - 108
        // and pw - 54.
        profileNameBox = new class_342(this.field_22793, px + 4, panelTop + 6, pw - 120, BOX_H,
                class_2561.method_43470("Profile name"));
        // Caps typed names at 48 characters.
        profileNameBox.method_1880(48);
        profileNameBox.method_1852(selectedProfile == null ? "" : selectedProfile);
        method_37063(profileNameBox);

        method_37063(class_4185.method_46430(class_2561.method_43470("Save As"), b -> saveProfile())
                .method_46433(px + pw - 108, panelTop + 5).method_46437(50, 18).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Load"), b -> loadProfile())
                .method_46433(px + pw - 54, panelTop + 5).method_46437(50, 18).method_46431());

        // List existing profiles as small buttons (max 3 rows).
        int rowY = panelTop + 26;
        List<String> names = profiles.list();
        if (names.isEmpty()) {
        }
        int shown = 0;
        for (String name : names) {
            // Stops after three rows, or earlier if the next 14 px row would cross into the 4 px
            // margin above the toolbar; unlisted profiles can still be loaded by typing their
            // name.
            if (shown >= 3 || rowY + 14 > this.field_22790 - TOOLBAR_H - 4) break;
            String profileName = name;
            // Clicking a name fills the field first, because loadProfile reads the field before it
            // falls back to selectedProfile.
            method_37063(class_4185.method_46430(class_2561.method_43470(profileName), b -> {
                selectedProfile = profileName;
                if (profileNameBox != null) profileNameBox.method_1852(profileName);
                loadProfile();
            }).method_46433(px + 4, rowY).method_46437(pw - 120, 16).method_46431());
            // Deleting pushes no history, because it changes the stored profiles and not the live
            // layout.
            method_37063(class_4185.method_46430(class_2561.method_43470("§cX"), b -> deleteProfile(profileName))
                    .method_46433(px + pw - 62, rowY).method_46437(18, 16).method_46431());
            rowY += 18;
            shown++;
        }
    }

    private void rebuild() {
        // Clears every child widget and then reruns init; profileNameBox is nulled in between so
        // no action reads a field that is no longer on screen.
        method_37067();
        profileNameBox = null;
        method_25426();
    }

    private void setPreview(boolean preview) {
        previewMode = preview;
        // Closing the profile panel here means the editor comes back from preview without it.
        profilePanelOpen = false;
        rebuild();
    }

    // ---- History ----

    private void pushHistory() {
        // Records the layout as it is before a change, so callers invoke this before they mutate
        // the layout.
        history.pushBeforeChange(hud.layout());
    }

    private void undo() {
        // History restores into the live layout object. The notification shows only when there was
        // a step to undo, but rebuild always runs so the panels show the restored values.
        if (history.undo(hud.layout())) NotificationManager.info("HUD edit undone");
        rebuild();
    }

    private void redo() {
        if (history.redo(hud.layout())) NotificationManager.info("HUD edit redone");
        rebuild();
    }

    // ---- Element actions ----

    private void toggleVisible() {
        // Acts on the current selection rather than an id argument, so the panel buttons and the
        // Delete/Page Down keys share this path.
        if (selectedId == null) return;
        pushHistory();
        hud.layout().toggle(selectedId);
    }

    private void nudge(String id, int dx, int dy) {
        // The layout stores positions as fractions, so a pixel step is divided by the screen size:
        // on a 400 px wide screen, dx = 1 adds 1/400 = 0.0025 to x.
        HudLayout.HudPosition pos = hud.layout().get(id);
        // Ids without a layout entry are ignored and push no history.
        if (pos == null) return;
        pushHistory();
        // Math.max(1, ...) keeps the divisor at least 1 if the reported size is zero.
        hud.layout().set(id, pos.x + (float) dx / Math.max(1, hud.getScreenWidth()),
                pos.y + (float) dy / Math.max(1, hud.getScreenHeight()));
    }

    private void nudgeScale(String id, float delta) {
        // Steps of 0.1 come from the panel buttons and the plus/minus keys; history is pushed
        // before each step, so each step undoes separately.
        pushHistory();
        hud.setScale(id, hud.getScale(id) + delta);
    }

    private void nudgeOpacity(String id, float delta) {
        pushHistory();
        hud.setOpacity(id, hud.getOpacity(id) + delta);
    }

    // ---- Profiles ----

    private void saveProfile() {
        // Prefers the text field when the panel is open and otherwise falls back to the remembered
        // profile name.
        String name = profileNameBox != null ? profileNameBox.method_1882() : selectedProfile;
        if (name == null || name.isBlank()) { NotificationManager.warning("Enter a profile name first"); return; }
        // selectedProfile keeps the sanitized form, so the field and the delete comparison use the
        // name as stored.
        if (profiles.save(name, hud.layout())) {
            selectedProfile = HudLayoutProfiles.sanitize(name);
            NotificationManager.success("HUD profile '" + selectedProfile + "' saved");
            // Rebuilding refreshes the profile rows so they include the new entry.
            rebuild();
        } else {
            NotificationManager.error("Could not save HUD profile");
        }
    }

    private void loadProfile() {
        String name = profileNameBox != null ? profileNameBox.method_1882() : selectedProfile;
        if (name == null || name.isBlank()) { NotificationManager.warning("Enter a profile name first"); return; }
        // History is pushed before loading so that the load itself can be undone.
        pushHistory();
        if (profiles.load(name, hud.layout())) {
            selectedProfile = HudLayoutProfiles.sanitize(name);
            NotificationManager.success("HUD profile '" + selectedProfile + "' loaded");
        } else {
            NotificationManager.warning("No HUD profile named '" + name + "'");
        }
        // Rebuild runs on success and failure alike, so the properties panel shows the loaded
        // values.
        rebuild();
    }

    private void deleteProfile(String name) {
        // Names come from profiles.list, so they are compared in stored form; the selection is
        // cleared only when the deleted profile was the selected one.
        if (profiles.delete(name)) {
            if (name.equals(selectedProfile)) selectedProfile = "";
            NotificationManager.info("HUD profile '" + name + "' deleted");
        }
        rebuild();
    }

    // ---- Close ----

    @Override
    public void method_25419() {
        // Closing always saves and reports, whether or not Save was pressed.
        hud.save();
        PlanService.report("hud_customised");
        draggingId = null;
        resizingId = null;
        // Returns to the screen that opened the editor; a null parent passes null to
        // McCompat.setScreen.
        McCompat.setScreen(this.field_22787, parent != null ? parent : null);
    }

    // ---- Rendering ----

    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        renderBackgroundHero(gui, mouseX, mouseY, delta);
        // Screen size is refreshed every frame as well as in init, so getX, getY and rectFor use
        // the current dimensions.
        hud.updateScreenSize(this.field_22789, this.field_22790);

        if (previewMode) {
            renderPreview(gui, mouseX, mouseY, delta);
            return;
        }

        // Header / toolbar chrome and the work area between them.
        gui.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF0A0A0F);
        // The work-area tint stops at height - HEADER_H, which equals the toolbar's top edge
        // because HEADER_H and TOOLBAR_H are both 28.
        gui.method_25294(0, HEADER_H, this.field_22789, this.field_22790 - HEADER_H, 0x55000000);

        // Grid overlay (work area only).
        if (showGrid) {
            // Vertical lines sit at multiples of gridSize from x = 0, and horizontal ones start at
            // the header edge; an alpha of 0x14 (about 8% white) keeps them faint.
            for (int gx = 0; gx < this.field_22789; gx += gridSize) {
                gui.method_25294(gx, HEADER_H, gx + 1, this.field_22790 - HEADER_H, 0x14FFFFFF);
            }
            for (int gy = HEADER_H; gy < this.field_22790 - HEADER_H; gy += gridSize) {
                gui.method_25294(0, gy, this.field_22789, gy + 1, 0x14FFFFFF);
            }
        }

        // Alignment guides computed during the current drag (vivid while dragging).
        for (HudEditorMath.Guide guide : activeGuides) {
            // Vertical guides span the work area; horizontal guides span the full width at the
            // guide's y.
            if (guide.vertical()) {
                gui.method_25294(guide.position(), HEADER_H,
                        guide.position() + 1, this.field_22790 - HEADER_H, GUIDE_COLOR);
            } else {
                gui.method_25294(0, guide.position(),
                        this.field_22789, guide.position() + 1, GUIDE_COLOR);
            }
        }

        // Elements.
        for (HudElementManager.HudElement el : hud.elements()) {
            HudLayout.HudPosition pos = hud.layout().get(el.id());
            // Elements without a layout entry are not drawn.
            if (pos == null) continue;
            HudEditorMath.Rect r = rectFor(el);
            boolean hidden = !pos.visible;
            boolean hover = r.contains(mouseX, mouseY);
            boolean active = el.id().equals(draggingId) || el.id().equals(resizingId);
            boolean selected = el.id().equals(selectedId);

            // An element being dragged or resized takes the fill colour before selection, then
            // hidden, then hover; the border checks selection first instead.
            int fill = active ? 0xB07C3AED
                    : selected ? 0x90A78BFA
                    : hidden ? 0x66FFFFFF
                    : hover ? 0xA0A78BFA
                    : 0x807C3AED;
            gui.method_25294(r.x(), r.y(), r.x() + r.w(), r.y() + r.h(), fill);
            int border = selected ? 0xFFA78BFA
                    : active ? 0xFFA78BFA
                    : hidden ? 0xFF707090
                    : 0xFF3A3A5A;
            gui.method_25294(r.x(), r.y(), r.x() + r.w(), r.y() + 1, border);
            gui.method_25294(r.x(), r.y() + r.h() - 1, r.x() + r.w(), r.y() + r.h(), border);
            gui.method_25294(r.x(), r.y(), r.x() + 1, r.y() + r.h(), border);
            gui.method_25294(r.x() + r.w() - 1, r.y(), r.x() + r.w(), r.y() + r.h(), border);

            // Hidden elements get a gray name with a (hidden) suffix, using Minecraft § formatting
            // codes.
            String label = hidden ? "§8" + el.name() + " §7(hidden)" : "§f" + el.name();
            DrawStringCompat.draw(gui, this.field_22793, class_2561.method_43470(label),
                    r.x() + 4, r.y() + 4, hidden ? 0xFF6B7280 : 0xFFFFFFFF);

            // Corner resize handles for the selected element.
            if (selected && !hidden) {
                // Hidden elements get no handles, even when selected.
                drawResizeHandles(gui, r);
            }
        }

        // Panels and chrome are drawn after the elements so they cover any box beneath them;
        // renderSuperHero runs last, above all of them.
        renderPropertiesPanel(gui);
        renderProfilePanel(gui);
        renderChrome(gui);
        renderSuperHero(gui, mouseX, mouseY, delta);
    }

    // Live, semi-transparent full-screen preview with the original chrome hidden.
    private void renderPreview(class_332 gui, int mouseX, int mouseY, float delta) {
        // An opaque background replaces the editor chrome, and hidden elements and elements
        // without a layout entry are left out.
        gui.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF101018);
        for (HudElementManager.HudElement el : hud.elements()) {
            HudLayout.HudPosition pos = hud.layout().get(el.id());
            if (pos == null || !pos.visible) continue;
            HudEditorMath.Rect r = rectFor(el);
            // Opacity scales a maximum alpha of 144 (0x90): opacity 1.0 gives 0x901a1a2e, and 0.5
            // gives 72, which is 0x481a1a2e.
            int baseAlpha = (int) (pos.opacity * 144.0f);
            // The shift puts baseAlpha in the alpha byte, which holds only while baseAlpha stays
            // within 0..255, that is, for opacity from 0 to about 1.77.
            int fill = (baseAlpha << 24) | 0x001a1a2e;
            gui.method_25294(r.x(), r.y(), r.x() + r.w(), r.y() + r.h(), fill);
            gui.method_25294(r.x(), r.y(), r.x() + r.w(), r.y() + 1, 0x40FFFFFF);
            gui.method_25294(r.x(), r.y() + r.h() - 1, r.x() + r.w(), r.y() + r.h(), 0x40FFFFFF);
            DrawStringCompat.draw(gui, this.field_22793, class_2561.method_43470("§f" + el.name()),
                    r.x() + 4, r.y() + 4, 0xFFFFFFFF);
        }
        String hint = "§7Preview · press §fP§7 or ESC to return to the editor";
        // The hint box is centred by measuring the text width and padding 6 px on each side.
        int tw = this.field_22793.method_1727(hint);
        gui.method_25294(this.field_22789 / 2 - tw / 2 - 6, 6,
                this.field_22789 / 2 + tw / 2 + 6, 20, 0xB0000000);
        DrawStringCompat.draw(gui, this.field_22793, hint, this.field_22789 / 2 - tw / 2, 9, 0xFFFFFFFF);
    }

    private void drawResizeHandles(class_332 gui, HudEditorMath.Rect r) {
        // Handles are 6 px squares inset into each corner, listed in the order 0 top-left, 1
        // top-right, 2 bottom-left, 3 bottom-right that resizeHandle uses.
        int h = 6;
        int[][] corners = {
                {r.x(), r.y()},
                {r.right() - h, r.y()},
                {r.x(), r.bottom() - h},
                {r.right() - h, r.bottom() - h}
        };
        for (int[] corner : corners) {
            gui.method_25294(corner[0], corner[1], corner[0] + h, corner[1] + h, 0xFFA78BFA);
        }
    }

    private void renderPropertiesPanel(class_332 gui) {
        // Draws only the background and the read-out text; the buttons come from
        // buildPropertiesPanel.
        if (selectedId == null) return;
        HudElementManager.HudElement el = hud.byId(selectedId);
        if (el == null) return;
        // pos can be null even when the element exists; the status line then reads Hidden.
        HudLayout.HudPosition pos = hud.layout().get(selectedId);
        int px = this.field_22789 - PROPS_W - 6;
        int y = HEADER_H + 4;
        // The background runs from just under the header to 4 px above the toolbar, with a 1 px
        // divider on its left edge.
        gui.method_25294(px - 4, y - 4, this.field_22789 - 4, this.field_22790 - TOOLBAR_H - 4, 0xFF16162A);
        gui.method_25294(px - 4, y - 4, px - 3, this.field_22790 - TOOLBAR_H - 4, 0xFF2A2A4A);
        DrawStringCompat.draw(gui, this.field_22793, class_2561.method_43470("§bProperties"),
                px, y, 0xFFFFFFFF);
        // The name and values sit under the four 22 px button rows, which start 16 px below the title.
        y += 106;
        DrawStringCompat.draw(gui, this.field_22793, class_2561.method_43470("§7" + el.name()),
                px, y, 0xFF6B7280);
        y += 14;
        // Position is shown in pixels as the manager reports it, not as layout fractions.
        int pxv = hud.getX(selectedId);
        int pyv = hud.getY(selectedId);
        DrawStringCompat.draw(gui, this.field_22793,
                class_2561.method_43470("§7Pos: §f" + pxv + ", " + pyv), px, y, 0xFF9CA3AF);
        y += 11;
        float scale = hud.getScale(selectedId);
        DrawStringCompat.draw(gui, this.field_22793,
                class_2561.method_43470("§7Scale: §f" + String.format("%.2f", scale)), px, y, 0xFF9CA3AF);
        y += 11;
        float opacity = hud.getOpacity(selectedId);
        // An opacity of 0.75 is displayed as 75%.
        DrawStringCompat.draw(gui, this.field_22793,
                class_2561.method_43470("§7Alpha: §f" + String.format("%.0f%%", opacity * 100f)), px, y, 0xFF9CA3AF);
        y += 11;
        boolean visible = pos != null && pos.visible;
        DrawStringCompat.draw(gui, this.field_22793,
                visible ? "§aVisible" : "§8Hidden", px, y, visible ? 0xFF22C55E : 0xFF6B7280);
    }

    private void renderProfilePanel(class_332 gui) {
        if (!profilePanelOpen) return;
        // Uses the same panelTop and width formula as buildProfilePanel, so the fill lines up with
        // its widgets.
        int panelTop = this.field_22790 - TOOLBAR_H - 92;
        int pw = Math.min(320, this.field_22789 - 16);
        gui.method_25294(4, panelTop, 8 + pw, this.field_22790 - TOOLBAR_H - 2, 0xFF16162A);
        gui.method_25294(4, panelTop, 8 + pw, panelTop + 1, 0xFF7C3AED);
        DrawStringCompat.draw(gui, this.field_22793, class_2561.method_43470("§dLayout Profiles"), 8, panelTop + 72, 0xFF6B7280);
    }

    private void renderChrome(class_332 gui) {
        // The header and toolbar bands are repainted over everything drawn so far.
        gui.method_25294(0, 0, this.field_22789, HEADER_H, 0xFF0A0A0F);
        gui.method_25294(0, this.field_22790 - TOOLBAR_H, this.field_22789, this.field_22790, 0xFF0A0A0F);
        gui.method_25294(0, HEADER_H - 1, this.field_22789, HEADER_H, 0xFF2A2A4A);
        gui.method_25294(0, this.field_22790 - TOOLBAR_H, this.field_22789, this.field_22790 - TOOLBAR_H + 1, 0xFF2A2A4A);

        DrawStringCompat.draw(gui, this.field_22793, class_2561.method_43470("§lHUD Editor"), 10, 5, 0xFF7C3AED);
        String selected = selectedId == null ? "none" : selectedId;
        DrawStringCompat.draw(gui, this.field_22793, class_2561.method_43470(
                        "§7Drag = move · corners = resize · R-click = toggle · " + hud.elements().size()
                                + " elements · selected: §f" + selected),
                10, 16, 0xFF6B7280);
        // Right-aligned by subtracting the measured width of the same string from the screen
        // width.
        DrawStringCompat.draw(gui, this.field_22793,
                class_2561.method_43470("§8Ctrl+Z undo · Ctrl+Y redo · P preview · arrows nudge"),
                this.field_22789 - this.field_22793.method_1727("§8Ctrl+Z undo · Ctrl+Y redo · P preview · arrows nudge") - 10, 16, 0xFF6B7280);
    }

    // ---- Input ----

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        if (previewMode) return;
        // Presses on the header or toolbar bands never start an edit.
        if (mouseY <= HEADER_H || mouseY >= this.field_22790 - TOOLBAR_H) return;
        // While the profile panel is open, any press at or below its top edge is ignored across
        // the full width.
        if (profilePanelOpen && mouseY >= this.field_22790 - TOOLBAR_H - 92) return;

        // Resize first on the selected element's corner handles.
        if (button == 0 && selectedId != null) {
            HudElementManager.HudElement selEl = hud.byId(selectedId);
            if (selEl != null) {
                HudEditorMath.Rect r = rectFor(selEl);
                // Any non-negative result is taken as the corner index that resizeElement switches
                // on.
                int handle = HudEditorMath.hitHandle(r, mouseX, mouseY);
                if (handle >= 0) {
                    resizingId = selectedId;
                    resizeHandle = handle;
                    resizeHistoryPushed = false;
                    // Returns before the hit test, so a press on a handle keeps the selection and
                    // starts no move.
                    return;
                }
            }
        }

        // Finds the topmost element under the cursor by scanning from the end of the list.
        HudElementManager.HudElement hit = hitTest(mouseX, mouseY);
        if (hit != null) {
            selectedId = hit.id();
            if (button == 0) {
                HudEditorMath.Rect r = rectFor(hit);
                draggingId = hit.id();
                // For example, a box at x = 100 pressed at x = 130 gives dragOffX = 30, and
                // dragging to 200 then targets x = 170.
                dragOffX = (int) mouseX - r.x();
                dragOffY = (int) mouseY - r.y();
                dragHistoryPushed = false;
                // Rebuild recreates the properties panel for the new selection; draggingId
                // survives because rebuild does not touch it.
                rebuildProperties();
            } else if (button == 1) {
                // A right click toggles visibility as its own undo step.
                pushHistory();
                hud.layout().toggle(hit.id());
                rebuildProperties();
            }
        } else if (button == 0) {
            // A left click on empty work area clears the selection; a right click there does
            // nothing.
            selectedId = null;
            rebuildProperties();
        }
    }

    private void rebuildProperties() {
        rebuild();
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (previewMode) return;
        // Resize takes priority over move.
        if (resizingId != null) {
            resizeElement(mouseX, mouseY);
            return;
        }
        if (draggingId == null) return;
        HudElementManager.HudElement el = hud.byId(draggingId);
        if (el == null) return;
        if (!dragHistoryPushed) {
            pushHistory();
            dragHistoryPushed = true;
        }
        HudEditorMath.Rect r = rectFor(el);
        int px = (int) mouseX - dragOffX;
        int py = (int) mouseY - dragOffY;
        // The box must fit horizontally and stay 1 px below the header and 1 px above the toolbar;
        // Math.max keeps the bounds valid when the box is larger than the area.
        int maxX = Math.max(0, this.field_22789 - r.w());
        int minY = HEADER_H + 1;
        int maxY = Math.max(minY, this.field_22790 - TOOLBAR_H - r.h() - 1);
        px = Math.max(0, Math.min(px, maxX));
        py = Math.max(minY, Math.min(py, maxY));

        // Smart alignment guides against the other elements.
        List<HudEditorMath.Rect> others = new ArrayList<>();
        // Every other element with a layout entry, hidden ones included, is a candidate for
        // alignment.
        for (HudElementManager.HudElement other : hud.elements()) {
            if (other.id().equals(draggingId)) continue;
            HudLayout.HudPosition pos = hud.layout().get(other.id());
            if (pos == null) continue;
            others.add(rectFor(other));
        }
        // Guides are computed from the clamped position before any snapping.
        activeGuides = HudEditorMath.alignmentGuides(
                new HudEditorMath.Rect(px, py, r.w(), r.h()), others,
                this.field_22789, this.field_22790, GUIDE_TOLERANCE);

        // Grid snapping runs first, so a nearby guide can then pull the box off the grid.
        if (snapToGrid) {
            px = HudEditorMath.snap(px, gridSize);
            py = HudEditorMath.snap(py, gridSize);
        }
        // Snap to alignment guides (edges of box) when close enough.
        int snappedX = HudEditorMath.snapToGuide(px, activeGuides, true, GUIDE_TOLERANCE);
        // The right edge is also tested against vertical guides and converted back to a left x;
        // whichever candidate moves the box less wins, with the left edge winning a tie.
        int snappedXRight = HudEditorMath.snapToGuide(px + r.w(), activeGuides, true, GUIDE_TOLERANCE) - r.w();
        if (Math.abs(snappedX - px) <= Math.abs(snappedXRight - px)) px = snappedX; else px = snappedXRight;
        int snappedY = HudEditorMath.snapToGuide(py, activeGuides, false, GUIDE_TOLERANCE);
        // The same comparison runs for the top and bottom edges against horizontal guides.
        int snappedYBottom = HudEditorMath.snapToGuide(py + r.h(), activeGuides, false, GUIDE_TOLERANCE) - r.h();
        if (Math.abs(snappedY - py) <= Math.abs(snappedYBottom - py)) py = snappedY; else py = snappedYBottom;
        // Clamped again because either snap can push the box past the work area.
        px = Math.max(0, Math.min(px, maxX));
        py = Math.max(minY, Math.min(py, maxY));

        // Stored as fractions of the full screen size, so x = 170 on a 400 px wide screen becomes
        // 0.425.
        hud.layout().set(draggingId,
                (float) px / this.field_22789,
                (float) py / this.field_22790);
    }

    private void resizeElement(double mouseX, double mouseY) {
        HudElementManager.HudElement el = hud.byId(resizingId);
        if (el == null) return;
        if (!resizeHistoryPushed) {
            pushHistory();
            resizeHistoryPushed = true;
        }
        HudEditorMath.Rect r = rectFor(el);
        // Width is measured against the unscaled box (at least 70 px wide), and height against
        // BOX_H.
        int baseW = baseWidth(el);
        int baseH = BOX_H;
        int newW, newH;
        switch (resizeHandle) {
            // Each handle measures the new size from the opposite corner: for handle 3 with the
            // box at x = 100 and the mouse at 200, newW is 100.
            case 0 -> { newW = r.right() - (int) mouseX; newH = r.bottom() - (int) mouseY; }
            case 1 -> { newW = (int) mouseX - r.x(); newH = r.bottom() - (int) mouseY; }
            case 2 -> { newW = r.right() - (int) mouseX; newH = (int) mouseY - r.y(); }
            default -> { newW = (int) mouseX - r.x(); newH = (int) mouseY - r.y(); }
        }
        float scaleW = HudEditorMath.scaleForSize(newW, baseW);
        float scaleH = HudEditorMath.scaleForSize(newH, baseH);
        // Keep proportions simple: use the larger of the two for a basic box.
        float scale = Math.max(scaleW, scaleH);
        hud.setScale(resizingId, scale);
        // Handle 3 needs no move, since its fixed corner is the top-left one the position already
        // stores; handles 0 to 2 shift the box so that their opposite corner stays put.
        if (resizeHandle >= 0 && resizeHandle <= 2) {
            HudEditorMath.Rect nr = rectFor(el);
            // Handle 1 keeps the left edge while 0 and 2 keep the right edge; handle 2 keeps the
            // top while 0 and 1 keep the bottom.
            int nx = resizeHandle == 1 ? r.x() : r.right() - nr.w();
            int ny = resizeHandle == 2 ? r.y() : r.bottom() - nr.h();
            hud.layout().set(resizingId, (float) nx / this.field_22789, (float) ny / this.field_22790);
        }
        // Show guides while resizing.
        activeGuides = HudEditorMath.alignmentGuides(rectFor(el), List.of(),
                this.field_22789, this.field_22790, GUIDE_TOLERANCE);
    }

    @Override
    protected void onRelease(double mouseX, double mouseY, int button) {
        // Guides are cleared only when a gesture ends; the history flags are reset by the next
        // press instead.
        if (draggingId != null || resizingId != null) {
            activeGuides = List.of();
        }
        draggingId = null;
        resizingId = null;
        resizeHandle = -1;
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        // These are GLFW modifier bits: 0x2 is Control and 0x1 is Shift.
        boolean ctrl = (modifiers & 0x2) != 0; // CTRL bit
        // While the name field has focus, the editor handles no keys, so P, the arrows and Escape
        // are not treated as shortcuts while a name is typed.
        if (profilePanelOpen && profileNameBox != null && profileNameBox.method_25370()) return false;

        if (previewMode) {
            // GLFW key codes 256 (Escape) and 80 (P) both leave preview; every other key is left
            // unhandled there.
            if (keyCode == 256 || keyCode == 80) { setPreview(false); return true; }
            return false;
        }

        // GLFW key 90 is Z, and 89 on the next check is Y.
        if (ctrl && keyCode == 90) {
            // Ctrl+Shift+Z = redo, Ctrl+Z = undo
            if ((modifiers & 0x1) != 0) redo(); else undo();
            return true;
        }
        if (ctrl && keyCode == 89) { redo(); return true; }
        if (keyCode == 80) { setPreview(true); return true; }
        // Escape closes through method_25419, so it also saves.
        if (keyCode == 256) { method_25419(); return true; }

        if (selectedId != null) {
            int step = (modifiers & 0x1) != 0 ? 8 : 1; // shift = bigger nudge
            // GLFW arrow keys 262 to 265 nudge by 1 px, or by 8 px with Shift held.
            int[] d = switch (keyCode) {
                case 263 -> new int[]{-step, 0}; // LEFT
                case 262 -> new int[]{step, 0}; // RIGHT
                case 264 -> new int[]{0, step}; // DOWN
                case 265 -> new int[]{0, -step}; // UP
                case 61, 334 -> new int[]{0, 0};  // = / NUMPAD+
                default -> null;
            };
            // Scale keys are checked before d is used, so =, numpad plus, minus (45) and numpad
            // minus (333) change the scale in 0.1 steps.
            if (keyCode == 61 || keyCode == 334) { nudgeScale(selectedId, 0.1f); return true; }
            if (keyCode == 45 || keyCode == 333) { nudgeScale(selectedId, -0.1f); return true; }
            if (d != null) { nudge(selectedId, d[0], d[1]); return true; }
            // GLFW 261 is Delete and 267 is Page Down; both toggle the selected element's
            // visibility.
            if (keyCode == 261 || keyCode == 267) { toggleVisible(); return true; } // DELETE / PAGE DOWN
        }
        return false;
    }

    private HudElementManager.HudElement hitTest(double mouseX, double mouseY) {
        List<HudElementManager.HudElement> elements = hud.elements();
        // Scans in reverse because later elements are drawn over earlier ones, so the first hit is
        // the topmost box; hidden elements and elements without a layout entry can still be hit.
        for (int i = elements.size() - 1; i >= 0; i--) {
            HudElementManager.HudElement el = elements.get(i);
            if (rectFor(el).contains(mouseX, mouseY)) return el;
        }
        return null;
    }

    /**
     * Builds the on-screen box for an element: the base size scaled by the element's scale, with
     * the position clamped into the work area using the same bounds as onDrag. The clamp affects
     * only drawing and hit testing and leaves the stored layout unchanged, so an element stored
     * outside the work area is shown at its nearest edge.
     */
    private HudEditorMath.Rect rectFor(HudElementManager.HudElement el) {
        int baseW = baseWidth(el);
        float scale = hud.getScale(el.id());
        int w = HudEditorMath.sizeForScale(baseW, scale);
        int h = HudEditorMath.sizeForScale(BOX_H, scale);
        int px = clamp(hud.getX(el.id()), 0, Math.max(0, this.field_22789 - w));
        int minY = HEADER_H + 1;
        int py = clamp(hud.getY(el.id()), minY, Math.max(minY, this.field_22790 - TOOLBAR_H - h - 1));
        return new HudEditorMath.Rect(px, py, w, h);
    }

    private int baseWidth(HudElementManager.HudElement el) {
        // Box width follows the name: a 40 px name gives max(70, 58) = 70, while an 80 px name
        // gives 98.
        return Math.max(70, this.field_22793.method_1727(el.name()) + 18);
    }

    /**
     * Clamps v into [min, max]; callers keep max >= min by wrapping it in Math.max.
     */
    private static int clamp(int v, int min, int max) { return Math.max(min, Math.min(max, v)); }
}
