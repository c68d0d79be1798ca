/*
 * Routes mouse, keyboard and controller input to a list of root components, where later entries
 * count as topmost because every search runs from the end of the list. Mouse events go to the one
 * component that hit testing finds under the pointer. Key events walk each visible root's subtree,
 * children first. Controller D-pad directions and face buttons are turned into key presses on the
 * roots. Children are reached by reflectively calling a public no-argument children() method, and
 * the dispatch methods reset and then set the shared consumed flag, which callers can read back
 * after each call.
 */
package com.mivetix.ui.input;

import com.mivetix.api.ui.Component;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Glavna ulazna dispatche - rutira OpenGL input evente ka odgovarajucim komponentama.
 * Podrzava click, drag, scroll, keyboard i kontroler input.
 */
public class InputDispatcher {

    public enum MouseEventType {
        PRESSED, RELEASED, CLICKED, DRAGGED, MOVED, SCROLLED
    }

    /**
     * Immutable snapshot of one pointer event; withType copies every field except the type.
     */
    public record MouseEvent(double x, double y, int button, MouseEventType type, double scrollAmount) {
        public MouseEvent withType(MouseEventType newType) {
            return new MouseEvent(x, y, button, newType, scrollAmount);
        }
    }

    /**
     * An action of 1 counts as a press and 0 as a release, so any other action value is neither.
     */
    public record KeyboardEvent(int keyCode, int scanCode, int action, int modifiers) {
        public boolean isPressed() { return action == 1; }
        public boolean isReleased() { return action == 0; }
    }

    /**
     * D-pad values 0 to 3 select up, down, left and right; any other value matches no direction,
     * and a negative buttonId means no button.
     */
    public record ControllerEvent(int controllerId, int buttonId, int axisId, float axisValue, int dPadDirection) {
        public boolean isDpadUp() { return dPadDirection == 0; }
        public boolean isDpadDown() { return dPadDirection == 1; }
        public boolean isDpadLeft() { return dPadDirection == 2; }
        public boolean isDpadRight() { return dPadDirection == 3; }
        public boolean isButtonPressed() { return buttonId >= 0; }
    }

    /**
     * Order matters: the last entry is offered input first and wins overlapping hit tests.
     */
    private final List<Component> rootComponents = new ArrayList<>();
    /**
     * Last MOVED or DRAGGED pointer position, used as the origin for the next drag delta; clicks,
     * releases and scrolls leave it unchanged.
     */
    private double lastMouseX, lastMouseY;
    /**
     * Reset at the start of every dispatch, so it only describes the most recent event unless
     * consumeEvent is called afterwards.
     */
    private boolean eventConsumed = false;

    /**
     * The caller's list is copied, so later changes to it do not affect dispatch; passing null
     * just empties the roots.
     */
    public void setRootComponents(List<Component> components) {
        rootComponents.clear();
        if (components != null) rootComponents.addAll(components);
    }

    public void addRootComponent(Component component) {
        rootComponents.add(component);
    }

    public void removeRootComponent(Component component) {
        rootComponents.remove(component);
    }

    /**
     * Non-scroll convenience overload that passes a scroll amount of 0.
     */
    public boolean dispatchMouse(double x, double y, int button, MouseEventType type) {
        return dispatchMouse(x, y, button, type, 0);
    }

