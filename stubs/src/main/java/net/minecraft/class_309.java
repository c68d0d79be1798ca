// Stand-in for Minecraft's Keyboard (intermediary class_309): the game's key and character callbacks. A key event goes
// to the open screen; without a screen it presses the key bindings on that key; a release always releases them.
package net.minecraft;

public class class_309 {
    private final class_310 client;
    private String clipboard = "";

    public class_309(class_310 client) {
        this.client = client;
    }

    /**
     * onKey(window, action, input): action 1 press, 0 release, 2 repeat (GLFW). This is what the game's GLFW key
     * callback calls.
     */
    public void method_1466(long window, int action, class_11908 input) {
        if (window != client.method_22683().method_4490()) {
            return;
        }
        class_437 screen = client.field_1755;
        if (screen != null) {
            boolean handled = action == 0 ? screen.method_16803(input) : screen.method_25404(input);
            if (handled) {
                return;
            }
        }
        class_3675.class_306 key = class_3675.class_307.field_1668.method_1447(input.comp_4795());
        if (action == 0) {
            class_304.method_1416(key, false);
        } else if (client.field_1755 == null) {
            class_304.method_1416(key, true);
            if (action == 1) {
                class_304.method_1420(key);
            }
        }
    }

    /** onChar(window, input): the typed character goes to the open screen. */
    public void method_1457(long window, class_11905 input) {
        if (window != client.method_22683().method_4490()) {
            return;
        }
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25400(input);
        }
    }

    /** setClipboard */
    public void method_1455(String text) {
        this.clipboard = text == null ? "" : text;
    }

    /** getClipboard */
    public String method_1460() {
        return clipboard;
    }
}
