// Stand-in for Minecraft's ClickableWidget (intermediary class_339): position, size, message, active/visible flags and
// the vanilla click contract (a left click inside an active, visible widget reaches onClick).
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_6379 {
    /** width */
    protected int field_22758;
    /** height */
    protected int field_22759;
    /** active */
    public boolean field_22763 = true;
    /** visible */
    public boolean field_22764 = true;
    /** hovered (updated on render) */
    protected boolean field_22762;
    private int x;
    private int y;
    private class_2561 message;
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    @Override
    public final void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        if (!field_22764) {
            return;
        }
        field_22762 = mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
        method_48579(context, mouseX, mouseY, deltaTicks);
    }

    /** renderWidget */
    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks);

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (field_22763 && field_22764 && method_25351(click.comp_4800()) && method_25405(click.comp_4798(), click.comp_4799())) {
            method_25348(click, doubled);
            return true;
        }
        return false;
    }

    /** onClick */
    public void method_25348(class_11909 click, boolean doubled) {
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (method_25351(click.comp_4800())) {
            method_25357(click);
            return true;
        }
        return false;
    }

    /** onRelease */
    public void method_25357(class_11909 click) {
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (method_25351(click.comp_4800())) {
            method_25349(click, offsetX, offsetY);
            return true;
        }
        return false;
    }

    /** onDrag */
    protected void method_25349(class_11909 click, double offsetX, double offsetY) {
    }

    /** isValidClickButton: the left button */
    protected boolean method_25351(class_11910 input) {
        return input.comp_4801() == 0;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    /** setMessage */
    public void method_25355(class_2561 message) {
        this.message = message;
    }

    /** getMessage */
    public class_2561 method_25369() {
        return message;
    }

    /** getX */
    public int method_46426() {
        return x;
    }

    /** getY */
    public int method_46427() {
        return y;
    }

    /** setX */
    public void method_46421(int x) {
        this.x = x;
    }

    /** setY */
    public void method_46419(int y) {
        this.y = y;
    }

    /** getWidth */
    public int method_25368() {
        return field_22758;
    }

    /** getHeight */
    public int method_25364() {
        return field_22759;
    }

    /** Draws the message centred on the widget, white when active, grey when not. */
    protected void drawCenteredMessage(class_332 context) {
        class_327 tr = class_310.method_1551().field_1772;
        context.method_27534(tr, method_25369(), x + field_22758 / 2, y + (field_22759 - 8) / 2,
                field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
