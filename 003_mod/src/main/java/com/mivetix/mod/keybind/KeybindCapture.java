package com.mivetix.mod.keybind;

import java.util.List;

/**
 * Pure, framework-free view-model for the in-screen keybind capture overlay.
 *
 * <p>LWJGL is <b>not</b> referenced here: the key-name lookup stays in
 * {@link KeybindManager#keyName(int)}.
 */
public final class KeybindCapture {

    /** Heading of the capture overlay. */
    public static final String TITLE = "Press any key";

    private KeybindCapture() {}

    /**
     * The action line of the overlay: the action id, followed by its
     * description joined with an ASCII hyphen when the description is present
     * and differs from the id.
     *
     * @param action      binding id (e.g. {@code social_menu}); {@code null} shows "?"
     * @param description human label (e.g. {@code Social Menu}); may be {@code null}
     */
    public static String actionLine(String action, String description) {
        String act = action == null ? "?" : action;
        // Blank or repeated descriptions are dropped: ("zoom", "zoom") gives "zoom", while
        // ("social_menu", "Social Menu") gives "social_menu - Social Menu".
        return (description == null || description.isBlank() || description.equals(act))
                ? act
                : act + " - " + description;
    }

    public static String currentLine(int currentKey) {
        return "Current: " + KeybindManager.keyName(currentKey);
    }

    public static String cancelLine() {
        return "ESC cancels \u00b7 click another row to switch";
    }

    /** The conflict warning line, or {@code null} when there are no partners. */
    public static String conflictLine(List<String> partners) {
        if (partners == null || partners.isEmpty()) return null;
        // At most two names are listed before a "+N more" tail.
        return "! also used by " + ConflictSummary.partnerLabel(partners, 2);
    }
}
