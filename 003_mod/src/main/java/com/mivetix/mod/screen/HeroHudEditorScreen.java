/*
 * Provides an interactive editor for the position, scale, opacity and visibility of the HUD boxes
 * held by the shared HudElementManager, with layout profiles, undo and redo, grid snapping and
 * alignment guides. The init override builds the toolbar, and it builds the properties and profile
 * widgets only when there is a selection or the profile toggle is on. Toggles and most selection
 * changes go through rebuild, which clears the widgets and re-runs init. The mouse handlers run a
 * select, drag or resize gesture through draggingId, resizingId and activeGuides, and renderHero
 * reads these fields each frame. Layout edits push a HudLayoutHistory snapshot before changing
 * anything, and closing always saves the layout before switching back to the parent screen.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.feature.hud.HudEditorMath;
import com.mivetix.mod.feature.hud.HudElementManager;
import com.mivetix.mod.feature.hud.HudLayout;
import com.mivetix.mod.feature.hud.HudLayoutHistory;
import com.mivetix.mod.feature.hud.HudLayoutProfiles;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.web.PlanService;

import java.util.List;

/**
 * HUD Editor.
 *
 * Layout:
 *   - 28px fixed header with title + selected element
 *   - canvas between header and bottom toolbar
 *   - 122px-wide properties panel when an element is selected
 *   - toggleable panel for layout profiles above the toolbar
 *   - preview mode hides the editor chrome
 *   - snap/grid/history/align features implemented in separate classes and wired here
 */
public class HeroHudEditorScreen extends InputCompatScreen {

    /**
     * HEADER_H and TOOLBAR_H bound the canvas vertically, and element boxes are clamped between
     * HEADER_H + 1 and one pixel above the toolbar. BOX_H is the unscaled box height and PROPS_W
     * the width of the properties column. GUIDE_TOLERANCE is the pixel distance passed both to
     * guide detection and to guide snapping.
     */
    private static final int HEADER_H = 28;
    private static final int TOOLBAR_H = 28;
    private static final int BOX_H = 16;
    private static final int PROPS_W = 122;
    private static final int GUIDE_TOLERANCE = 5;
    /**
     * ARGB colour for non-centre guide lines; centre guides use their own literal in renderHero.
     */
    private static final int GUIDE_COLOR = 0x9022D3EE;


    /**
     * Screen that method_25419 switches back to on close.
     */
    private final net.minecraft.class_437 parent;
    /**
     * Shared manager from HudElementManager.get(); all reads and edits go through its layout()
     * object, getters and setters.
     */
    private final HudElementManager hud = HudElementManager.get();
    /**
     * A fresh history is created for each editor instance.
     */
    private final HudLayoutHistory history = new HudLayoutHistory();
    private final HudLayoutProfiles profiles = HudLayoutProfiles.defaultProfiles();

    /**
     * Flipped by the toolbar buttons; rebuild re-reads them for the labels, which are green when
     * on and grey when off.
     */
    private boolean snapToGrid = true;
    private boolean showGrid = true;
    /**
     * Grid pitch in pixels, used for drawing the grid lines, for snapping and for the drag
     * readout.
     */
    private final int gridSize = 8;
    private boolean previewMode = false;
    private boolean profilePanelOpen = false;

    /**
     * selectedId decides whether the properties panel exists. draggingId and resizingId are
     * non-null only between a press that starts a gesture and the next release.
     */
    private String selectedId = null;
    private String draggingId = null;
    /**
     * Offset from the box's top-left corner to the grab point, so the cursor keeps the same spot
     * inside the box while dragging. For example, pressing at (130, 60) on a box at (100, 50)
     * stores (30, 10).
     */
    private int dragOffX, dragOffY;
    /**
     * Set by the first drag movement once it has pushed a history snapshot, so a whole drag
     * becomes one undo step and a click without movement pushes none.
     */
    private boolean dragHistoryPushed = false;
    /**
     * resizeHandle holds the corner index from HudEditorMath.hitHandle and is -1 while no resize
     * runs. resizeHistoryPushed works like dragHistoryPushed.
     */
    private String resizingId = null; private int resizeHandle = -1; private boolean resizeHistoryPushed = false;
    /**
     * Guides found in the last drag or resize step; renderHero draws them, and onRelease empties
     * the list.
     */
    private List<HudEditorMath.Guide> activeGuides = List.of();

    /**
     * Name box of the profile panel. rebuild nulls it before re-running init, which recreates it
     * only while the panel is open; saveProfile and loadProfile fall back to selectedProfile when
     * it is null.
     */
    private net.minecraft.class_342 profileNameBox;
    /**
     * Profile name last saved, loaded or clicked, stored in sanitized form after a save or load;
     * it refills the name box on each rebuild.
     */
    private String selectedProfile = "";

    public HeroHudEditorScreen(net.minecraft.class_437 parent) {
        super(net.minecraft.class_2561.method_43470("HUD Editor"));
        this.parent = parent;
    }

