// Stand-in for Minecraft's SliderWidget (intermediary class_357): a value in [0, 1] set by clicking or dragging along
// the track or with the arrow keys; applyValue runs when the value changes, updateMessage after every set.
package net.minecraft;

public abstract class class_357 extends class_339 {
    /** value */
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    /** updateMessage */
    protected abstract void method_25346();

    /** applyValue */
    protected abstract void method_25344();

    private void setValue(double value) {
        double old = field_22753;
        field_22753 = Math.max(0.0, Math.min(1.0, value));
        if (old != field_22753) {
            method_25344();
        }
        method_25346();
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (method_46426() + 4)) / (double) (field_22758 - 8));
    }

    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        setValueFromMouse(click.comp_4798());
    }

    @Override
    protected void method_25349(class_11909 click, double offsetX, double offsetY) {
        setValueFromMouse(click.comp_4798());
    }

    @Override
    public boolean method_25404(class_11908 input) {
        int key = input.comp_4795();
        if (key == 263 || key == 262) { // Left, Right
            setValue(field_22753 + (key == 263 ? -1.0 : 1.0) / (field_22758 - 8));
            return true;
        }
        return false;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.texture("widget/slider", method_46426(), method_46427(), field_22758, field_22759);
        context.texture("widget/slider_handle", method_46426() + (int) (field_22753 * (field_22758 - 8)), method_46427(), 8, field_22759);
        drawCenteredMessage(context);
    }
}
