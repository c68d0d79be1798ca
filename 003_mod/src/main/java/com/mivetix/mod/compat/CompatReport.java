/*
 * Builds a compatibility report from two text resources: a target line and an axes line of
 * semicolon-separated key=value pairs. fromResources reads both through the class loader and hands
 * them to parse, which produces an unmodifiable row list: one target row, one row per known axis
 * in fixed order, then a mod-version row. Each row carries an ok flag, and allAxesLoaded combines
 * the target flag with every axis flag to pick the headline and summary text. A resource that is
 * absent or unreadable arrives as null and yields a partial report rather than an exception.
 */
package com.mivetix.mod.compat;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the compat marker resources bundled with the client at build time.
 */
public final class CompatReport {
	private static final String TARGET_FILE = "mivetix-target.txt";
	private static final String AXES_FILE = "mivetix-axes.txt";
	/**
	 * Value shown for an axis whose token is absent, blank or "unknown".
	 */
	private static final String MISSING = "missing";

	public record Row(String label, String value, boolean ok) {
	}

	/**
	 * Each entry is {key in the axes line, display label}; the array order fixes the row order,
	 * and every key listed must be present for axesOk to hold.
	 */
	private static final String[][] AXIS_LABELS = {
		{"input", "Input events axis"},
		{"slot", "Inventory slot axis"},
		{"modern", "Resource / mob axis"},
		{"keybind", "Keybind axis"},
		{"mcbridge", "McBridge axis"},
		{"mapping", "Mappings"}
	};

	private final String targetVersion;
	private final String modVersion;
	private final List<Row> rows;
	private final boolean targetOk;
	private final boolean axesOk;

	private CompatReport(String targetVersion, String modVersion, List<Row> rows, boolean targetOk,
		boolean axesOk) {
		this.targetVersion = targetVersion;
		this.modVersion = modVersion;
		// parse keeps no other reference to the list it passes, so the rows cannot change after
		// construction.
		this.rows = Collections.unmodifiableList(rows);
		this.targetOk = targetOk;
		this.axesOk = axesOk;
	}

	/** Parses raw resource contents. */
	public static CompatReport parse(String target, String axesLine, String modVersion) {
		String safeTarget = target != null && !target.isBlank() ? target.trim() : "unknown";
		// A target that still contains "${" is displayed as is but flagged not ok.
		boolean safeTargetOk = !"unknown".equals(safeTarget) && !safeTarget.contains("${");

		Map<String, String> tokens = new LinkedHashMap<>();
		// An axes line containing "${" anywhere is dropped whole, so every axis row shows missing.
		if (axesLine != null && !axesLine.isBlank() && !axesLine.contains("${")) {
			for (String pair : axesLine.trim().split(";")) {
				int eq = pair.indexOf('=');
				// eq > 0 skips pairs with no '=' or an empty key, and later duplicates overwrite
				// earlier ones; "input=a; input=b;=x;foo" keeps only input→b.
				if (eq > 0) {
					tokens.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
			}
		}

		ArrayList<Row> rows = new ArrayList<>();
		rows.add(new Row("Minecraft target", safeTarget, safeTargetOk));

		boolean axesOk = true;
		for (String[] axis : AXIS_LABELS) {
			String value = tokens.get(axis[0]);
			boolean present = value != null && !value.isBlank() && !"unknown".equals(value);
			boolean ok = present;
			rows.add(new Row(axis[1], present ? value : MISSING, ok));
			axesOk = axesOk && ok;
		}

		// The version row is always ok, so it never affects allAxesLoaded, and a null version is
		// stored raw in modVersion.
		rows.add(new Row("Hero Client", modVersion != null && !modVersion.isBlank() ? modVersion : "unknown", true));
		return new CompatReport(safeTarget, modVersion, rows, safeTargetOk, axesOk);
	}

	/** Parses compat marker resources from the loaded client jar. */
	public static CompatReport fromResources(String modVersion) {
		String target = readResource(TARGET_FILE);
		String axes = readResource(AXES_FILE);
		return parse(target, axes, modVersion);
	}

	private static String readResource(String name) {
		try (InputStream in = CompatReport.class.getClassLoader().getResourceAsStream(name)) {
			if (in == null) {
				return null;
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Throwable t) {
			return null;
		}
	}

	public String targetVersion() {
		return targetVersion;
	}

	public String modVersion() {
		return modVersion;
	}

	public List<Row> rows() {
		return rows;
	}

	public boolean allAxesLoaded() {
		return targetOk && axesOk;
	}

	public String headline() {
		return allAxesLoaded() ? "ALL COMPAT AXES LOADED" : "PARTIAL COMPATIBILITY";
	}

	public String summaryLine() {
		return "target " + targetVersion + (allAxesLoaded() ? " · all axes loaded" : " · partial axes");
	}
}
