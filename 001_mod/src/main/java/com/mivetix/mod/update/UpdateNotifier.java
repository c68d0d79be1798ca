package com.mivetix.mod.update;

/**
 * Decides whether the start-up update check should raise a toast, and with which text.
 */
public final class UpdateNotifier {

    /** Outcome of {@link #decide}; the message is empty when nothing is to be shown. */
    public record Decision(boolean shouldNotify, String message) {}

    private UpdateNotifier() {
    }

    /**
     * Notify only when the server names a version newer than the running one and the user has
     * not skipped that version.
     */
    public static Decision decide(String currentVersion, UpdateInfo info, boolean skipped) {
        if (info == null || skipped || UpdateChecker.compareVersions(currentVersion, info.latestVersion()) >= 0) {
            return new Decision(false, "");
        }
        String message = "Hero Client v" + info.latestVersion() + " is available (you have v" + currentVersion + ")"
                + (info.critical() ? " - critical update" : "");
        return new Decision(true, message);
    }
}
