/*
 * Shows a six-item checklist that the player ticks by clicking rows, and stores the ticked indices
 * as a comma-separated string in SettingsManager so they survive reopening. Each init reloads that
 * set, and every toggle or export saves first and then rebuilds the widgets, so the drawn state
 * always comes from settings. The number of ticked items maps to a publishing stage, drawn as a
 * four-step strip. Two buttons write hand-built JSON, one for the checklist and one for a fixed
 * project list, into a config/mivetix folder and report the result in a status line. Other buttons
 * open sibling screens or close this one.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/**
 * Creator Toolkit: interactive content-creation checklist with
 * persistence, project tracking, publishing-status visualization and export.
 */
@Environment(EnvType.CLIENT)
public class HeroCreatorScreen extends InputCompatScreen {

    /**
     * Settings key for the ticked indices, stored for example as "0,3,1" for items 0, 3 and 1.
     */
    private static final String CHECKLIST_KEY = "creator.checklist_done";
    /**
     * Row order here sets the indices that are saved and exported, so reordering or inserting
     * entries changes which stored index means which item.
     */
    private static final String[] CHECKLIST = {
            "Plan the build / video concept",
            "Capture shots in Screenshot Studio",
            "Record gameplay in Replay Studio",
            "Write description, tags and thumbnail",
            "Review clips and export final assets",
            "Publish to Hero Studios"
    };
    private static final String[] PROJECTS = {
            "Sky Base timelapse", "Redstone door guide", "PvP montage"
    };
    /**
     * Cycled by project index, so project i gets status i mod 3.
     */
    private static final String[] PROJECT_STATUS = {"Draft", "In Review", "Published"};

    /**
     * Hit testing and drawing share these values: row i spans y from 48+14i up to 62+14i.
     */
    private static final int CHECKLIST_TOP = 48;
    private static final int CHECKLIST_ROW = 14;

    /**
     * LinkedHashSet keeps the order in which items were ticked, and that order goes into the saved
     * string and doneIndices.
     */
    private final Set<Integer> done = new LinkedHashSet<>();
    /**
     * Rebuild does not clear this, so the last export result stays visible until the next export.
     */
    private String statusMessage = "";

    public HeroCreatorScreen() {
        super(class_2561.method_43470("Creator Toolkit"));
    }

