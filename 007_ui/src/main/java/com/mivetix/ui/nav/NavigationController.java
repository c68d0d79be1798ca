package com.mivetix.ui.nav;

import com.mivetix.ui.screen.ScreenManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * NavigationController - Manages screen push/pop stack and navigation flow,
 * with history tracking, sheets, popovers, navigation transitions, and state saving/restoring.
 */
public class NavigationController {

    public enum TransitionType { FADE, SLIDE_LEFT, SLIDE_RIGHT, SLIDE_UP, SLIDE_DOWN, NONE }

    public record NavigationOptions(boolean animated, boolean saveState, TransitionType transition) {
        public NavigationOptions {
            // A null transition becomes FADE, so transition() never returns null.
            if (transition == null) transition = TransitionType.FADE;
        }
        public static NavigationOptions defaults() {
            return new NavigationOptions(true, true, TransitionType.FADE);
        }
        public static NavigationOptions noAnimation() {
            return new NavigationOptions(false, true, TransitionType.NONE);
        }
    }

    public record NavigationResult(boolean success, String newScreenId, TransitionType transitionType) {
        public static NavigationResult ok(String screenId, TransitionType type) {
            return new NavigationResult(true, screenId, type);
        }
        public static NavigationResult fail() {
            // A failure carries an empty id rather than null, so callers can read newScreenId
            // without a null check.
            return new NavigationResult(false, "", TransitionType.NONE);
        }
    }

    public record NavigationState(
        String currentScreenId,
        List<String> backStack,
        List<String> forwardStack
    ) {
        public NavigationState {
            // Both lists are copied into immutable lists, and null becomes an empty list, so a
            // saved state cannot change after capture.
            backStack = List.copyOf(backStack != null ? backStack : List.of());
            forwardStack = List.copyOf(forwardStack != null ? forwardStack : List.of());
        }
        public static NavigationState empty() {
            return new NavigationState("", List.of(), List.of());
        }
    }

    private final ScreenManager screenManager;
    private final Deque<String> backStack = new ArrayDeque<>();
    private final Deque<String> forwardStack = new ArrayDeque<>();
    private String currentScreenId = "";

    // Sheet and popover state
    private String sheetScreenId;
    private String popoverScreenId;
    private int popoverAnchorX, popoverAnchorY;

    public NavigationController(ScreenManager screenManager) {
        this.screenManager = screenManager;
    }

    /** Push a new screen onto the navigation stack. */
    public NavigationResult push(String screenId, NavigationOptions opts) {
        // Null or blank ids are refused before any stack or ScreenManager change, so a failed push
        // leaves state as it was.
        if (screenId == null || screenId.isBlank()) return NavigationResult.fail();

        // Save current to back stack
        if (!currentScreenId.isEmpty()) {
            backStack.push(currentScreenId);
        }

        // Clear forward stack when navigating to new screen
        forwardStack.clear();

        screenManager.push(screenId);
        currentScreenId = screenId;

        // opts must not be null; only its transition is used here.
        return NavigationResult.ok(screenId, opts.transition());
    }

    /** Pop back to the previous screen. */
    public NavigationResult pop() {
        // With no back entry the pop fails and the forward stack is left unchanged.
        if (backStack.isEmpty()) return NavigationResult.fail();

        // Save current to forward stack
        String current = currentScreenId;
        forwardStack.push(current);

        // Pop from back stack
        String previous = backStack.pop();
        // The back stack is popped before goBack, so both sides drop exactly one screen.
        screenManager.goBack();
        currentScreenId = previous;

        return NavigationResult.ok(previous, TransitionType.SLIDE_RIGHT);
    }

    /** Replace the current screen (no history entry). */
    public NavigationResult replaceCurrent(String screenId) {
        if (screenId == null || screenId.isBlank()) return NavigationResult.fail();
        screenManager.replace(screenId);
        currentScreenId = screenId;
        forwardStack.clear();
        return NavigationResult.ok(screenId, TransitionType.FADE);
    }

    /** Present a sheet as a modal. */
    public void presentAsSheet(String id) {
        // A second sheet overwrites the id, so only one dismissSheet call will reach dismissModal.
        sheetScreenId = id;
        screenManager.presentModal(id);
    }

    /** Present a popover anchored at a position. */
    public void presentAsPopover(String id, int anchorX, int anchorY) {
        popoverScreenId = id;
        popoverAnchorX = anchorX;
        popoverAnchorY = anchorY;
        // Sheets and popovers share ScreenManager's modal presentation, so dismissModal takes no
        // id.
        screenManager.presentModal(id);
    }

    /** Dismiss the current sheet. */
    public void dismissSheet() {
        if (sheetScreenId != null) {
            screenManager.dismissModal();
            sheetScreenId = null;
        }
    }

