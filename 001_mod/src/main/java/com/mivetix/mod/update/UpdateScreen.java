/*
 * Shows the running version and the latest known version with its changelog, and lets the user
 * recheck, open the download page, skip or unskip the offered version, or close back to the parent
 * screen. method_25426 derives the button labels and enabled states from the current info field,
 * so recheck clears the widgets and runs it again once a result arrives. recheck runs the checker
 * asynchronously and applies the result on the client thread. renderHero reads the same shared
 * fields on every frame to draw the header, banner, wrapped changelog and status line.
 */
package com.mivetix.mod.update;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class UpdateScreen extends InputCompatScreen {
    private static final int PAD = 10;

    private final class_437 parent;
    private final UpdateChecker checker;
    private final String currentVersion;

    /**
     * Null until a result is known; every reader checks for null first, directly or through
     * isUpdateAvailable, and recheck replaces it only on success.
     */
    private UpdateInfo info;
    /**
     * True while a check is in flight; it blocks overlapping rechecks and switches the status line
     * to the checking text.
     */
    private boolean checking;
    /**
     * Keeps the warning notification to once per screen instance, because method_25426 runs again
     * after each rebuild.
     */
    private boolean updateNotified;
    /**
     * When empty, no status line is drawn; method_25426 fills it with the update-available text
     * only if nothing else is set.
     */
    private String statusMessage = "";

    /**
     * Seeds the screen with the checker's last result, so a previous check shows without a new
     * request; with a null checker, info starts as null and the other constructor supplies a
     * default checker.
     */
    public UpdateScreen(class_437 parent, UpdateChecker checker) {
        this(parent, checker, checker != null ? checker.getLastResult() : null);
    }

    public UpdateScreen(class_437 parent, UpdateChecker checker, UpdateInfo initialInfo) {
        super(class_2561.method_43470("Hero Client Update"));
        this.parent = parent;
        // A null checker is replaced with a new one built from the mod version constant, so
        // checker is never null afterwards and recheck can call it directly.
        this.checker = checker != null ? checker : new UpdateChecker(MiveTixMod.MOD_VERSION, "https://api.example/api/mod/updates");
        this.currentVersion = this.checker.getCurrentVersion();
        this.info = initialInfo;
    }

    public UpdateChecker getChecker() {
        return checker;
    }

    public UpdateInfo getInfo() {
        return info;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Rows start at y 60 and step by 24, so the latest-version row sits at 84 and ends at 104,
        // below the banner drawn at y 44.
        int y = 60;

        class_4185 currentBtn = class_4185.method_46430(
                class_2561.method_43470("Current: v" + currentVersion), b -> {})
            .method_46433(PAD, y)
            .method_46437(this.field_22789 - PAD * 2, 20)
            .method_46431();
        // The click handler is empty and field_22763 is cleared, the same way the download button
        // is cleared when it has no URL.
        currentBtn.field_22763 = false;
        this.method_37063(currentBtn);
        y += 24;

        String latestLabel = info != null
                ? "Latest: v" + info.latestVersion() + (info.critical() ? " §c(critical)" : "")
                : "Latest: unknown · press Check Again";
        class_4185 latestBtn = class_4185.method_46430(
                class_2561.method_43470(latestLabel), b -> {})
            .method_46433(PAD, y)
            .method_46437(this.field_22789 - PAD * 2, 20)
            .method_46431();
        latestBtn.field_22763 = false;
        this.method_37063(latestBtn);

        // Footer buttons sit 30 above the bottom edge at x PAD, PAD+76 and PAD+152 (70, 70 and 74
        // wide, which leaves 6-unit gaps), with Close right-aligned at field_22789 - PAD - 70.
        int footerY = this.field_22790 - 30;

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("§eCheck Again"), b -> recheck())
            .method_46433(PAD, footerY)
            .method_46437(70, 20)
            .method_46431());

        class_4185 download = class_4185.method_46430(
                class_2561.method_43470("§aDownload"), b -> download())
            .method_46433(PAD + 76, footerY)
            .method_46437(70, 20)
            .method_46431();
        // Download is enabled only for a non-blank URL; download() repeats the same test before
        // opening anything.
        download.field_22763 = info != null && info.downloadUrl() != null && !info.downloadUrl().isBlank();
        this.method_37063(download);

        // skipped is captured once per build, so the button decides between skip and unskip from
        // the state at build time; both actions then call method_41843.
        boolean skipped = isSkipped();
        this.method_37063(class_4185.method_46430(
                class_2561.method_43470(skipped ? "§aUnskip" : "§7Skip Version"),
                b -> {
                    if (skipped) {
                        unskip();
                    } else {
                        skip();
                    }
                })
            .method_46433(PAD + 152, footerY)
            .method_46437(74, 20)
            .method_46431());

        this.method_37063(class_4185.method_46430(
                class_2561.method_43470("Close"), b -> closeScreen())
            .method_46433(this.field_22789 - PAD - 70, footerY)
            .method_46437(70, 20)
            .method_46431());

        // Runs on every build, but notifyUpdateAvailable guards itself with updateNotified; the
        // default status is set only when no skip, unskip or check message is already pending.
        notifyUpdateAvailable();
        if (statusMessage.isEmpty() && isUpdateAvailable()) {
            statusMessage = "Update available: v" + info.latestVersion();
        }
    }

    private boolean isUpdateAvailable() {
        // A negative comparison is read as the current version being older; recheck uses the same
        // test to choose its update-available message.
        return info != null && UpdateChecker.compareVersions(currentVersion, info.latestVersion()) < 0;
    }

    private boolean isSkipped() {
        return info != null && UpdateChecker.isSkipped(info.latestVersion());
    }

    private void notifyUpdateAvailable() {
        // Skipped versions and up-to-date installs produce no warning; the flag is set before
        // notifying, so later rebuilds cannot repeat it.
        if (updateNotified || !isUpdateAvailable() || isSkipped()) {
            return;
        }
        updateNotified = true;
        NotificationManager.warning("Update available: Hero Client v" + info.latestVersion());
    }

    private void unskip() {
        if (info == null) {
            return;
        }
        UpdateChecker.clearSkippedVersion();
        statusMessage = "v" + info.latestVersion() + " will be offered again";
        NotificationManager.info("Unskipped Hero Client update v" + info.latestVersion());
        this.method_41843();
    }

    private void recheck() {
        // Presses made while a check is pending are ignored; checking is cleared only inside
        // apply, on the client thread.
        if (checking) {
            return;
        }
        checking = true;
        statusMessage = "";
        checker.checkForUpdate().whenComplete((result, err) -> {
            Runnable apply = () -> {
                checking = false;
                // A failed check keeps the previous info, so after the rebuild the rows and
                // download button still show the last good result.
                if (err != null || result == null) {
                    statusMessage = "Update check failed · check your connection";
                } else {
                    info = result;
                    if (UpdateChecker.compareVersions(currentVersion, result.latestVersion()) < 0) {
                        statusMessage = "Update available: v" + result.latestVersion();
                    } else {
                        statusMessage = "You are up to date (v" + currentVersion + ")";
                    }
                }
                // Rebuild the buttons so the latest version row +
                // download enabled-state reflect the fresh info.
                this.method_37067();
                this.method_25426();
            };
            // Marshal back to the render thread before mutating UI state.
            class_310 client = class_310.method_1551();
            if (client != null) {
                client.execute(apply);
            } else {
                // With no client instance, apply runs on whichever thread completed the future.
                apply.run();
            }
        });
    }

    private void download() {
        if (info == null || info.downloadUrl() == null || info.downloadUrl().isBlank()) {
            return;
        }
        // On failure the status line shows the URL itself, and no notification is sent.
        boolean opened = BrowserOpener.open(info.downloadUrl());
        statusMessage = opened ? "Opening download page..." : "Could not open browser: " + info.downloadUrl();
        if (opened) {
            NotificationManager.info("Opening Hero Client v" + info.latestVersion() + " download page");
        }
    }

    private void skip() {
        if (info == null) {
            // Unlike unskip, which returns silently on null info, skip tells the user why nothing
            // happened.
            statusMessage = "Nothing to skip · press Check Again first";
            return;
        }
        UpdateChecker.skipVersion(info.latestVersion());
        statusMessage = "Skipped v" + info.latestVersion();
        NotificationManager.info("Skipped Hero Client update v" + info.latestVersion());
        this.method_41843();
    }

    private void closeScreen() {
        // Without a parent, the screen is set to null.
        if (parent != null) {
            McCompat.setScreen(this.field_22787, parent);
        } else {
            McCompat.setScreen(this.field_22787, (class_437) null);
        }
    }

    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float partialTicks) {
        renderBackgroundHero(gui, mouseX, mouseY, partialTicks);
        // The header band covers y 0 to 30 and the body fills the rest; the title lines at y 6 and
        // 16 fall inside the header.
        gui.method_25294(0, 0, this.field_22789, 30, 0xFF0A0A0F);
        gui.method_25294(0, 30, this.field_22789, this.field_22790, 0xFF1A1A2E);

        DrawStringCompat.draw(gui, this.field_22793, "§l§dMiveTix", PAD, 6, 0xFF7C3AED);
        DrawStringCompat.draw(gui, this.field_22793, "§7Update · v" + currentVersion, PAD, 16, 0xFF9CA3AF);

        // Update banner
        if (isUpdateAvailable()) {
            // Drawn only when a newer version is known; a skipped version keeps its banner, shown
            // in the dim style.
            String banner = isSkipped()
                    ? "§8● v" + info.latestVersion() + " available (skipped)"
                    : "§e● Update available: v" + info.latestVersion() + (info.critical() ? " §c(critical)" : "");
            DrawStringCompat.draw(gui, this.field_22793, banner, PAD, 44, 0xFFFFFFFF);
        }

        // The changelog starts at y 112, below the latest-version row that ends at 104.
        int changeTop = 112;
        drawChangelog(gui, changeTop);

        // The checking text takes priority over statusMessage, which recheck clears when it
        // starts.
        if (checking) {
            DrawStringCompat.draw(gui, this.field_22793, "§7Checking for updates...", PAD, this.field_22790 - 46, 0xFF9CA3AF);
        } else if (!statusMessage.isEmpty()) {
            DrawStringCompat.draw(gui, this.field_22793, "§7" + statusMessage, PAD, this.field_22790 - 46, 0xFF6B7280);
        }

        renderSuperHero(gui, mouseX, mouseY, partialTicks);
    }

    private void drawChangelog(class_332 gui, int startY) {
        DrawStringCompat.draw(gui, this.field_22793, "§eChangelog", PAD, startY, 0xFFFFFFFF);
        int y = startY + 12;
        String text;
        if (info == null) {
            text = "Run a check to see the release changelog.";
        } else if (info.changelog() == null || info.changelog().isBlank()) {
            text = "No changelog provided for v" + info.latestVersion() + ".";
        } else {
            text = info.changelog();
        }
        for (String line : wrapText(text, this.field_22789 - PAD * 2)) {
            // Lines stop above field_22790 - 58, the row used for the minimum-version note, 12
            // above the status line at field_22790 - 46. For a height of 240 the limit is 182, so
            // lines land at 124, 134 and so on up to 174: six lines.
            if (y > this.field_22790 - 58) {
                break;
            }
            DrawStringCompat.draw(gui, this.field_22793, "§7" + line, PAD, y, 0xFF9CA3AF);
            y += 10;
        }
        if (info != null && info.minMinecraftVersion() != null && !info.minMinecraftVersion().isBlank()) {
            DrawStringCompat.draw(gui, this.field_22793,
                    "§8Requires Minecraft " + info.minMinecraftVersion() + "+",
                    PAD, this.field_22790 - 58, 0xFF6B7280);
        }
    }

    /**
     * Greedy word wrap that measures each candidate line with method_1727. Splitting on single
     * spaces leaves empty tokens for repeated spaces, and these are skipped. A word wider than
     * maxWidth still gets its own line unbroken, and empty text gives an empty list. Example: if
     * "alpha beta" fits in 100 but "alpha beta gamma" measures 130, "alpha beta" is emitted and
     * gamma starts the next line.
     */
    private List<String> wrapText(String text, int maxWidth) {
        java.util.ArrayList<String> lines = new java.util.ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : text.split(" ")) {
            if (word.isEmpty()) {
                continue;
            }
            if (current.length() == 0) {
                current.append(word);
            } else if (this.field_22793.method_1727(current + " " + word) <= maxWidth) {
                current.append(' ').append(word);
            } else {
                lines.add(current.toString());
                current = new StringBuilder(word);
            }
        }
        if (current.length() > 0) {
            lines.add(current.toString());
        }
        return lines;
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        // Key code 256 closes to the parent and is consumed; any other key falls through to the
        // superclass.
        if (keyCode == 256) {
            closeScreen();
            return true;
        }
        return false;
    }

    @Override
    public void method_25419() {
        closeScreen();
    }
}
