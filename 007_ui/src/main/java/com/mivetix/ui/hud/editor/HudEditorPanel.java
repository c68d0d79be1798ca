/*
 * Builds the HUD editor screen: a 50-pixel toolbar with Select, Move and Resize buttons that set
 * the canvas mode, and a HudEditorCanvas filling the rest. Clicks go to the toolbar children first
 * and fall through to the canvas, which also receives every drag and key. setBounds must be called
 * to place the canvas, since the constructor does not size it.
 */
package com.mivetix.ui.hud.editor;

import com.mivetix.api.ui.DrawingContext;
import com.mivetix.ui.component.AbstractComponent;
import com.mivetix.ui.component.Button;
import com.mivetix.ui.component.Label;
import com.mivetix.ui.hud.HudManager;

import java.util.ArrayList;
import java.util.List;

public class HudEditorPanel extends AbstractComponent {

    private final HudEditorCanvas canvas;
    private final List<AbstractComponent> children = new ArrayList<>();
    private final HudManager hudManager;

    public HudEditorPanel(String id, HudManager hudManager) {
        super(id);
        this.hudManager = hudManager;
        this.canvas = new HudEditorCanvas("editor-canvas", hudManager);

        // These positions come from the panel's coordinates at construction; setBounds lays the
        // toolbar out again.
        Button selectBtn = new Button("btn-select", "Select", x + 10, y + 10, 80, 24);
        selectBtn.onClick(() -> canvas.setMode(EditorMode.SELECT));
        children.add(selectBtn);

        Button moveBtn = new Button("btn-move", "Move", x + 96, y + 10, 80, 24);
        moveBtn.onClick(() -> canvas.setMode(EditorMode.MOVE));
        children.add(moveBtn);

        Button resizeBtn = new Button("btn-resize", "Resize", x + 182, y + 10, 80, 24);
        resizeBtn.onClick(() -> canvas.setMode(EditorMode.RESIZE));
        children.add(resizeBtn);

        Label title = new Label("editor-title", "HUD Editor", x + 10, y + 40);
        children.add(title);
    }

    public HudEditorCanvas canvas() { return canvas; }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // The canvas takes everything under the 50-pixel toolbar.
        canvas.setBounds(x, y + 50, width, height - 50);
        // Reposition toolbar buttons
        int btnX = x + 10;
        for (AbstractComponent child : children) {
            if (child instanceof Button) {
                // Buttons sit 86 pixels apart, 80 wide plus a 6-pixel gap, in the order added:
                // x+10, x+96, x+182.
                child.setBounds(btnX, y + 10, 80, 24);
                btnX += 86;
            } else if (child instanceof Label) {
                child.setBounds(x + 10, y + 40, 200, 20);
            }
        }
    }

    @Override
    public void render(DrawingContext ctx, float delta) {
        if (!visible) return;
        // Panel and toolbar background
        ctx.fillRect(x, y, width, height, 0xFF1A1B2E);
        ctx.fillRect(x, y, width, 50, 0xFF232540);
        ctx.drawRect(x, y, width, 50, 0xFF3A3D5C, 1.0f);

        for (AbstractComponent child : children) {
            child.render(ctx, delta);
        }
        // The canvas paints its grid and outlines after the toolbar, over the panel background.
        canvas.render(ctx, delta);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (!visible || !enabled) return false;
        for (AbstractComponent child : children) {
            // The first child that reports the click as handled stops it from reaching the canvas.
            if (child.mouseClicked(mx, my, button)) return true;
        }
        // The canvas consumes any click that reaches it while visible and enabled, whether or not
        // it hits an element.
        return canvas.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (!visible || !enabled) return false;
        return canvas.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !enabled) return false;
        return canvas.keyPressed(keyCode, scanCode, modifiers);
    }
}
