/*
 * Shows the waypoints held by WaypointManager as a sorted, dimension-filtered, scrollable list
 * with a name box and buttons to add, rename, delete and teleport, plus toggling the feature on
 * and off. Every change goes to WaypointManager first, then persistData writes the whole set into
 * FeatureRegistry, then refreshVisible rebuilds the list, and rebuild re-runs method_25426 so
 * labels and the selection are restored. The fields visible, selectedIndex and scrollOffset are
 * shared by the mouse, key and render handlers, and the two indices always refer to visible rather
 * than to the manager's list. loadPersisted restores the saved text only when the manager is
 * empty.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.waypoints.WaypointManager;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;

public class HeroWaypointScreen extends InputCompatScreen {

	/**
	 * The stored value holds entries joined by ';', each with the fields
	 * name|x|y|z|dimension|color, for example "Base|12.0|64.0|-30.0|minecraft:overworld|-8635667".
	 */
	private static final String KEY_DATA = "waypoints.data";
	private static final int ROW_H = 18;
	/**
	 * The list area runs from LIST_TOP down to 36 above the bottom in rows of ROW_H. With a height
	 * of 240 that is (240 - 74 - 36) / 18 = 7 whole rows.
	 */
	private static final int LIST_TOP = 74;

	/**
	 * Index 0 turns filtering off. The other entries are lower-cased and matched as substrings
	 * against dimensionLabel.
	 */
	private static final String[] DIMENSIONS = { "All", "Overworld", "Nether", "End" };

	private final List<WaypointManager.Waypoint> visible = new ArrayList<>();
	private class_342 nameBox;
	/**
	 * A value of -1 means nothing is selected. selected() also treats any index past the end of
	 * visible as no selection.
	 */
	private int selectedIndex = -1;
	private int scrollOffset = 0;
	private int dimensionFilter = 0;

	public HeroWaypointScreen() {
		super(class_2561.method_43470("Waypoint Manager"));
	}

	@Override
	protected void method_25426() {
		super.method_25426();
		// This runs on every rebuild, but it returns early once the manager holds waypoints, so
		// entries are not added twice.
		loadPersisted();

		// The box width leaves room for the three buttons that start 172 from the right edge, and
		// it never drops below 90.
		nameBox = new class_342(this.field_22793, 10, 38, Math.max(90, this.field_22789 - 190), 18, class_2561.method_43470("Waypoint name"));
		nameBox.method_1880(32);
		this.method_37063(nameBox);

		this.method_37063(class_4185.method_46430(class_2561.method_43470("Add §a+"), b -> addWaypoint())
			.method_46433(this.field_22789 - 172, 38).method_46437(52, 18).method_46431());
		this.method_37063(class_4185.method_46430(class_2561.method_43470("Rename"), b -> renameWaypoint())
			.method_46433(this.field_22789 - 116, 38).method_46437(52, 18).method_46431());
		this.method_37063(class_4185.method_46430(class_2561.method_43470("§cDelete"), b -> deleteWaypoint())
			.method_46433(this.field_22789 - 60, 38).method_46437(50, 18).method_46431());

		int by = this.field_22790 - 30;
		this.method_37063(class_4185.method_46430(filterLabel(), b -> cycleFilter())
			.method_46433(10, by).method_46437(90, 20).method_46431());
		this.method_37063(class_4185.method_46430(class_2561.method_43470("§eTeleport"), b -> teleport())
			.method_46433(106, by).method_46437(70, 20).method_46431());
		this.method_37063(class_4185.method_46430(
			class_2561.method_43470("Waypoints: " + (WaypointManager.isEnabled() ? "§aON" : "§cOFF")),
			b -> {
				WaypointManager.toggle();
				// The toggle state is mirrored into FeatureRegistry and saved at once, so it is
				// stored even if the screen is not closed normally.
				FeatureRegistry.setEnabled("waypoints", WaypointManager.isEnabled());
				FeatureRegistry.save();
				b.method_25355(class_2561.method_43470("Waypoints: " + (WaypointManager.isEnabled() ? "§aON" : "§cOFF")));
			}).method_46433(182, by).method_46437(110, 20).method_46431());
		this.method_37063(class_4185.method_46430(class_2561.method_43470("Close"), b -> {
			persistData();
			McCompat.setScreen(this.field_22787, null);
		}).method_46433(this.field_22789 - 60, by).method_46437(50, 20).method_46431());

		refreshVisible();
		// Keeps the selection valid after the list changes. If visible shrinks to 3 while
		// selectedIndex is 4, the selection resets to row 0, or to -1 when the list is empty.
		if (selectedIndex >= visible.size()) selectedIndex = visible.isEmpty() ? -1 : 0;
		if (nameBox != null && selectedIndex >= 0 && selectedIndex < visible.size()) {
			nameBox.method_1852(visible.get(selectedIndex).name());
		}
	}

	/** Rebuild the widgets so button labels refresh. */
	private void rebuild() {
		method_37067();
		method_25426();
	}

	private class_2561 filterLabel() {
		return class_2561.method_43470("Filter: " + DIMENSIONS[dimensionFilter]);
	}

	/**
	 * The manager's list is copied before sorting, so its own order is left alone. Names are
	 * compared lower-cased with Locale.ROOT. With the Nether filter, "minecraft:the_nether" gives
	 * the label "nether", which contains the needle "nether", so it is kept.
	 */
	private void refreshVisible() {
		visible.clear();
		List<WaypointManager.Waypoint> all = new ArrayList<>(WaypointManager.getWaypoints());
		all.sort(Comparator.comparing(w -> w.name().toLowerCase(Locale.ROOT)));
		String needle = DIMENSIONS[dimensionFilter].toLowerCase(Locale.ROOT);
		for (WaypointManager.Waypoint w : all) {
			if (dimensionFilter != 0) {
				String label = dimensionLabel(w.dimension()).toLowerCase(Locale.ROOT);
				if (!label.contains(needle)) continue;
			}
			visible.add(w);
		}
		// The scroll offset is clamped so the last page is full: 10 visible rows in a 7-row window
		// give a maxScroll of 3, and fewer rows than the window give 0.
		int listH = Math.max(1, (this.field_22790 - LIST_TOP - 36) / ROW_H);
		int maxScroll = Math.max(0, visible.size() - listH);
		if (scrollOffset > maxScroll) scrollOffset = maxScroll;
		if (scrollOffset < 0) scrollOffset = 0;
	}

	private WaypointManager.Waypoint selected() {
		if (selectedIndex < 0 || selectedIndex >= visible.size()) return null;
		return visible.get(selectedIndex);
	}

	/**
	 * A world and a player position are needed. The coordinates are floored to whole blocks and
	 * the colour is fixed.
	 */
	private void addWaypoint() {
		class_310 mc = class_310.method_1551();
		if (mc == null || mc.field_1724 == null || mc.field_1687 == null) {
			NotificationManager.warning("No player position available");
			return;
		}
		String name = nameBox != null ? nameBox.method_1882().trim() : "";
		// An empty name becomes "Waypoint N" with N equal to the current count plus one. The
		// duplicate check below still applies to that generated name.
		if (name.isEmpty()) name = "Waypoint " + (WaypointManager.getWaypoints().size() + 1);
		if (WaypointManager.getWaypoint(name) != null) {
			NotificationManager.warning("A waypoint named \"" + name + "\" already exists");
			return;
		}
		String dimension = currentDimension();
		WaypointManager.addWaypoint(name, Math.floor(mc.field_1724.method_23317()), Math.floor(mc.field_1724.method_23318()),
			Math.floor(mc.field_1724.method_23321()), dimension, 0xFF7C3AED);
		persistData();
		refreshVisible();
		// The new entry is selected before rebuild, because method_25426 only clamps selectedIndex
		// and keeps it otherwise.
		selectedIndex = indexOfName(name);
		if (nameBox != null) nameBox.method_1852(name);
		NotificationManager.success("Waypoint \"" + name + "\" added at your position");
		rebuild();
	}

	/**
	 * Renaming removes the old entry and adds a new one that copies its coordinates, dimension and
	 * colour. Every check runs before the removal, so a rejected rename leaves the original in
	 * place. The name comparison is case-sensitive.
	 */
	private void renameWaypoint() {
		WaypointManager.Waypoint current = selected();
		if (current == null) { NotificationManager.info("Select a waypoint to rename"); return; }
		String newName = nameBox != null ? nameBox.method_1882().trim() : "";
		if (newName.isEmpty()) { NotificationManager.warning("Enter a new name first"); return; }
		if (newName.equals(current.name())) { NotificationManager.info("Name unchanged"); return; }
		if (WaypointManager.getWaypoint(newName) != null) {
			NotificationManager.warning("A waypoint named \"" + newName + "\" already exists");
			return;
		}
		WaypointManager.removeWaypoint(current.name());
		WaypointManager.addWaypoint(newName, current.x(), current.y(), current.z(), current.dimension(), current.color());
		persistData();
		refreshVisible();
		selectedIndex = indexOfName(newName);
		NotificationManager.success("Waypoint renamed to \"" + newName + "\"");
		rebuild();
	}

	private void deleteWaypoint() {
		WaypointManager.Waypoint current = selected();
		if (current == null) { NotificationManager.info("Select a waypoint to delete"); return; }
		WaypointManager.removeWaypoint(current.name());
		persistData();
		refreshVisible();
		// Deleting the last row moves the selection to the new last row. If the list becomes
		// empty, the index becomes -1 and the name box is left unchanged.
		if (selectedIndex >= visible.size()) selectedIndex = visible.size() - 1;
		if (nameBox != null && selectedIndex >= 0) nameBox.method_1852(visible.get(selectedIndex).name());
		NotificationManager.info("Waypoint \"" + current.name() + "\" deleted");
		rebuild();
	}

	private void teleport() {
		WaypointManager.Waypoint current = selected();
		class_310 mc = class_310.method_1551();
		if (current == null || mc == null || mc.field_1724 == null) {
			NotificationManager.info("Select a waypoint first");
			return;
		}
		// Teleporting needs the flag read from method_31549() to be true. A null result from
		// method_31549() counts as false.
		boolean creative = mc.field_1724.method_31549() != null && mc.field_1724.method_31549().field_7477;
		if (!creative) {
			NotificationManager.warning("Teleport is creative-mode only");
			return;
		}
		String waypointDim = current.dimension();
		String hereDim = currentDimension();
		// Dimensions are compared by label and ignoring case, so "minecraft:the_nether" and
		// "the_nether" count as the same dimension.
		if (!dimensionLabel(waypointDim).equalsIgnoreCase(dimensionLabel(hereDim))) {
			NotificationManager.warning("Waypoint is in a different dimension (" + dimensionLabel(waypointDim) + ")");
			return;
		}
		try {
			// A "tp" command is sent with floored integer coordinates; x = -12.7 becomes -13. Any
			// exception thrown here is reported with its message instead of being raised.
			mc.field_1724.field_3944.method_45730(
				"tp " + ((int) Math.floor(current.x())) + " " + ((int) Math.floor(current.y())) + " " + ((int) Math.floor(current.z())));
			NotificationManager.success("Teleported to \"" + current.name() + "\"");
		} catch (Throwable t) {
			NotificationManager.error("Teleport failed: " + t.getMessage());
		}
	}

	private void cycleFilter() {
		// The filter cycles through 0, 1, 2, 3 and back to 0. The scroll position is reset because
		// the filtered list changes.
		dimensionFilter = (dimensionFilter + 1) % DIMENSIONS.length;
		scrollOffset = 0;
		if (selectedIndex >= visible.size()) selectedIndex = -1;
		rebuild();
		// After the rebuild, the filter button is found by its label and given the current label.
		class_4185 button = getButtons();
		if (button != null) button.method_25355(filterLabel());
	}

	/**
	 * Returns the first button whose label starts with "Filter:", or null if there is none.
	 */
	private class_4185 getButtons() {
		for (class_364 renderable : this.method_25396()) {
			if (renderable instanceof class_4185 b && b.method_25369().getString().startsWith("Filter:")) {
				return b;
			}
		}
		return null;
	}

	private int indexOfName(String name) {
		for (int i = 0; i < visible.size(); i++) if (visible.get(i).name().equals(name)) return i;
		return -1;
	}

	private String currentDimension() {
		class_310 mc = class_310.method_1551();
		if (mc != null && mc.field_1687 != null) return McCompat.resourceKeyString(mc.field_1687.method_27983());
		// When there is no world, the dimension falls back to the overworld key.
		return "minecraft:overworld";
	}

	/**
	 * Drops the namespace and a leading "the_". "minecraft:the_end" becomes "end", "overworld"
	 * stays "overworld", and null becomes "unknown".
	 */
	private static String dimensionLabel(String dimension) {
		if (dimension == null) return "unknown";
		int colon = dimension.indexOf(':');
		String path = colon >= 0 ? dimension.substring(colon + 1) : dimension;
		if (path.startsWith("the_")) path = path.substring(4);
		return path;
	}

	private void loadPersisted() {
		try {
			if (!WaypointManager.getWaypoints().isEmpty()) return;
			String raw = FeatureRegistry.getValue(KEY_DATA, null);
			if (raw == null || raw.isEmpty()) return;
			for (String entry : raw.split(";")) {
				if (entry.isBlank()) continue;
				String[] parts = entry.split("\\|");
				// Entries with fewer than 6 fields are skipped, and fields after the sixth are
				// ignored. A number that fails to parse drops only its own entry.
				if (parts.length < 6) continue;
				try {
					// The colour is parsed as a long and then cast, so both the signed int text
					// that persistData writes and an unsigned form such as 4286331629 give the
					// same 32 bits.
					WaypointManager.addWaypoint(parts[0], Double.parseDouble(parts[1]), Double.parseDouble(parts[2]),
						Double.parseDouble(parts[3]), parts[4], (int) Long.parseLong(parts[5]));
				} catch (NumberFormatException ignored) {
				}
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * The manager's full list is written, not the filtered view, so the filter never loses data.
	 * Doubles use Java's default text form, such as 64.0.
	 */
	private void persistData() {
		try {
			StringBuilder sb = new StringBuilder();
			for (WaypointManager.Waypoint w : WaypointManager.getWaypoints()) {
				if (sb.length() > 0) sb.append(';');
				sb.append(w.name()).append('|').append(w.x()).append('|').append(w.y()).append('|')
					.append(w.z()).append('|').append(w.dimension()).append('|').append(w.color());
			}
			FeatureRegistry.setValue(KEY_DATA, sb.toString());
			FeatureRegistry.save();
		} catch (Throwable ignored) {
		}
	}

	@Override
	protected void onPress(double mouseX, double mouseY, int button) {
		if (button != 0) return;
		if (mouseX < 10 || mouseX > this.field_22789 - 10) return;
		int listBottom = this.field_22790 - 36;
		if (mouseY < LIST_TOP || mouseY >= listBottom) return;
		// The row is counted from the top of the list plus the scroll offset. A click at y 110
		// with scrollOffset 1 gives (110 - 74) / 18 = 2, plus 1, so row 3. Clicks below the last
		// row change nothing.
		int row = (int) ((mouseY - LIST_TOP) / ROW_H) + scrollOffset;
		if (row >= 0 && row < visible.size()) {
			selectedIndex = row;
			if (nameBox != null) nameBox.method_1852(visible.get(row).name());
		}
	}

	@Override
	protected void onScroll(double mouseX, double mouseY, double amount) {
		if (amount == 0) return;
		if (mouseY < LIST_TOP || mouseY > this.field_22790 - 36) return;
		// Each wheel step moves the list by 2 rows, upward when amount is positive. refreshVisible
		// then clamps the offset to the valid range.
		scrollOffset += amount > 0 ? -2 : 2;
		refreshVisible();
	}

	@Override
	protected boolean onKey(int keyCode, int scanCode, int modifiers) {
		if (keyCode == 256) {
			persistData();
			McCompat.setScreen(this.field_22787, null);
			return true;
		}
		// While the name box has focus, keys other than the two quick-add codes return false and
		// are not used by the list.
		if (nameBox != null && nameBox.method_25370()) {
			// Enter with the name box focused quick-adds a waypoint using the typed name
			if (keyCode == 257 || keyCode == 335) {
				addWaypoint();
				return true;
			}
			return false;
		}
		switch (keyCode) {
			// Key 264 moves the selection down and key 265 moves it up, both stopping at the ends.
			// With no selection and a non-empty list, 264 selects row 0.
			case 264 -> { if (selectedIndex < visible.size() - 1) selectIndex(selectedIndex + 1); return true; }
			case 265 -> { if (selectedIndex > 0) selectIndex(selectedIndex - 1); return true; }
			case 261 -> { deleteWaypoint(); return true; }
			case 262 -> { teleport(); return true; }
			default -> { return false; }
		}
	}

	/**
	 * The scroll offset follows the selection. In a 7-row window with scrollOffset 0, selecting
	 * index 7 sets the offset to 1, and selecting an index above the window scrolls up to it.
	 */
	private void selectIndex(int index) {
		selectedIndex = index;
		if (nameBox != null && index >= 0 && index < visible.size()) nameBox.method_1852(visible.get(index).name());
		int listH = Math.max(1, (this.field_22790 - LIST_TOP - 36) / ROW_H);
		if (index < scrollOffset) scrollOffset = index;
		if (index >= scrollOffset + listH) scrollOffset = index - listH + 1;
	}

	@Override
	public void renderHero(class_332 gui, int mouseX, int mouseY, float delta) {
		renderBackgroundHero(gui, mouseX, mouseY, delta);

		gui.method_25294(0, 0, this.field_22789, 30, 0xFF0A0A0F);
		gui.method_25294(0, 30, this.field_22789, this.field_22790, 0xFF1A1A2E);

		DrawStringCompat.draw(gui, this.field_22793, "§l§dMiveTix", 10, 6, 0xFF7C3AED);
		DrawStringCompat.draw(gui, this.field_22793, "§7Waypoints · §f" + visible.size() + " §7shown of §f"
			+ WaypointManager.getWaypoints().size(), 10, 16, 0xFF6B7280);

		// Column headers
		DrawStringCompat.draw(gui, this.field_22793, "§8Name", 14, LIST_TOP - 14, 0xFF6B7280);
		DrawStringCompat.draw(gui, this.field_22793, "§8Coordinates", 130, LIST_TOP - 14, 0xFF6B7280);
		DrawStringCompat.draw(gui, this.field_22793, "§8Dimension", this.field_22789 - 110, LIST_TOP - 14, 0xFF6B7280);
		gui.method_25294(10, LIST_TOP - 4, this.field_22789 - 10, LIST_TOP - 3, 0xFF2A2A4A);

		if (visible.isEmpty()) {
			DrawStringCompat.draw(gui, this.field_22793, "§8No waypoints" +
				(dimensionFilter > 0 ? " in " + DIMENSIONS[dimensionFilter] : " yet") + " · type a name and press Add",
				14, LIST_TOP + 6, 0xFF6B7280);
		}

		int listBottom = this.field_22790 - 36;
		// clip rows to the list area so they never bleed into the header/footer
		gui.method_44379(10, LIST_TOP, this.field_22789 - 10, listBottom);
		for (int i = 0; i < visible.size(); i++) {
			int y = LIST_TOP + (i - scrollOffset) * ROW_H;
			// Rows that lie wholly outside the list area are skipped. The clip region set above
			// trims any rows that overlap its edges.
			if (y + ROW_H < LIST_TOP - ROW_H || y > listBottom) continue;
			WaypointManager.Waypoint w = visible.get(i);
			boolean selectedRow = i == selectedIndex;
			boolean hover = mouseX >= 10 && mouseX < this.field_22789 - 10 && mouseY >= y && mouseY < y + ROW_H;

			gui.method_25294(10, y, this.field_22789 - 10, y + ROW_H, selectedRow ? 0xFF252545 : (hover ? 0xFF1E1E35 : 0xFF16162A));
			if (selectedRow) gui.method_25294(10, y, 12, y + ROW_H, 0xFF7C3AED);
			gui.method_25294(12, y + ROW_H - 1, this.field_22789 - 10, y + ROW_H, 0xFF2A2A4A);

			// color swatch
			gui.method_25294(16, y + 4, 24, y + 12, w.color());
			// name
			DrawStringCompat.draw(gui, this.field_22793, "§f" + w.name(), 28, y + 4, 0xFFFFFFFF);
			// coordinates
			DrawStringCompat.draw(gui, this.field_22793,
				"§7" + (int) Math.floor(w.x()) + ", " + (int) Math.floor(w.y()) + ", " + (int) Math.floor(w.z()), 130, y + 4, 0xFF9CA3AF);
			// dimension
			DrawStringCompat.draw(gui, this.field_22793, "§8" + dimensionLabel(w.dimension()), this.field_22789 - 110, y + 4, 0xFF6B7280);
		}
		gui.method_44380(); // disableScissor

		// scroll indicators
		if (visible.size() > 0 && scrollOffset > 0)
			DrawStringCompat.draw(gui, this.field_22793, "§8▲", this.field_22789 - 20, LIST_TOP, 0xFF6B7280);
		// listBottom - LIST_TOP equals the height minus 110, so this is the same window size that
		// refreshVisible and selectIndex use.
		int listH = Math.max(1, (listBottom - LIST_TOP) / ROW_H);
		if (scrollOffset + listH < visible.size())
			DrawStringCompat.draw(gui, this.field_22793, "§8▼", this.field_22789 - 20, listBottom - 10, 0xFF6B7280);

		// This creative test is the same as in teleport, so the hint always agrees with whether
		// teleporting would be allowed.
		boolean creative = this.field_22787 != null && this.field_22787.field_1724 != null
			&& this.field_22787.field_1724.method_31549() != null && this.field_22787.field_1724.method_31549().field_7477;
		DrawStringCompat.draw(gui, this.field_22793,
			creative ? "§8Teleport: creative · Enter in name box adds · arrows navigate"
				: "§8Teleport locked (creative only) · arrows navigate", 10, this.field_22790 - 42, 0xFF6B7280);

		renderSuperHero(gui, mouseX, mouseY, delta);
	}

	@Override
	public void method_25419() {
		// Closing through this method saves the data as well, in the same way as the Close button
		// and key 256.
		persistData();
		super.method_25419();
	}
}
