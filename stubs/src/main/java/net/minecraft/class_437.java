// Stand-in for Minecraft's Screen (intermediary class_437): holds its widgets, builds them in init, renders them, and
// routes mouse and key events to them with the vanilla contract (a click focuses the widget that takes it; keys and
// typed characters go to the focused widget; Escape closes the screen).
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public abstract class class_437 implements class_364, class_4068 {
    /** title */
    protected final class_2561 field_22785;
    /** client */
    protected class_310 field_22787;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** textRenderer */
    protected class_327 field_22793;

    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private final List<class_6379> selectables = new ArrayList<>();
    private class_364 focusedElement;
    private boolean dragging;
    private boolean focused;
    private boolean initialized;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** getTitle */
    public class_2561 method_25440() {
        return field_22785;
    }

    /**
     * init(client, width, height): called by the client when the screen is shown; builds the widgets the first time,
     * rebuilds them afterwards, then fires Fabric's ScreenEvents.AFTER_INIT.
     */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        if (!initialized) {
            method_25426();
        } else {
            method_41843();
        }
        initialized = true;
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    /** init: builds the widgets. */
    protected void method_25426() {
    }

    /** clearAndInit */
    protected void method_41843() {
        method_37067();
        method_25395(null);
        method_25426();
    }

    /** clearChildren */
    protected void method_37067() {
        children.clear();
        drawables.clear();
        selectables.clear();
    }

    /** addDrawableChild */
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T widget) {
        drawables.add(widget);
        children.add(widget);
        selectables.add(widget);
        return widget;
    }

    /** remove */
    protected void method_37066(class_364 child) {
        if (child instanceof class_4068 d) {
            drawables.remove(d);
        }
        if (child instanceof class_6379 s) {
            selectables.remove(s);
        }
        children.remove(child);
        if (focusedElement == child) {
            focusedElement = null;
        }
    }

    /** children */
    public List<? extends class_364> method_25396() {
        return children;
    }

    /** render: draws the widgets in the order they were added. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        for (class_4068 drawable : new ArrayList<>(drawables)) {
            drawable.method_25394(context, mouseX, mouseY, deltaTicks);
        }
    }

    /** renderBackground: the title panorama without a world, a darkening fill over the world. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        if (field_22787 == null || field_22787.field_1687 == null) {
            context.texture("panorama", 0, 0, field_22789, field_22790);
        } else {
            context.method_25294(0, 0, field_22789, field_22790, 0x80101010);
        }
    }

    /** renderWithTooltip: what the game calls each frame, the background and then render. */
    public final void method_47413(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        method_25420(context, mouseX, mouseY, deltaTicks);
        method_25394(context, mouseX, mouseY, deltaTicks);
    }

    /** tick: once per client tick while shown. */
    public void method_25393() {
    }

    /** removed: called when another screen replaces this one. */
    public void method_25432() {
    }

    /** shouldCloseOnEsc */
    public boolean method_25422() {
        return true;
    }

    /** close */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** getFocused */
    public class_364 method_25399() {
        return focusedElement;
    }

    /** setFocused(Element): the old element loses focus, the new one gains it. */
    public void method_25395(class_364 element) {
        if (focusedElement == element) {
            return;
        }
        if (focusedElement != null) {
            focusedElement.method_25365(false);
        }
        if (element != null) {
            element.method_25365(true);
        }
        focusedElement = element;
    }

    /** isDragging */
    public boolean method_25397() {
        return dragging;
    }

    /** setDragging */
    public void method_25398(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_364 child : method_25396()) {
            if (child.method_25402(click, doubled)) {
                method_25395(child);
                if (click.method_74245() == 0) {
                    method_25398(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (click.method_74245() == 0 && method_25397()) {
            method_25398(false);
            if (focusedElement != null) {
                return focusedElement.method_25406(click);
            }
        }
        return false;
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (focusedElement != null && method_25397() && click.method_74245() == 0) {
            return focusedElement.method_25403(click, offsetX, offsetY);
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_364 child : method_25396()) {
            if (child.method_25405(mouseX, mouseY)) {
                return child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
            }
        }
        return false;
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return focusedElement != null && focusedElement.method_25404(input);
    }

    @Override
    public boolean method_16803(class_11908 input) {
        return focusedElement != null && focusedElement.method_16803(input);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        return focusedElement != null && focusedElement.method_25400(input);
    }

    /**
     * Stand-in for what Fabric API injects into Screen (Screens.getButtons): a live list of the screen's clickable
     * widgets; adding to it adds the widget to the screen as addDrawableChild does.
     */
    public final List<class_339> fabric_getButtons() {
        return new AbstractList<>() {
            private List<class_339> snapshot() {
                List<class_339> out = new ArrayList<>();
                for (class_4068 d : drawables) {
                    if (d instanceof class_339 w) {
                        out.add(w);
                    }
                }
                return out;
            }

            @Override
            public class_339 get(int index) {
                return snapshot().get(index);
            }

            @Override
            public int size() {
                return snapshot().size();
            }

            @Override
            public void add(int index, class_339 widget) {
                method_37063(widget);
            }

            @Override
            public class_339 remove(int index) {
                class_339 w = snapshot().get(index);
                method_37066(w);
                return w;
            }
        };
    }
}
