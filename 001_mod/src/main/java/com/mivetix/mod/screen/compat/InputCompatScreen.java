/*
 * Turns event-object input callbacks into plain coordinate-and-button hooks for subclasses. The
 * press, release, drag and scroll overrides each unpack the event, call the matching no-op hook,
 * then always delegate to the superclass, so a subclass can watch input without blocking the
 * default handling. Key input works differently: when onKey returns true the event is consumed and
 * the superclass is skipped.
 */
package com.mivetix.mod.screen.compat;

import com.mivetix.mod.compat.HeroScreenCompat;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;

public abstract class InputCompatScreen extends HeroScreenCompat {
    protected InputCompatScreen(class_2561 title) {
        super(title);
    }

    protected void onPress(double mouseX, double mouseY, int button) {
    }

    protected void onRelease(double mouseX, double mouseY, int button) {
    }

    protected void onDrag(double mouseX, double mouseY, int button, double dragX, double dragY) {
    }

    /**
     * Returning true makes method_25404 return true without calling the superclass; the default
     * false lets every key pass through.
     */
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    protected void onScroll(double mouseX, double mouseY, double amountY) {
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // The hook runs before the superclass call, so it sees every press whatever the superclass
        // then does; the return value comes only from super.
        onPress(event.comp_4798(), event.comp_4799(), event.method_74245());
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        onRelease(event.comp_4798(), event.comp_4799(), event.method_74245());
        return super.method_25406(event);
    }

    @Override
    public boolean method_25403(class_11909 event, double dragX, double dragY) {
        onDrag(event.comp_4798(), event.comp_4799(), event.method_74245(), dragX, dragY);
        return super.method_25403(event, dragX, dragY);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        if (onKey(event.comp_4795(), event.comp_4796(), event.comp_4797())) {
            return true;
        }
        return super.method_25404(event);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the vertical amount reaches onScroll; scrollX still goes to the superclass but is
        // dropped from the hook.
        onScroll(mouseX, mouseY, scrollY);
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }
}