    /**
     * Returns true only when the component under the pointer is visible and enabled and its
     * handler reports the event as handled.
     */
    public boolean dispatchMouse(double x, double y, int button, MouseEventType type, double scrollAmount) {
        eventConsumed = false;
        MouseEvent event = new MouseEvent(x, y, button, type, scrollAmount);

        // Drag deltas are measured from the last MOVED or DRAGGED position; both branches
        // update it, so each drag reports the step since the previous event.
        if (type == MouseEventType.DRAGGED) {
            // Example: with the last position at (10, 10), a drag to (13, 8) gives dx = 3 and dy =
            // -2, and (13, 8) becomes the new origin.
            double dx = x - lastMouseX;
            double dy = y - lastMouseY;
            lastMouseX = x;
            lastMouseY = y;
            Component target = hitTest(x, y);
            if (target != null && target.isEnabled() && target.isVisible()) {
                boolean handled = target.mouseDragged(x, y, button, dx, dy);
                if (handled) eventConsumed = true;
            }
        } else if (type == MouseEventType.MOVED) {
            lastMouseX = x;
            lastMouseY = y;
        } else if (type == MouseEventType.CLICKED) {
            Component target = hitTest(x, y);
            if (target != null && target.isEnabled() && target.isVisible()) {
                boolean handled = target.mouseClicked(x, y, button);
                if (handled) eventConsumed = true;
            }
        } else if (type == MouseEventType.RELEASED) {
            Component target = hitTest(x, y);
            if (target != null && target.isEnabled() && target.isVisible()) {
                boolean handled = target.mouseReleased(x, y, button);
                if (handled) eventConsumed = true;
            }
        } else if (type == MouseEventType.SCROLLED) {
            Component target = hitTest(x, y);
            if (target != null && target.isEnabled() && target.isVisible()) {
                boolean handled = target.mouseScrolled(x, y, scrollAmount);
                if (handled) eventConsumed = true;
            }
        }

        return eventConsumed;
    }

    /**
     * Offers the key to root components from topmost down and stops at the first that handles it.
     * Any action other than release, including repeat, is sent as a press.
     */
    public boolean dispatchKeyboard(int keyCode, int scanCode, int action, int modifiers) {
        eventConsumed = false;
        KeyboardEvent event = new KeyboardEvent(keyCode, scanCode, action, modifiers);

        for (int i = rootComponents.size() - 1; i >= 0; i--) {
            Component root = rootComponents.get(i);
            if (!root.isVisible()) continue;

            boolean handled;
            if (!event.isReleased()) {
                handled = dispatchKeyPressed(root, keyCode, scanCode, modifiers);
            } else {
                handled = dispatchKeyReleased(root, keyCode, scanCode, modifiers);
            }

            if (handled) {
                eventConsumed = true;
                return true;
            }
        }

        return false;
    }