    /** Dismiss the current popover. */
    public void dismissPopover() {
        if (popoverScreenId != null) {
            screenManager.dismissModal();
            popoverScreenId = null;
        }
    }

    /** Get the current history stack (current screen first, then back entries from newest to oldest). */
    public List<String> getHistoryStack() {
        // ArrayDeque iterates from head, the newest push, so for pushes A, B, C the list is [C, B,
        // A].
        var list = new ArrayList<>(backStack);
        if (!currentScreenId.isEmpty()) {
            list.add(0, currentScreenId);
        }
        return Collections.unmodifiableList(list);
    }

    /** Get the forward navigation stack. */
    public List<String> getForwardStack() {
        return List.copyOf(forwardStack);
    }

    /** Clear all history, including the current screen. */
    public void clearHistory() {
        backStack.clear();
        forwardStack.clear();
        currentScreenId = "";
        screenManager.clearStack();
    }

    public boolean hasHistory() { return !backStack.isEmpty(); }
    public String getCurrentScreenId() { return currentScreenId; }
    public boolean isSheetPresented() { return sheetScreenId != null; }
    public boolean isPopoverPresented() { return popoverScreenId != null; }
    public int getPopoverAnchorX() { return popoverAnchorX; }
    public int getPopoverAnchorY() { return popoverAnchorY; }

    // ─── State Persistence ──────────────────────────────────────

    /** Capture the current navigation state for saving. */
    public NavigationState captureState() {
        // The current id is appended to the end of the back list, so the saved back list also
        // holds it, last. restoreState drops that last entry when it equals the current id.
        List<String> history = new ArrayList<>(backStack);
        history.add(currentScreenId);
        return new NavigationState(currentScreenId, history, new ArrayList<>(forwardStack));
    }

    /** Restore navigation state from a saved state. */
    public void restoreState(NavigationState state) {
        // Clearing first also empties ScreenManager's stack, so the back entries and the current
        // screen are pushed to it again at the end.
        clearHistory();
        if (state.currentScreenId() != null && !state.currentScreenId().isEmpty()) {
            currentScreenId = state.currentScreenId();
        }
        if (state.backStack() != null) {
            List<String> back = state.backStack();
            int n = back.size();
            if (n > 0 && back.get(n - 1).equals(currentScreenId)) n--;
            for (String id : back.subList(0, n)) {
                // addLast keeps the captured newest-first order, so the next pop returns the
                // same screen it would have before saving.
                backStack.addLast(id);
            }
        }
        if (state.forwardStack() != null) {
            forwardStack.addAll(state.forwardStack());
        }
        syncScreenManager();
    }

    /** Serialize state to a simple string format. */
    public String serializeState() {
        StringBuilder sb = new StringBuilder();
        // Ids holding commas or newlines would split differently on reading; "back=" with no ids
        // writes an empty list.
        sb.append("current=").append(currentScreenId).append("\n");
        sb.append("back=").append(String.join(",", backStack)).append("\n");
        sb.append("forward=").append(String.join(",", forwardStack)).append("\n");
        return sb.toString();
    }

    /** Deserialize state from a string. */
    public void deserializeState(String data) {
        // Blank input is ignored and leaves current state intact; any other input first clears it.
        if (data == null || data.isBlank()) return;
        clearHistory();
        for (String line : data.split("\n")) {
            if (line.startsWith("current=")) {
                // The current id is pushed to ScreenManager after all lines are read.
                currentScreenId = line.substring("current=".length());
            } else if (line.startsWith("back=")) {
                String ids = line.substring("back=".length());
                if (!ids.isEmpty()) {
                    for (String id : ids.split(",")) {
                        // Empty pieces from ",," or a trailing comma are skipped.
                        if (!id.isEmpty()) backStack.addLast(id);
                    }
                }
            } else if (line.startsWith("forward=")) {
                String ids = line.substring("forward=".length());
                if (!ids.isEmpty()) {
                    for (String id : ids.split(",")) {
                        if (!id.isEmpty()) forwardStack.addLast(id);
                    }
                }
            }
        }
        syncScreenManager();
    }

    private void syncScreenManager() {
        var it = backStack.descendingIterator();
        while (it.hasNext()) screenManager.push(it.next());
        if (!currentScreenId.isEmpty()) screenManager.push(currentScreenId);
    }

    /** Save state to a file. */
    public boolean saveToFile(Path path) {
        try {
            // Any exception, I/O errors included, becomes a false return.
            Files.writeString(path, serializeState(), StandardCharsets.UTF_8);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Load state from a file. */
    public boolean loadFromFile(Path path) {
        try {
            String data = Files.readString(path, StandardCharsets.UTF_8);
            // A file that reads but is blank returns true while leaving state unchanged.
            deserializeState(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
