// Stand-in for Minecraft's Mouse (intermediary class_312): the game's button, scroll and cursor callbacks. With a screen
// open they reach the screen at scaled GUI coordinates; without one a button press/release drives the key bindings on
// that mouse button (attack, use).
package net.minecraft;

public class class_312 {
    private final class_310 client;
    private double x;
    private double y;
    private int activeButton = -1;
    private double cursorDeltaX;
    private double cursorDeltaY;

    public class_312(class_310 client) {
        this.client = client;
    }

    private double scaledX() {
        class_1041 w = client.method_22683();
        return x * w.method_4486() / w.method_4480();
    }

    private double scaledY() {
        class_1041 w = client.method_22683();
        return y * w.method_4502() / w.method_4507();
    }

    /** onMouseButton(window, input, action): action 1 press, 0 release. */
    public void method_1601(long window, class_11910 input, int action) {
        if (window != client.method_22683().method_4490()) {
            return;
        }
        boolean press = action == 1;
        int button = input.comp_4801();
        if (press) {
            activeButton = button;
        } else if (activeButton == button) {
            activeButton = -1;
        }
        class_437 screen = client.field_1755;
        if (screen != null) {
            class_11909 click = new class_11909(scaledX(), scaledY(), input);
            if (press) {
                screen.method_25402(click, false);
            } else {
                screen.method_25406(click);
            }
            return;
        }
        class_3675.class_306 key = class_3675.class_307.field_1672.method_1447(button);
        class_304.method_1416(key, press);
        if (press) {
            class_304.method_1420(key);
        }
    }

    /** onMouseScroll(window, horizontal, vertical): scrolls the open screen; without one nothing happens here. */
    public void method_1598(long window, double horizontal, double vertical) {
        if (window != client.method_22683().method_4490()) {
            return;
        }
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25401(scaledX(), scaledY(), horizontal, vertical);
        }
    }

    /** onCursorPos(window, x, y): window pixels; moves over and drags on the open screen. */
    public void method_1600(long window, double x, double y) {
        if (window != client.method_22683().method_4490()) {
            return;
        }
        class_1041 w = client.method_22683();
        double dx = (x - this.x) * w.method_4486() / w.method_4480();
        double dy = (y - this.y) * w.method_4502() / w.method_4507();
        this.x = x;
        this.y = y;
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_16014(scaledX(), scaledY());
            if (activeButton != -1) {
                screen.method_25403(new class_11909(scaledX(), scaledY(), new class_11910(activeButton, 0)), dx, dy);
            }
        } else {
            cursorDeltaX += dx;
            cursorDeltaY += dy;
            method_1606(0);
        }
    }

    /** updateMouse(timeDelta): turns the player by the cursor movement since the last update. */
    public void method_1606(double timeDelta) {
        double dx = cursorDeltaX;
        double dy = cursorDeltaY;
        cursorDeltaX = 0;
        cursorDeltaY = 0;
        if (client.field_1724 != null) {
            client.field_1724.method_5872(dx, dy);
        }
    }

    /** getX (window pixels) */
    public double method_1603() {
        return x;
    }

    /** getY (window pixels) */
    public double method_1604() {
        return y;
    }

    /** Cursor x in scaled GUI pixels. */
    public int scaledMouseX() {
        return (int) scaledX();
    }

    /** Cursor y in scaled GUI pixels. */
    public int scaledMouseY() {
        return (int) scaledY();
    }
}