    /**
     * Checks D-pad directions before face buttons, and for each it offers one fixed key code to
     * the roots from topmost down with scan code and modifiers of 0. Unlike keyboard dispatch,
     * only the roots' own keyPressed is called, not their children. If no root handles the
     * direction and buttonId is also non-negative, the button mapping is tried next.
     */
    public boolean dispatchController(int controllerId, ControllerEvent event) {
        eventConsumed = false;

        if (event.isDpadUp()) {
            for (int i = rootComponents.size() - 1; i >= 0; i--) {
                if (rootComponents.get(i).keyPressed(265, 0, 0)) {
                    eventConsumed = true;
                    return true;
                }
            }
        }

        if (event.isDpadDown()) {
            for (int i = rootComponents.size() - 1; i >= 0; i--) {
                if (rootComponents.get(i).keyPressed(264, 0, 0)) {
                    eventConsumed = true;
                    return true;
                }
            }
        }

        if (event.isDpadLeft()) {
            for (int i = rootComponents.size() - 1; i >= 0; i--) {
                if (rootComponents.get(i).keyPressed(263, 0, 0)) {
                    eventConsumed = true;
                    return true;
                }
            }
        }

        if (event.isDpadRight()) {
            for (int i = rootComponents.size() - 1; i >= 0; i--) {
                if (rootComponents.get(i).keyPressed(262, 0, 0)) {
                    eventConsumed = true;
                    return true;
                }
            }
        }

        // Button press maps to GLFW key codes
        if (event.isButtonPressed()) {
            // Buttons outside 0 to 3 map to -1 and are dropped without reaching any component.
            int mappedKey = mapControllerButton(event.buttonId());
            if (mappedKey >= 0) {
                for (int i = rootComponents.size() - 1; i >= 0; i--) {
                    if (rootComponents.get(i).keyPressed(mappedKey, 0, 0)) {
                        eventConsumed = true;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Lets a handler mark the current event as consumed; the next dispatch call clears it again.
     */
    public void consumeEvent() {
        eventConsumed = true;
    }

    public boolean isEventConsumed() {
        return eventConsumed;
    }

    /**
     * Returns the deepest visible and enabled component whose bounds contain the point, or null
     * when none does.
     */
    public Component hitTest(double x, double y) {
        return hitTestRecursive(x, y, rootComponents);
    }

    /**
     * Clears the roots and the consumed flag but keeps the last mouse position.
     */
    public void clear() {
        rootComponents.clear();
        eventConsumed = false;
    }

    public double lastMouseX() { return lastMouseX; }
    public double lastMouseY() { return lastMouseY; }

    // --- Private helpers ---

    private Component hitTestRecursive(double x, double y, List<Component> components) {
        for (int i = components.size() - 1; i >= 0; i--) {
            Component c = components.get(i);
            if (!c.isVisible() || !c.isEnabled()) continue;

            // Bounds are inclusive on both edges, so a component at x 0 with width 10 covers 0
            // through 10, and a point on an edge shared with a later sibling goes to that sibling.
            if (x >= c.x() && x <= c.x() + c.width() && y >= c.y() && y <= c.y() + c.height()) {
                // Only classes whose simple name is exactly "Panel" are descended into; any
                // reflection failure is swallowed and the panel itself is returned.
                if (c.getClass().getSimpleName().equals("Panel")) {
                    try {
                        Method getChildren = c.getClass().getMethod("children");
                        @SuppressWarnings("unchecked")
                        Collection<Component> children = (Collection<Component>) getChildren.invoke(c);
                        if (children != null && !children.isEmpty()) {
                            // Copied into a list so the recursive search can walk it by index from
                            // the end.
                            Component deeper = hitTestRecursive(x, y, new ArrayList<>(children));
                            if (deeper != null) return deeper;
                        }
                    } catch (Exception ignored) {}
                }
                // Reached when no child contains the point, so a container is hit where its
                // children leave gaps.
                return c;
            }
        }
        return null;
    }

    /**
     * Children are tried in collection order before the component itself, and the first true stops
     * the walk, so the deepest handler wins; an invisible component hides its whole subtree.
     */
    private boolean dispatchKeyPressed(Component component, int keyCode, int scanCode, int modifiers) {
        if (!component.isVisible()) return false;

        var children = getChildren(component);
        if (children != null) {
            for (var child : children) {
                if (dispatchKeyPressed(child, keyCode, scanCode, modifiers)) {
                    return true;
                }
            }
        }

        return component.keyPressed(keyCode, scanCode, modifiers);
    }

    private boolean dispatchKeyReleased(Component component, int keyCode, int scanCode, int modifiers) {
        if (!component.isVisible()) return false;

        var children = getChildren(component);
        if (children != null) {
            for (var child : children) {
                if (dispatchKeyReleased(child, keyCode, scanCode, modifiers)) {
                    return true;
                }
            }
        }

        return component.keyReleased(keyCode, scanCode, modifiers);
    }

    @SuppressWarnings("unchecked")
    private Collection<Component> getChildren(Component c) {
        try {
            Method getChildren = c.getClass().getMethod("children");
            return (Collection<Component>) getChildren.invoke(c);
        } catch (Exception ignored) {
            return null;
        }
    }

    private int mapControllerButton(int buttonId) {
        return switch (buttonId) {
            case 0 -> 257; // A -> Enter
            case 1 -> 256; // B -> Escape
            case 2 -> 258; // X -> Tab
            case 3 -> 259; // Y -> Backspace
            default -> -1;
        };
    }
}