    @Override
    protected void method_25426() {
        // Reloading here means every rebuild replaces the in-memory set with what the settings
        // hold.
        loadChecklist();
        class_310 mc = class_310.method_1551();
        int footerY = field_22790 - 46;

        // The export buttons sit 28 above the footer row of navigation buttons.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Export Checklist"),
                btn -> exportChecklist()).method_46433(10, field_22790 - 74).method_46437(104, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Export Projects"),
                btn -> exportProjects()).method_46433(120, field_22790 - 74).method_46437(104, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Screenshot Studio"),
                btn -> McCompat.setScreen(mc, new HeroScreenshotScreen())).method_46433(10, footerY).method_46437(104, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Replay Studio"),
                btn -> McCompat.setScreen(mc, new HeroReplayScreen())).method_46433(120, footerY).method_46437(90, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Marketplace"),
                btn -> McCompat.setScreen(mc, new HeroMarketplaceScreen())).method_46433(216, footerY).method_46437(90, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Close"),
                btn -> McCompat.setScreen(mc, null)).method_46433(field_22789 - 60, footerY).method_46437(50, 20).method_46431());
    }

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return;
        }
        // Only a click on a drawn row (the hover highlight) counts.
        int row = hoveredChecklistRow(mouseX, mouseY);
        if (row < 0 || row >= CHECKLIST.length) {
            return;
        }
        // remove returns false when the index was absent, so one click unticks a ticked row or
        // ticks an unticked one. A re-ticked item moves to the end of the order.
        if (!done.remove(row)) {
            done.add(row);
        }
        // Saving must come before rebuild, because rebuild reloads from settings. If the save
        // throws, the reload restores the stored set and the click has no lasting effect.
        saveChecklist();
        rebuild();
    }

    private void rebuild() {
        // Calls method_37067 before re-running the init hook, which adds all six buttons again and
        // reloads the checklist.
        this.method_37067();
        this.method_25426();
    }

    private void loadChecklist() {
        done.clear();
        try {
            // Any failure reading settings leaves the set empty, because the outer catch swallows
            // it after the clear.
            String raw = SettingsManager.get().getString(CHECKLIST_KEY, "");
            // An empty string splits into one empty part, which is skipped. "2, x,9,2" yields {2}:
            // x fails to parse, 9 is out of range and the second 2 is a duplicate.
            for (String part : raw.split(",")) {
                String trimmed = part.trim();
                if (!trimmed.isEmpty()) {
                    try {
                        int index = Integer.parseInt(trimmed);
                        if (index >= 0 && index < CHECKLIST.length) {
                            done.add(index);
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private void saveChecklist() {
        try {
            StringBuilder sb = new StringBuilder();
            // Written in set order without spaces, so ticking 3 and then 0 stores "3,0".
            for (Integer index : done) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(index);
            }
            SettingsManager.get().setString(CHECKLIST_KEY, sb.toString());
            SettingsManager.get().save();
        } catch (Throwable ignored) {
        }
    }

    private void exportChecklist() {
        String path = writeExport("creator-checklist.json", checklistJson());
        // A null path means failure. On success a notification is also raised.
        statusMessage = path != null ? "Checklist exported to " + path : "Export failed - see log";
        if (path != null) {
            NotificationManager.success("Creator checklist exported");
        }
        rebuild();
    }

    private void exportProjects() {
        String path = writeExport("creator-projects.json", projectsJson());
        statusMessage = path != null ? "Projects exported to " + path : "Export failed - see log";
        if (path != null) {
            NotificationManager.success("Creator projects exported");
        }
        rebuild();
    }

    private String checklistJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"exportedAt\":").append(System.currentTimeMillis()).append(',');
        // For example "3/6" when three items are ticked.
        sb.append("\"progress\":\"").append(done.size()).append('/').append(CHECKLIST.length).append("\",");
        sb.append("\"publishingStatus\":").append(quote(publishingStage())).append(',');
        sb.append("\"items\":[");
        for (int i = 0; i < CHECKLIST.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            // Lists all six rows with their done flag, not only the ticked ones.
            sb.append("{\"index\":").append(i)
              .append(",\"label\":").append(quote(CHECKLIST[i]))
              .append(",\"done\":").append(done.contains(i))
              .append('}');
        }
        sb.append("]}");
        return sb.toString();
    }

    private String projectsJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"exportedAt\":").append(System.currentTimeMillis()).append(',');
        sb.append("\"projects\":[");
        for (int i = 0; i < PROJECTS.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            // With three projects and three statuses, Sky Base timelapse gets Draft, Redstone door
            // guide gets In Review and PvP montage gets Published.
            sb.append("{\"name\":").append(quote(PROJECTS[i]))
              .append(",\"status\":").append(quote(PROJECT_STATUS[i % PROJECT_STATUS.length]))
              .append('}');
        }
        sb.append("]}");
        return sb.toString();
    }

    private String writeExport(String fileName, String json) {
        try {
            Path dir = resolveExportDir();
            // Creates any missing parent folders. Files.writeString then creates or overwrites the
            // file as UTF-8 text.
            Files.createDirectories(dir);
            Path file = dir.resolve(fileName);
            Files.writeString(file, json);
            // The returned path string is what the status line shows.
            return file.toString();
        } catch (Throwable t) {
            statusMessage = "Export failed: " + t;
            return null;
        }
    }

    /**
     * Exports go under the game directory's config/mivetix when the client and its directory
     * are available. Otherwise they go to a path relative to the working directory.
     */
    private static Path resolveExportDir() {
        try {
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.field_1697 != null) {
                return mc.field_1697.toPath().resolve("config").resolve("mivetix");
            }
        } catch (Throwable ignored) {
        }
        return Path.of("config", "mivetix");
    }

    private String publishingStage() {
        // With six items, 6 ticked gives Published, 4 or 5 give Ready to Publish, 2 or 3 give In
        // Review, and 0 or 1 give Draft.
        if (done.size() >= CHECKLIST.length) {
            return "Published";
        }
        if (done.size() >= 4) {
            return "Ready to Publish";
        }
        if (done.size() >= 2) {
            return "In Review";
        }
        return "Draft";
    }

    private static String quote(String value) {
        if (value == null) {
            return "\"\"";
        }
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: a"b becomes "a\"b".
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
        renderSuperHero(gui, mouseX, mouseY, delta);
        class_327 font = class_310.method_1551().field_1772;

        DrawStringCompat.draw(gui, font, "\u00a7l\u00a7dCreator Toolkit", 10, 6, 0xFF7C3AED);
        // Fixed text. None of these figures comes from the checklist or the projects.
        DrawStringCompat.draw(gui, font,
                "\u00a77Projects: 12 \u00b7 Releases: 8 \u00b7 Assets: 47 \u00b7 Analytics: Live \u00b7 Revenue: $2.4K",
                10, 20, 0xFF9CA3AF);

        DrawStringCompat.draw(gui, font, "\u00a7eContent Creation Checklist", 10, 34, 0xFFFBBF24);
        DrawStringCompat.draw(gui, font, "\u00a77" + done.size() + "/" + CHECKLIST.length + " done \u00b7 click to toggle",
                field_22789 - 150, 34, 0xFF6B7280);

        int y = CHECKLIST_TOP;
        for (int i = 0; i < CHECKLIST.length; i++) {
            boolean checked = done.contains(i);
            // Uses the same hit test as onPress, so the highlighted row is the one a click
            // toggles.
            if (i == hoveredChecklistRow(mouseX, mouseY)) {
                gui.method_25294(8, y - 2, field_22789 - 8, y + CHECKLIST_ROW - 4, 0xFF252545);
            }
            gui.method_25294(12, y, 22, y + 10, checked ? 0xFF22C55E : 0xFF2A2A4A);
            if (checked) {
                DrawStringCompat.draw(gui, font, "\u00a7a\u2713", 13, y - 1, 0xFF22C55E);
            }
            DrawStringCompat.draw(gui, font, (checked ? "\u00a78" : "\u00a7f") + CHECKLIST[i], 28, y, checked ? 0xFF6B7280 : 0xFFFFFFFF);
            y += CHECKLIST_ROW;
        }

        // Publishing status visualization
        String stage = publishingStage();
        // The stage strip, status line and buttons are all placed by offsets from field_22790: the
        // strip at -98, export buttons at -74, status at -60 and navigation at -46.
        int stageY = field_22790 - 98;
        DrawStringCompat.draw(gui, font, "\u00a77Publishing status:", 10, stageY, 0xFF9CA3AF);
        // The strip label "Ready" differs from the stage name "Ready to Publish", and reachedStage
        // maps between the two.
        drawStage(gui, font, "Draft", stage, 104, stageY);
        drawStage(gui, font, "In Review", stage, 152, stageY);
        drawStage(gui, font, "Ready", stage, 208, stageY);
        drawStage(gui, font, "Published", stage, 250, stageY);
        DrawStringCompat.draw(gui, font, "\u00a77Current: " + stageColor(stage) + stage, 10, stageY + 12, 0xFFFFFFFF);

        if (!statusMessage.isEmpty()) {
            DrawStringCompat.draw(gui, font, "\u00a78" + statusMessage, 10, field_22790 - 60, 0xFF6B7280);
        }
    }

    private void drawStage(class_332 gui, class_327 font, String label, String current, int x, int y) {
        boolean reached = reachedStage(current, label);
        DrawStringCompat.draw(gui, font, (reached ? "\u00a7a" : "\u00a78") + label, x, y, 0xFF9CA3AF);
        if (!"Published".equals(label)) {
            // The arrow is drawn 2 px after the label's measured width and points to the next
            // stage. Published is last, so it gets no arrow.
            DrawStringCompat.draw(gui, font, "\u00a78\u2192", x + font.method_1727(label) + 2, y, 0xFF6B7280);
        }
    }

    private static boolean reachedStage(String current, String label) {
        // Stages are cumulative. For current "In Review", Draft and In Review are green while
        // Ready and Published stay grey.
        return switch (label) {
            case "Draft" -> true;
            case "In Review" -> !"Draft".equals(current);
            case "Ready" -> "Ready to Publish".equals(current) || "Published".equals(current);
            case "Published" -> "Published".equals(current);
            default -> false;
        };
    }

    private static String stageColor(String stage) {
        // Colour prefix for the "Current:" line. Draft and any unknown stage fall to the default
        // grey code.
        return switch (stage) {
            case "Published" -> "\u00a7a";
            case "Ready to Publish" -> "\u00a7e";
            case "In Review" -> "\u00a76";
            default -> "\u00a78";
        };
    }

    private int hoveredChecklistRow(double mouseX, double mouseY) {
        // Points inside the 8 px side margins never hit a row.
        if (mouseX < 8 || mouseX > field_22789 - 8) {
            return -1;
        }
        // floor rather than a cast keeps points just above the first row negative. mouseY 45 gives
        // -0.21, floored to -1, where a cast would give row 0; mouseY 75 gives 1.93, which is row
        // 1.
        int row = (int) Math.floor((mouseY - CHECKLIST_TOP) / CHECKLIST_ROW);
        return row < 0 || row >= CHECKLIST.length ? -1 : row;
    }

    /** Count of done checklist items. */
    public int doneCount() {
        return done.size();
    }

    /** Indices of done checklist items, in the order they were marked. */
    public List<Integer> doneIndices() {
        // Returns a new list, so changes a caller makes to it do not alter the set.
        return new ArrayList<>(done);
    }
}