    /**
     * Builds the widgets for the current state and is re-run by rebuild, so labels and panels
     * follow the fields. The screen size goes to the manager before the preview check, so the
     * nudge math and pixel getters use current dimensions even in preview mode, where no widgets
     * are added and only keys lead back.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        hud.updateScreenSize(this.field_22789, this.field_22790);
        if (previewMode) return;

        // Buttons sit 4 px below the toolbar's top edge. The left group uses fixed x offsets, and
        // Reset, Save and Close are placed from the right edge at width - 200, -148 and -96.
        int toolbarY = this.field_22790 - TOOLBAR_H + 4;
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470(snapLabel()), b -> {
                    snapToGrid = !snapToGrid;
                    rebuild();
                }).method_46433(8, toolbarY).method_46437(46, 20).method_46431());
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470(gridLabel()), b -> {
                    showGrid = !showGrid;
                    rebuild();
                }).method_46433(56, toolbarY).method_46437(42, 20).method_46431());
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470("Undo"), b -> undo()).method_46433(100, toolbarY).method_46437(40, 20).method_46431());
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470("Redo"), b -> redo()).method_46433(142, toolbarY).method_46437(40, 20).method_46431());
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470("Profile"), b -> {
                    profilePanelOpen = !profilePanelOpen;
                    rebuild();
                }).method_46433(184, toolbarY).method_46437(50, 20).method_46431());
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470("Preview"), b -> setPreview(true)).method_46433(236, toolbarY).method_46437(54, 20).method_46431());
        // Reset pushes a snapshot first so that it can be undone.
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470("Reset"), b -> { pushHistory(); hud.reset(); rebuild(); }).method_46433(this.field_22789 - 200, toolbarY).method_46437(48, 20).method_46431());
        // Save persists the layout without closing; the same save and report also run in
        // method_25419.
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470("Save"), b -> {
                    hud.save();
                    PlanService.report("hud_customised");
                    NotificationManager.success("HUD layout saved");
                }).method_46433(this.field_22789 - 148, toolbarY).method_46437(48, 20).method_46431());
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470("Close"), b -> this.method_25419()).method_46433(this.field_22789 - 96, toolbarY).method_46437(88, 20).method_46431());

        // The panels are built last, from selectedId and profilePanelOpen as they stand at rebuild
        // time.
        buildPropertiesPanel();
        buildProfilePanel();
    }

    private String snapLabel() { return snapToGrid ? "§aSnap" : "§7Snap"; }
    private String gridLabel() { return showGrid ? "§aGrid" : "§7Grid"; }

    /**
     * Adds the four button rows of the properties column, but only while the selection still
     * resolves to an element. Rows start 20 px below the header and step by 22 px. On an 800 px
     * wide screen, for example, the column starts at x = 672 with rows at y = 48, 70, 92 and 114.
     */
    private void buildPropertiesPanel() {
        if (selectedId == null) return;
        HudElementManager.HudElement el = hud.byId(selectedId);
        if (el == null) return;
        int px = this.field_22789 - PROPS_W - 6;
        int y = HEADER_H + 20;
        // Hide and Visible each call toggleVisible only when the current flag differs from the
        // wanted state, so pressing either one twice changes nothing the second time.
        // toggleVisible acts on selectedId, which matches el because the panel is rebuilt when the
        // selection changes through clicks.
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470("Hide"), b -> { if (hud.layout().get(el.id()).visible) toggleVisible(); }).method_46433(px, y).method_46437(54, 18).method_46431());
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470("Visible"), b -> { if (!hud.layout().get(el.id()).visible) toggleVisible(); }).method_46433(px + 58, y).method_46437(58, 18).method_46431());
        y += 22;
        // Scale and alpha change in steps of 0.1; any range limit is left to the manager's
        // setters.
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470("Scale -"), b -> nudgeScale(el.id(), -0.1f)).method_46433(px, y).method_46437(54, 18).method_46431());
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470("Scale +"), b -> nudgeScale(el.id(), 0.1f)).method_46433(px + 58, y).method_46437(58, 18).method_46431());
        y += 22;
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470("Alpha -"), b -> nudgeOpacity(el.id(), -0.1f)).method_46433(px, y).method_46437(54, 18).method_46431());
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470("Alpha +"), b -> nudgeOpacity(el.id(), 0.1f)).method_46433(px + 58, y).method_46437(58, 18).method_46431());
        // The arrow buttons move the box by one pixel through nudge, which turns the step into a
        // fraction of the screen size.
        y += 22;
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470("←"), b -> nudge(el.id(), -1, 0)).method_46433(px, y).method_46437(26, 18).method_46431());
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470("↑"), b -> nudge(el.id(), 0, -1)).method_46433(px + 30, y).method_46437(26, 18).method_46431());
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470("↓"), b -> nudge(el.id(), 0, 1)).method_46433(px + 60, y).method_46437(26, 18).method_46431());
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470("→"), b -> nudge(el.id(), 1, 0)).method_46433(px + 90, y).method_46437(26, 18).method_46431());
    }

    /**
     * Builds the name box, the Save As and Load buttons, and the profile rows. On a 240 px tall
     * screen panelTop is 240 - 28 - 92 = 120 and rows start at 146; a row is added only while rowY
     * + 14 stays within 208, so rows at 146, 164 and 182 fit. pw is capped at 320 and shrinks to
     * width - 16 on narrow screens.
     */
    private void buildProfilePanel() {
        if (!profilePanelOpen) return;
        int panelTop = this.field_22790 - TOOLBAR_H - 92;
        int px = 8;
        int pw = Math.min(320, this.field_22789 - 16);
        profileNameBox = new net.minecraft.class_342(this.field_22793, px + 4, panelTop + 6, pw - 120, 16, net.minecraft.class_2561.method_43470("Profile name"));
        profileNameBox.method_1880(48);
        // The box is refilled from selectedProfile, so text typed without a save or load is
        // replaced on the next rebuild.
        profileNameBox.method_1852(selectedProfile == null ? "" : selectedProfile);
        this.method_37063(profileNameBox);
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470("Save As"), b -> saveProfile()).method_46433(px + pw - 108, panelTop + 5).method_46437(50, 18).method_46431());
        this.method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470("Load"), b -> loadProfile()).method_46433(px + pw - 54, panelTop + 5).method_46437(50, 18).method_46431());
        int rowY = panelTop + 26;
        java.util.List<String> names = profiles.list();
        if (names.isEmpty()) {
        }
        int shown = 0;
        // At most three names get rows, in the order profiles.list() returns them, and fewer if
        // the panel height runs out.
        for (String name : names) {
            if (shown >= 3 || rowY + 14 > this.field_22790 - TOOLBAR_H - 4) break;
            // Copied into a local that the two button lambdas capture.
            String profileName = name;
            this.method_37063(net.minecraft.class_4185.method_46430(
                    net.minecraft.class_2561.method_43470(profileName), b -> {
                        selectedProfile = profileName;
                        if (profileNameBox != null) profileNameBox.method_1852(profileName);
                        loadProfile();
                    }).method_46433(px + 4, rowY).method_46437(pw - 120, 16).method_46431());
            // Each row has a delete button; deleteProfile clears selectedProfile only when the
            // deleted name equals it.
            this.method_37063(net.minecraft.class_4185.method_46430(
                    net.minecraft.class_2561.method_43470("§cX"), b -> deleteProfile(profileName)).method_46433(px + pw - 62, rowY).method_46437(18, 16).method_46431());
            rowY += 18;
            shown++;
        }
    }

    /**
     * Clears all widgets and re-runs init. profileNameBox is nulled first, so no stale box
     * survives after the profile panel has been closed.
     */
    private void rebuild() {
        this.method_37067();
        profileNameBox = null;
        this.method_25426();
    }

    /**
     * Entering or leaving preview also closes the profile panel, so the panel is closed when the
     * editor returns.
     */
    private void setPreview(boolean preview) {
        previewMode = preview;
        profilePanelOpen = false;
        rebuild();
    }

    /**
     * Snapshots the layout before a change. Most edits call this directly; drags and resizes call
     * it once per gesture through their flags.
     */
    private void pushHistory() { history.pushBeforeChange(hud.layout()); }
    /**
     * Undo and redo rebuild whether or not a step was applied, and the notice appears only when
     * the history reports success.
     */
    private void undo() { if (history.undo(hud.layout())) NotificationManager.info("HUD edit undone"); rebuild(); }
    private void redo() { if (history.redo(hud.layout())) NotificationManager.info("HUD edit redone"); rebuild(); }

    /**
     * Acts on selectedId rather than on an argument; with no selection it does nothing and pushes
     * no history.
     */
    private void toggleVisible() {
        if (selectedId == null) return;
        pushHistory();
        hud.layout().toggle(selectedId);
    }

    /**
     * Moves by whole pixels stored as screen fractions. On an 800 x 450 screen, dx = 1 adds 1/800
     * = 0.00125 to x, and Shift+Left (step 8) subtracts 0.01. Math.max(1, ...) keeps the division
     * defined for a width or height of 0. Unknown ids return before any history is pushed.
     */
    private void nudge(String id, int dx, int dy) {
        HudLayout.HudPosition pos = hud.layout().get(id);
        if (pos == null) return;
        pushHistory();
        hud.layout().set(id,
                pos.x + (float) dx / Math.max(1, hud.getScreenWidth()),
                pos.y + (float) dy / Math.max(1, hud.getScreenHeight()));
    }

    /**
     * Pushes history without checking the id and passes the current value plus delta; any clamping
     * is up to the manager.
     */
    private void nudgeScale(String id, float delta) {
        pushHistory();
        hud.setScale(id, hud.getScale(id) + delta);
    }

    private void nudgeOpacity(String id, float delta) {
        pushHistory();
        hud.setOpacity(id, hud.getOpacity(id) + delta);
    }

    /**
     * Takes the name from the box while the panel is open and otherwise from selectedProfile;
     * blank names are rejected with a warning. On success, the sanitized name becomes
     * selectedProfile and the rebuild lists the new profile.
     */
    private void saveProfile() {
        String name = profileNameBox != null ? profileNameBox.method_1882() : selectedProfile;
        if (name == null || name.isBlank()) { NotificationManager.warning("Enter a profile name first"); return; }
        if (profiles.save(name, hud.layout())) { selectedProfile = HudLayoutProfiles.sanitize(name); NotificationManager.success("HUD profile '" + selectedProfile + "' saved"); rebuild(); }
        else NotificationManager.error("Could not save HUD profile");
    }

    /**
     * History is pushed before the load is attempted, so a failed load still leaves an undo step
     * that restores the unchanged layout. The rebuild runs in both cases.
     */
    private void loadProfile() {
        String name = profileNameBox != null ? profileNameBox.method_1882() : selectedProfile;
        if (name == null || name.isBlank()) { NotificationManager.warning("Enter a profile name first"); return; }
        pushHistory();
        if (profiles.load(name, hud.layout())) { selectedProfile = HudLayoutProfiles.sanitize(name); NotificationManager.success("HUD profile '" + selectedProfile + "' loaded"); }
        else NotificationManager.warning("No HUD profile named '" + name + "'");
        rebuild();
    }

    /**
     * A successful delete of the selected name clears selectedProfile, so the name box is empty
     * after the rebuild.
     */
    private void deleteProfile(String name) {
        if (profiles.delete(name)) { if (name.equals(selectedProfile)) selectedProfile = ""; NotificationManager.info("HUD profile '" + name + "' deleted"); }
        rebuild();
    }

    /**
     * Exit path for the Close button and the Escape handling in onKey. It saves the layout,
     * reports, drops any gesture state and switches to the parent through McCompat.
     */
    @Override
    public void method_25419() {
        hud.save();
        PlanService.report("hud_customised");
        draggingId = null;
        resizingId = null;
        com.mivetix.mod.compat.McCompat.setScreen(this.field_22787, parent != null ? parent : null);
    }

    /**
     * Each frame draws the background and refreshes the screen size, then draws either the preview
     * or the editor layers. The editor order is grid, guides, element boxes, hover card, drag
     * readout, panels, then header and toolbar, and the base render call comes last. The header
     * and toolbar are painted after the canvas, so grid and guide lines that run to the screen
     * edges are covered there.
     */
    @Override
    public void renderHero(net.minecraft.class_332 gui, int mouseX, int mouseY, float delta) {
        this.renderBackgroundHero(gui, mouseX, mouseY, delta);
        hud.updateScreenSize(this.field_22789, this.field_22790);
        if (previewMode) {
            renderPreview(gui, mouseX, mouseY, delta);
            return;
        }
        // Draws an opaque backdrop, then a translucent canvas tint that starts at the header.
        gui.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF0A0A0F);
        gui.method_25294(0, HEADER_H, this.field_22789, this.field_22790 - HEADER_H, 0x55000000);
        // Lines are drawn every 8 px. Vertical lines start at x = 0 and horizontal lines at
        // HEADER_H, so the rows are counted from the canvas top.
        if (showGrid) {
            for (int gx = 0; gx < this.field_22789; gx += gridSize) gui.method_25294(gx, HEADER_H, gx + 1, this.field_22790 - HEADER_H, 0x14FFFFFF);
            for (int gy = HEADER_H; gy < this.field_22790 - HEADER_H; gy += gridSize) gui.method_25294(0, gy, this.field_22789, gy + 1, 0x14FFFFFF);
        }
        // A vertical guide gets its chip at the top of the canvas, and a horizontal guide gets its
        // chip at the right edge, pulled in by the chip width to stay on screen. The companion
        // line one pixel before each guide keeps only the alpha bits that 0x30 allows; for
        // example, 0x90 from GUIDE_COLOR becomes 0x10.
        for (HudEditorMath.Guide guide : activeGuides) {
            boolean center = HudEditorMath.isCenterGuide(guide);
            int lineColor = center ? 0xC0A78BFA : GUIDE_COLOR;
            if (guide.vertical()) {
                gui.method_25294(guide.position(), HEADER_H, guide.position() + 1, this.field_22790 - HEADER_H, lineColor);
                gui.method_25294(guide.position() - 1, HEADER_H, guide.position(), this.field_22790 - HEADER_H, lineColor & 0x30FFFFFF);
                drawGuideChip(gui, HudEditorMath.guideChipText(guide), guide.position() + 3, HEADER_H + 3, center);
            } else {
                gui.method_25294(0, guide.position(), this.field_22789, guide.position() + 1, lineColor);
                gui.method_25294(0, guide.position() - 1, this.field_22789, guide.position(), lineColor & 0x30FFFFFF);
                int chipW = this.field_22793.method_1727(HudEditorMath.guideChipText(guide)) + 8;
                drawGuideChip(gui, HudEditorMath.guideChipText(guide), Math.max(2, this.field_22789 - chipW - 4), guide.position() + 3, center);
            }
        }
        // Boxes are drawn in element order, so later elements cover earlier ones; hitTest scans in
        // reverse to pick the one drawn on top.
        for (HudElementManager.HudElement el : hud.elements()) {
            HudLayout.HudPosition pos = hud.layout().get(el.id());
            if (pos == null) continue;
            HudEditorMath.Rect r = rectFor(el);
            boolean hidden = !pos.visible;
            boolean hover = r.contains(mouseX, mouseY);
            boolean active = el.id().equals(draggingId) || el.id().equals(resizingId);
            boolean selected = el.id().equals(selectedId);
            // Fill priority is active gesture, then selected, hidden, hovered and the default
            // colour, so a hidden selected box shows the selected fill.
            int fill = active ? 0xB07C3AED : selected ? 0x90A78BFA : hidden ? 0x66FFFFFF : hover ? 0xA0A78BFA : 0x807C3AED;
            gui.method_25294(r.x(), r.y(), r.x() + r.w(), r.y() + r.h(), fill);
            int border = selected ? 0xFFA78BFA : active ? 0xFFA78BFA : hidden ? 0xFF707090 : 0xFF3A3A5A;
            gui.method_25294(r.x(), r.y(), r.x() + r.w(), r.y() + 1, border);
            gui.method_25294(r.x(), r.y() + r.h() - 1, r.x() + r.w(), r.y() + r.h(), border);
            gui.method_25294(r.x(), r.y(), r.x() + 1, r.y() + r.h(), border);
            gui.method_25294(r.x() + r.w() - 1, r.y(), r.x() + r.w(), r.y() + r.h(), border);
            String label = hidden ? "§8" + el.name() + " §7(hidden)" : "§f" + el.name();
            DrawStringCompat.draw(gui, this.field_22793, net.minecraft.class_2561.method_43470(label), r.x() + 4, r.y() + 4, hidden ? 0xFF6B7280 : 0xFFFFFFFF);
            // Corner handles are drawn only on the selected box, and only while it is visible.
            if (selected && !hidden) drawResizeHandles(gui, r);
        }
        drawHoverGhost(gui, mouseX, mouseY);
        // Position chip for the box being dragged. It sits 14 px above the box when the box top is
        // at least 16 px below the header, and otherwise 3 px under it; x is clamped so the chip
        // keeps a 2 px margin from both edges.
        if (draggingId != null) {
            HudElementManager.HudElement dragEl = hud.byId(draggingId);
            if (dragEl != null) {
                HudEditorMath.Rect r = rectFor(dragEl);
                String readout = HudEditorMath.formatReadout(r.x(), r.y(), gridSize, snapToGrid);
                int chipW = this.field_22793.method_1727(readout) + 10;
                int chipX = clamp(r.x(), 2, Math.max(2, this.field_22789 - chipW - 2));
                int chipY = r.y() >= HEADER_H + 16 ? r.y() - 14 : r.y() + r.h() + 3;
                gui.method_25294(chipX, chipY, chipX + chipW, chipY + 12, 0xE0141426);
                gui.method_25294(chipX, chipY, chipX + chipW, chipY + 1, 0xFF7C3AED);
                DrawStringCompat.draw(gui, this.field_22793, net.minecraft.class_2561.method_43470("§f" + readout), chipX + 5, chipY + 3, 0xFFFFFFFF);
            }
        }
        renderPropertiesPanel(gui);
        renderProfilePanel(gui);
        renderChrome(gui);
        this.renderSuperHero(gui, mouseX, mouseY, delta);
    }

    /**
     * Makes a one-pixel border by filling the whole chip with the border colour and then the
     * inside with the background. The chip is 11 px tall and the text width plus 8 wide, and empty
     * text draws nothing.
     */
    private void drawGuideChip(net.minecraft.class_332 gui, String text, int x, int y, boolean center) {
        if (text.isEmpty()) return;
        int w = this.field_22793.method_1727(text) + 8;
        int bg = center ? 0xD02E1A5E : 0xD0141426;
        int border = center ? 0xFFA78BFA : 0xFF3A3A5A;
        gui.method_25294(x, y, x + w, y + 11, border);
        gui.method_25294(x + 1, y + 1, x + w - 1, y + 11, bg);
        DrawStringCompat.draw(gui, this.field_22793, net.minecraft.class_2561.method_43470(text), x + 4, y + 2, center ? 0xFFA78BFA : 0xFF9CA3AF);
    }

    /**
     * Draws a hover card for the topmost box under the cursor and is suppressed during gestures.
     * The status is checked in the order hidden, then feature disabled in FeatureRegistry, then
     * live, and an element with no featureId counts as enabled. The width is at least 96,
     * otherwise the widest of the three lines plus 14. With a selection, the right limit stops
     * short of the properties column but never drops below 80.
     */
    private void drawHoverGhost(net.minecraft.class_332 gui, int mouseX, int mouseY) {
        if (draggingId != null || resizingId != null) return;
        HudElementManager.HudElement el = hitTest(mouseX, mouseY);
        if (el == null) return;
        HudLayout.HudPosition pos = hud.layout().get(el.id());
        if (pos == null) return;
        boolean featureOn = el.featureId() == null || FeatureRegistry.isEnabled(el.featureId());
        String status; int statusColor;
        if (!pos.visible) { status = "hidden - R-click the box to show"; statusColor = 0xFFFBBF24; }
        else if (!featureOn) { status = "feature off - enable it in the mod menu"; statusColor = 0xFFEF4444; }
        else { status = "live preview"; statusColor = 0xFF22C55E; }
        String meta = String.format("scale %.2f  alpha %.0f%%", pos.scale, pos.opacity * 100f);
        int cardW = Math.max(96, Math.max(this.field_22793.method_1727(el.name()), Math.max(this.field_22793.method_1727(status), this.field_22793.method_1727(meta))) + 14);
        int cardH = 42;
        int minY = HEADER_H + 1;
        int maxY = this.field_22790 - TOOLBAR_H;
        HudEditorMath.Rect r = rectFor(el);
        int rightEdge = selectedId != null ? Math.max(80, this.field_22789 - PROPS_W - 14) : this.field_22789;
        int[] origin = HudEditorMath.ghostOrigin(r, cardW, cardH, rightEdge, minY, maxY);
        int gx = origin[0]; int gy = origin[1];
        // Card alpha follows the element's opacity: 1.0 gives 0xB0 (176) and 0.5 gives 88, shifted
        // into the top byte over a fixed RGB.
        int baseAlpha = (int) (pos.opacity * 0xB0);
        int fill = (baseAlpha << 24) | 0x1A1A2E;
        gui.method_25294(gx, gy, gx + cardW, gy + cardH, fill);
        gui.method_25294(gx, gy, gx + cardW, gy + 1, 0x40FFFFFF);
        gui.method_25294(gx, gy + cardH - 1, gx + cardW, gy + cardH, 0x40FFFFFF);
        gui.method_25294(gx, gy, gx + 1, gy + cardH, 0x40FFFFFF);
        gui.method_25294(gx + cardW - 1, gy, gx + cardW, gy + cardH, 0x40FFFFFF);
        DrawStringCompat.draw(gui, this.field_22793, net.minecraft.class_2561.method_43470("§f" + el.name()), gx + 7, gy + 6, 0xFFFFFFFF);
        DrawStringCompat.draw(gui, this.field_22793, net.minecraft.class_2561.method_43470(status), gx + 7, gy + 17, statusColor);
        DrawStringCompat.draw(gui, this.field_22793, net.minecraft.class_2561.method_43470("§8" + meta), gx + 7, gy + 28, 0xFF6B7280);
    }

    /**
     * Shows only visible elements, as plain boxes whose alpha scales from 0x90 instead of 0xB0,
     * plus a centred hint. In this mode the mouse handlers return at once and onKey handles the
     * way back.
     */
    private void renderPreview(net.minecraft.class_332 gui, int mouseX, int mouseY, float delta) {
        gui.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF101018);
        for (HudElementManager.HudElement el : hud.elements()) {
            HudLayout.HudPosition pos = hud.layout().get(el.id());
            if (pos == null || !pos.visible) continue;
            HudEditorMath.Rect r = rectFor(el);
            int baseAlpha = (int) (pos.opacity * 0x90);
            int fill = (baseAlpha << 24) | 0x1A1A2E;
            gui.method_25294(r.x(), r.y(), r.x() + r.w(), r.y() + r.h(), fill);
            gui.method_25294(r.x(), r.y(), r.x() + r.w(), r.y() + 1, 0x40FFFFFF);
            gui.method_25294(r.x(), r.y() + r.h() - 1, r.x() + r.w(), r.y() + r.h(), 0x40FFFFFF);
            DrawStringCompat.draw(gui, this.field_22793, net.minecraft.class_2561.method_43470("§f" + el.name()), r.x() + 4, r.y() + 4, 0xFFFFFFFF);
        }
        String hint = "§7Preview · press §fP§7 or ESC to return to the editor";
        int tw = this.field_22793.method_1727(hint);
        gui.method_25294(this.field_22789 / 2 - tw / 2 - 6, 6, this.field_22789 / 2 + tw / 2 + 6, 20, 0xB0000000);
        DrawStringCompat.draw(gui, this.field_22793, hint, this.field_22789 / 2 - tw / 2, 9, 0xFFFFFFFF);
    }

    /**
     * Draws four 6 px squares inside the corners in the order top-left, top-right, bottom-left,
     * bottom-right; resizeElement's math treats indices 0 to 3 in the same corner order.
     */
    private void drawResizeHandles(net.minecraft.class_332 gui, HudEditorMath.Rect r) {
        int h = 6;
        int[][] corners = {{r.x(), r.y()}, {r.right() - h, r.y()}, {r.x(), r.bottom() - h}, {r.right() - h, r.bottom() - h}};
        for (int[] corner : corners) {
            gui.method_25294(corner[0], corner[1], corner[0] + h, corner[1] + h, 0xFFA78BFA);
        }
    }

    /**
     * Paints the column background and text beneath the buttons from buildPropertiesPanel, using
     * the same x. The position text comes from the manager's pixel getters rather than from
     * rectFor, so it shows the stored position before canvas clamping.
     */
    private void renderPropertiesPanel(net.minecraft.class_332 gui) {
        if (selectedId == null) return;
        HudElementManager.HudElement el = hud.byId(selectedId);
        if (el == null) return;
        HudLayout.HudPosition pos = hud.layout().get(selectedId);
        int px = this.field_22789 - PROPS_W - 6;
        int y = HEADER_H + 4;
        gui.method_25294(px - 4, y - 4, this.field_22789 - 4, this.field_22790 - TOOLBAR_H - 4, 0xFF16162A);
        gui.method_25294(px - 4, y - 4, px - 3, this.field_22790 - TOOLBAR_H - 4, 0xFF2A2A4A);
        DrawStringCompat.draw(gui, this.field_22793, net.minecraft.class_2561.method_43470("§bProperties"), px, y, 0xFFFFFFFF);
        // The name and values sit under the four 22 px button rows, which start 16 px below the title.
        y += 106;
        DrawStringCompat.draw(gui, this.field_22793, net.minecraft.class_2561.method_43470("§7" + el.name()), px, y, 0xFF6B7280);
        y += 14;
        int pxv = hud.getX(selectedId); int pyv = hud.getY(selectedId);
        DrawStringCompat.draw(gui, this.field_22793, net.minecraft.class_2561.method_43470("§7Pos: §f" + pxv + ", " + pyv), px, y, 0xFF9CA3AF);
        y += 11;
        float scale = hud.getScale(selectedId);
        DrawStringCompat.draw(gui, this.field_22793, net.minecraft.class_2561.method_43470("§7Scale: §f" + String.format("%.2f", scale)), px, y, 0xFF9CA3AF);
        y += 11;
        float opacity = hud.getOpacity(selectedId);
        DrawStringCompat.draw(gui, this.field_22793, net.minecraft.class_2561.method_43470("§7Alpha: §f" + String.format("%.0f%%", opacity * 100f)), px, y, 0xFF9CA3AF);
        y += 11;
        // pos is null for an element without a layout entry, and that case reads as hidden.
        boolean visible = pos != null && pos.visible;
        DrawStringCompat.draw(gui, this.field_22793, visible ? "§aVisible" : "§8Hidden", px, y, visible ? 0xFF22C55E : 0xFF6B7280);
    }

    /**
     * Paints only the background, a top accent line and the title. The widgets come from
     * buildProfilePanel with the same panelTop formula, so the two formulas must change together,
     * along with the band that onPress blocks.
     */
    private void renderProfilePanel(net.minecraft.class_332 gui) {
        if (!profilePanelOpen) return;
        int panelTop = this.field_22790 - TOOLBAR_H - 92;
        int pw = Math.min(320, this.field_22789 - 16);
        gui.method_25294(4, panelTop, 8 + pw, this.field_22790 - TOOLBAR_H - 2, 0xFF16162A);
        gui.method_25294(4, panelTop, 8 + pw, panelTop + 1, 0xFF7C3AED);
        DrawStringCompat.draw(gui, this.field_22793, net.minecraft.class_2561.method_43470("§dLayout Profiles"), 8, panelTop + 72, 0xFF6B7280);
    }

    /**
     * Draws the header and toolbar backgrounds with one-pixel dividers, the title, and a help line
     * with the element count and the selection. The key hints are right-aligned by measuring the
     * same string that is drawn.
     */
    private void renderChrome(net.minecraft.class_332 gui) {
        gui.method_25294(0, 0, this.field_22789, HEADER_H, 0xFF0A0A0F);
        gui.method_25294(0, this.field_22790 - TOOLBAR_H, this.field_22789, this.field_22790, 0xFF0A0A0F);
        gui.method_25294(0, HEADER_H - 1, this.field_22789, HEADER_H, 0xFF2A2A4A);
        gui.method_25294(0, this.field_22790 - TOOLBAR_H, this.field_22789, this.field_22790 - TOOLBAR_H + 1, 0xFF2A2A4A);
        DrawStringCompat.draw(gui, this.field_22793, net.minecraft.class_2561.method_43470("§lHUD Editor"), 10, 5, 0xFF7C3AED);
        String selected = selectedId == null ? "none" : selectedId;
        DrawStringCompat.draw(gui, this.field_22793, net.minecraft.class_2561.method_43470("§7Drag = move · corners = resize · R-click = toggle · " + hud.elements().size() + " elements · selected: §f" + selected), 10, 16, 0xFF6B7280);
        DrawStringCompat.draw(gui, this.field_22793, net.minecraft.class_2561.method_43470("§8Ctrl+Z undo · Ctrl+Y redo · P preview · arrows nudge"), this.field_22789 - this.field_22793.method_1727("§8Ctrl+Z undo · Ctrl+Y redo · P preview · arrows nudge") - 10, 16, 0xFF6B7280);
    }

    /**
     * The selected element's corner handles are tested before the general hit test, so grabbing a
     * corner that overlaps another box starts a resize. A left click on a box selects it and arms
     * a drag, a right click toggles its visibility with a snapshot, and a left click on empty
     * canvas clears the selection; each of these rebuilds so the properties panel follows.
     */
    @Override protected void onPress(double mouseX, double mouseY, int button) {
        if (previewMode) return;
        // Clicks on the header or toolbar, on the profile panel band while it is open, and on the
        // properties panel while an element is selected, never select or drag an element.
        if (mouseY <= HEADER_H || mouseY >= this.field_22790 - TOOLBAR_H) return;
        if (profilePanelOpen && mouseY >= this.field_22790 - TOOLBAR_H - 92) return;
        if (selectedId != null && mouseX >= this.field_22789 - PROPS_W - 10) return;
        if (button == 0 && selectedId != null) {
            HudElementManager.HudElement selEl = hud.byId(selectedId);
            if (selEl != null) {
                HudEditorMath.Rect r = rectFor(selEl);
                int handle = HudEditorMath.hitHandle(r, mouseX, mouseY);
                if (handle >= 0) {
                    resizingId = selectedId;
                    resizeHandle = handle;
                    resizeHistoryPushed = false;
                    return;
                }
            }
        }
        HudElementManager.HudElement hit = hitTest(mouseX, mouseY);
        if (hit != null) {
            selectedId = hit.id();
            if (button == 0) {
                HudEditorMath.Rect r = rectFor(hit);
                draggingId = hit.id();
                dragOffX = (int) mouseX - r.x();
                dragOffY = (int) mouseY - r.y();
                dragHistoryPushed = false;
                rebuildProperties();
            }
            else if (button == 1) { pushHistory(); hud.layout().toggle(hit.id()); rebuildProperties(); }
        } else if (button == 0) { selectedId = null; rebuildProperties(); }
    }

    /**
     * Alias of rebuild used by the press handler.
     */
    private void rebuildProperties() { rebuild(); }

    /**
     * For each drag step, the grab position is clamped into the canvas and guides from the other
     * boxes are found for that spot. The position then snaps to the grid, and the guide pull is
     * applied on each axis. It is clamped again and stored as screen fractions. Guides are found
     * before grid snapping, so they reflect where the cursor puts the box.
     */
    @Override protected void onDrag(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (previewMode) return;
        if (resizingId != null) { resizeElement(mouseX, mouseY); return; }
        if (draggingId == null) return;
        HudElementManager.HudElement el = hud.byId(draggingId);
        if (el == null) return;
        if (!dragHistoryPushed) { pushHistory(); dragHistoryPushed = true; }
        HudEditorMath.Rect r = rectFor(el);
        int px = (int) mouseX - dragOffX;
        int py = (int) mouseY - dragOffY;
        // For example, on an 800 x 450 screen a box 98 wide and 16 tall may have x from 0 to 702
        // and y from 29 to 405 (450 - 28 - 16 - 1).
        int maxX = Math.max(0, this.field_22789 - r.w());
        int minY = HEADER_H + 1;
        int maxY = Math.max(minY, this.field_22790 - TOOLBAR_H - r.h() - 1);
        px = Math.max(0, Math.min(px, maxX));
        py = Math.max(minY, Math.min(py, maxY));

        activeGuides = guidesFor(draggingId, new HudEditorMath.Rect(px, py, r.w(), r.h()));
        if (snapToGrid) {
            px = HudEditorMath.snap(px, gridSize);
            py = HudEditorMath.snap(py, gridSize);
        }
        // Both the left and right edges are tried against vertical guides, and the candidate whose
        // x is closer to px wins, with ties going to the left edge; the y axis does the same with
        // the top and bottom edges.
        int snappedX = HudEditorMath.snapToGuide(px, activeGuides, true, GUIDE_TOLERANCE);
        int snappedXRight = HudEditorMath.snapToGuide(px + r.w(), activeGuides, true, GUIDE_TOLERANCE) - r.w();
        px = Math.abs(snappedX - px) <= Math.abs(snappedXRight - px) ? snappedX : snappedXRight;
        int snappedY = HudEditorMath.snapToGuide(py, activeGuides, false, GUIDE_TOLERANCE);
        int snappedYBottom = HudEditorMath.snapToGuide(py + r.h(), activeGuides, false, GUIDE_TOLERANCE) - r.h();
        py = Math.abs(snappedY - py) <= Math.abs(snappedYBottom - py) ? snappedY : snappedYBottom;
        px = Math.max(0, Math.min(px, maxX));
        py = Math.max(minY, Math.min(py, maxY));
        // Stored as fractions of the current screen size, without the Math.max(1, ...) guard that
        // nudge uses.
        hud.layout().set(draggingId, (float) px / this.field_22789, (float) py / this.field_22790);
    }

    /**
     * Handle 0 is treated as top-left, 1 as top-right, 2 as bottom-left and any other value as
     * bottom-right, and the new size is measured from the opposite corner. For example, a box at x
     * 100 with width 80 (right edge 180) dragged by handle 0 to x 90 asks for width 90. Width and
     * height are converted to scales against the unscaled size and the larger wins, so one scale
     * drives both axes.
     */
    private void resizeElement(double mouseX, double mouseY) {
        HudElementManager.HudElement el = hud.byId(resizingId);
        if (el == null) return;
        if (!resizeHistoryPushed) { pushHistory(); resizeHistoryPushed = true; }
        HudEditorMath.Rect r = rectFor(el);
        int baseW = baseWidth(el);
        int baseH = BOX_H;
        int newW; int newH;
        switch (resizeHandle) {
            case 0 -> { newW = r.right() - (int) mouseX; newH = r.bottom() - (int) mouseY; }
            case 1 -> { newW = (int) mouseX - r.x(); newH = r.bottom() - (int) mouseY; }
            case 2 -> { newW = r.right() - (int) mouseX; newH = (int) mouseY - r.y(); }
            default -> { newW = (int) mouseX - r.x(); newH = (int) mouseY - r.y(); }
        }
        float scaleW = HudEditorMath.scaleForSize(newW, baseW);
        float scaleH = HudEditorMath.scaleForSize(newH, baseH);
        float scale = Math.max(scaleW, scaleH);
        hud.setScale(resizingId, scale);
        // For handles 0 to 2, the box is moved so that the opposite corner stays put: right and
        // bottom for 0, left and bottom for 1, right and top for 2. The remaining handle needs no
        // move, because its fixed corner is the top-left, which is the stored position.
        if (resizeHandle >= 0 && resizeHandle <= 2) {
            HudEditorMath.Rect nr = rectFor(el);
            int nx = resizeHandle == 1 ? r.x() : r.right() - nr.w();
            int ny = resizeHandle == 2 ? r.y() : r.bottom() - nr.h();
            hud.layout().set(resizingId, (float) nx / this.field_22789, (float) ny / this.field_22790);
        }
        // Guides found after a resize are only displayed; they do not snap the new size.
        activeGuides = guidesFor(resizingId, rectFor(el));
    }

    /**
     * Collects the rectangles of the other elements that have a layout entry, hidden ones
     * included, and passes them with the screen size to HudEditorMath.alignmentGuides.
     */
    private List<HudEditorMath.Guide> guidesFor(String excludeId, HudEditorMath.Rect box) {
        java.util.List<HudEditorMath.Rect> others = new java.util.ArrayList<>();
        for (HudElementManager.HudElement other : hud.elements()) {
            if (other.id().equals(excludeId)) continue;
            HudLayout.HudPosition pos = hud.layout().get(other.id());
            if (pos == null) continue;
            others.add(rectFor(other));
        }
        return HudEditorMath.alignmentGuides(box, others, this.field_22789, this.field_22790, GUIDE_TOLERANCE);
    }

    /**
     * Ends any gesture. Guides are cleared only if a drag or resize was running, and all gesture
     * fields return to their idle values.
     */
    @Override protected void onRelease(double mouseX, double mouseY, int button) { if (draggingId != null || resizingId != null) activeGuides = List.of(); draggingId = null; resizingId = null; resizeHandle = -1; }

    /**
     * While the profile name box has focus, every key returns false, so the editor's shortcuts are
     * off while a name is typed. In preview, only Escape (GLFW key code 256) or P leaves the mode.
     * Otherwise the checks run in order: undo and redo, preview, close, then the selection keys.
     * Arrows nudge by 1 px (8 with Shift), = or keypad + and - or keypad - scale by 0.1, and
     * Delete or Page Down toggles visibility.
     */
    @Override protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        boolean ctrl = (modifiers & org.lwjgl.glfw.GLFW.GLFW_MOD_CONTROL) != 0;
        if (profilePanelOpen && profileNameBox != null && profileNameBox.method_25370()) return false;
        if (previewMode) {
            if (keyCode == 256 || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_P) { setPreview(false); return true; }
            return false;
        }
        if (ctrl && keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_Z) { if ((modifiers & org.lwjgl.glfw.GLFW.GLFW_MOD_SHIFT) != 0) redo(); else undo(); return true; }
        if (ctrl && keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_Y) { redo(); return true; }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_P) { setPreview(true); return true; }
        if (keyCode == 256) { this.method_25419(); return true; }
        if (selectedId == null) return false;
        int step = (modifiers & org.lwjgl.glfw.GLFW.GLFW_MOD_SHIFT) != 0 ? 8 : 1;
        int[] nudge = switch (keyCode) {
            case org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT -> new int[]{-step, 0};
            case org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT -> new int[]{step, 0};
            case org.lwjgl.glfw.GLFW.GLFW_KEY_UP -> new int[]{0, -step};
            case org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN -> new int[]{0, step};
            default -> null;
        };
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_EQUAL || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ADD) { nudgeScale(selectedId, 0.1f); return true; }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_MINUS || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_SUBTRACT) { nudgeScale(selectedId, -0.1f); return true; }
        if (nudge != null) { nudge(selectedId, nudge[0], nudge[1]); return true; }
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_DELETE || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_PAGE_DOWN) { toggleVisible(); return true; }
        return false;
    }

    /**
     * Returns the last element in list order whose box contains the point, which is the box drawn
     * on top; hidden elements can be hit too.
     */
    private HudElementManager.HudElement hitTest(double mouseX, double mouseY) {
        var elements = hud.elements();
        for (int i = elements.size() - 1; i >= 0; i--) {
            HudElementManager.HudElement el = elements.get(i);
            if (rectFor(el).contains(mouseX, mouseY)) return el;
        }
        return null;
    }

    /**
     * Sizes the box by passing the unscaled size through sizeForScale and takes its position from
     * the manager's pixel getters, clamped into the canvas. An element stored off the canvas is
     * therefore drawn, hit-tested and dragged at the nearest spot inside it.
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

    /**
     * Unscaled width is the label width plus 18 px of padding, never below 70; a label 40 px wide
     * gives 70, and one 80 px wide gives 98.
     */
    private int baseWidth(HudElementManager.HudElement el) {
        return Math.max(70, this.field_22793.method_1727(el.name()) + 18);
    }

    /**
     * Clamps v into [min, max]; when min exceeds max the result is min.
     */
    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }
}
